/*
 * Builds the paths of the user's photo files under AppConstants.userDir, and the file Uri a camera
 * app writes its shot to.
 */
package cn.syrelia.xueba.ui.widget;

import android.net.Uri;

import cn.syrelia.xueba.config.AppConstants;

import java.io.File;

/**
 * 头像相关的文件路径，都在 AppConstants.userDir 下
 */
public class PhotoCaptureUtil {

	/**
	 * 处理后的头像，BitmapUtils 把裁剪结果存为 userDir/head.png，上传的也是这个文件
	 */
	public static String getCropPath() {
		return new File(AppConstants.userDir, "head.png").getPath();
	}

	/**
	 * 拍照得到的原图
	 */
	public static String getPhotoPath() {
		return new File(AppConstants.userDir, "photo.jpg").getPath();
	}

	/**
	 * 相机的输出 Uri(指向 getPhotoPath)，目录不存在时先建好，相机才能写入
	 */
	public static Uri getCaptureUri() {
		File photo = new File(getPhotoPath());
		// The boolean from mkdirs is ignored; it is also false when the directory already exists.
		photo.getParentFile().mkdirs();
		return Uri.fromFile(photo);
	}
}

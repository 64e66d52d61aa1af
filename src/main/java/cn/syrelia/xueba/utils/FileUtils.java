/*
 * Static helpers for local files: reading whole files into byte arrays and Base64, creating and
 * deleting directory trees, copying through file channels and formatting byte counts. Failures are
 * mostly printed and turned into null, 0 or no action instead of being thrown.
 */
package cn.syrelia.xueba.utils;

import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.List;

public class FileUtils {

	public static final int UNIT_BYTE = 1; // 单位：B
	public static final int UNIT_KB = 2; // 单位：KB
	public static final int UNIT_MB = 3; // 单位：MB
	public static final int UNIT_GB = 4; // 单位：GB

	/**
	 * Sizes the buffer from available() and fills it with one read call; the result is null if the
	 * file cannot be opened.
	 */
	public static byte[] readFileBytes(String filePath) {

		FileInputStream inStream = null;
		byte[] data = null;
		try {
			inStream = new FileInputStream(filePath);
			data = new byte[inStream.available()];
			inStream.read(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(inStream);
		}
		return data;
	}

	/**
	 * A null file also yields null.
	 */
	public static byte[] readFileBytes(File file) {

		FileInputStream inStream = null;
		byte[] data = null;
		try {
			if (file != null) {
				inStream = new FileInputStream(file);
				data = new byte[inStream.available()];
				inStream.read(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(inStream);
		}
		return data;
	}

	/**
	 * Unlike its neighbours this is an instance method; it returns available() on a fresh stream,
	 * or 0 for null or an IOException.
	 */
	public long getFileSize(File file) {
		long size = 0;
		try {
			if (file != null) {
				try (FileInputStream inStream = new FileInputStream(file)) {
					size = inStream.available();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}

	public static String toBase64(byte[] data) {
		// null in gives null out; flags 0 selects the default encoding.
		return (data == null ? null : Base64.encodeToString(data, 0));
	}

	/**
	 * 根据文件名获取MIME类型, 比如text/plain、image/jpeg等
	 * 
	 * @param fileName
	 *            文件名
	 */
	public static String getMimeType(String fileName) throws IOException {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		// Returns null when the extension is unknown to the platform's file name map.
		return fileNameMap.getContentTypeFor(fileName);
	}

	public static void createDirectory(String outputFile) {
		try {
			File file = new File(outputFile);
			if (!file.exists()) {
				// mkdirs creates missing parents too; any exception is swallowed.
				file.mkdirs();
			}
		} catch (Exception e) {
		}
	}

	public static String getParentPath(String string) {
		// Drops the last "/" and everything after it, e.g. "/a/b/c.txt" gives "/a/b"; a string
		// without "/" makes lastIndexOf return -1, and substring throws.
		return string.substring(0, string.lastIndexOf("/"));
	}

	public static InputStream openInputStream(String uri) {
		FileInputStream inStream = null;
		try {
			// Returns null when the file is missing; otherwise the caller owns the stream and must
			// close it.
			inStream = new FileInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return inStream;
	}

	/**
	 * Copies only when the target does not exist yet; an existing file is left unchanged, and a
	 * failed copy removes the target it created.
	 */
	public static void copyFile(File in, File out) {
		if (!out.exists()) {
			try {
				// If creating the target throws, the outer catch prints it and nothing is copied.
				out.createNewFile();
				FileInputStream fis = null;
				FileOutputStream fos = null;
				FileChannel inChannel = null;
				FileChannel outChannel = null;
				try {
					fis = new FileInputStream(in);
					fos = new FileOutputStream(out);
					// 得到fis的文件通道(FileChannel)
					inChannel = fis.getChannel();
					outChannel = fos.getChannel();

					// 将输入通道的全部内容传输到输出通道
					inChannel.transferTo(0, inChannel.size(), outChannel);

				} catch (IOException ioe) {
					ioe.printStackTrace();
					out.delete();
				} finally {

					try {
						if (fis != null)
							fis.close();
						if (inChannel != null)
							inChannel.close();
						if (fos != null)
							fos.close();
						if (outChannel != null)
							outChannel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 删除文件或文件夹和文件夹下的文件
	 * 
	 * @param file
	 */
	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				// Depth-first: children go first, so the directory is empty when it is deleted
				// below.
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	public static void deleteFilesExcept(File file, List<String> exceptFileList) {
		if (file != null && file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				// Matching uses exact absolute paths. A listed entry is kept with its whole
				// subtree, and directories are only emptied, never removed: with ["/d/keep.txt"],
				// /d/a.txt and /d/sub/b.txt go while /d and /d/sub remain.
				for (int i = 0; i < files.length; i++) {
					boolean needDelete = true;
					for (String item : exceptFileList) {
						LogUtils.e("files[i]:" + files[i].getAbsolutePath());
						if (item != null
								&& item.equals(files[i].getAbsolutePath())) {
							LogUtils.e("item:" + item);
							needDelete = false;
							break;
						}
					}
					if (needDelete && files[i].isFile()) {
						deleteFile(files[i]);
					} else if (needDelete && files[i].isDirectory()) {
						deleteFilesExcept(files[i], exceptFileList);
					}
				}
			}
		}
	}

	/**
	 * 自动格式输出文件大小：B、KB、MB、GB
	 * 
	 * @param fileSize
	 *            文件大小：byte
	 */
	private static String formatSize(long fileSize) {
		// Handled separately because the "#.00" pattern would render 0 as ".00".
		if (fileSize == 0)
			return "0B";

		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Thresholds are 1024, 1024² and 1024³ bytes, e.g. 1536 gives "1.50KB".
		if (fileSize < 1024) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "KB";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * 按照单位输出文件大小：B、KB、MB、GB
	 * 
	 * @param fileSize
	 * @param unit
	 *            文件大小单位：B、KB、MB、GB，int 型
	 */
	private static double formatSizeToUnit(long fileSize, int unit) {
		DecimalFormat df = new DecimalFormat("#.00");
		double fileSizeDouble = 0;
		switch (unit) {
		case UNIT_BYTE:
			// Rounds to two decimals by formatting and parsing back, e.g. 1536 with UNIT_KB gives
			// 1.5; an unknown unit returns 0.
			fileSizeDouble = Double.valueOf(df.format((double) fileSize));
			break;
		case UNIT_KB:
			fileSizeDouble = Double.valueOf(df.format((double) fileSize / 1024));
			break;
		case UNIT_MB:
			fileSizeDouble = Double.valueOf(df.format((double) fileSize / 1048576));
			break;
		case UNIT_GB:
			fileSizeDouble = Double.valueOf(df.format((double) fileSize / 1073741824));
			break;
		}
		return fileSizeDouble;
	}

}

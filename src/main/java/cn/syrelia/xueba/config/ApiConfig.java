/*
 * Each endpoint URL is a static string built from one base address. The static block calls
 * setBaseUrl once when the class loads, and any later call rebuilds all fifteen URLs together.
 */
package cn.syrelia.xueba.config;

import cn.syrelia.xueba.DebugConfig;

/**
 * 服务器接口地址。所有地址都由同一个基础地址拼成：默认指向本机的本地 API 服务器
 * (stubs/server/ApiServer，端口 8686)，可用系统属性 xueba.api 或 setBaseUrl 改写。
 */
public class ApiConfig {

    /** 基础地址的默认值，端口与 ApiServer.DEFAULT_PORT 相同 */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8686/";

    /** 测试模式：打开日志与数据库调试输出 */
    public static boolean testMode = DebugConfig.DEBUG;

    /**
     * These fields are not final, so a reader always gets whatever the most recent setBaseUrl call
     * left.
     */
    public static String oauthUrl, loginUrl, loginByAccountUrl, registerUrl, registerByAccountUrl,
            vcodeUrl, pwdVcodeUrl, changePwdUrl, getStudyUrl, addStudyUrl, userInfoUrl, uploadUrl,
            changePhotoUrl, changeInfoUrl, storyProgressUrl;

    static {
        // The system property xueba.api wins over DEFAULT_BASE_URL when it is set.
        setBaseUrl(System.getProperty("xueba.api", DEFAULT_BASE_URL));
    }

    /**
     * 按基础地址重建全部接口地址，例如 "http://127.0.0.1:8686/"
     */
    public static void setBaseUrl(String base) {
        // This gives exactly one separator: a base without a trailing slash gets one, so
        // "user/login" joins as base + "/user/login". A null base throws NullPointerException
        // here.
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        oauthUrl = base + "oauth/token";
        loginUrl = base + "user/login";
        loginByAccountUrl = base + "user/loginByAccount";
        registerUrl = base + "user/register";
        registerByAccountUrl = base + "user/registerByAccount";
        vcodeUrl = base + "user/vcode";
        pwdVcodeUrl = base + "user/pwdVcode";
        changePwdUrl = base + "user/changePwd";
        userInfoUrl = base + "user/info";
        changeInfoUrl = base + "user/changeInfo";
        changePhotoUrl = base + "user/changePhoto";
        uploadUrl = base + "file/upload";
        getStudyUrl = base + "study/get";
        addStudyUrl = base + "study/add";
        storyProgressUrl = base + "story/progress";
    }
}

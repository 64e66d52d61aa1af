package cn.syrelia.xueba.config;

/**
 * Tunable numbers shared by the upload and statistics code.
 */
public class AppConfig {

    /**
     * Size of the StudyTimeUploader thread pool, so at most this many records are sent at once.
     */
    public static int uploadThreads = 3;

    /**
     * Divisor applied to study minutes (ms / (60000 * scaleFactor)); 1 counts real minutes.
     */
    public static double scaleFactor = 1;
}

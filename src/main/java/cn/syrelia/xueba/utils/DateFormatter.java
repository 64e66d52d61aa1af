package cn.syrelia.xueba.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date to text, e.g. format(date, "yyyyMMdd") gives "20240131".
 */
public class DateFormatter {

    public static String format(Date date, String pattern) {
        // A new formatter on every call. Locale.US keeps the digits ASCII in every device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}

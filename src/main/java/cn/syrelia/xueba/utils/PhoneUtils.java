package cn.syrelia.xueba.utils;

import java.util.regex.Pattern;

/**
 * Phone number checks.
 */
public class PhoneUtils {

    /**
     * A mainland China mobile number: 11 digits starting with 13-19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhone(String phone) {
        // The number is trimmed first, so " 13800000000 " passes. Null gives false.
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }
}

package cn.syrelia.xueba.utils;

import java.util.Locale;
import java.util.UUID;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * True for null, "" and text made only of blanks.
     */
    public static boolean isEmpty(String str) {
        // trim() removes all characters up to space, including tabs and line breaks.
        return str == null || str.trim().length() == 0;
    }

    /**
     * The part after the last dot of the file name, e.g. "png" for "/a/head.png"; "" if none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // A dot before the last slash belongs to a directory name: "/a.b/file" gives "".
        if (dot < 0 || dot < slash) {
            return "";
        }
        // ".bashrc" gives "bashrc", and "a." gives "".
        return path.substring(dot + 1);
    }

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Two decimals with a dot, e.g. 71.25.
     */
    public static String formatFloat(float value) {
        // Locale.US keeps the decimal point a dot in every device locale.
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Makes text ready for Html.fromHtml: line breaks become <br> and tabs become spaces.
     */
    public static String toHtml(String text) {
        if (text == null) {
            return "";
        }
        // Only "\n" is replaced, so "\r" from "\r\n" stays. Each tab becomes four non-breaking
        // spaces.
        return text.replace("\n", "<br>").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
    }
}

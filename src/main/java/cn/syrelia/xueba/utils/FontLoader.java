package cn.syrelia.xueba.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from the assets (e.g. "font/HYQiHeiY155W.otf") once and hands out the same Typeface.
 */
public class FontLoader {

    /**
     * Entries are never removed: one Typeface per distinct path for the life of the process.
     */
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Synchronized because the HashMap is shared between callers.
     */
    public static synchronized Typeface loadFont(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}

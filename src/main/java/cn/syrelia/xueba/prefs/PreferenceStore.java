/*
 * Base class for the typed preference classes. It holds the application context from XBApplication
 * and a SharedPreferences handle that subclasses open in their constructors or that setPreferences
 * replaces. Each put method opens an editor and commits synchronously. Each get method returns a
 * fixed fallback when the key is absent.
 */
package cn.syrelia.xueba.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.syrelia.xueba.XBApplication;

public class PreferenceStore {

    protected Context appContext;
    protected SharedPreferences prefs;

    /**
     * Package-private, so only classes in this package can subclass it. prefs stays null until a
     * subclass constructor or setPreferences sets it, and any read or write before then throws
     * NullPointerException.
     */
    PreferenceStore() {
        appContext = XBApplication.getInstance().getApplicationContext();
    }

    public void setPreferences(SharedPreferences preferences) {
        this.prefs = preferences;
    }

    protected SharedPreferences getPreferences() {
        return this.prefs;
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key){
        return prefs.getBoolean(key, false);
    }

    public boolean getBooleanDefaultTrue(String key){
        return prefs.getBoolean(key, true);
    }

    /**
     * The boxed Float is unboxed for the editor, so passing null throws NullPointerException;
     * putLong behaves the same way with Long.
     */
    public void putFloat(String key, Float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    public float getFloat(String key){
        return prefs.getFloat(key, 0);
    }

    public float getFloatOrDefault(String key, float value){
        return prefs.getFloat(key, value);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public int getInt(String key){
        return prefs.getInt(key, 0);
    }

    public int getIntOrDefault(String key, int value){
        return prefs.getInt(key, value);
    }

    public void putLong(String key, Long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public long getLong(String key){
        return prefs.getLong(key, 0);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Absent keys read as an empty string, which is the same result getStringOrEmpty gives.
     */
    public String getString(String key){
        return prefs.getString(key, "");
    }

    public String getStringOrDefault(String key, String value){
        return prefs.getString(key, value);
    }

    public String getStringOrEmpty(String key){
        return prefs.getString(key, "");
    }
}

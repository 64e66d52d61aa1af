/*
 * Typed getters and setters over one preference file: session token, token key and fetch time,
 * first-open and skip-login flags, login state and a story database version. Each setter writes
 * through PreferenceStore, which commits synchronously. Unset keys read as the PreferenceStore
 * defaults (empty string, 0 or false), except the first-open flag, which reads true.
 */
package cn.syrelia.xueba.prefs;

import android.content.Context;

public class DefaultPreference extends PreferenceStore {

    public DefaultPreference() {
        // The same file name that PreferenceProvider maps to this class, opened in private mode.
        prefs = appContext.getSharedPreferences("xueba_default_property" , Context.MODE_PRIVATE);
    }

    public String getToken() {
        return getString("token");
    }

    public void setToken(String token) {
        putString("token", token);
    }

    public String getTokenKey() {
        return getString("token_key");
    }

    public void setTokenKey(String token_key) {
        putString("token_key", token_key);
    }

    /**
     * Reads 0 when no fetch time has been stored.
     */
    public long getLastTokenTime() {
        return getLong("last_get_token_time");
    }

    public void setLastTokenTime(long last_get_token_time) {
        putLong("last_get_token_time", last_get_token_time);
    }

    /**
     * Reads true until markNotFirstOpen stores false, so a fresh install counts as a first open.
     */
    public boolean isFirstOpen() {
        return getBooleanDefaultTrue("is_first_open");
    }

    public void markNotFirstOpen() {
        putBoolean("is_first_open", false);
    }

    public void markFirstOpen() {
        putBoolean("is_first_open", true);
    }

    public boolean isSkipLogin() {
        return getBoolean("is_skip_login");
    }

    public void setSkipLogin(boolean is_skip_login) {
        putBoolean("is_skip_login", is_skip_login);
    }

    public boolean isLoggedIn() {
        // Set true by the login callbacks and false on logout; unset reads false.
        return getBoolean("is_logged_in");
    }

    public void setLoggedIn(boolean is_logged_in) {
        putBoolean("is_logged_in", is_logged_in);
    }

    /**
     * Has no key of its own and is always the negation of isLoggedIn, so setLoggedIn(false) makes
     * it true.
     */
    public boolean isLocalOnly() {
        // Without a logged-in account (guest), study records stay on the device.
        return !isLoggedIn();
    }

    public void setStoryDbVersion(int db_version) {
        putInt("story_db_version", db_version);
    }

    /**
     * Returns 0 when no version has been stored.
     */
    public int getStoryDbVersion() {
        return getInt("story_db_version");
    }
}

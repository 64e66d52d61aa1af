/*
 * Maps each of three preference file names to its PreferenceStore subclass and builds a new
 * instance on every call. Typed shortcuts cast the result. Any other name, null included, throws
 * IllegalArgumentException.
 */
package cn.syrelia.xueba.prefs;

public class PreferenceProvider {

    private static final String NAME_DEFAULT_PROPERTY = "xueba_default_property";
    private static final String NAME_USER_PROPERTY = "xueba_user_property";
    private static final String NAME_SETTING_PROPERTY = "xueba_setting_property";

    public static PreferenceStore forName(String name) {
        PreferenceStore ps;
        if (NAME_DEFAULT_PROPERTY.equals(name)) {
            ps = new DefaultPreference();
        } else if (NAME_USER_PROPERTY.equals(name)) {
            ps = new UserPreference();
        } else if (NAME_SETTING_PROPERTY.equals(name)) {
            ps = new SettingPreference();
        } else {
            throw new IllegalArgumentException("illegal argument, no such preference!");
        }
        return ps;
    }

    /**
     * The cast cannot fail because forName maps this name to a DefaultPreference; the same holds
     * for the two shortcuts below.
     */
    public static DefaultPreference getDefaultPreference() {
        return (DefaultPreference) forName(NAME_DEFAULT_PROPERTY);
    }

    public static UserPreference getUserPreference() {
        return (UserPreference) forName(NAME_USER_PROPERTY);
    }

    public static SettingPreference getSettingPreference() {
        return (SettingPreference) forName(NAME_SETTING_PROPERTY);
    }
}

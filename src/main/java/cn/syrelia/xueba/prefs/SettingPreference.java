/*
 * Typed access to the settings preference file: alert sound, vibration and sharing switches, a
 * resolve switch, and an alert ring index and name. The boolean switches read true when unset,
 * while the ring index reads 0 and its name reads as an empty string.
 */
package cn.syrelia.xueba.prefs;

import android.content.Context;

public class SettingPreference extends PreferenceStore {
	
	public SettingPreference() {
		prefs = appContext.getSharedPreferences("xueba_setting_property" , Context.MODE_PRIVATE);
	}

    /**
     * Same behaviour as the inherited clear: every key in the settings file is removed and
     * committed.
     */
    @Override
    public void clear() {
        prefs.edit().clear().commit();
    }

    public boolean isAlertVoice() {
        return getBooleanDefaultTrue("alert_voice");
    }

    public void setAlertVoice(boolean alert_voice) {
        putBoolean("alert_voice", alert_voice);
    }

    public boolean isWeixinShare() {
        return getBooleanDefaultTrue("weixin_share");
    }

    public void setWeixinShare(boolean weixin_share) {
        putBoolean("weixin_share", weixin_share);
    }

    public boolean isAlertShake() {
        return getBooleanDefaultTrue("alert_shake");
    }

    public void setAlertShake(boolean alert_shake) {
        putBoolean("alert_shake", alert_shake);
    }

    /**
     * No setter is declared here, so the value changes only through the inherited putBoolean with
     * the key study_resolve.
     */
    public boolean isResolveEnabled() {
        // Story sessions use resolve mode until set otherwise, like the switches above.
        return getBooleanDefaultTrue("study_resolve");
    }

    /**
     * Returns 0 both for an unset ring and for a stored index of 0.
     */
    public int getAlertRing() {
        return getInt("alert_ring");
    }

    public void setAlertRing(int alert_ring) {
        putInt("alert_ring", alert_ring);
    }

    public String getAlertRingName() {
        return getString("alert_ring_name");
    }

    public void setAlertRingName(String alert_ring_name) {
        putString("alert_ring_name", alert_ring_name);
    }
}

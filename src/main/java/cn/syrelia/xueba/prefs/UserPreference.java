/*
 * Typed access to the user preference file: account id and credentials, profile fields, coins,
 * level, sign-in counts, learning habit, story progress and study records. The user id defaults to
 * user_guest and is appended to the story-progress keys, so each account keeps its own progress in
 * one shared file. Sign-in flags use keys ending in today's date. setUserInfo copies a JSON
 * profile into these keys. getUser builds a User from them only when AppStateChecker reports a
 * login.
 */
package cn.syrelia.xueba.prefs;

import android.content.Context;

import cn.syrelia.xueba.entity.User;
import cn.syrelia.xueba.utils.AppStateChecker;
import cn.syrelia.xueba.utils.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class UserPreference extends PreferenceStore {

    public UserPreference() {
        prefs = appContext.getSharedPreferences("xueba_user_property" , Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the file, including the story progress stored under every user id, not
     * only the current one.
     */
    @Override
    public void clear() {
        prefs.edit().clear().commit();
    }

    /**
     * Falls back to user_guest when no id is stored, so a guest's progress keys end in user_guest.
     */
    public String getUserId() {
        return getStringOrDefault("user_id", "user_guest");
    }

    public void setUserId(String user_id) {
        putString("user_id", user_id);
    }

    public String getUserPassword() {
        return getString("user_password");
    }

    public void setUserPassword(String user_password) {
        putString("user_password", user_password);
    }

    public String getUserName() {
        return getString("user_name");
    }

    public void setUserName(String user_name) {
        putString("user_name", user_name);
    }

    public String getUserNickname() {
        return getString("user_nickname");
    }

    public void setUserNickname(String user_nickname) {
        putString("user_nickname", user_nickname);
    }

    public String getUserTel() {
        return getString("user_tel");
    }

    public void setUserTel(String user_tel) {
        putString("user_tel", user_tel);
    }

    public void setUserPortrait(String portrait) {
        putString("user_portrait", portrait);
    }

    public String getUserPortrait() {
        return getString("user_portrait");
    }

    public void setLastLoginTime(String time) {
        putString("last_login_time", time);
    }

    public String getLastLoginTime() {
        return getString("last_login_time");
    }

    public void setUserSignature(String signature) {
        putString("user_signature", signature);
    }

    public String getUserSignature() {
        return getString("user_signature");
    }

    public void setUserCoins(String coins) {
        putString("user_coins", coins);
    }

    public String getUserCoins() {
        return getString("user_coins");
    }

    public void setUserLevel(String level) {
        putString("user_level", level);
    }

    public String getUserLevel() {
        return getString("user_level");
    }

    /**
     * The key is the fixed prefix followed by the current user id, e.g. id 42 gives
     * user_story_dailoge_sort42, so calling setUserId first changes which entry is written.
     */
    public void setStoryDialogueSort(int sort) {
        putInt("user_story_dailoge_sort" + getUserId(), sort);
    }

    /**
     * Reads 0 for a user with no stored progress; StoryDao.getUserDialogue adds 1 to this value to
     * pick the dialogue to show.
     */
    public int getStoryDialogueSort() {
        return getInt("user_story_dailoge_sort" + getUserId());
    }

    public void setSignNum(int num) {
        putInt("user_sign_num", num);
    }

    public int getSignNum() {
        return getInt("user_sign_num");
    }

    public void setLearnHabit(int num) {
        putInt("user_learn_habit", num);
    }

    public int getLearnHabit() {
        return getInt("user_learn_habit");
    }

    /**
     * The key ends with today's date in yyyy-MM-dd form, so each day gets a separate entry and the
     * flag reads false again on the next day; earlier entries stay until clear.
     */
    public void markSignedToday() {
        putBoolean("user_sign" + DateFormatter.format(new Date(), "yyyy-MM-dd"), true);
    }

    /**
     * Uses the same daily key as markSignedToday but can also store false.
     */
    public void setSignedToday(boolean isSigned) {
        putBoolean("user_sign" + DateFormatter.format(new Date(), "yyyy-MM-dd"), isSigned);
    }

    /**
     * Reads false when nothing has been stored under today's key.
     */
    public boolean isSignedToday() {
        return getBoolean("user_sign" + DateFormatter.format(new Date(), "yyyy-MM-dd"));
    }

    public void markRecordSynced(int sort) {
        // The last story progress the server accepted, kept per user like the progress itself.
        putInt("user_story_synced_sort" + getUserId(), sort);
    }

    /**
     * One flag for the whole file, not per user id, unlike the story progress keys.
     */
    public void markStoryStarted() {
        putBoolean("user_is_start_story", true);
    }

    public boolean isStoryStarted() {
        return getBoolean("user_is_start_story");
    }

    /**
     * Kept as a single string; this class does not parse it.
     */
    public void setStudyRecords(String records) {
        putString("user_study_records", records);
    }

    public String getStudyRecords() {
        return getString("user_study_records");
    }

    /**
     * Stores the profile of a userInfoUrl reply ("info"). A missing key throws and skips the rest.
     */
    public void setUserInfo(JSONObject info) throws JSONException {
        // Each setter commits at once, so if a later key is missing, the fields stored before it
        // stay changed.
        String nickname = info.getString("nickname");
        setUserNickname(nickname);
        String signature = info.getString("signature");
        setUserSignature(signature);
        // The photo is read here but stored only after coins and level, so a missing coins or
        // level key leaves the previous portrait in place.
        String photo = info.getString("photo");
        String coins = info.getString("coins");
        setUserCoins(coins);
        String level = info.getString("level");
        setUserLevel(level);
        // The photo is stored after the other fields.
        setUserPortrait(photo);
        int signin_count = info.getInt("sign_num");
        setSignNum(signin_count);

        // Progress only moves forward: with a stored sort of 5, a server value of 3 keeps 5 and a
        // value of 8 stores 8.
        int studyStory = info.getInt("story_progress");
        if (getStoryDialogueSort() < studyStory) {
            setStoryDialogueSort(studyStory);
        }
    }

    /**
     * Returns null when AppStateChecker reports no login. Otherwise every field is read fresh from
     * the file, with unset strings read as empty and unset numbers as 0.
     */
    public User getUser() {
        User user = null;
        if (AppStateChecker.isLoggedIn()) {
            user = new User();
            user.uid = getUserId();
            user.nickname = getUserNickname();
            user.username = getUserName();
            user.photo = getUserPortrait();
            user.signature = getUserSignature();
            user.level = getUserLevel();
            user.coins = getUserCoins();
            user.sign_num = getSignNum();
            // favorite_zxtime is filled from the learning-habit value.
            user.favorite_zxtime = getLearnHabit();
            user.story_dialog_sort = getStoryDialogueSort();
            user.issign = isSignedToday();
        }
        return user;
    }
}

/*
 * Parses a JSON array of study records, reading each object's "date" string and "studytime" int.
 * It appends them to the shared XBApplication.studyStatistics list without clearing it first.
 * XBApplication starts it on a new thread at startup, when the app is in the foreground but the
 * network is unavailable, to load the records saved in preferences.
 */
package cn.syrelia.xueba;

import cn.syrelia.xueba.entity.StudyStatisticByDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StudyRecordParser implements Runnable {
    private final String json;
    final XBApplication application;

    StudyRecordParser(XBApplication application, String json) {
        this.application = application;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            JSONArray recordAry = new JSONArray(json);
            if (recordAry != null && recordAry.length() > 0) {
                for (int i = 0; i < recordAry.length(); i++) {
                    JSONObject rawObj = recordAry.getJSONObject(i);

                    StudyStatisticByDate record = new StudyStatisticByDate();
                    record.date = rawObj.getString("date");
                    record.time = rawObj.getInt("studytime");

                    XBApplication.studyStatistics.add(record);
                }
            }
        } catch (JSONException e) {
            // A malformed element stops the loop, so the records before it stay appended and the
            // later ones are skipped.
            e.printStackTrace();
        }
    }

}

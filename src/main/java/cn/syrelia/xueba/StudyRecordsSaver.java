/*
 * StudyRecordsCallback calls run() directly instead of start(), so this Thread subclass does its
 * work on the caller's thread. The preference write comes first, so the text is stored even when
 * parsing it fails. Offline startup later reads that stored text back through StudyRecordParser.
 */
package cn.syrelia.xueba;

import cn.syrelia.xueba.entity.StudyStatisticByDate;
import cn.syrelia.xueba.prefs.PreferenceProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the raw JSON, then replaces studyStatistics with its records.
 */
class StudyRecordsSaver extends Thread {
    private final String json;
    final StudyRecordsCallback callback;

    StudyRecordsSaver(StudyRecordsCallback callback, String json) {
        super();

        this.callback = callback;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            // 回写到配置文件，以便程序在离线的时候能够显示数据
            PreferenceProvider.getUserPreference().setStudyRecords(json);

            // Even text that fails to parse has already been stored by this point, so
            // StudyRecordParser will retry it when the app starts offline.
            JSONArray recordAry = new JSONArray(json);
            // Because clear() sits inside this check, an empty array leaves the earlier records in
            // memory. For example, "[]" keeps the old list while the stored text becomes "[]".
            if (recordAry != null && recordAry.length() > 0) {
                // 每次取回的是全部日期，先清掉上次的
                XBApplication.studyStatistics.clear();
                for (int i = 0; i < recordAry.length(); i++) {
                    JSONObject rawObj = recordAry.getJSONObject(i);

                    StudyStatisticByDate record = new StudyStatisticByDate();
                    record.date = rawObj.getString("date");
                    record.time = rawObj.getInt("studytime");

                    XBApplication.studyStatistics.add(record);
                }
            }
        } catch (JSONException e) {
            // A malformed element after clear() leaves the list holding only the records parsed
            // before it.
            e.printStackTrace();
        }
    }
}

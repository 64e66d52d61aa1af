/*
 * Stores the raw statistics JSON in user preferences, then parses it as an array of objects with
 * "date" and "studytime" fields. The parsed entries go into the application-wide studyStatistics
 * list, which is handed to the statistics activity's bar chart. The callback field links back to
 * that activity.
 */
package cn.syrelia.xueba.ui.study;

import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.entity.StudyStatisticByDate;
import cn.syrelia.xueba.prefs.PreferenceProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StatisticsParseThread extends Thread {

    final StatisticsCallback callback;
    private final String     json;

    StatisticsParseThread(StatisticsCallback statisticsCallback, String json) {
        callback = statisticsCallback;
        this.json = json;
    }

    @Override
    public void run() {
        try {

            // The raw text is saved before parsing, so even text that fails to parse is persisted.
            PreferenceProvider.getUserPreference().setStudyRecords(json);
            JSONArray array = new JSONArray(json);
            // An empty array leaves the old list and the chart untouched. The list is cleared only
            // when new entries exist.
            if (array != null && array.length() > 0) {
                // 每次取回的是全部日期，先清掉上次的
                XBApplication.studyStatistics.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    StudyStatisticByDate statistic = new StudyStatisticByDate();
                    statistic.date = object.getString("date");
                    // getInt throws if "studytime" is missing or not numeric. The list is then
                    // left partly refilled, and the chart is not updated.
                    statistic.time = object.getInt("studytime");
                    XBApplication.getInstance();
                    XBApplication.studyStatistics.add(statistic);
                }

                callback.activity.barChart.setRecords(XBApplication.studyStatistics);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

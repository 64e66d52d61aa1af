package cn.syrelia.xueba.ui.study;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.JsonResponse;

/**
 * Marks the uploaded record of studyType as synced once the server accepts it.
 */
class StoryStudyRecordCallback extends RequestCallBack<String> {
	final StoryStudyActivity activity;
	private final int studyType;

	StoryStudyRecordCallback(StoryStudyActivity paramStudyActivity,
			int paramInt) {
		this.activity = paramStudyActivity;
		this.studyType = paramInt;
	}

	/**
	 * A failed upload leaves the record unsynced.
	 */
	public void onFailure(HttpException paramHttpException, String paramString) {
	}

	public void onSuccess(ResponseInfo<String> paramResponseInfo) {
		try {
			// Only response code "10000" counts as accepted; any other code leaves the record
			// unsynced.
			if ("10000".equals(new JsonResponse(paramResponseInfo.result)
					.getStringField("code"))) {
				PreferenceProvider.getUserPreference()
						.markRecordSynced(this.studyType);
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
			return;
		}
	}
}

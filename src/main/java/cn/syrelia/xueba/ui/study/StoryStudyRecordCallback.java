/*
 * Handles the server reply to a story progress upload. markRecordSynced is called with the sort
 * given at construction only when the JSON code field equals 10000. It is not called on a failed
 * request, on any other code, or on unparsable JSON; the unparsable case prints its stack trace.
 */
package cn.syrelia.xueba.ui.study;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.JsonResponse;

/**
 * Marks the uploaded story progress (dialogue sort) as synced once the server accepts it.
 */
class StoryStudyRecordCallback extends RequestCallBack<String> {
	final StoryStudyActivity activity;
	private final int sort;

	StoryStudyRecordCallback(StoryStudyActivity activity,
			int sort) {
		this.activity = activity;
		this.sort = sort;
	}

	public void onFailure(HttpException error, String msg) {
	}

	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			if ("10000".equals(new JsonResponse(responseInfo.result)
					.getStringField("code"))) {
				PreferenceProvider.getUserPreference()
						.markRecordSynced(this.sort);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}
}

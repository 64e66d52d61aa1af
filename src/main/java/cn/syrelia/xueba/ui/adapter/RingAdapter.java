/*
 * Lists the titles of the device's notification ringtones in a ListView, each row showing a title
 * and a radio image. The constructor reads every title once into memory through RingtoneManager,
 * and getCount, getItem and getView all work from that list. checkedStates, which this class only
 * reads, decides which rows are drawn as checked.
 */
package cn.syrelia.xueba.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.syrelia.xueba.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机铃声适配器
 */
@SuppressLint({ "NewApi", "UseSparseArrays" })
public class RingAdapter extends BaseAdapter {

	public List<String> titles;
	// Keyed by list position. A row shows radio_checked whenever any value, even false, is stored
	// for its position, and shows radio_pressed when the key is absent.
	public Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
	public ListView listView;
	public int selectedPosition;
	Context context;
	// Holds only the holder of the row most recently bound by getView, so it changes on every
	// call.
	public ViewHolder holder;
	public Cursor cursor;
	public RingtoneManager ringtoneManager;

	@Override
	public Object getItem(int position) {
		return getTitle(position);
	}

	public RingAdapter(Context context) {
		this.context = context;
		loadRingtones();
	}

	/** 加载Ringtone */
	public void loadRingtones() {
		titles = new ArrayList<String>();
		ringtoneManager = new RingtoneManager(context);
		ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		// The cursor is read in one pass and then closed, so titles is the only copy of the data
		// and every later row count comes from it.
		cursor = ringtoneManager.getCursor();

		// moveToFirst returns false on an empty cursor, so with no notification tones titles stays
		// empty and getCount returns 0.
		if (cursor.moveToFirst()) {
			do {
				titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			} while (cursor.moveToNext());
		}
		cursor.close(); // 标题已读出
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	public String getTitle(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the row root's layout_* attributes are not applied.
			// The holder is cached in the tag so recycled rows skip findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_selected_ring_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.radioView.setBackgroundResource((checkedStates.get(position) == null ? R.drawable.radio_pressed
				: R.drawable.radio_checked));
		holder.titleView.setText(titles.get(position));
		return convertView;
	}

	public static class ViewHolder {
		TextView titleView;
		public ImageView radioView;

		public ViewHolder(View convertView) {
			titleView = (TextView) convertView.findViewById(R.id.select_ring_tv);
			radioView = (ImageView) convertView.findViewById(R.id.img_radio);
		}
	}
}

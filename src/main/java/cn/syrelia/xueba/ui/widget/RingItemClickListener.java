/*
 * On a row tap, makes that row the only checked entry in the adapter and records its position and
 * title on the popup for the confirm button. It then plays the notification sound at the same
 * index as a preview.
 */
package cn.syrelia.xueba.ui.widget;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.AdapterView;

import cn.syrelia.xueba.ui.adapter.RingAdapter;

class RingItemClickListener implements AdapterView.OnItemClickListener {

	final RingSelectedPopWindow owner;

	RingItemClickListener(RingSelectedPopWindow ringSelectedPopWindow) {
		owner = ringSelectedPopWindow;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Wraps the tapped row in a new ViewHolder only to reach its radio button and stop it from
		// taking clicks itself.
		new RingAdapter.ViewHolder(view).radioView.setClickable(false);
		// Clearing before putting keeps at most one checked entry, so tapping another row moves
		// the check.
		owner.adapter.checkedStates.clear();
		owner.adapter.checkedStates.put(position, true);
		owner.adapter.notifyDataSetChanged();
		// Recorded with the check, so confirm saves the row shown checked even if its preview fails.
		owner.selectedTitle = owner.adapter.getTitle(position);
		owner.selectedPosition = position;
		try {
			RingtoneManager ringtoneManager = new RingtoneManager(
					owner.context);
			ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
			// getRingtone(position) looks the index up in this cursor, so the row index is used
			// directly as the index into the notification sound list.
			ringtoneManager.getCursor();
			Ringtone ringtone = ringtoneManager.getRingtone(position);
			ringtone.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Defers a setChecked call: it stores a switch button and a target state, then applies that state
 * whenever run is invoked.
 */
package cn.syrelia.xueba.ui.widget;

class CheckedRunnable implements Runnable {
	final CheckSwitchButton button;

	private final boolean checked;

	CheckedRunnable(CheckSwitchButton button, boolean checked) {
		this.button = button;
		this.checked = checked;
	}

	@Override
	public void run() {
		button.setChecked(checked);
	}
}

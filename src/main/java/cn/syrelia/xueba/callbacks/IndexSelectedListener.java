/*
 * Callback that receives the position of a selected entry as an int.
 */
package cn.syrelia.xueba.callbacks;

public interface IndexSelectedListener {
	void onIndexSelected(int index);
}

/*
 * Callback that receives a selected entry's position together with its string value.
 */
package cn.syrelia.xueba.callbacks;

public interface ItemSelectedListener{
    public void onItemSelected(int index, String value);
}

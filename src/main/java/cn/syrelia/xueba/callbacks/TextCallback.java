/*
 * Callback that receives the new text whenever a change is reported.
 */
package cn.syrelia.xueba.callbacks;

public interface TextCallback {
    void onTextChanged(String text);
}

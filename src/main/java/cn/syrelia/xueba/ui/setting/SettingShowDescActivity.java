/*
 * Shows a title and a scrollable block of text taken from the "title" and "content" intent extras.
 * The content is converted to HTML and rendered in a TextView.
 */
package cn.syrelia.xueba.ui.setting;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.utils.StringUtils;

import com.lidroid.xutils.view.annotation.ViewInject;

public class SettingShowDescActivity extends BaseActivity {

    @ViewInject(R.id.tv_desc)
    private TextView descView;

    private String title;

    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout already exists when the
        // base activity's setup runs.
        setContentView(R.layout.activity_setting_product_produce);
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("title");
            content = getIntent().getExtras().getString("content");
        }
        String html = StringUtils.toHtml(content);
        // Scrolling movement lets long text scroll inside the TextView itself, without a
        // surrounding ScrollView.
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        descView.setText(Html.fromHtml(html));

        if (titleView != null)
            titleView.setText(title);
    }
}

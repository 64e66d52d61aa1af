/*
 * Loads a web page into a WebView with JavaScript and multiple windows enabled. The page address
 * and the screen title come from the "url" and "title" intent extras.
 */
package cn.syrelia.xueba.ui.setting;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.utils.StringUtils;

import com.lidroid.xutils.view.annotation.ViewInject;

public class SettingWebActivity extends BaseActivity {

    @ViewInject(R.id.web_content)
    private WebView webView;

    private String title;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_web);
        // The layout is set before super.onCreate, and webView is first used only after that call.
        super.onCreate(savedInstanceState);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.requestFocus();
        if(getIntent()!=null){
            if (getIntent().getExtras() != null) {
                title = getIntent().getExtras().getString("title");
                url = getIntent().getExtras().getString("url");
            }
        }
        // With no url extra, or an empty one, the WebView stays blank but the title is still set.
        if(!StringUtils.isEmpty(url))
           webView.loadUrl(url);
        initTitle();
    }

    private void initTitle() {
        titleView.setText(title);
    }
}

/*
 * Shows a web page taken from a Banner or Topic in the launching intent, with back, refresh and
 * home controls and a share menu that sends the current page to WeChat. Page script fills the
 * title, description, image and WeChat title fields through JSHandler, and shareToWechat reads
 * them with string resources as fallbacks. When a page image is known, shareTo starts
 * ThumbnailLoadTask instead of sharing at once; otherwise it calls shareToWechat with no
 * thumbnail. ShareHandler also calls shareToWechat with thumbnail bytes from its message.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ag.common.media.ApiLevel;
import com.ag.common.media.InputUtils;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.server.kg.model.Banner;
import com.ag.server.kg.model.Topic;
import com.ag.task.TaskExecutor;
import com.telterio.destagon_staff.widget.OnShareListener;
import com.telterio.destagon_staff.widget.ShareMenu;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tomatotown.app.teacher_phone.R;

@SuppressLint("JavascriptInterface")
public class WebViewActivity extends FragmentActivity implements View.OnClickListener, OnShareListener {
    private WebView webView;
    ProgressBar progressBar;
    private LinearLayout leftButton;
    private TextView rightButton;
    private TextView titleView;
    private Topic topic;
    private Banner banner;


    private IWXAPI wxApi;

    /**
     * These four stay null until page script calls the matching JSHandler setter; shareToWechat
     * treats null or empty as absent.
     */
    String wxTitle;
    String pageTitle;
    String pageDescription;
    String pageImage;
    /**
     * The share menu opens only while this is true; otherwise a toast asks the user to wait.
     */
    boolean pageLoaded = false;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity; a message posted here with what 0x1111 reaches shareToWechat.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new ShareHandler(WebViewActivity.this);

    /**
     * 在字符串后追加当前时间戳，用于区分每次发送的消息；字符串为 null 时只返回时间戳。
     */
    private String appendTimestamp(String str) {
        return str == null ? System.currentTimeMillis() + ""
                : str + String.valueOf(System.currentTimeMillis());
    }

    //加载界面内容，优先使用banner中的地址，否则使用topic中的地址
    private void loadContentUrl() {
        // A banner with an empty URL falls through to the topic; if neither has a URL nothing is
        // loaded, and the home button then does nothing.
        if (banner != null && !TextUtils.isEmpty(banner.getUrl())) {
            webView.loadUrl(banner.getUrl());
        } else {
            if (topic != null && !TextUtils.isEmpty(topic.getUrl())) {
                webView.loadUrl(topic.getUrl());
            }
        }
    }

    /**
     * Creates and registers the WeChat API on every call, then checks that WeChat is installed
     * before the supported API level, and sends only when both pass.
     */
    void shareToWechat(int scene, byte[] thumb) {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToast(this, R.string.z_toast_wechat_not_install);
        } else if (wxApi.getWXAppSupportAPI() < 553779201) {
            // 已安装的微信版本过低
            ToastUtils.showToast(this, R.string.z_toast_wechat_version_low);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            // Shares the URL the view is on now, which after navigation can differ from the banner
            // or topic URL.
            webpage.webpageUrl = webView.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // Title priority is the WeChat title, then the page title, then the share_title
            // resource.
            if (!TextUtils.isEmpty(wxTitle)) {
                msg.title = wxTitle;
            } else if (!TextUtils.isEmpty(pageTitle)) {
                msg.title = pageTitle;
            } else {
                msg.title = getString(R.string.share_title);
            }
            if (!TextUtils.isEmpty(pageDescription)) {
                msg.description = pageDescription;
            } else {
                msg.description = getString(R.string.share_web_description);
            }
            // Null when no page image was set.
            msg.thumbData = thumb;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = appendTimestamp("webpage");
            req.message = msg;
            // Scene 0 is sent as 0 and any other value as 1, which in the WeChat SDK select a chat
            // and the timeline.
            req.scene = scene == 0 ? 0 : 1;
            wxApi.sendReq(req);
        }
    }

    /**
     * @param context
     * @Description 此方法用于启动WebViewActivity
     */

    public static void launch(Context context, Topic topic) {
        // Puts only a Topic extra, so pages opened this way always take their URL and title from
        // the topic.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("Topic", topic);
        InputUtils.prepareIntent(intent);
        context.startActivity(intent);
    }

    /**
     * Banner title wins; if neither title is set, the view keeps whatever text the layout gives
     * it.
     */
    private void updateTitle() {
        if (banner != null && !TextUtils.isEmpty(banner.getTitle())) {
            titleView.setText(banner.getTitle());
        } else {
            if (topic != null && !TextUtils.isEmpty(topic.getTitle())) {
                titleView.setText(topic.getTitle());
            }
        }
    }

    @Override
    public void shareTo(final int scene) {
        // Scenes 0 and 1 both load the page image in the background when there is one, but only
        // scene 0 shows the loading dialog; scene 2 does nothing.
        switch (scene) {
            case 0:
                if (!TextUtils.isEmpty(pageImage)) {
                    DialogHelper.showLoading(this);
                    TaskExecutor
                            .execute(new ThumbnailLoadTask(this, pageImage, scene));
                } else {
                    shareToWechat(scene, null);
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(pageImage)) {
                    TaskExecutor
                            .execute(new ThumbnailLoadTask(this, pageImage, scene));
                } else {
                    shareToWechat(scene, null);
                }
                break;
            case 2:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_webvie_back) {
            // Back walks the page history first and closes the activity only when there is none
            // left.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (view.getId() == R.id.btn_webvie_refresh) {
            webView.reload();
        } else if (view.getId() == R.id.btn_webvie_home) {
            loadContentUrl();
        } else if (view.getId() == R.id.image_left) {
            finish();
        } else if (view.getId() == R.id.btn_right) {
            if (pageLoaded) {
                ShareMenu shareDialog = new ShareMenu(this, new int[]{
                        R.string.share_wechat, R.string.share_wechat_timeline},
                        new int[]{R.drawable.ic_share_wechat, R.drawable.ic_share_pengyouquan});
                shareDialog.setOnShareListener(this);
                shareDialog.show(view);
            } else {
                ToastUtils.showToast(this, "请等待页面刷新完成后分享!");
            }

        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_web);
        //设置标题栏
        if (getIntent().hasExtra("Banner")) {
            banner = (Banner) getIntent()
                    .getSerializableExtra("Banner");
        } else if (getIntent().hasExtra("Topic")) {
            topic = (Topic) getIntent().getSerializableExtra("Topic");
        }
        titleView = (TextView) findViewById(R.id.title);
        leftButton = (LinearLayout) findViewById(R.id.image_left);
        rightButton = (TextView) findViewById(R.id.btn_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        updateTitle();


        progressBar = (ProgressBar) findViewById(R.id.pb);
        webView = (WebView) findViewById(R.id.web_content);
        webView.setWebViewClient(new ContentWebViewClient(this));
        webView.setWebChromeClient(new ContentWebChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches JSHandler as the object named "handler"; JavaScript must be enabled
        // for those calls to run.
        webView.addJavascriptInterface(new JSHandler(this), "handler");
        // removeJavascriptInterface exists only from Honeycomb on, hence the level check.
        if (ApiLevel.hasHoneycomb()) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        findViewById(R.id.btn_webvie_back).setOnClickListener(this);
        findViewById(R.id.btn_webvie_refresh).setOnClickListener(this);
        findViewById(R.id.btn_webvie_home).setOnClickListener(this);
        // Loading comes last so the clients and the script interface are in place before the first
        // page starts.
        loadContentUrl();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the web view with the activity; onResume resumes it.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}

/*
 * Hosts the customer-service screen. It builds a vertical layout of a title bar over a frame that
 * holds a WebViewer and a ProgressView overlay, then loads a service URL chosen from configuration
 * and the user channel. Back presses, reply topics and attachment previews all go through a
 * Handler that calls handleMessage. Back is checked against overlays in order: attachment preview
 * first, then message flow, and only then does the activity finish. The WebViewer's file chooser
 * callback and request code are kept here so the result of the image picker can be handed back
 * through the getters and setters. Public lifecycle methods let the host activity resume, pause,
 * go back in and destroy the web view.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.support.component.CustomTabView;
import com.qihoo.gamecenter.sdk.support.component.CustomTitleBar;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public class CServiceMainLayout extends FrameLayout implements Handler.Callback {

    private Activity activity;
    private CustomTitleBar titleBar;
    private CustomTabView tabView;
    private Handler handler;
    /**
     * Kept so the lazily created MessageFlow gets the same launch extras.
     */
    private Intent launchIntent;
    private FeedBackLayout feedBackLayout;
    private LinearLayout rootLayout;
    private ViewAttachmentLayout attachmentLayout;
    private boolean initialLoad = true;
    private MessageFlow messageFlow;
    private int defaultTab = 0;
    private WebViewer webViewer;
    private ProgressView progressView;
    /**
     * Callback from the web page's file chooser. It stays stored until whoever receives the picker
     * result reads it through getUploadMsg.
     */
    private ValueCallback uploadMessage;
    /**
     * Request code for the picker activity. It is 0 unless setFileChooserActivityCode runs before
     * a chooser opens.
     */
    private int fileChooserRequestCode;

    private CustomTitleBar.OnBackPressedListener backListener = new CustomTitleBar.OnBackPressedListener() {

        @Override
        public void onBackPressed() {
            // Back is posted as message 4098 and not handled inline, so it runs in handleMessage
            // together with the other UI messages.
            handler.sendEmptyMessage(4098);
        }

    };

    public CServiceMainLayout(Activity context, Intent launchIntent) {
        super(context);
        this.launchIntent = launchIntent;
        // Handler(Callback) binds to the constructing thread's Looper and routes every message to
        // handleMessage below.
        this.handler = new Handler(this);
        this.activity = context;
        // Defaults to tab 0 when the extra is absent. The intent must be non-null.
        defaultTab = launchIntent.getIntExtra("custom_service_default_tab", 0);
        buildLayout();
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            // back pressed
            case 4098:
                // Finishes with RESULT_OK only when no attachment preview or message flow was open
                // to close.
                if (!handleBackPressed()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                break;
            // show the message flow of a reply
            case 4097:
                // Messages 4097 and 4099 must carry a Reply in obj. The casts here and in
                // showAttachment depend on it.
                Reply reply = (Reply) msg.obj;
                showMessageFlow(reply);
                break;
            // show the attachment of a reply
            case 4099:
                showAttachment((Reply) msg.obj);
                break;
            default:
                break;

        }
        // Returning true marks every message as handled, including unknown codes.
        return true;
    }

    private void buildLayout() {

        //使用纵向线性布局
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        addView(rootLayout);

        titleBar = new CustomTitleBar(activity);
        titleBar.setTitle(" 游戏客服中心");
        titleBar.setOnBackPressedListener(backListener);
        rootLayout.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(activity, 45.0f)));

        FrameLayout mainLayout = new FrameLayout(activity);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        SkinManager.getInstance(activity).loadBackground(mainLayout, 12583068);
        rootLayout.addView(mainLayout);

        // initWebView and initProgressView must run before their views are added. The progress
        // view goes in last, so it draws above the web page.
        initWebView();

        mainLayout.addView(webViewer);

        initProgressView();

        mainLayout.addView(progressView);

        // Loads only after both views exist, since page callbacks show and hide progressView.
        loadForumUrl();
    }

    public ValueCallback getUploadMsg(){
        return uploadMessage;
    }

    public void setUploadMsg(ValueCallback uploadMsg){
        uploadMessage = uploadMsg;
    }

    public  void setFileChooserActivityCode(int fileChooserActivityCode){
        fileChooserRequestCode =fileChooserActivityCode;
    }
    private void initWebView(){
        webViewer = new WebViewer(activity);
        webViewer.setBackgroundColor(Color.WHITE);
        webViewer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webViewer.setOnWebViewClient(new WebViewer.PageEventListener() {
            @Override
            public void onPageStarted2(WebView view, String url, Bitmap favicon) {
                // Each page start brings the overlay back, and onProgressChanged2 removes it.
                progressView.show();
            }

            @Override
            public void onPageFinished2(WebView view, String url) {
            }

            @Override
            public void onReceivedError2(WebView view, int errorCode, String description, String failingUrl){
            }

            @Override
            public boolean shouldOverrideUrlLoading2(WebView view, String url) {
                SupportLogger.info("CServiceMainLayout", "shouldOverrideUrlLoading ----------------> ", url);
                // Returns false so the URL is not overridden here.
                return false;
            }
        });

        webViewer.setOnWebChromeClient(new WebViewer.ChromeEventListener() {

            @Override
            public void onOpenFileChooser(ValueCallback valueCallback, String acceptType, String capture){

                // Keeps the page's callback so the chosen image can later be delivered through
                // getUploadMsg.
                uploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "选择需要的操作"),
                        fileChooserRequestCode);
            }

            @Override
            public void onProgressChanged2(WebView view, int newProgress) {
                if (progressView.isShown()) {
                    // Hides the overlay once progress reaches 50 rather than 100 and moves focus
                    // to the page. The isShown check makes later progress updates do nothing.
                    if (newProgress >= 50) {
                        progressView.hide();
                        webViewer.requestFocus();
                    }
                }
            }

            @Override
            public boolean onJsPrompt2(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // Each JS dialog hook returns false, so this layout does not take over prompt,
                // confirm or alert.
                return false;
            }

            @Override
            public boolean onJsConfirm2(WebView view, String url, String message, final JsResult result) {
                return false;
            }

            @Override
            public boolean onJsAlert2(WebView view, String url, String message, final JsResult result) {
                return false;
            }

        });
    }

    private void loadForumUrl(){
        if(webViewer==null){
            activity.finish();
            return;
        }
        String url= SupportChecker.getServiceUrl();
        // Partner channels always carry from=partner. The separator depends on the URL: none
        // becomes "?from=partner", a trailing "?" gets "from=partner" and an existing query gets
        // "&from=partner". For example, index.html?a=1 becomes index.html?a=1&from=partner.
        if (UserSession.isPartnerChannel()){
            if(TextUtils.isEmpty(url)){
                url = "https://service.m.gamecenter.example/index.html?gkey="+ DisplayUtil.getGameKey(activity)+"&from=partner";
            }else if(url.indexOf("?")==-1){
                url = url+"?from=partner";
            }else if(url.indexOf("?")==url.length()-1){
                url = url+"from=partner";
            }else{
                url = url+"&from=partner";
            }
        }else{
            if(TextUtils.isEmpty(url)){
                url = "https://service.m.gamecenter.example/index.html?gkey="+DisplayUtil.getGameKey(activity);
            }

        }
        SupportLogger.info("CServiceMainLayout", "forumUrl = ", url);
        // Session cookies are set only when the service domain appears after the first character.
        // Other hosts get no cookies.
        if(url.indexOf(".gamecenter.example")>0){
            webViewer.setCookies(UserSession.getCookieArray(), null, "/", ".gamecenter.example");
        }
        webViewer.loadUrl(url);
    }


    private void initProgressView(){
        progressView = new ProgressView(activity);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        progressView.setViewTips(StringResolver.getString(StringResolver.StringKey.loading_tip));
        progressView.show();
    }

    private void showMessageFlow(Reply reply) {
        titleBar.setTitle(" 我的意见");
        // Pauses the current tab's page while the message flow covers it. It is resumed in
        // hideMessageFlow.
        tabView.getCurrentTab().page.onPause();
        // The message flow is created once with the shared handler and reused. Later calls only
        // swap the topic and bring it to the front.
        if (messageFlow == null) {
            messageFlow = new MessageFlow(activity, launchIntent);
            messageFlow.setHandler(handler);
            addView(messageFlow, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            messageFlow.showTopic(reply);
        } else {
            messageFlow.showTopic(reply);
            messageFlow.setVisibility(VISIBLE);
            bringChildToFront(messageFlow);
        }
        messageFlow.requestFocus();
        tabView.setVisibility(GONE);
    }

    private boolean hideMessageFlow() {
        // Reports true only when a visible flow was closed, which lets handleBackPressed decide
        // whether to finish.
        if (messageFlow != null && messageFlow.getVisibility() == VISIBLE) {
            bringChildToFront(rootLayout);
            messageFlow.resetInput();
            messageFlow.clearFocus();
            messageFlow.setVisibility(GONE);
            tabView.setVisibility(VISIBLE);
            titleBar.setTitle(" 游戏客服中心");
            tabView.getCurrentTab().page.onResume();
            DisplayUtil.hideSoftInput(activity);
            return true;
        }
        return false;
    }

    /**
     * Forwards the uploader value to the open message flow and does nothing when no flow exists
     * yet. sendFeedback does the same for the feedback layout.
     */
    public void sendMessage(String uploader) {
        if (messageFlow != null) {
            messageFlow.setAttachment(uploader);
        }
    }
    public void sendFeedback(String uploader) {
        if (feedBackLayout != null) {
            feedBackLayout.loadImage(uploader);
        }
    }
    public boolean handleBackPressed() {
        // The preview is closed before the message flow because it is added on top of it.
        if (attachmentLayout != null) {
            hideAttachment();
            return true;
        } else if (hideMessageFlow()) {
            return true;
        }
        return false;
    }

    private void hideAttachment() {
        Animation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(300);
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The field is cleared only when the 300 ms fade ends. Until then back presses still
            // see the preview as open.
            @Override
            public void onAnimationEnd(Animation animation) {
                removeView(attachmentLayout);
                attachmentLayout = null;
            }
        });
        attachmentLayout.startAnimation(alpha);

    }

    private void showAttachment(final Reply reply) {
        attachmentLayout = new ViewAttachmentLayout(activity);
        attachmentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 38dp top margin leaves the top strip of the screen uncovered by the preview.
        params.topMargin = DisplayUtil.dipToPx(activity, 38.0f);
        addView(attachmentLayout, params);
        attachmentLayout.setImage(reply.image);
        Animation alpha = new AlphaAnimation(0.0f, 1f);
        alpha.setDuration(300);
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        attachmentLayout.startAnimation(alpha);
    }

    public boolean goBack() {
        if(webViewer != null){
            String current = webViewer.getUrl();
            // On the service index page, over http or https, the viewer is cleared and false is
            // returned, so the caller can leave instead of going back further.
            if(!TextUtils.isEmpty(current) && (current.startsWith("http://service.m.gamecenter.example/index.html") || current.startsWith("https://service.m.gamecenter.example/index.html"))){
                webViewer.clear();
                return false;
            }
            // Elsewhere, the result of the viewer's own back navigation is returned.
            return webViewer.goBack();
        }
        return false;
    }

    public void resumeWebView() {
        if(webViewer!=null){
            webViewer.resume();
        }
    }
    public void pauseWebView() {
        if(webViewer!=null){
            webViewer.pause();
        }
    }

    public void destroyWebView() {
        if(webViewer!=null){
            webViewer.destory();
            // Nulling the field turns the later resume, pause and goBack calls into no-ops.
            webViewer = null;
        }
    }
}

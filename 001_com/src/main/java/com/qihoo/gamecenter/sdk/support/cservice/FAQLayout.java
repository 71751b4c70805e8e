/*
 * Builds a customer-service FAQ page as a FrameLayout that shows a spinner, fetches the FAQ list
 * with FaqQuery and renders each entry as a tappable card whose answer expands and collapses.
 * FAQQueryCallback receives the response, hides the spinner, parses titles into faqTitles and
 * answers into faqContents keyed by the title's hashCode, caches the raw response with
 * FeedbackHelper.saveDraft, and calls showFaqList. A null response, empty content, nonzero
 * error_code or parse error sends control to loadLocalFaqs, which parses the cached response or a
 * built-in JSON string the same way. Each card's expanded state lives in a FAQItemTag set as the
 * card's tag, which onClick reads and flips.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.TextMovement;
import com.qihoo.gamecenter.sdk.support.component.TabPage;
import com.qihoo.gamecenter.sdk.support.cservice.faq.FaqQuery;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * faq 自定义view
 *
 */
public class FAQLayout extends FrameLayout implements View.OnClickListener, TabPage {

    /**
     * Card margins in pixels, converted from 10, 8 and 6 dp in the constructor; static, so the
     * last constructed instance's conversion is shared by all.
     */
    private static int marginLarge = 0;
    private static int marginHorizontal = 0;
    private static int marginSmall = 0;
    /**
     * FAQ titles in response order; the list that showFaqList walks to build cards.
     */
    private final ArrayList faqTitles = new ArrayList();
    /**
     * Answer text keyed by title.hashCode(); when a title repeats, the key already exists, so
     * append replaces it and both cards show the later answer.
     */
    private final SparseArray faqContents = new SparseArray();
    private Activity activity;
    /**
     * Created lazily by showLoading and reused on later calls.
     */
    private CustProgressBar progressBar;
    private SkinManager drawableFactory;

    /**
     * @param activity Activity
     */
    public FAQLayout(Activity activity) {
        super(activity);

        this.activity = activity;
        drawableFactory = SkinManager.getInstance(this.activity);
        loadFaqs();

        marginLarge = DisplayUtil.dipToPx(this.activity, 10);
        marginHorizontal = DisplayUtil.dipToPx(this.activity, 8);
        marginSmall = DisplayUtil.dipToPx(this.activity, 6);
    }

    private void loadFaqs() {

        // The spinner stays until FAQQueryCallback.onResult calls hideLoading.
        showLoading();


        FaqQuery faqQuery = new FaqQuery(activity, null);
        faqQuery.start(new FAQQueryCallback(), "");
    }

    public void showLoading() {
        if (progressBar == null) {
            progressBar = new CustProgressBar(activity, "qihoo_loadingmotion.png");
        } else {
            // A View can have only one parent, so a reused spinner is detached before addView
            // below, which would otherwise throw.
            ViewParent parent = progressBar.getParent();
            progressBar.hide();

            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(progressBar);
            }
        }
        // -2 is WRAP_CONTENT; the spinner is centered in this FrameLayout.
        LayoutParams params = new LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER;

        progressBar.show();

        this.addView(progressBar, params);
    }

    public void hideLoading() {
        if (progressBar != null) {
            ViewParent parent = progressBar.getParent();
            progressBar.hide();

            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(progressBar);
            }
        }
    }

    /**
     * Fallback parser used when the network result is unusable: shows a toast on an empty content
     * or a nonzero error_code, otherwise fills faqTitles and faqContents and renders them.
     */
    private void loadLocalFaqs() {
        int errorCode;
        String errorMsg;

        // -513 is the cache key of the last FAQ response; fall back to the built-in list
        String faqsStr = FeedbackHelper.loadDraft(activity, -513);
        JSONObject content = null;
        if (TextUtils.isEmpty(faqsStr)) {
            faqsStr = "{\"content\":{\"error_code\":0,\"faqs\":[{\"content\":\"亲爱的用户您好，如果您绑定了手机或邮箱，请到 http://account.example/findpwdwap 找回密码。若未绑定，请将您的资料发送至 support@helpdesk.example\r\n您需要提供以下资料：\r\n1.\t您所使用的360产品（如：360石器时代）\r\n2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n4.\t您的联系方式（姓名、QQ、MSN、Email、手机号）\r\n5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n6.\t您的注册地点（如：北京市朝阳区）\r\n7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n11.\t您游戏中的物品详情（装备、物品等）\",\"id\":\"1\",\"title\":\"1.\t如果忘记密码或者账号被盗怎么办？\"},{\"content\":\"亲爱的用户您好，修改密保信息，请登录 http://account.example/profile/accountsecurity ，若由于您中途更换了手机或邮箱，无法自行修改密保信息，请将您的个人资料发送到 support@helpdesk.example，我们会有工作人员帮您核实并修改。\r\n您需要提供以下资料：\r\n1.\t您所使用的360产品（如：360石器时代）\r\n2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n4.\t您的联系方式（姓名、QQ、MSN、Email、手机登）\r\n5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n6.\t您的注册地点（如：北京市朝阳区）\r\n7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n11.\t您游戏中的物品详情（装备、物品等）\",\"id\":\"2\",\"title\":\"2.\t如何修改我的密保邮箱或密保手机？\"},{\"content\":\"亲爱的用户您好，为了保证您的充值卡金额不丢失，我们已将您的充值卡金额转换成了360币，请查询您的360币余额，使用360币余额进行支付。\r\n当充值卡金额大于实际消费金额时，您可以成功支付，卡内的剩余金额将自动存入您的360币账户。若充值卡金额小于实际消费金额，您将会支付失败，卡内的金额将全部存为360币。\",\"id\":\"3\",\"title\":\"3.\t使用充值卡支付失败了，卡里的钱会丢吗？\"},{\"content\":\"亲爱的用户您好，由于您的手机操作系统版本为安卓2.3或以下版本，对于新功能兼容性较差。您可在调出支付密码输入页面时，按系统home键返回到系统主界面，再按程序切换键，切换回游戏，即可输入密码。建议您使用sogo输入法。如仍未解决，建议您使用其它方式进行充值。\",\"id\":\"4\",\"title\":\"4.\t使用360币支付，在输入支付密码时，没有键盘弹出怎么办？\"},{\"content\":\"亲爱的用户您好，遇到这种情况请到360的支付界面，点击“充值记录”，查看您本次的交易记录的详情，请通过客服系统“提意见”或 support@helpdesk.example 将“订单号”发送给我们，请尽量留下您的联系方式，方便我们与您核实信息。\",\"id\":\"5\",\"title\":\"5.\t我已经支付成功了，银行卡也扣钱了，但却没有获得游戏道具，怎么办？\"},{\"content\":\"亲爱的用户您好，如果您需要为360币充值，请登录 billing.example 进行充值操作。\",\"id\":\"6\",\"title\":\"6.\t如何给360币充值？\"}]},\"error_code\":\"0\",\"error_msg\":\"请求成功\"}";
        }

        try {
            JSONObject object = new JSONObject(faqsStr);
            // getString returns the nested "content" object as JSON text, so it is parsed again
            // below; this works whether the server sends an object or a string.
            String contentStr = object.getString("content");
            if (TextUtils.isEmpty(contentStr.toString())) {
                errorMsg = object.getString("error_msg");
                ToastUtil.show(mContext, errorMsg, Toast.LENGTH_SHORT,
                        Gravity.BOTTOM);
                return;
            } else {
                content = new JSONObject(contentStr);
            }

            // Titles are rebuilt from scratch, while faqContents is appended to and keeps earlier
            // entries.
            faqTitles.clear();
            errorCode = content.optInt("error_code");
            if (errorCode == 0) {
                String faqs = content.optString("faqs");
                if (!TextUtils.isEmpty(faqs)) {
                    JSONArray faqArray = new JSONArray(faqs);
                    SupportLogger.info("FAQLayout", "faqs.length = " + faqArray.length());
                    for (int i = 0; i < faqArray.length(); i++) {
                        JSONObject faq = faqArray.getJSONObject(i);
                        String title = faq.getString("title");
                        // Blank or whitespace-only titles are dropped, so a card never has an
                        // empty heading.
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
                            faqTitles.add(title);
                            faqContents.append(title.hashCode(), faq.getString("content"));
                        }
                    }
                }
            } else {
                errorMsg = content.optString("error");
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.show(mContext, errorMsg, Toast.LENGTH_SHORT,
                            Gravity.BOTTOM);
                }
            }
        } catch (Exception e) {
            SupportLogger.error("FAQLayout", e.toString());
        }

        // An empty list leaves the view as it is rather than drawing an empty ScrollView.
        if (!faqTitles.isEmpty()) {
            showFaqList();
        }
    }

    /**
     * doNothing
     */
    @Override
    public void onSelected() {
        // do nothing
    }

    /**
     * <br>功能简述:刷新问答
     */
    @Override
    public void onResume() {
        // Refreshes with a new query; no spinner is shown, and the callback replaces the list on
        // success.
        new FaqQuery(activity, null).start(new FAQQueryCallback(), "");
    }

    /**
     * <br>功能简述:获取当前view
     * @return View 
     */
    @Override
    public View getView() {
        return this;
    }

    private void showFaqList() {
        // Removes the spinner and any earlier list, so repeated calls do not stack lists.
        this.removeAllViews();
        ScrollView parent = new ScrollView(activity);
        LinearLayout scrollViewChild = new LinearLayout(activity);

        scrollViewChild.setOrientation(LinearLayout.VERTICAL);
        scrollViewChild.setLayoutParams(new LayoutParams(-1, -1));

        parent.addView(scrollViewChild);

        int len = faqTitles.size();
        for (int i = 0; i < len; i++) {
            String title = (String) faqTitles.get(i);

            if (TextUtils.isEmpty(title)) {
                continue;
            }

            LinearLayout faqItem = new LinearLayout(activity);
            FAQItemTag tag = new FAQItemTag();

            faqItem.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);

            params.setMargins(marginHorizontal, marginLarge, marginHorizontal, marginLarge);

            faqItem.setLayoutParams(params);

            // Drawable IDs come from SkinManager; this one is the collapsed-card background that
            // onClick restores.
            faqItem.setBackgroundDrawable(drawableFactory.getDrawable(-1073741800));

            // Padding follows setBackgroundDrawable because a background drawable can replace the
            // view's padding with its own.
            faqItem.setPadding(DisplayUtil.dipToPx(mContext, 10), DisplayUtil.dipToPx(mContext, 13),
                    DisplayUtil.dipToPx(mContext, 10), DisplayUtil.dipToPx(mContext, 10));

            params.setMargins(marginHorizontal, marginSmall, marginHorizontal, marginSmall);

            TextView titleView = new TextView(mContext);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextColor(Color.parseColor("#3588b7"));
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(mContext, 16));

            params.setMargins(marginHorizontal, DisplayUtil.dipToPx(activity, 4), marginHorizontal, marginSmall);

            TextView contentView = new TextView(mContext);
            contentView.setTextColor(Color.BLACK);

            // Looks up the answer by the same hashCode key used when parsing, so every title in
            // faqTitles has an entry.
            String content = (String) faqContents.get(title.hashCode());
            // Strips carriage returns, so the "\r\n" line breaks in the answers become plain "\n".
            content = content.replaceAll("\\r+", "");

            contentView.setText(content);
            // Answers start collapsed; onClick makes them visible.
            contentView.setVisibility(View.GONE);
            contentView.setLineSpacing(20, 1);
            contentView.setLinkTextColor(Color.rgb(51, 51, 255));
            String m = Build.MODEL;
            // MI 2A devices only get web links made clickable
            boolean isMI2A = m.contains("MI") && m.contains("2A");
            if (isMI2A) {
                contentView.setAutoLinkMask(Linkify.WEB_URLS);
            } else {
                contentView.setAutoLinkMask(Linkify.ALL);
            }
            // Link clicks are turned off on the TextView itself; touch handling on the text is
            // left to TextMovement.
            contentView.setLinksClickable(false);
            contentView.setMovementMethod(new TextMovement());
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(mContext, 14.7f));

            faqItem.addView(titleView, params);
            faqItem.addView(contentView, params);

            tag.container = faqItem;
            tag.expanded = false;
            tag.titleView = titleView;
            tag.contentView = contentView;
            // Each card carries its own tag object, so toggling one card never touches the state
            // of another.
            tag.index = i;

            faqItem.setTag(tag);

            scrollViewChild.addView(faqItem);

            // Every card shares this view as its listener; onClick tells them apart through the
            // tag.
            faqItem.setOnClickListener(this);
        }

        this.addView(parent);
    }

    @Override
    public void onClick(View v) {
        // The cast holds because only FAQ cards built in showFaqList register this listener.
        FAQItemTag tag = (FAQItemTag) v.getTag();
        // Collapsed to expanded: shows the answer and switches to the expanded background; the
        // else branch reverses both.
        if (!tag.expanded) {
            tag.contentView.setVisibility(View.VISIBLE);
            tag.container.setBackgroundDrawable(drawableFactory.getDrawable(-1073741799));
        } else {
            tag.contentView.setVisibility(View.GONE);
            tag.container.setBackgroundDrawable(drawableFactory.getDrawable(-1073741800));
        }
        tag.container.setPadding(DisplayUtil.dipToPx(mContext, 10), DisplayUtil.dipToPx(mContext, 13),
                DisplayUtil.dipToPx(mContext, 10), DisplayUtil.dipToPx(mContext, 10));
        // The flag is flipped after the views change, so it describes the state now on screen.
        tag.expanded = !tag.expanded;
        v.setTag(tag);
    }


    private class FAQQueryCallback extends BaseTaskTermination {
        @Override
        public void onResult(String result, Context context) {
            // The base class handling runs first, before the spinner is hidden and the result
            // parsed.
            super.onResult(result, context);

            SupportLogger.info("FAQLayout", "FAQQueryCallBack, result = " + result);

            hideLoading();

            // A null result sends control to the cached or built-in FAQs.
            if (result == null) {
                loadLocalFaqs();
                return;
            }

            try {
                JSONObject object = new JSONObject(result);
                String contentStr = object.getString("content");
                if (TextUtils.isEmpty(contentStr.toString())) {
                    loadLocalFaqs();
                    return;
                }

                JSONObject content = new JSONObject(contentStr);

                if (content.optInt("error_code") == 0) {
                    String faqs = content.optString("faqs");
                    // An empty faqs field keeps the earlier titles, yet the response is still
                    // cached and the old list is shown again.
                    if (TextUtils.isEmpty(faqs)) {
                    } else {
                        faqTitles.clear();
                        JSONArray faqArray = new JSONArray(faqs);
                        SupportLogger.info("FAQLayout", "faqs.length = " + faqArray.length());
                        for (int i = 0; i < faqArray.length(); i++) {
                            JSONObject faq = faqArray.getJSONObject(i);
                            String title = faq.getString("title");
                            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
                                faqTitles.add(title);
                                faqContents.append(title.hashCode(), faq.getString("content"));
                            }
                        }
                    }
                    // Only a response with error_code 0 is cached, and loadLocalFaqs reads it back
                    // on a later failure.
                    FeedbackHelper.saveDraft(activity, -513, result);
                    if (!faqTitles.isEmpty()) {
                        showFaqList();
                    }
                } else {
                    loadLocalFaqs();
                }
            } catch (Exception e) {
                SupportLogger.error("FAQLayout", e.toString());
                loadLocalFaqs();
            }
        }
    }

    /**
     * State of one FAQ entry, kept as the tag of its container view.
     */
    public static class FAQItemTag {
        LinearLayout container;

        /**
         * True while the answer is visible; onClick flips it on each tap.
         */
        boolean expanded;

        TextView titleView;

        TextView contentView;

        int index;
    }
}

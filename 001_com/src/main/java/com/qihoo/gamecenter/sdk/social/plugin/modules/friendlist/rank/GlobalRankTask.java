/*
 * Loads one page of the global rank board off the UI thread and applies it to the shared
 * FriendRankControl on the UI thread. doInBackground gets a response from RankDataLoader through a
 * provider that calls requestGlobalRank. It then stores contacts and friends, reads the player's
 * own score and rank from the "self" object, and parses the rows with UserInfoParser. Errors found
 * in the background are kept in errorCode, errorMessage and parseFailed. onPostExecute reads them
 * first to choose between the login hint, the error view, an empty or reset state, or appending
 * rows, and it clears globalLoading on every exit.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.social.plugin.friends.FriendsListTask;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RequestArgs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendRankResult;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background load of one page of the global rank list. It fills the global list, status view and
 * paging fields of FriendRankControl, and also reads the player's own score and rank from the
 * "self" object.
 */
class GlobalRankTask extends AsyncTask<Void, Integer, FriendRankResult> {

    private static final String TAG = "TopFriendListActivity";

    final FriendRankControl owner;
    /**
     * When true, a null result or a finished page updates the list footer through
     * updateGlobalFooter; when false, the full-screen globalLoadingView is hidden or switched to
     * an error or empty state.
     */
    final boolean refresh;

    /**
     * DES key made fresh by each requestGlobalRank call. The same key signs the URL and is passed
     * to fetchResult and parseResponse, so one request's whole round trip uses one key.
     */
    private String token = "";
    /**
     * Nonzero server errno. 4001 selects the login hint and any other nonzero value selects the
     * error view; 0 means no server error.
     */
    private int errorCode=0;
    private String errorMessage;
    /**
     * Set when handling the JSON throws. In the non-refresh null-result path it routes to the
     * empty view instead of the reset toast.
     */
    private boolean parseFailed = false;


    GlobalRankTask(FriendRankControl owner, boolean refresh) {
        this.owner = owner;
        this.refresh = refresh;
    }

    // 在子线程中运行
    @Override
    protected FriendRankResult doInBackground(Void... params) {
        // These stay "" unless errno is 0, so a result parsed from an error reply carries an empty
        // score and rank.
        String globalScore = "";
        String globalRank = "";
        RankDataLoader.ParamsProvider<HttpResponse2> provider = new RankDataLoader.ParamsProvider<HttpResponse2>() {
            @Override
            public HttpResponse2 provide() {
                return requestGlobalRank();
            }
        };
        HttpResponse2 response = RankDataLoader.load(owner.activity, provider);
        // A missing answer returns null, which onPostExecute treats as a footer retry, a reset
        // board or an empty view.
        if (null == response || null == response.text) {
        	return null;
        }
        String app_id = RequestArgs.getAppKey(owner.activity, owner.intent);
        if(null != response && !TextUtils.isEmpty(response.text)) {
            try {
                // Contact-saving failures are swallowed, so they never stop the errno check and
                // rank parsing below.
                FriendsListTask.saveContacts(owner.activity, owner.extractRankData(response.text), app_id);
            } catch (Exception e) { }
            try{
            JSONObject json = response.json;
            // A reply without errno reads as -1 and goes to the error branch, so onPostExecute
            // shows the error view with "Error：-1".
            int errno = json.optInt("errno", -1);
            if (0 == errno) {
			    JSONObject data = json.optJSONObject("data");
			    JSONArray list = data.optJSONArray("all");
			    // If data or self is absent, the next dereference throws into the catch below,
			    // which sets parseFailed and leaves score and rank as "".
			    JSONObject self = data.optJSONObject("self");
			    globalScore = self.optString("score");
			    globalRank = self.optString("rank");
			    FriendsUtils.saveFriends(owner.activity, list, 2L);
			    data.remove("data");
			    data.put("data", list);
            } else {
            	errorCode=errno;
            	errorMessage=json.optString("errmsg", "");
            }
            }catch(Exception ex){
            	SocialLog.logWarnWithError(TAG, "", ex);
            	parseFailed = true;
            }
            SocialLog.log(TAG, "after nick convert: ", response.json);
        }
        // Parsing runs whatever the errno was; the own score and rank from "self" are copied onto
        // the result afterwards.
        FriendRankResult result = UserInfoParser.parseFriendRank(owner.activity.getApplicationContext(),FriendsUtils.getResponseText(response));
        if(result != null) {
        	result.score = globalScore;
            result.rank = globalRank;
        }
        return result;
    }

    /**
     * appid, start, count and nonce go in the first list, and access_token, sdkver and the
     * optional topnid go in the second. For example, globalCount 40 requests start=40 with
     * count=20.
     */
    private HttpResponse2 requestGlobalRank() {
        // globalLoading is set inside the provider. RankDataLoader.load may call the provider
        // more than once, so the flag is set on every request.
        owner.globalLoading = true;
        String host = "https://api.rankservice.example/10/rank/getall?";
        String app_id = RequestArgs.getAppKey(owner.activity, owner.intent);
        String start = String.valueOf(owner.globalCount);
        String count = String.valueOf(20);
        List<RequestParam> originalParam = new ArrayList<RequestParams.RequestParam>();
        originalParam.add(new RequestParam("appid", app_id));
        originalParam.add(new RequestParam("start", start));
        originalParam.add(new RequestParam("count", count));
        originalParam.add(new RequestParam("nonce", FriendsUtils.generateNonce()));

        List<RequestParam> paramList = new ArrayList<RequestParams.RequestParam>();
        String accessToken = AccountInfo.getAccessToken();
        paramList.add(new RequestParam("access_token", accessToken));
        paramList.add(new RequestParam("sdkver", RequestParams.getSdkVersion()));
        String topnid = owner.intent.getStringExtra("topnid");
        if (!TextUtils.isEmpty(topnid)) {
            paramList.add(new RequestParam("topnid", topnid));
        }
        // A new key is made on each call, so a repeated provider call pairs its own URL with its
        // own key.
        token = FriendsUtils.generateDesKey();
        String url = FriendsUtils.buildSignedUrl(host, originalParam, paramList, paramList, token);
        SocialLog.log(TAG, "loadGlobalData start = " + owner.globalCount);
        SocialLog.log(TAG, "loadGlobalData count = 20");
        SocialLog.log(TAG, "appid = " + app_id);
        SocialLog.log(TAG, "loadGlobalData url = " + host);
        String responseStr = HttpServerAgent.fetchResult(owner.activity, url, token);
        HttpResponse2 response = FriendsUtils.parseResponse(TAG, owner.activity, responseStr, token, url);
        return response;
    }    

    // 在UI线程中运行
    @Override
    protected void onPostExecute(FriendRankResult result) {
    	// Like the other exits, this path clears globalLoading.
    	if(4001 == errorCode){
        	// Error 4001 puts a login-expired message into the hint view and shows that view in
        	// place of the list.
        	TextView msgsmall= (TextView) owner.loginHintView.findViewById(10000020);
        	if(msgsmall!=null) msgsmall.setText("您的登录已经过期，请重新登录游戏。");
    		if(null != owner.globalLoadingView){
            	owner.globalLoadingView.hide();
            }
            owner.globalListView.setVisibility(View.GONE);
            owner.loginHintView.setVisibility(View.VISIBLE);
            owner.globalLoading = false;
            return;
        }
    	// Any other nonzero errno, including -1 from a missing errno, hides the list and shows the
    	// code and message in the error view.
    	if(errorCode!=0){
    		if(null != owner.globalLoadingView){
    			owner.globalLoadingView.hide();
            }
    		owner.globalListView.setVisibility(View.GONE);
            owner.globalLoadingView.showError("数据错误，请稍后重试！\nError："+errorCode+"  msg: "+errorMessage);
            owner.globalLoading = false;
            return;
        }
        // A null result while paging marks the footer for retry. On a first load with the network
        // up and no parse failure, the board is taken as reset and a toast says so. Otherwise the
        // empty view is shown.
        if (null == result) {
            if (refresh) {
                owner.updateGlobalFooter(true, false);
            } else {
                if (FriendsUtils.isNetworkAvailable(owner.activity) && !parseFailed) {
                	if(null != owner.globalLoadingView){
                        owner.globalLoadingView.hide();
                    }
                    owner.globalListView.setVisibility(View.GONE);
                    ToastUtil.show(owner.activity, "全球排行榜已清零，请稍候查看查看更新榜单～", Toast.LENGTH_LONG, Gravity.BOTTOM);
                } else {
                    SocialLog.log(TAG,"net work inavailable return");
                    if(null != owner.globalLoadingView){
                        owner.globalLoadingView.hide();
                    }
                    owner.globalLoadingView.showEmpty();
                    owner.globalListView.setVisibility(View.GONE);
                }
            }
            owner.globalLoading = false;
            return;
        }
        // A page shorter than the fixed size of 20 means the end of the board. For example, 13
        // rows set globalEnded, and later code then removes the footer.
        if (result.count < 20) {
            owner.globalEnded = true;
        }
        // The player's rank is filled in only once, while myRank is still "". A rank of 0 is
        // stored as "1", so the value from the server is one less than the shown place. A rank
        // that is not a number is kept as it came.
        if (owner.myRank.equals("")) {
            owner.myRankState = result.score;
            owner.myRank = result.rank;
            try {
                int rank = Integer.parseInt(result.rank);
                owner.myRank = Integer.toString(rank + 1);
            } catch (Throwable t) {
                SocialLog.logWarnWithError(TAG, "", t);
               }
        }
        // Rows are always appended and the list shown, but updateList runs only when this page has
        // at least one user.
        owner.appendGlobalRank(result.users);
        owner.globalListView.setVisibility(View.VISIBLE);
        if(null != result.users && 0 < result.users.size()){
        	owner.updateList();
        }

        // A paged load updates the footer; a first load hides the full-screen loading view
        // instead.
        if (refresh) {
            owner.updateGlobalFooter(false, false);
        } else {
            if (null != owner.globalLoadingView) {
                owner.globalLoadingView.hide();
            }
        }
        
        // Once all rows are loaded, the footer update removes the footer, in addition to the
        // update above.
        if (owner.globalEnded) {
            owner.updateGlobalFooter(false, false);
        }
        owner.globalLoading = false;
    }

}

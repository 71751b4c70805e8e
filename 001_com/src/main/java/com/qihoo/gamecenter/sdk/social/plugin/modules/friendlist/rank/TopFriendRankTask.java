/*
 * Loads one page of the friend rank board off the UI thread and applies it to the shared
 * FriendRankControl on the UI thread. doInBackground sets friendLoading and gets a response from
 * RankDataLoader through a provider that calls requestTopFriends. It then stores contacts and
 * friends, takes the "countdown" value, and parses rows with UserInfoParser. onPostExecute checks
 * errorCode first (4001 for the login hint, other nonzero for the error view), then a null result,
 * then appends rows. It advances the end-of-board flag and countdown text and clears friendLoading
 * on every exit. Paging uses owner.friendCount as the start offset with a page size of 20.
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
 * Background load of one page of the friend rank list for a FriendRankControl. Errors found while
 * parsing are kept in fields so that onPostExecute can pick the screen state on the UI thread.
 */
class TopFriendRankTask extends AsyncTask<Void, Integer, FriendRankResult> {

    private static final String TAG = "TopFriendListActivity";

    /**
     * DES key renewed by each requestTopFriends call and used to sign, fetch and decode that same
     * request.
     */
    private String token = "";
    /**
     * Server errno when not 0; onPostExecute reads it before looking at the result.
     */
    private int errorCode = 0;
    private String errorMessage;
    /**
     * Set when JSON handling throws. On a first load with a null result it selects the
     * network-unavailable branch instead of the reset toast.
     */
    private boolean parseFailed = false;
    /**
     * When true, outcomes go to the footer via updateFriendFooter instead of friendLoadingView.
     */
    final boolean refresh;
    final FriendRankControl owner;

    TopFriendRankTask(FriendRankControl owner, boolean refresh) {
        this.owner = owner;
        this.refresh = refresh;
    }

    // 在子线程中运行
    @Override
    protected FriendRankResult doInBackground(Void... params) {
        // Set once before the request; onPostExecute clears it on each of its return paths.
        owner.friendLoading = true;
        RankDataLoader.ParamsProvider<HttpResponse2> provider = new RankDataLoader.ParamsProvider<HttpResponse2>() {
            @Override
            public HttpResponse2 provide() {
                return requestTopFriends();
            }
        };
        HttpResponse2 response = RankDataLoader.load(owner.activity, provider);
        // No answer or an empty body returns null, and onPostExecute then treats it as an empty
        // board or retries.
        if(null == response || TextUtils.isEmpty(response.text)){
        	return null;
        }
        // Stays "" unless errno is 0, and is copied onto the result even then.
        String countdown = "";
        // Only a response with parsed JSON goes through contact saving and the errno check;
        // otherwise the raw text goes straight to the parser.
        if (response != null && response.json != null) {
            SocialLog.log(TAG, "loadData res: " + response.text);
            try {
                String app_id = RequestArgs.getAppKey(owner.activity, owner.intent);
                // Failures here are swallowed, so the errno handling below always runs.
                FriendsListTask.saveContacts(owner.activity, owner.extractRankData(response.text), app_id);
            } catch (Exception e) { }
            try{
            JSONObject json = response.json;
            // A missing errno reads as -1 and is stored as the error code.
            int errno = json.optInt("errno", -1);
            if (0 == errno) {
                JSONObject data = json.optJSONObject("data");
                countdown = data.optString("countdown");
                JSONArray list = data.optJSONArray("all");
                // Later lines write the list back under "data" inside the data object.
                FriendsUtils.saveFriends(owner.activity, list, 2L);
                data.remove("data");
                data.put("data", list);
                // The text is rebuilt from the edited JSON so that the parser below sees the added
                // "data" array.
                response.text = json.toString();
            } else {
            	errorCode=errno;
            	errorMessage=json.optString("errmsg","");
            }
            }catch(Exception ex){
            	SocialLog.logWarnWithError(TAG, "", ex);
            	parseFailed=true;
            }
            SocialLog.log(TAG, "after nick convert: " + response.text);
        }
        // Parsing runs even after a server error; onPostExecute decides by errorCode before it
        // looks at this result.
        FriendRankResult result = UserInfoParser.parseFriendRank(owner.activity.getApplicationContext(),response.text);
        if(result != null) {
        	result.countdown = countdown;
        }
        return result;
    }

    /**
     * One page request of the task, made on the calling thread.
     */
    static HttpResponse2 parseResponse(TopFriendRankTask task) {
        // This bypasses RankDataLoader and changes only the task's token, leaving friendLoading
        // and the error fields as they were.
        return task.requestTopFriends();
    }

    private HttpResponse2 requestTopFriends() {
        String host = "https://api.rankservice.example/10/rank/getapp?";
        // The fetch_platform_friends extra switches the request to the other rank endpoint;
        // otherwise the app-scoped one is used.
        if (owner.intent.getBooleanExtra("fetch_platform_friends", false)) {
            host = "https://api.rankservice.example/10/rank/get?";
        }
        String app_id = RequestArgs.getAppKey(owner.activity, owner.intent);
        // The start offset is the friendCount value at request time, and each page asks for 20
        // rows.
        String start = String.valueOf(owner.friendCount);
        String count = String.valueOf(20);
        List<RequestParam> originalParam = new ArrayList<RequestParams.RequestParam>();
        originalParam.add(new RequestParam("appid", app_id));
        originalParam.add(new RequestParam("start", start));
        originalParam.add(new RequestParam("count", count));
        originalParam.add(new RequestParam("nonce", FriendsUtils.generateNonce()));

        List<RequestParam> paramList = new ArrayList<RequestParams.RequestParam>();
        String accessToken = AccountInfo.getAccessToken();
        paramList.add(new RequestParam("access_token", accessToken));
        paramList.add(new RequestParam("sdkver",RequestParams.getSdkVersion()));
        // topnid is signed into the second list only when the intent carries a non-empty value.
        String topnid = owner.intent.getStringExtra("topnid");
        if (!TextUtils.isEmpty(topnid)) {
            paramList.add(new RequestParam("topnid", topnid));
        }
        token = FriendsUtils.generateDesKey();
        String url = FriendsUtils.buildSignedUrl(host, originalParam, paramList, paramList, token);
        SocialLog.log(TAG, "loadData start = ", Integer.valueOf(owner.friendCount));
        SocialLog.log(TAG, "loadData count = ", Integer.valueOf(20));
        SocialLog.log(TAG, "appid = ", app_id);
        SocialLog.log(TAG, "topnid = ", topnid);
        SocialLog.log(TAG, "loadData url = " + host);
        String responseStr = HttpServerAgent.fetchResult(owner.activity, url, token);
        HttpResponse2 response = FriendsUtils.parseResponse(TAG, owner.activity, responseStr, token, url);
        return response;
    }    

    // 在UI线程中运行
    @Override
    protected void onPostExecute(FriendRankResult result) {
    	// Error 4001 sets a login-expired message in the hint view, shows that view and hides the
    	// list.
    	if(4001 == errorCode){
        	TextView msgsmall= (TextView) owner.loginHintView.findViewById(10000020);
        	if(msgsmall!=null) msgsmall.setText("您的登录已经过期，请重新登录游戏。");
    		if(null != owner.friendLoadingView){
            	owner.friendLoadingView.hide();
            }
        	owner.loginHintView.setVisibility(View.VISIBLE);
            owner.friendListView.setVisibility(View.GONE);
            owner.friendLoading = false;
            return;
        	}
    	// Any other nonzero code, such as -1 from a missing errno, shows the code and server
    	// message in the error view.
    	if(errorCode!=0){
    		if(null != owner.friendLoadingView){
                owner.friendLoadingView.hide();
            }
    		owner.friendListView.setVisibility(View.GONE);
            owner.friendLoadingView.showError("数据错误，请稍后重试！\nError："+errorCode+"  msg: "+errorMessage);
            owner.friendLoading = false;
            return;
        }
        // A null result while loading more shows the footer's retry text. Otherwise, if the
        // network is up and parsing did not fail, the board is taken as reset and the empty view
        // is shown with a toast.
        if (null == result) {
            if (refresh) {
                owner.updateFriendFooter(true, false);
            } else {
                if (FriendsUtils.isNetworkAvailable(owner.activity) && !parseFailed) {
                	if(null != owner.friendLoadingView){
                        owner.friendLoadingView.hide();
                    }
                    owner.friendListView.setVisibility(View.GONE);
                    owner.friendLoadingView.showEmpty();
                    ToastUtil.show(owner.activity, "好友排行榜已清零，请稍候查看查看更新榜单～", Toast.LENGTH_LONG, Gravity.BOTTOM);
                } else {
                    SocialLog.log(TAG,"net work inavailable return");
                    if(null != owner.friendLoadingView){
                        owner.friendLoadingView.hide();
                    }
                    owner.friendLoadingView.showEmpty();
                    owner.friendListView.setVisibility(View.GONE);
                }
            }
            owner.friendLoading = false;
            return;
        }
        // A short page ends paging. For example, 7 rows set friendEnded, so the footer update
        // below runs.
        if (result.count < 20) {
        	owner.friendEnded = true;
        }
        // This is copied on every successful page and can be "" when the reply had no countdown.
        owner.countdownText = result.countdown;
        owner.appendFriendRank(result.users);
        owner.friendListView.setVisibility(View.VISIBLE);
        // Rows are always appended, but updateList runs only for a non-empty page.
        if(null != result.users && 0 < result.users.size()){
        	owner.updateList();
        }

        // A paged load updates the footer; a first load hides the full-screen loading view
        // instead.
        if (refresh) {
            owner.updateFriendFooter(false, false);
        } else {
            if (null != owner.friendLoadingView) {
                owner.friendLoadingView.hide();
            }
        }

        // Once all rows are loaded, the footer update removes the footer. Neither of the two
        // possible footer updates here is skipped when the other has run.
        if (owner.friendEnded) {
            owner.updateFriendFooter(false, false);
        }
        owner.friendLoading = false;
    }
}

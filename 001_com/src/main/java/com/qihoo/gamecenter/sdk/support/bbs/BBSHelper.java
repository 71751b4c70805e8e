/*
 * Opens the game forum, either inside the SDK's container activity or in an outside browser after
 * signing the user in. openBbs and openBbsWithCallback build a launch intent for the container
 * activity. openForum shows a loading dialog and fetches the user's info. openForumFromQuery then
 * takes the configured forum URL, or asks ForumTask for one, wraps it with buildBrowserLoginUrl
 * and hands it to openInBrowser. Failures along the way open a fixed fallback page instead.
 * openInBrowser dismisses the shared loading dialog, and that dismissal runs the caller's runnable
 * through the listener set by openForum or openWebPage.
 */
package com.qihoo.gamecenter.sdk.support.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.task.ResultListener;
import com.qihoo.gamecenter.sdk.common.task.UserInfoTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.task.ForumTask;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSHelper {
	
	/**
	 * Same as openBbsWithCallback with a null callback, so no callback id goes into the intent.
	 */
	public static void openBbs(Context ctx, Intent intent, String reqUrl, String from){
		openBbsWithCallback(ctx, intent, reqUrl, from, null);
	
	}
	
	public static void openBbsWithCallback(Context ctx, Intent intent, String reqUrl, String from, IDispatcherCallback callback){
		Bundle extras=new Bundle();
		extras.putInt("function_code", 0x801);
		if(!TextUtils.isEmpty(reqUrl)){
			extras.putString("page_url", reqUrl);
		}
		if(!TextUtils.isEmpty(from)){
			extras.putString("page_from", from);
		}
		// The caller's intent is cloned so that its own extras and component stay unchanged, while
		// extras it already carries, such as screen_orientation, pass through to the container.
		Intent newIntent = (Intent) intent.clone();
		newIntent.putExtras(extras);
		newIntent.setClassName(ctx, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		// FLAG_ACTIVITY_NEW_TASK lets ctx be a non-Activity context, such as an application
		// context, when starting the activity.
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		newIntent.putExtra("is_in_sdk_call", true);
		if (callback != null){
			// A callback object can't travel inside an intent, so it is registered and only the
			// returned id is passed for the container to look it up.
			newIntent.putExtra("callback_id", com.qihoo.gamecenter.sdk.common.CallbackRegistry.register(callback));
			newIntent.putExtra("must_execute_callback", true);
		}
		ctx.startActivity(newIntent);
		// Reads the orientation extra copied from the caller's intent, defaulting to true when the
		// caller did not set it.
		SupportLogger.info("BBSHelper", "startWapBBS IS_LANDSCAPE=", newIntent.getBooleanExtra("screen_orientation", true));
	}
	
	public static void openForum(final Context context, final Runnable runnable) {
		//先显示Loading
		LoadingDialog loadingDialog = LoadingDialog.INSTANCE.show(context, "正在打开论坛...", true);
        // The runnable runs whenever the shared loading dialog is dismissed, whether by
        // openInBrowser or by the user cancelling it, because isCanceled is not checked.
        loadingDialog.setListener(new LoadingDialog.DismissListener(){
			@Override
			public void onDismissed(boolean isCanceled) {
				if (runnable != null){
					runnable.run();
				}
			}});
        
        // Success needs error_code 0 and then a nested content.errno of 0. Every other outcome,
        // including a JSONException from a missing content or data field, falls through to the
        // fallback page below.
        new UserInfoTask(context).start(new ResultListener() {
			@Override
			public void onResult(String result, Context context) {
				SupportLogger.info("BBSHelper", "Quit to BBS, GetUserInfo=>", result);
				try
		        {
		            JSONObject json = new JSONObject(result);
		            int errorCode = json.optInt("error_code",  -1);
		            if (errorCode == 0){//success
			            JSONObject content = new JSONObject(json.optString("content"));
			            int error = content.optInt("errno", -1);
			            if (error == 0){//success
			            	JSONObject data = new JSONObject(content.optString("data"));
			                // On success the flow continues in openForumFromQuery and returns, so
			                // the fallback below runs only on failure.
			                openForumFromQuery(context, data.optString(""), runnable);
			            	return ;
			            }
		            }
		        }
		        catch (JSONException e)
		        {
		            SupportLogger.warn("BBSHelper", e.toString());
		        }
				// Fallback page built from the app key, opened without the login wrapping.
				openInBrowser(context, String.format("https://gamecenter.example/internal/mobile_go?type=forum&app_key=%1$s",
		                DisplayUtil.getAppKey(context)), "暂不可用，请稍后再试~");
			}
		});
	}
	
	private static void openForumFromQuery(final Context context, String query, final Runnable runnable){
		// A locally configured forum URL wins; the network query through ForumTask runs only when
		// none is set.
		if (!TextUtils.isEmpty(SupportChecker.getForumUrl(context))){
			String url = buildBrowserLoginUrl(context, SupportChecker.getForumUrl(context), query);
			openInBrowser(context, url, "暂不可用，请稍后再试~");
		}else{
	        new ForumTask(context, null).start(new ResultListener(){
	
				@Override
				public void onResult(String result, Context context) {
					SupportLogger.info("BBSHelper", "Quit to BBS, QueryForumTask=>", result);
					// Each parse level is null-checked. If the response or its content object
					// can't be parsed, the fallback page opens instead.
					JSONObject jsonResponse = JsonUtil.parseJsonObject(result);
					String forumUrl = "";
					if (jsonResponse != null) {
						JSONObject jsonContent = JsonUtil.parseJsonObject(jsonResponse.optString("content"));
						if (jsonContent != null) {
							forumUrl = jsonContent.optString("forum_url");
							openInBrowser(context, buildBrowserLoginUrl(context, forumUrl, query), "暂不可用，请稍后再试~");
							return ;
						}
					}
					openInBrowser(context, String.format("https://gamecenter.example/internal/mobile_go?type=forum&app_key=%1$s",
			                DisplayUtil.getAppKey(context)), "暂不可用，请稍后再试~");
				}
	        });
		}
	}
	
	public static void openWebPage(final Context context, String url, final Runnable runnable){
		// Same loading-dialog and runnable pattern as openForum, with a different failure toast.
		LoadingDialog loadingDialog = LoadingDialog.INSTANCE.show(context, "正在打开浏览器...", true);
		loadingDialog.setListener(new LoadingDialog.DismissListener(){

			@Override
			public void onDismissed(boolean isCanceled) {
				if (runnable != null) {
					runnable.run();
				}}});
		openInBrowser(context, url, "网址打开失败~");
	}
	
	private static void openInBrowser(Context context, String url, String msg){
		// On success the dialog closes at once. On failure the toast shows and the dialog is
		// dismissed 2000 ms later on the main looper, so the message is seen before the runnable
		// fires.
		if (launchBrowser(context, url, "", "", "com.android.chrome", "com.android.browser")){
			LoadingDialog.INSTANCE.dismiss(true);
		}else {
			ToastUtil.show(context, msg);
			new Handler(context.getMainLooper()).postDelayed(new Runnable() {
		        @Override
				public void run() {
		        	LoadingDialog.INSTANCE.dismiss(true);
		        }
		    }, 2000);
		}
	}
	
	public static boolean launchBrowser(Context context, String url, String... packages){
		// Only non-empty http or https URLs are launched; anything else is logged and false is
		// returned.
		if (context != null && !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))){
			String quitUrl = String.valueOf(new String(url));
            // Appends the bbsfrom marker with the right separator: u becomes u?bbsfrom=tuichu, u?
            // becomes u?bbsfrom=tuichu, and u?x=1 becomes u?x=1&bbsfrom=tuichu.
            if (quitUrl.indexOf("?") == -1) {
                quitUrl = quitUrl + "?bbsfrom=tuichu";
            } else if (quitUrl.indexOf("?") == quitUrl.length() - 1) {
                quitUrl = quitUrl + "bbsfrom=tuichu";
            } else {
                quitUrl = quitUrl + "&bbsfrom=tuichu";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(quitUrl);
            intent.setData(uri);
            // When no installed app can view the URL, a toast is shown and the method falls
            // through to return false.
            List<ResolveInfo> ris = context.getPackageManager().queryIntentActivities(intent, 0);
            List<String> pns = new ArrayList<String>();
            if (ris == null || ris.isEmpty()){
            	ToastUtil.show(context, "找不到浏览器，无法打开论坛~~");
            }else{
            	for (ResolveInfo ri : ris){
            		pns.add(ri.activityInfo.packageName);
            	}
            	// Preferred packages are checked in the order given, and the first one found among
            	// the resolvers is used. Otherwise the first resolver from the package manager is
            	// used; for example, resolvers [p1, p2] with preference (p2) pick p2.
            	if (packages != null){
	            	for (String p : packages){
	            		if (pns.contains(p)){
	            			intent.setPackage(p);
	            			context.startActivity(intent);
	            			return true;
	            		}
	            	}
            	}
            	intent.setPackage(pns.get(0));
            	context.startActivity(intent);
            	return true;
            }
		}else{
			SupportLogger.info("BBSHelper", "OpenURL=>", url);
		}
		return false;
	}
	
	/**
	 * Builds a signed request for the account login-to-browser method, with url as destUrl and
	 * query among the parameters, signed with the app's sign key by RequestSigner.buildParams.
	 * openInBrowser and BBSView load the string this returns.
	 */
	public static String buildBrowserLoginUrl(Context context, String url, String query){
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("destUrl", url);
		requestParams.put("", query);
		requestParams.put("method", "CommonAccount.loginToBrowser");
		
		String app_key = DisplayUtil.getSignKey(context);
		return RequestSigner.buildParams(requestParams, app_key, null, true);
	}
	
	
}

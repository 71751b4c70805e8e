/*
 * Exposes user-profile calls over a passport HTTP service: two reads (basic and detail info), and
 * one write entry, changeUserInfo, that routes by change type to a nickname, head-image or generic
 * key/value update. Each working call reads its strings from the Bundle, checks them, makes an
 * event id with createEventId, then queues a RunNoThrowable on Executor. That task builds a
 * PostAgent through the matching build* method, executes it and reports to the OnUserInfoListener.
 * A returned 0 only means the work was queued; the outcome arrives later through onResult or
 * onError from the queued task. The remaining calls return 4011 or null at once and never touch
 * the listener.
 */
package com.zalrelor.uac.android.api.support;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFuture;
import com.zalrelor.uac.android.common.http.HTTPAgent;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.http.PostAgent;
import com.zalrelor.uac.android.common.http.ProtocolBuilder;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Request URIs come from the inherited getBuilder and body fields from the inherited append. The
 * build* methods are public, so a request can be built and sent apart from the listener flow.
 */
public class CoolUserInfo extends ProtocolBuilder implements UserInfo {

    private static final String TAG = "CoolUserInfo";

    /**
     * Only passes the context to ProtocolBuilder; apart from the static TAG this class keeps no
     * fields, so one instance can serve many calls.
     */
    public CoolUserInfo(Context context) {
        super(context);
    }

    /**
     *获取基本用户信息
     * @param params 参数集合
     *          openId 开放id
     *          accessToken 用户访问令牌
     *          appId 第三方应用ID
     * @param onUserInfoListener 接口返回处理
     *          onResult 返回结果
     *          onError 错误信息
     */
    public int getBasicUserInfo(Bundle params, final OnUserInfoListener onUserInfoListener) {
        String openId = KVUtils.get(params, "openId");
        String accessToken = KVUtils.get(params, "accessToken");
        String appId = KVUtils.get(params, "appId");
        // The 4017 early return needs two things: TextUtils.isEmpty must judge the three values
        // empty, and a listener must be given. With a null listener the request is still queued
        // with whatever values were read.
        if (TextUtils.isEmpty(openId, accessToken, appId)
                && null != onUserInfoListener) {
            LOG.e(TAG, "getBasicUserInfo failed(Throwable) illegal argument");
            onUserInfoListener.onError(new ErrInfo(4017));
            return 4017;
        }

        // The event id is made once, before queuing, so the same id appears in the log prefix and
        // in the request's eventid field, tying each log line to one server call.
        final String eventId = createEventId(appId, openId);
        final String prefix = "[getBasicUserInfo]" + "[eventId:" + eventId + "]"
                + "[openId:" + openId + "][appId:" + appId + "]";

        // The network call runs inside the queued task rather than on the caller's thread;
        // RunNoThrowable takes the prefix, and the work goes in rundo.
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                // rcode starts at 1. An exception leaves it untouched, so the finally block then
                // reports onError(ErrInfo(1)).
                int rcode = 1;
                Bundle bundle = null;
                // millis first holds the start time and is then replaced by the elapsed time; e.g.
                // a start of 1000 and an end of 1250 log as [millis:250].
                long millis = System.currentTimeMillis();
                try {
                    LOG.d(TAG, prefix + "do stsrt get basic user info");
                    HTTPAgent httpAgent = buildGetBasicUserInfo(eventId, openId, accessToken, appId);
                    httpAgent.execute();
                    millis = System.currentTimeMillis() - millis;

                    // On failure, the agent's own code is handed to the listener; on success, the
                    // response Bundle is passed on unchanged.
                    if (!httpAgent.ok()) {
                        rcode = httpAgent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + millis + "] get basic user info failed("+rcode+")");
                    } else {
                        bundle = httpAgent.getBundle();
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + millis + "] get basic user info ok(" + bundle + ")");

                    }
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - millis;
                    LOG.e(TAG, prefix + "[millis:" + millis + "] get basic user info failed(Exception)", e);
                } finally {
                    // The listener call sits in finally, so one of onResult or onError fires for
                    // every queued call, whether the request succeeded, failed or threw.
                    if (null != onUserInfoListener) {
                        if (0 == rcode) {
                            onUserInfoListener.onResult(bundle);
                        } else {
                            onUserInfoListener.onError(new ErrInfo(rcode));
                        }
                    }
                }
            }

        });
        // 0 means only that the request was queued; success or failure is known only through the
        // listener.
        return 0;
    }

    /**
     * 获取详细功能的用户信息
     * @param params 参数集合
     * @param onUserInfoListener 接口返回处理
     *          onResult 返回结果
     *          onError 错误信息
     */
    public int getDetailUserInfo(Bundle params, final OnUserInfoListener onUserInfoListener) {
        // Same flow as getBasicUserInfo, and only the endpoint differs: validation, event id,
        // queued POST, then one listener call from finally.
        String openId = KVUtils.get(params, "openId");
        String accessToken = KVUtils.get(params, "accessToken");
        String appId = KVUtils.get(params, "appId");
        if (TextUtils.isEmpty(openId, accessToken, appId)
                && null != onUserInfoListener) {
            LOG.e(TAG, "getDetailUserInfo failed(Throwable) illegal argument");
            onUserInfoListener.onError(new ErrInfo(4017));
            return 4017;
        }

        final String eventId = createEventId(appId, openId);
        final String prefix = "[getDetailUserInfo]" + "[eventId:" + eventId + "]"
                + "[openId:" + openId + "][appId:" + appId + "]";

        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                // As in the basic read, an exception leaves rcode at 1, so the listener receives
                // ErrInfo(1).
                int rcode = 1;
                Bundle bundle = null;
                long millis = System.currentTimeMillis();
                try {
                    LOG.d(TAG, prefix + "do stsrt get detail user info");

                    HTTPAgent httpAgent = buildGetDetailUserInfo(eventId, openId, accessToken, appId);
                    httpAgent.execute();
                    millis = System.currentTimeMillis() - millis;
                    if (!httpAgent.ok()) {
                        rcode = httpAgent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + millis + "] get detail user info failed(" + rcode + ")");
                    } else {
                        bundle = httpAgent.getBundle();
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + millis + "] get detail user info ok(" + bundle + ")");
                    }
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - millis;
                    LOG.e(TAG, prefix + "[millis:" + millis + "] get detail user info failed(Exception)", e);
                } finally {
                    if (null != onUserInfoListener) {
                        if (0 == rcode) {
                            onUserInfoListener.onResult(bundle);
                        } else {
                            onUserInfoListener.onError(new ErrInfo(rcode));
                        }
                    }
                }
            }

        });
        return 0;
    }

    /**
     * 获取用户头像（不支持）
     */
    public int getUserPhoto(Bundle params, final OnUserInfoListener onUserInfoListener) {
        // Returns 4011 at once and never calls the listener.
        return 4011;
    }
    
    /**
     * 更换用户信息
     * @param params 参数集合
     *      参数：
     *      string openId 用户openid
     *      string accessToken 用户access token
     *      string appId 第三方应用ID
     *      string changetype 编辑方式
     *      nickname：更改用户昵称
     *      headimage：更改用户头像
     *      basic：更改普通项，请设置change_key和change_value参数
     * @param onUserInfoListener 接口返回处理
     *          onResult 返回结果
     *          onError 错误信息
     */
    public int changeUserInfo(Bundle params, OnUserInfoListener onUserInfoListener) {
        String openId = KVUtils.get(params, "openId");
        String accessToken = KVUtils.get(params, "accessToken");
        String appId = KVUtils.get(params, "appId");
        String changeType = KVUtils.get(params, "changetype");
        // changetype joins the common three in this check. Its value is matched below, and the
        // type-specific fields (nickname, headimage, change_key and change_value) are checked by
        // the do* method it routes to.
        if (TextUtils.isEmpty(openId, accessToken, appId, changeType)
                && null != onUserInfoListener) {
            LOG.e(TAG, "changeUserInfo failed(Throwable) illegal argument");
            onUserInfoListener.onError(new ErrInfo(4017));
            return 4017;
        }

        final String eventId = createEventId(appId, openId);
        // The event id is written into the caller's params Bundle because the do* methods take
        // only params and read eventId back from it. Without this put, their requests would carry
        // whatever eventId the Bundle held before.
        KVUtils.put(params, "eventId",eventId);

        final String prefix = "[changeUserInfo]" + "[eventId:" + eventId + "]"
                + "[openId:" + openId + "][appId:" + appId + "]"
                + "[changeType:" + changeType + "]";
        LOG.e(TAG, prefix + "do change user info");

        // The three change types are matched by TextUtils.equal. For example, changetype
        // "nickname" routes to doChangeNickName, which then needs a nickname key; any value
        // outside the three falls to the 4017 branch.
        if (TextUtils.equal(changeType, "nickname")) {
            doChangeNickName(params,onUserInfoListener);
        } else if (TextUtils.equal(changeType, "headimage")) {
            doChangeHeadImage(params,onUserInfoListener);
        } else if (TextUtils.equal(changeType, "basic")) {
            doChangeBasicInfo(params, onUserInfoListener);
        } else {
            LOG.w(TAG, prefix + " Change BasicInfo failed( illegal argument)");
            // The listener is called only when one was given. The code is returned either way.
            if (null != onUserInfoListener) {
                onUserInfoListener.onError(new ErrInfo(4017));
            }
            return 4017;
        }
        // The code from the chosen do* method is not passed on: 0 is returned even when that
        // method reported 4017 to the listener.
        return 0;
    }

    /**
     * 改变基本信息
     * @param params 参数
     * @param onUserInfoListener  结果监听 
     */
    private int doChangeBasicInfo(Bundle params, final OnUserInfoListener onUserInfoListener) {
        // Every value here, including the eventId put there by changeUserInfo, comes from params.
        // The method therefore relies on being reached through changeUserInfo.
        final String eventId = KVUtils.get(params, "eventId");
        final String openId = KVUtils.get(params, "openId");
        final String accessToken = KVUtils.get(params, "accessToken");
        final String appId = KVUtils.get(params, "appId");
        final String changeType = KVUtils.get(params, "changetype");
        final String changeKey = KVUtils.get(params, "change_key");
        final String changeValue = KVUtils.get(params, "change_value");

        final String prefix = "[doChangeBasicInfo]" + "[eventId:" + eventId + "]"
                + "[openId:" + openId + "][appId:" + appId + "]"
                + "[changeType:" + changeType + "][changeKey:" + changeKey + "]"
                + "[changeValue:"+changeValue + "]";

        // Besides the common fields, both change_key and change_value are checked. As elsewhere,
        // the early return needs a listener.
        if (TextUtils.isEmpty(openId, accessToken, appId, changeType,changeKey,changeValue)
                && null != onUserInfoListener) {
            LOG.e(TAG, "doChangeBasicInfo failed(Throwable) illegal argument");
            onUserInfoListener.onError(new ErrInfo(4017));
            return 4017;
        }

        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                Bundle bundle = null;
                long millis = System.currentTimeMillis();
                try {
                    LOG.d(TAG, prefix + "do change basic info");
                    // change_key becomes a JSON field name and change_value its value; see
                    // buildChangeUserInfo.
                    HTTPAgent httpAgent = buildChangeUserInfo(eventId,openId, accessToken, appId, changeKey, changeValue);
                    httpAgent.execute();
                    millis = System.currentTimeMillis() - millis;
                    if (!httpAgent.ok()) {
                        rcode = httpAgent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + millis + "] change basic info failed(" + rcode + ")");
                    } else {
                        bundle = httpAgent.getBundle();
                        rcode = 0;
                        // Unlike the two reads, each change call adds rcode=0 to the response
                        // Bundle before handing it to onResult.
                        KVUtils.put(bundle, "rcode", rcode);
                        LOG.i(TAG, prefix + "[millis:" + millis + "] change basic info ok(" + bundle + ")");
                    }
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - millis;
                    LOG.e(TAG, prefix + "[millis:" + millis + "] change basic info failed(Exception)", e);
                } finally {
                    if (null != onUserInfoListener) {
                        if (0 == rcode) {
                            onUserInfoListener.onResult(bundle);
                        } else {
                            onUserInfoListener.onError(new ErrInfo(rcode));
                        }
                    }
                }
            }

        });
        return 0;
    }

    /**
     * 更改头像
     * @param params 参数
     * @param onUserInfoListener 结果监听
     */
    private int doChangeHeadImage(Bundle params,final OnUserInfoListener onUserInfoListener){
        final String eventId = KVUtils.get(params, "eventId");
        final String openId = KVUtils.get(params, "openId");
        final String accessToken = KVUtils.get(params, "accessToken");
        final String appId = KVUtils.get(params, "appId");
        final String changeType = KVUtils.get(params, "changetype");
        // headimage is read as a string and sent as-is in the request body.
        final String headimage = KVUtils.get(params, "headimage");

        final String prefix = "[doChangeHeadImage]" + "[eventId:" + eventId + "]"
                + "[openId:" + openId + "][appId:" + appId + "]"
                + "[changeType:" + changeType + "][headimage:" + headimage + "]";

        // The image value is checked along with the common fields; the early return again needs a
        // listener.
        if (TextUtils.isEmpty(openId, accessToken, appId, changeType,headimage)
                && null != onUserInfoListener) {
            LOG.e(TAG, "doChangeHeadImage failed(Throwable) illegal argument");
            onUserInfoListener.onError(new ErrInfo(4017));
            return 4017;
        }

        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                Bundle bundle = null;
                long millis = System.currentTimeMillis();
                try {
                    LOG.d(TAG, prefix + "do change headimage");
                    HTTPAgent httpAgent = buildChangeHeadImage(eventId,openId, accessToken, appId, headimage);
                    httpAgent.execute();
                    millis = System.currentTimeMillis() - millis;
                    if (!httpAgent.ok()) {
                        rcode = httpAgent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + millis + "] change headimage failed(" + rcode + ")");
                    } else {
                        bundle = httpAgent.getBundle();
                        rcode = 0;
                        // Same as the basic change: a successful response carries rcode=0 in the
                        // Bundle given to onResult.
                        KVUtils.put(bundle, "rcode", rcode);
                        LOG.i(TAG, prefix + "[millis:" + millis + "] change headimage ok(" + bundle + ")");
                    }
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - millis;
                    LOG.e(TAG, prefix + "[millis:" + millis + "] change headimage failed(Exception)", e);
                } finally {
                    if (null != onUserInfoListener) {
                        if (0 == rcode) {
                            onUserInfoListener.onResult(bundle);
                        } else {
                            onUserInfoListener.onError(new ErrInfo(rcode));
                        }
                    }
                }
            }

        });
        return 0;
    }

    /**
     * 更改昵称
     */
    private int doChangeNickName(Bundle params, final OnUserInfoListener onUserInfoListener){
        final String eventId = KVUtils.get(params, "eventId");
        final String openId = KVUtils.get(params, "openId");
        final String accessToken = KVUtils.get(params, "accessToken");
        final String appId = KVUtils.get(params, "appId");
        final String changeType = KVUtils.get(params, "changetype");
        // The new nickname comes from params under the key "nickname", the same word used as the
        // changetype value that routed here.
        final String nickname = KVUtils.get(params, "nickname");

        final String prefix = "[doChangeNickName]" + "[eventId:" + eventId + "]"
                + "[openId:" + openId + "][appId:" + appId + "]"
                + "[changeType:" + changeType + "][nickname:" + nickname + "]";

        if (TextUtils.isEmpty(openId, accessToken, appId, changeType,nickname)
                && null != onUserInfoListener) {
            LOG.e(TAG, "doChangeNickName failed(Throwable) illegal argument");
            onUserInfoListener.onError(new ErrInfo(4017));
            return 4017;
        }

        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                Bundle bundle = null;
                long millis = System.currentTimeMillis();
                try {
                    LOG.d(TAG, prefix + "do change nickname");

                    // The endpoint differs from the other change calls, but the body has the same
                    // four common fields plus nickname.
                    HTTPAgent httpAgent = buildChangeNickName(eventId,openId, accessToken, appId, nickname);
                    httpAgent.execute();
                    millis = System.currentTimeMillis() - millis;
                    if (!httpAgent.ok()) {
                        rcode = httpAgent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + millis + "] change nickname failed(" + rcode + ")");
                    } else {
                        bundle = httpAgent.getBundle();
                        rcode = 0;
                        // As with the other change calls, the success Bundle gains rcode=0 before
                        // the listener sees it.
                        KVUtils.put(bundle, "rcode", rcode);
                        LOG.i(TAG, prefix + "[millis:" + millis + "] change nickname ok(" + bundle + ")");
                    }
                } catch (Exception e) {
                    millis = System.currentTimeMillis() - millis;
                    LOG.e(TAG, prefix + "[millis:" + millis + "] change nickname failed(Exception)", e);
                } finally {
                    if (null != onUserInfoListener) {
                        if (0 == rcode) {
                            onUserInfoListener.onResult(bundle);
                        } else {
                            onUserInfoListener.onError(new ErrInfo(rcode));
                        }
                    }
                }
            }

        });
        return 0;
    }
    
    /**
     * 获取免费通话时长（不支持）
     */
    public int getFreeCall(Bundle params, OnUserInfoListener onUserInfoListener) {
        // Returns 4011 at once and never calls the listener.
        return 4011;
    }

    /**
     * 获取绑定设备（不支持）
     */
    public int getBindDevice(Bundle params, OnGetBindListener onGetBindListener) {
        // Returns 4011 at once; the OnGetBindListener is never called.
        return 4011;
    }

    /**
     * 获取基本用户信息(同步)，未实现，返回null
     */
    public ResultFuture getBasicUserInfoSync(Bundle params, Handler handler, OnResultListener onResultListener) {
        // Returns null rather than a ResultFuture, and the handler and listener go unused, so
        // callers must check for null before use.
        return null;
    }

    /**
     * 获取qihoo帐号access token（不支持）
     */
    public int getQihooToken(Bundle params, OnUserInfoListener onUserInfoListener) {
        // Returns 4011 at once and never calls the listener.
        return 4011;
    }

    /**
     * 刷新qihoo access token（不支持）
     */
    public int refreshQihooToken(Bundle params, OnUserInfoListener onUserInfoListener) {
        // Returns 4011 at once and never calls the listener.
        return 4011;
    }

    
    /**
     * Builds, without sending, a POST to the basic-info path. The URI comes from getBuilder, the
     * hosts from Host.Passport, and the four fields go into a JSON body; execute must be called on
     * the returned agent.
     */
    public HTTPAgent buildGetBasicUserInfo(String eventId,String openId, String accessToken, String appId) {
        Uri.Builder builder = getBuilder("uac/api/user/get_basic_user_info");
        HTTPAgent.Builder arg = new HTTPAgent.Builder();
        append(arg, "eventid", eventId);
        append(arg, "openid", openId);
        append(arg, "access_token", accessToken);
        append(arg, "appid", appId);
        
        HTTPAgent httpAgent = new PostAgent(builder.build(), Host.Passport.getHosts(), arg.buildJSON());
        return httpAgent;
    }

    /**
     * Same construction as buildGetBasicUserInfo, with only the path changed.
     */
    public HTTPAgent buildGetDetailUserInfo(String eventId,String openId, String accessToken, String appId) {
        Uri.Builder builder = getBuilder("uac/api/user/get_detail_user_info");
        HTTPAgent.Builder arg = new HTTPAgent.Builder();
        append(arg, "eventid", eventId);
        append(arg, "openid", openId);
        append(arg, "access_token", accessToken);
        append(arg, "appid", appId);
        
        HTTPAgent httpAgent = new PostAgent(builder.build(), Host.Passport.getHosts(), arg.buildJSON());
        return httpAgent;
    }

    /**
     * Adds nickname as a fifth field after the four common ones that every build* method sends.
     */
    public HTTPAgent buildChangeNickName(String eventId,String openId, String access_token, String appId, String nickname) {
        Uri.Builder builder = getBuilder("uac/api/user/change_nickname_by_token");
        HTTPAgent.Builder arg = new HTTPAgent.Builder();
        append(arg, "eventid", eventId);
        append(arg, "openid", openId);
        append(arg, "access_token", access_token);
        append(arg, "appid", appId);
        append(arg, "nickname", nickname);

        HTTPAgent httpAgent = new PostAgent(builder.build(), Host.Passport.getHosts(), arg.buildJSON());
        return httpAgent;
    }

    /**
     * Adds headimage as a fifth field after the four common ones.
     */
    public HTTPAgent buildChangeHeadImage(String eventId,String openId, String access_token, String appId, String headimage) {
        Uri.Builder builder = getBuilder("uac/api/user/change_headimg_by_token");
        HTTPAgent.Builder arg = new HTTPAgent.Builder();
        append(arg, "eventid", eventId);
        append(arg, "openid", openId);
        append(arg, "access_token", access_token);
        append(arg, "appid", appId);
        append(arg, "headimage", headimage);

        HTTPAgent httpAgent = new PostAgent(builder.build(), Host.Passport.getHosts(), arg.buildJSON());
        return httpAgent;
    }

    /**
     * key is used as the field name itself, so key "gender" with value "1" sends "gender":"1"
     * alongside eventid, openid, access_token and appid.
     */
    public HTTPAgent buildChangeUserInfo(String eventId,String openId, String access_token, String appId, String key,
            String value) {
        Uri.Builder builder = getBuilder("uac/api/user/change_userinfo_by_token");
        HTTPAgent.Builder arg = new HTTPAgent.Builder();
        append(arg, "eventid", eventId);
        append(arg, "openid", openId);
        append(arg, "access_token", access_token);
        append(arg, "appid", appId);
        append(arg, key, value);

        HTTPAgent httpAgent = new PostAgent(builder.build(), Host.Passport.getHosts(), arg.buildJSON());
        return httpAgent;
    }

    /**
     * 创建唯一eventid
     * @param appId 第三方应用ID
     * @param uid 用户id
     * @return 加密后的eventid，失败时为当前毫秒数
     */
    private String createEventId(String appId, String uid){
        // The formatted wall-clock time goes only into the log prefix, not into the token.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String times = simpleDateFormat.format(new Date());
        // seconds holds System.currentTimeMillis(), which is milliseconds since the epoch. It
        // feeds the token text, serves as the DES key, and is the fallback id.
        long seconds = System.currentTimeMillis();
        // system starts as a second millisecond reading, which may differ from seconds. It is
        // replaced by the device id when ContextUtils supplies a context.
        String system = System.currentTimeMillis() + "";
        Context context = ContextUtils.getContext();
        if(context!=null){
            system = SystemUtils.getDeviceId(context);
        }
        final String prefix = "[2.1.2][createEventId][appId:"+appId+"][uid:"+uid+"]"
                +"[deviceId:"+system+"][systemTime:"+times+"]";

        LOG.d(TAG, prefix + "do createEventId");
        // The token mixes appId, uid, the device id (or time) and the millisecond time, so two
        // calls for the same user in different milliseconds give different tokens.
        String token = "appId : " + appId + "][uid:" + uid + "deviceId : " + system + "systemTime :" + seconds;
        String eventId = seconds + "";
        try {
            // The token is encoded by DESEncoder.encB64, using the millisecond string as the key.
            // If that throws, the plain millisecond string set above, e.g. "12345", is returned
            // instead.
            eventId = DESEncoder.encB64(token, seconds + "");
        } catch (Exception e) {
            LOG.e(TAG, prefix + "[createEventId failed(Throwable)", e);
        }
        return eventId;

    }


}

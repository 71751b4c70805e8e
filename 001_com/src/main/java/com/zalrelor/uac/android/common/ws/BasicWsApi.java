/*
 * Wraps an account service's HTTP calls for Android. Each public request method logs its inputs,
 * queues a job on Executor and returns true at once. The job builds an HTTPAgent through the
 * shared RequestBuilder, runs it and reads fields from the response. It then reports an int result
 * code, plus those fields, to the caller's listener. Most jobs start the code at 1, copy the
 * agent's code when ok() is false, set 0 on success and call the listener from a finally block.
 * The logo methods use HTTPTransporter callbacks instead, and CallbackHandler lets results be
 * posted to a Handler's thread.
 */
package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.common.http.HTTPAgent;
import com.zalrelor.uac.android.common.http.HTTPTransporter;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.util.Base64;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PhotoUtil;
import com.zalrelor.uac.android.common.util.PreferenceUtil;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every request method follows one template. It builds a bracketed log prefix, logs it at debug
 * level, hands a job to Executor and returns true without waiting. Inside the job the elapsed
 * milliseconds are measured from just before the request, and that time appears in each result log
 * line. The listener's onDone runs on the worker thread that ran the request, not on the handler
 * field's thread, so a listener that touches views must switch threads itself.
 */
public class BasicWsApi {

    /**
     * Single log tag used by every LOG call in this class, so one filter shows all request,
     * success and failure lines together.
     */
    private static final String TAG = "BasicWsApi";

    /**
     * 异步回调handler
     */
    public Handler handler = null;

    /**
     * 网络请求构造器
     */
    public RequestBuilder requestBuilder = null;

    /**
     * 安卓上下文对象
     */
    public Context context = null;

    /**
     * 构造函数
     * 
     * @param context
     *            安卓上下文对象
     * @param handler
     *            异步回调所在线程
     */
    public BasicWsApi(Context context, Handler handler) {
        // The context is kept for later use. getSMSChannels reads SIM data through it from inside
        // its worker job.
        this.context = context;
        this.handler = handler;
        // The builder is created once per instance, so every request made through this object
        // shares it, and it is called from worker threads rather than from the constructor's
        // thread.
        this.requestBuilder = RequestBuilder.create(context);
    }

    /**
     * 基础接口：获得指定应用的短信渠道
     * 
     * @param appId
     *            应用标识
     * @param listener
     *            短信渠道异步回调接口
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getSMSChannels(String appId, OnArrayListener listener) {
        // The prefix both labels the queued job and starts every log line, so a failed run can be
        // matched to its appId.
        final String prefix = "[getSMSChannels][appId:" + appId + "]";
        LOG.d(TAG, prefix + " get sms channels ...");
        // The job is queued and the method returns true immediately; the only way to learn the
        // outcome is the listener, which receives the result code and the parsed channel array.
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                // rcode starts at 1 and values at null, so any path that never reaches the success
                // assignment, including an exception, reports 1 with a null array.
                int rcode = 1;
                long time = 0;
                String[] values = null;
                long start = System.currentTimeMillis();
                try {
                    // SIM data is read on the worker thread. When no default SIM info is returned,
                    // empty strings are sent for both CCID and IMSI instead of null, so the
                    // builder always gets two non-null strings.
                    SystemUtils.SimInfo info = SystemUtils.getDefaultSimInfo(context);
                    String ccid = null != info ? info.getCCID() : "";
                    String imsi = null != info ? info.getIMSI() : "";
                    HTTPAgent agent = requestBuilder.buildGetSMSChannels(ccid,
                            imsi, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] get sms channels failed(" + rcode + ")");
                        // Returning here still runs the finally block, so the listener receives
                        // the agent's code and a null array; nothing from the response body is
                        // read on this path.
                        return;
                    }
                    String value = agent.getString("smschannel");
                    // Spaces are removed before splitting on semicolons. For example "a; b ;c;"
                    // becomes "a;b;c;" and then {"a","b","c"}, because String.split drops trailing
                    // empty strings. Any exception here is caught below, leaving values null.
                    values = value.replace(" ", "").split(";");
                    // Set only after parsing has finished, so an exception while reading or
                    // splitting the field leaves rcode at 1 rather than reporting success with a
                    // missing array.
                    rcode = 0;
                    LOG.i(TAG, prefix + "[millis:" + time
                            + "] get sms channels ok(" + value + ")");
                } catch (Exception e) {
                    // The elapsed time is recomputed here because an exception may be thrown
                    // before the earlier time assignment runs; rcode keeps whatever value it had,
                    // which is 1 on every path that can throw before success.
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] get sms channels failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        // A String[] is handed to a listener typed for Object[], which Java array
                        // covariance allows; receivers can cast each element back to String.
                        listener.onDone(rcode, values);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 账号接口：账号登录
     * 
     * @param account
     *            账号
     * @param pwd
     *            密码
     * @param appId
     *            应用标识
     * @param listener
     *            登录异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean login(final String account, final String pwd,
            final String appId, final OnLoginListener listener) {
        // The password is replaced by its MD5 string before the job is queued, so only the hash is
        // captured by the inner class and passed to the builder.
        final String password = EncryptUtils.getMD5String(pwd);
        // The password is shown as "..." in the prefix, so neither the clear text nor the hash
        // reaches the logs; account and appId appear as given.
        final String prefix = "[login][account:" + account + "][pwd:"
                + "..."
                + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " login ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                // uid and rtkt stay null unless the agent reports success, so a listener must
                // check rcode before using them.
                String uid = null;
                String rtkt = null;
                long start = System.currentTimeMillis();
                try {
                    HTTPAgent agent = requestBuilder.buildLogin(account,
                            password, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] login failed(" + rcode + ")");
                    } else {
                        // Both fields are read only on the ok() path; rcode becomes 0 after both
                        // reads, so an exception from either read leaves rcode at 1.
                        uid = agent.getString("uid");
                        rtkt = agent.getString("rtkt");
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time + "] login ok("
                                + uid + "," + rtkt + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] login failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        // Called from finally, so it fires after success, after a server failure
                        // and after an exception alike; only rcode tells them apart.
                        listener.onDone(rcode, uid, rtkt);
                    }
                }
            }
        });
        return true;

    }

    /**
     * 账号接口：重新登录（安全期内）
     * 
     * @param uid
     *            账号
     * @param pwd
     *            密码
     * @param appId
     *            应用标识
     * @param listener
     *            重新登录异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean relogin(final String uid, String pwd, final String appId,
            final OnReloginListener listener) {
        // Same hashing step as login. Unlike login, the pwd parameter is not final, so it is never
        // captured by the job; only the hashed copy is.
        final String password = EncryptUtils.getMD5String(pwd);
        final String prefix = "[relogin][uid:" + uid + "][pwd:"
                + "..."
                + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " relogin ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                // Only a new rtkt comes back from this call; the uid is not re-read from the
                // response, so callers keep using the uid they passed in.
                String rtkt = null;
                long start = System.currentTimeMillis();
                try {
                    HTTPAgent agent = requestBuilder.buildRelogin(uid,
                            password, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] relogin failed(" + rcode + ")");
                    } else {
                        // rtkt is read before rcode is set to 0, so a read failure reports 1 with
                        // rtkt still null.
                        rtkt = agent.getString("rtkt");
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time + "] relogin ok("
                                + rtkt + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] relogin failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, rtkt);
                    }
                }
            }
        });
        return true;

    }

    /**
     * 账号接口：一键登录（安全期内）
     * 
     * @param uid
     *            账号
     * @param rtkt
     *            RTKT
     * @param appId
     *            应用标识
     * @param listener
     *            一键登录异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean login4app(final String uid, final String rtkt,
            final String appId, final OnLogin4appListener listener) {
        // No password is involved here: the job sends uid, the rtkt and appId as given, and
        // exchanges them for a tkt on success.
        final String prefix = "[login4app][uid:" + uid + "][rtkt:" + rtkt
                + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " login4app ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                String tkt = null;
                long start = System.currentTimeMillis();
                try {
                    // This request takes an rtkt, such as the one login or relogin returns. On any
                    // failure tkt stays null and the listener sees a non-zero code.
                    HTTPAgent agent = requestBuilder.buildLogin4app(uid, rtkt,
                            appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] login4app failed(" + rcode + ")");
                    } else {
                        // tkt is the only response field read; the uid in the success log is the
                        // caller's own parameter.
                        tkt = agent.getString("tkt");
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] login4app ok(" + uid + "," + tkt + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] login4app failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, tkt);
                    }
                }
            }
        });
        return true;

    }

    /**
     * 账号接口：第三方账号登录
     * 
     * @param account
     *            账号
     * @param pwd
     *            密码
     * @param appId
     *            应用标识
     * @param listener
     *            第三方账号登录异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean loginThird(String account, String pwd, String appId,
            final OnLoginThirdListener listener) {
        // In this method pwd goes to the builder as received; there is no MD5 step here, unlike
        // login and the password check below.
        final String prefix = "[loginThird][account:" + account + "][pwd:"
                + "..." + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " login third ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                // Four result fields are prepared as null so that every failure path hands the
                // listener nulls for all of them.
                String thirdId = null;
                String accessToken = null;
                String uid = null;
                String resultAccount = null;
                long start = System.currentTimeMillis();
                try {
                    HTTPAgent agent = requestBuilder.buildLoginThird(account,
                            pwd, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] login third failed(" + rcode + ")");
                    } else {
                        // All four fields are read before rcode becomes 0; the response field
                        // names are thirdid, uid, access_token and account.
                        thirdId = agent.getString("thirdid");
                        uid = agent.getString("uid");
                        accessToken = agent.getString("access_token");
                        resultAccount = agent.getString("account");
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] login third ok(" + thirdId + ","
                                + accessToken + "," + uid + "," + resultAccount + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] login third failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        // The argument order is thirdId, accessToken, uid, account, matching
                        // OnLoginThirdListener, which differs from the order the fields were read
                        // above.
                        listener.onDone(rcode, thirdId, accessToken, uid,
                                resultAccount);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 账号接口：密码确认
     * 
     * @param uid
     *            唯一标识(与account二选一)
     * @param account
     *            账号
     * @param pwd
     *            密码
     * @param appId
     *            应用标识
     * @param listener
     *            密码确认异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean checkPassword(final String uid, final String account,
            String pwd, final String appId, final OnCommonListener listener) {
        // The password is hashed before queuing; the Javadoc says uid and account are
        // alternatives, and both are passed on unchanged, with the builder receiving whichever is
        // set.
        final String password = EncryptUtils.getMD5String(pwd);
        final String prefix = "[checkPassword][uid:" + uid + "][account:"
                + account + "][pwd:" + "..." +
                "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " check password ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // Both identifiers go to the builder, which receives the hash in place of the
                    // password.
                    HTTPAgent agent = requestBuilder.buildCheckPassword(uid,
                            account, password, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] check password failed(" + rcode + ")");
                    } else {
                        // No response field is read; success is decided only by the agent's ok(),
                        // and the listener gets just the code.
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] check password ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] check password failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 账号接口：TKT确认
     * 
     * @param uid
     *            唯一标识(与account二选一)
     * @param account
     *            账号
     * @param tkt
     *            TKT
     * @param appId
     *            应用标识
     * @param listener
     *            TKT确认异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean checkTKT(final String uid, final String account,
            final String tkt, final String appId,
            final OnCommonListener listener) {
        // tkt is written into the prefix as given; uid and account are both shown because either
        // may be the one in use.
        final String prefix = "[checkTKT][uid:" + uid + "][account:" + account
                + "][tkt:" + tkt + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " check tkt ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // Uses the four-argument buildCheckTKT with uid, account, tkt and appId;
                    // checkToken below uses a three-argument form of the same builder method.
                    HTTPAgent agent = requestBuilder.buildCheckTKT(uid,
                            account, tkt, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] check tkt failed(" + rcode + ")");
                    } else {
                        // As with the password check, a bare 0 is the only success signal; the
                        // response body is not inspected.
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] check tkt ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] check tkt failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 账号接口：token确认
     * 
     * @param openid
     *            唯一安全标识(openId)
     * @param access_token
     *            访问令牌
     * @param appId
     *            应用标识
     * @param listener
     *            token确认异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean checkToken(final String openid, final String access_token,
            final String appId, final OnCommonListener listener) {
        final String prefix = "[checkToken][openid:" + openid + "][access_token:"
                + access_token + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " check token ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // Calls the three-argument buildCheckTKT with openid in the first position and
                    // access_token in the second, so the openid and token pair is checked rather
                    // than a uid and tkt.
                    HTTPAgent agent = requestBuilder.buildCheckTKT(openid,
                    		access_token, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] check token failed(" + rcode + ")");
                    } else {
                        // On success only rcode 0 reaches the OnCommonListener; no token details
                        // are returned.
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] check token ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] check token failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }
    
    /**
     * 账号接口：注销
     * 
     * @param uid
     *            账号
     * @param tkt
     *            TKT
     * @param pwd
     *            密码
     * @param appId
     *            应用标识
     * @param listener
     *            注销异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean logout(final String uid, final String tkt,
            final String pwd, final String appId,
            final OnCommonListener listener) {
        // Logout needs uid, tkt and the hashed password together; the hash is computed before
        // queuing, like the other password-bearing calls.
        final String password = EncryptUtils.getMD5String(pwd);
        final String prefix = "[logout][uid:" + uid + "][tkt:" + tkt + "][pwd:"
                + "..." +
                "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " logout ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // The four values are sent as one request; any non-ok result surfaces as the
                    // agent's code and nothing is cleared locally by this method.
                    HTTPAgent agent = requestBuilder.buildLogout(uid, tkt,
                            password, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] logout failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] logout ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] logout failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 应用接口：获得应用信息
     * 
     * @param appId
     *            应用标识
     * @param listener
     *            应用信息异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getAppInfo(final String appId,
            final OnBundleListener listener) {
        final String prefix = "[getAppInfo][appId:" + appId + "]";
        LOG.d(TAG, prefix + " get appInfo ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                Bundle bundle = null;
                long start = System.currentTimeMillis();
                try {
                    // Only appId identifies the request; no user credentials are sent for the app
                    // info lookup.
                    HTTPAgent agent = requestBuilder.buildGetAppInfo(appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] get app info failed(" + rcode + ")");
                    } else {
                        // The whole response is converted to a Bundle by the agent. On failure the
                        // listener gets null, so callers must null-check before reading keys.
                        bundle = agent.getBundle();
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] get app info ok(" + bundle + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] get app info failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, bundle);
                    }
                }
            }
        });
        return true;
    }

    /******************************* 用户信息相关 *******************************/
    /**
     * 用户信息：获得基础用户信息
     * 
     * @param uid
     *            唯一标识
     * @param tkt
     *            TKT
     * @param appId
     *            应用标识
     * @param listener
     *            基础用户信息异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getBasicUserInfo(final String uid, final String tkt,
            final String appId, final OnBundleListener listener) {
        final String prefix = "[getBasicUserInfo][uid:" + uid + "][tkt:" + tkt
                + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " get basic user info ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                Bundle bundle = null;
                long start = System.currentTimeMillis();
                try {
                    // Needs a valid uid and tkt pair; an invalid pair comes back as a non-ok agent
                    // whose code is forwarded unchanged.
                    HTTPAgent agent = requestBuilder.buildGetBasicUserInfo(uid,
                            tkt, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] get basic user info failed(" + rcode + ")");
                    } else {
                        // The full response is passed as a Bundle, and the success log prints its
                        // contents through Bundle.toString.
                        bundle = agent.getBundle();
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] get basic user info ok(" + bundle + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] get basic user info failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, bundle);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 用户信息：接口：获得详细用户信息
     * 
     * @param uid
     *            唯一标识
     * @param tkt
     *            TKT
     * @param appId
     *            应用标识
     * @param listener
     *            详细用户信息异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getDetailUserInfo(final String uid, final String tkt,
            final String appId, final OnBundleListener listener) {
        final String prefix = "[getDetailUserInfo][uid:" + uid + "][tkt:" + tkt
                + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " get detail user info ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                Bundle bundle = null;
                long start = System.currentTimeMillis();
                try {
                    // Same request shape as the basic lookup but built by buildGetDetailUserInfo;
                    // results flow the same way, as a Bundle or null.
                    HTTPAgent agent = requestBuilder.buildGetDetailUserInfo(
                            uid, tkt, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] get detail user info failed(" + rcode
                                + ")");
                    } else {
                        bundle = agent.getBundle();
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] get detail user info ok(" + bundle + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] get detail user info failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, bundle);
                    }
                }
            }
        });
        return true;
    }

    /******************************* 设备激活相关 *******************************/

    /**
     * 设备激活：检测设备是否已经激活
     * 
     * @param ccid
     *            sim卡信息
     * @param imsi
     *            sim卡信息
     * @param deviceId
     *            序列号
     * @param deviceModel
     *            手机型号
     * @param appId
     *            应用标识
     * @param listener
     *            设备激活异步回调
     */
    public boolean checkPresentOnActivate(String ccid, String imsi,
            String deviceId, String deviceModel, final String appId,
            final OnCheckActivateListener listener) {
        // This prefix has no method tag, so log lines from this method are recognised by the
        // message text that follows it.
        final String prefix = "[ccid:" + ccid + "][imsi:" + imsi
                + "][deviceId:" + deviceId + "][deviceModel:" + deviceModel
                + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " check present on activate ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                String phone = null;
                long start = System.currentTimeMillis();
                try {
                    // The builder receives ccid, imsi and appId.
                    HTTPAgent agent = requestBuilder
                            .buildCheckPresentOnActivate(ccid, imsi, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        // phone is read even when the agent is not ok, so a listener can receive a
                        // phone number together with a non-zero code; it must not treat a non-null
                        // phone as success.
                        phone = agent.getString("phone");
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] check present on activate failed(" + rcode
                                + "," + phone + ")");
                    } else {
                        // On success rcode is set before reading phone, and the success log
                        // includes the phone value.
                        rcode = 0;
                        phone = agent.getString("phone");
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] check present on activate code ok(" + phone
                                + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] check present on activate failed(Exception)",
                            e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, phone);
                    }
                }
            }
        });
        return true;

    }

    /**
     * 设备激活：发起设备激活轮询
     * 
     * @param simId
     *            sim卡标识
     * @param deviceId
     *            设备ID
     * @param deviceModel
     *            手机型号
     * @param appId
     *            应用标识
     * @param listener
     *            设备激活异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean pollingOnActivate(String simId, String deviceId,
            String deviceModel, final String appId,
            final OnActivateListener listener) {
        // simId here plays the part that ccid and imsi play in the activation check; the prefix
        // records deviceId and deviceModel alongside it.
        final String prefix = "[simId:" + simId + "][deviceId:" + deviceId
                + "][deviceModel:" + deviceModel + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " polling on activate ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                String phone = null;
                String uid = null;
                String tkt = null;
                long start = System.currentTimeMillis();
                try {
                    // Only simId and appId go into the polling request; the method itself makes
                    // one request per call, so any repetition must come from the caller.
                    HTTPAgent agent = requestBuilder.buildPollingOnActivate(
                            simId, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        // As in the activation check, phone is returned on failure too, while uid
                        // and tkt stay null unless the poll succeeds.
                        phone = agent.getString("phone");
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] polling on activate failed(" + rcode + ","
                                + phone + ")");
                    } else {
                        // On success three fields are read, and rcode becomes 0 only after all
                        // three reads complete.
                        phone = agent.getString("phone");
                        uid = agent.getString("uid");
                        tkt = agent.getString("tkt");
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] polling on activate code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] polling on activate failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, phone, uid, tkt);
                    }
                }
            }
        });
        return true;

    }

    /******************************* 手机注册相关 *******************************/
    /**
     * 手机注册：手机注册——获得激活码
     * 
     * @param phone
     *            手机号
     * @param appId
     *            应用标识
     * @param listener
     *            手机注册-激活码异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean registerPhoneGetActivateCode(final String phone,
            final String appId, final OnCommonListener listener) {
        final String prefix = "[phone:" + phone + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " register phone get activate code ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // Asks the server to send an activation code for the phone; no code is
                    // returned to the client, only a result code.
                    HTTPAgent agent = requestBuilder
                            .buildRegisterPhoneGetActivateCode(phone, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] register phone get activate code failed("
                                + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] register phone get activate code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] register phone get activate code failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 手机注册：手机注册
     * 
     * @param phone
     *            手机号
     * @param code
     *            激活码
     * @param pwd
     *            密码
     * @param nickname
     *            昵称
     * @param appId
     *            应用标识
     * @param listener
     *            手机注册结果异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean registerPhone(final String phone, final String code,
            String pwd, final String nickname, final String appId,
            final OnRegisterListener listener) {
        // Registration sends the MD5 of the password, alongside the phone, the activation code the
        // user entered and the nickname.
        final String password = EncryptUtils.getMD5String(pwd);
        final String prefix = "[phone:" + phone + "][code:" + code + "][pwd:"
                + "..." +
                "][nickname:" + nickname + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " register phone ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                String uid = null;
                long start = System.currentTimeMillis();
                try {
                    HTTPAgent agent = requestBuilder.buildRegisterPhone(phone,
                            code, password, nickname, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] register phone failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        // The new account's id comes from the response field accountid, not uid,
                        // and is handed to OnRegisterListener as its uid.
                        uid = agent.getString("accountid");
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] register phone ok(" + uid + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] register phone failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, uid);
                    }
                }
            }
        });
        return true;
    }

    /******************************* 第三方绑定相关 *******************************/
    /**
     * 第三方绑定：手机转移——获得激活码
     * 
     * @param phone
     *            手机号
     * @param appId
     *            应用标识
     * @param listener
     *            手机转移-激活码异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean forwardPhoneGetActivateCode(final String phone,
            final String appId, final OnCommonListener listener) {
        final String prefix = "[phone:" + phone + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " forward phone get activate code ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // Requests a code for moving a phone number; the flow mirrors registration's
                    // first step but uses buildForwardPhoneGetActivateCode.
                    HTTPAgent agent = requestBuilder
                            .buildForwardPhoneGetActivateCode(phone, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] forward phone get activate code failed("
                                + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] forward phone get activate code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG,
                            prefix + "[millis:" + time
                                    + "] forward phone get activate code failed(Exception)",
                            e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 第三方绑定：手机转移
     * 
     * @param phone
     *            手机号
     * @param code
     *            激活码
     * @param userId
     *            用户唯一标识
     * @param pwd
     *            密码
     * @param appId
     *            应用标识
     * @param listener
     *            手机转移结果异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean forwardPhone(final String phone, final String code,
            final String userId, String pwd, final String appId,
            final OnCommonListener listener) {
        // The password is hashed before queuing; the prefix labels the code as activateCode and
        // masks the password.
        final String password = EncryptUtils.getMD5String(pwd);
        final String prefix = "[phone:" + phone + "][activateCode:" + code
                + "][uid:" + userId + "][pwd:" + "..." +
                "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " forward phone ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // Phone, code, userId and the hash are sent together; the result is only a
                    // code, with no response fields read.
                    HTTPAgent agent = requestBuilder.buildForwardPhone(phone,
                            code, userId, password, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] forward phone failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] forward phone code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] bind phone failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }
   
    /**
     * 功能：第三方绑定再绑定
     *
     * @param tid
     *            第三方标识id
     * @param account
     *            账号
     * @param pwd
     *            密码
     * @param appId
     *            应用标识
     * @param listener
     *            绑定结果异步回调
     * 
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
	public boolean forwardThird(final String tid, final String account, String pwd,
			final String appId, final OnCommonListener listener) {
		// Hashes pwd before queuing; tid, account and appId are captured as given.
		final String password = EncryptUtils.getMD5String(pwd);
        final String prefix = "[tid:" + tid + "][account:" + account + "][pwd:" + "..." + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " forward third ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // Builds the request from the third-party id, account and hashed password;
                    // success and failure both yield a single code.
                    HTTPAgent agent = requestBuilder.buildForwardThird(tid, account, password, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] forward third failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] forward third code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] forward third failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
		return true;
	}
    /**
     * 第三方绑定：手机绑定——获得激活码
     * 
     * @param phone
     *            手机号
     * @param appId
     *            应用标识
     * @param listener
     *            手机绑定-激活码异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean bindPhoneGetActivateCode(final String phone,
            final String appId, final OnCommonListener listener) {
        final String prefix = "[phone:" + phone + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " bind phone get activate code ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // First step of phone binding: only phone and appId are sent, and the server
                    // sends the code out of band.
                    HTTPAgent agent = requestBuilder
                            .buildBindPhoneGetActivateCode(phone, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] bind phone get activate code failed("
                                + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] bind phone get activate code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG,
                            prefix + "[millis:" + time
                                    + "] bind phone get activate code failed(Exception)",
                            e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 第三方绑定：手机绑定
     * 
     * @param phone
     *            手机号
     * @param code
     *            激活码
     * @param userId
     *            用户唯一标识
     * @param pwd
     *            密码
     * @param appId
     *            应用标识
     * @param listener
     *            手机绑定结果异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean bindPhone(final String phone, final String code,
            final String userId, String pwd, final String appId,
            final OnCommonListener listener) {
        // Binding needs the phone, the code from the previous step, the user id and the hashed
        // password.
        final String password = EncryptUtils.getMD5String(pwd);
        final String prefix = "[phone:" + phone + "][activateCode:" + code
                + "][uid:" + userId + "][pwd:" + "..." +
                "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " bind phone ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // All four values plus appId form one request; no response field is read.
                    HTTPAgent agent = requestBuilder.buildBindPhone(phone, code,
                            userId, password, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] bind phone failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] bind phone code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] bind phone failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }


    /**
     * 第三方绑定：邮件绑定
     * 
     * @param email
     *            邮箱
     * @param userId
     *            用户唯一标识
     * @param pwd
     *            密码
     * @param appId
     *            应用标识
     * @param listener
     *            邮件绑定结果异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean bindEmail(final String email, final String userId,
            String pwd, final String appId, final OnCommonListener listener) {
        // Email binding has no code step: the email, user id and hashed password are sent at once.
        final String password = EncryptUtils.getMD5String(pwd);
        final String prefix = "[email:" + email + "][uid:" + userId + "][pwd:"
                + "..." +
                "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " bind email ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    HTTPAgent agent = requestBuilder.buildBindEmail(email,
                            userId, password, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] bind email failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] bind email code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] bind email failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /******************************* 找回密码相关 *******************************/
    /**
     * 找回密码：获得手机找回密保码
     * 
     * @param phone
     *            手机号
     * @param appId
     *            应用标识
     * @param listener
     *            找回密码-密保码异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean findpwdPhoneGetActivateCode(final String phone,
            final String appId, final OnCommonListener listener) {
        final String prefix = "[phone:" + phone + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " findpwd phone get activate code ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // First step of phone-based password recovery; the listener learns only
                    // whether the code was sent.
                    HTTPAgent agent = requestBuilder
                            .buildFindpwdPhoneGetActivateCode(phone, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] findpwd phone get activate code failed("
                                + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] findpwd phone get activate code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG,
                            prefix + "[millis:" + time
                                    + "] findpwd phone get activate code failed(Exception)",
                            e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 找回密码：根据手机找回密保重置密码
     * 
     * @param phone
     *            手机号
     * @param code
     *            密保码
     * @param pwd
     *            密码
     * @param appId
     *            应用标识
     * @param listener
     *            重置密码结果异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean findpwdPhoneSetPwd(final String phone, final String code,
            String pwd, final String appId, final OnCommonListener listener) {
        // The new password is hashed here, so the server receives the MD5 of the replacement
        // password together with the recovery code.
        final String password = EncryptUtils.getMD5String(pwd);
        final String prefix = "[phone:" + phone + "][activateCode:" + code
                + "][pwd:" + "..." +
                "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " findpwd phone set pwd ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // phone, code and the hash reach the builder; nothing is read back on success.
                    HTTPAgent agent = requestBuilder.buildFindpwdPhoneSetPwd(
                            phone, code, password, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] findpwd phone set pwd failed(" + rcode
                                + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] findpwd phone set pwd ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] findpwd phone set pwd failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 找回密码：邮箱找回密码(邮件的方式)
     * 
     * @param email
     *            邮箱
     * @param appId
     *            应用标识
     * @param listener
     *            找回密码结果异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean findpwdEmail(final String email, final String appId, final OnCommonListener listener) {
       
        // Email recovery takes no password; only the address and appId are sent.
        final String prefix = "[email:" + email + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " findpwd email ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // One request triggers the recovery mail; the listener receives 0 or the
                    // agent's code.
                    HTTPAgent agent = requestBuilder.buildFindpwdEmail(email, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] findpwd email failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time + "] findpwd email ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] findpwd email failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /******************************* 快速注册相关 *******************************/
    /**
     * 快速注册：一键注册
     * 
     * @param appId
     *            应用ID
     * 
     * @param listener
     *            快速注册结果异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean registerQuickly(final String appId,
            final OnRegisterQuicklyListener listener) {
        // Only appId is sent; the server creates the account and returns its credentials.
        final String prefix = "[appId:" + appId + "]";
        LOG.d(TAG, prefix + " register quickly ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                // All four result strings stay null on failure, so a listener must check rcode
                // before storing any of them.
                String uid = null;
                String account = null;
                String pwd = null;
                String nickname = null;
                long start = System.currentTimeMillis();
                try {
                    HTTPAgent agent = requestBuilder.buildQuickRegister(appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] register quickly failed(" + rcode + ")");
                    } else {
                        // Fields come from accountid, account, pwd and nickname. The generated
                        // password arrives in clear and is passed to the listener, while the log
                        // line masks it with "...".
                        uid = agent.getString("accountid");
                        account = agent.getString("account");
                        pwd = agent.getString("pwd");
                        nickname = agent.getString("nickname");
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] register quickly ok(" + uid + "," + account
                                + "," + "..." + "," + nickname + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] register quickly failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        // The order is uid, account, pwd, nickname, matching
                        // OnRegisterQuicklyListener.
                        listener.onDone(rcode, uid, account, pwd, nickname);
                    }
                }
            }
        });
        return true;
    }

    /******************************* 修改密码 *******************************/
    /**
     * 修改密码：修改密码
     * 
     * @param uid
     *            账号
     * @param tkt
     *            TKT
     * @param oldPassword
     *            旧密码
     * @param newPassword
     *            新密码
     * @param appId
     *            应用标识
     * @param listener
     *            更改密码异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean changePassword(final String uid, final String tkt,
            String oldPassword, String newPassword, final String appId,
            final OnCommonListener listener) {
        // Old and new passwords are hashed separately before queuing, so the builder never sees
        // either in clear text.
        final String oldmd5 = EncryptUtils.getMD5String(oldPassword);
        final String newmd5 = EncryptUtils.getMD5String(newPassword);
        // The prefix masks both passwords and omits the tkt; uid and appId are shown.
        final String prefix = "[uid:" + uid + "][oldpwd:" + "..." + "][newpwd:"
                + "..." + "][appId:" + appId + "]";
        LOG.d(TAG, prefix + " change password ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // buildSetPwd receives the uid, the tkt and both hashes, old first and new
                    // second.
                    HTTPAgent agent = requestBuilder.buildSetPwd(uid, tkt, oldmd5, newmd5,
                            appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] change password failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        // The success line logs rcode, which is always 0 at this point.
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] change password result(" + rcode + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] change password failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /******************************* Logo相关 *******************************/
    /**
     * 根据url下载logo
     * 
     * @param logoUrl
     *            logo地址
     * @param listener
     *            下载结果异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean downLogo(final String logoUrl,
            final OnDownLogoListener listener) {
        final String prefix = "[logoUrl:" + logoUrl + "]";
        LOG.d(TAG, prefix + " download logo ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                // start is final because the download callback, an inner class, reads it to
                // compute the elapsed time when the download ends.
                final long start = System.currentTimeMillis();
                try {
                    // A new transporter is created for every download; no transporter is shared
                    // between calls.
                    HTTPTransporter transportor = HTTPTransporter
                            .createTransporter();
                    // The URL is passed to download unchanged together with a callback and a null
                    // third argument. The transporter's rcode and bytes are forwarded to the
                    // listener as they are.
                    transportor.download(logoUrl,
                            new HTTPTransporter.OnDownloadListener() {

                                @Override
                                public void onDownload(int rcode, byte[] data) {
                                    long time = System.currentTimeMillis()
                                            - start;
                                    // Success and failure are logged at the same info level here;
                                    // the code in the message is the only distinction.
                                    LOG.i(TAG, prefix + "[millis:" + time
                                            + "] download logo result(" + rcode
                                            + ")");
                                    if (null != listener) {
                                        listener.onDone(rcode, data);
                                    }
                                }
                            }, null);

                } catch (Throwable t) {
                    // Catches Throwable, not just Exception, from creating the transporter or
                    // starting the download, and reports it as rcode 1 with null data.
                    long time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] download logo failed(Throwable)", t);
                    if (null != listener) {
                        listener.onDone(1, null);
                    }
                }
            }
        });
        return true;
    }
    
    /**
     * 获取用户头像，本地已缓存时直接使用缓存文件，否则根据url下载
     * 
     * @param uid
     *            用户唯一标识
     * @param photoUrl
     *            头像地址
     * @param listener
     *            本地头像路径异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getUserLogo(final String uid, final String photoUrl,
            final OnGetUserLogoListener listener) {
        final String prefix = "[logoUrl:" + photoUrl + "][uid:" + uid + "]";
        LOG.d(TAG, prefix + " get User Logo ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
            	final long start = System.currentTimeMillis();
            	// The cache path depends on both uid and photoUrl, so the existence check below
            	// decides whether this URL for this user has already been saved.
            	String path = PhotoUtil.createCacheFilepath(uid, photoUrl);
            	final File photo = new File(path);
                // A missing file triggers downLogo, which queues a second job. This job then ends,
                // and the result is handled later inside the nested listener.
                if (!photo.exists()) {
                    downLogo(photoUrl, new OnDownLogoListener() {
                        @Override
                        public void onDone(int rcode, byte[] data) {
                            long time = System.currentTimeMillis() - start;
                            LOG.i(TAG, prefix + "[millis:" + time + "] get User Logo  result(" + rcode + ")");
                            if (null != listener) {
                                if (0 == rcode) {
                                    // Runs only when the download returned 0 and a listener is
                                    // present. The user's older cached file is deleted before the
                                    // new bytes are written, so with a null listener nothing is
                                    // cached.
                                    PhotoUtil.deleteCacheFile(uid);
                                    String savedPath = PhotoUtil.savePhoto(photo, data);
                                    // Two preference keys are kept per user: "headimage" plus uid
                                    // holds the remote URL and "localAvatarUrl" plus uid the saved
                                    // path. For example, uid 42 writes headimage42 and
                                    // localAvatarUrl42.
                                    PreferenceUtil.getInstance().putString("headimage" + uid, photoUrl);
                                    PreferenceUtil.getInstance().putString("localAvatarUrl" + uid, savedPath);
                                    // The listener receives the path savePhoto returned, which is
                                    // also the value stored under the local avatar key.
                                    listener.onDone(rcode, savedPath);
                                } else {
                                	// On a failed download nothing is deleted or saved, and the
                                	// listener gets the transporter's code with a null path.
                                	listener.onDone(rcode, null);
                                }
                            }
                        }
                    });
                } else {
                    // Cache hit: the same two preference keys are refreshed with the URL and the
                    // existing file's absolute path, without any network request.
                    PreferenceUtil.getInstance().putString("headimage" + uid, photoUrl);
                    PreferenceUtil.getInstance().putString("localAvatarUrl" + uid, photo.getAbsolutePath());
                    // The listener is dereferenced directly on this path, so a cache hit requires
                    // a non-null listener; the code reported is 0.
                    listener.onDone(0, photo.getAbsolutePath());
                }
            }
       });

        return true;
    }

    /******************************* 积分相关 *******************************/
    /**
     * 积分：获得总积分
     * 
     * @param uid
     *            用户唯一标识
     * @param tkt
     *            TKT
     * @param appId
     *            应用标识
     * @param listener
     *            总积分异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getTotalScore(final String uid, final String tkt,
            final String appId, final OnTotalScoreListener listener) {
        final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:"
                + appId + "]";
        LOG.d(TAG, prefix + " get total score ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                // totalScore defaults to 0, so a failed call and an account with zero points both
                // give 0; rcode is what distinguishes them.
                int totalScore = 0;
                long start = System.currentTimeMillis();
                try {
                    HTTPAgent agent = requestBuilder.buildGetTotalScore(uid,
                            tkt, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] get total score failed(" + rcode + ")");
                    } else {
                        // Read with getInt from total_score; a read failure leaves rcode at 1 and
                        // totalScore at 0.
                        totalScore = agent.getInt("total_score");
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] get total score ok(" + totalScore + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] get total score failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, totalScore);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 积分：获得积分详情
     * 
     * @param uid
     *            用户唯一标识
     * @param tkt
     *            TKT
     * @param appId
     *            应用标识
     * @param listener
     *            积分详情异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getDetailScoreInfo(final String uid, final String tkt,
            final String appId, final OnDetailScoreInfoListener listener) {
        final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:"
                + appId + "]";
        LOG.d(TAG, prefix + " get detail score info ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                // All three scores default to 0 and are reported together, even when the request
                // fails.
                int totalScore = 0;
                int exchangedScore = 0;
                int exchangableScore = 0;
                long start = System.currentTimeMillis();
                try {
                    HTTPAgent agent = requestBuilder.buildGetDetailScoreInfo(
                            uid, tkt, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] get detail score info failed(" + rcode
                                + ")");
                    } else {
                        // Three integer fields are read in the listener's order: total_score,
                        // exchanged_score, exchangable_score.
                        totalScore = agent.getInt("total_score");
                        exchangedScore = agent.getInt("exchanged_score");
                        exchangableScore = agent.getInt("exchangable_score");
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] get detail score info ok(" + totalScore
                                + "," + exchangedScore + "," + exchangableScore
                                + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] get detail score info failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, totalScore, exchangedScore,
                                exchangableScore);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 积分：获得兑换比例
     * 
     * @param uid
     *            用户唯一标识
     * @param tkt
     *            TKT
     * @param appId
     *            应用标识
     * @param listener
     *            兑换比例异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getExchangeRate(final String uid, final String tkt,
            final String appId, final OnExchangeRateListener listener) {
        final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:"
                + appId + "]";
        LOG.d(TAG, prefix + " get exchange rate ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                int rate = 0;
                long start = System.currentTimeMillis();
                try {
                    // Built with buildGetDetailScoreInfo, the same request as the detail score
                    // lookup; from its response only the exchange_rate field is read.
                    HTTPAgent agent = requestBuilder.buildGetDetailScoreInfo(
                            uid, tkt, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] get exchange rate failed(" + rcode + ")");
                    } else {
                        // rate stays 0 until this read succeeds, and rcode is set to 0 only
                        // afterwards.
                        rate = agent.getInt("exchange_rate");
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] get exchange rate ok(" + rate + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] get exchange rate failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, rate);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 积分：获得兑换记录
     * 
     * @param uid
     *            用户唯一标识
     * @param tkt
     *            TKT
     * @param appId
     *            应用标识
     * @param pageOffset
     *            分页偏移
     * @param pageSize
     *            每页条数
     * @param pageNum
     *            页码
     * @param listener
     *            兑换记录异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getExchangeRecords(final String uid, final String tkt,
            final String appId, final int pageOffset, final int pageSize,
            final int pageNum, final OnBundlesListener listener) {
        final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:"
                + appId + "][pageOffset:" + pageOffset + "][pageSize:"
                + pageSize + "][pageNum:" + pageNum + "]";
        LOG.d(TAG, prefix + " get exchange records ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                List<Bundle> bundles = null;
                long start = System.currentTimeMillis();
                try {
                    // An empty string fills the builder's fourth argument, while pageOffset,
                    // pageSize and pageNum pass through unchanged from the caller.
                    HTTPAgent agent = requestBuilder.buildGetExchangeRecords(
                            uid, tkt, appId, "", pageOffset, pageSize, pageNum);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] get exchange records failed(" + rcode
                                + ")");
                    } else {
                        // getBundles gives the records as a list, and the success log prints its
                        // size, so a result of three records logs ok(3).
                        bundles = agent.getBundles();
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] get exchange records ok(" + bundles.size()
                                + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] get exchange records failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, bundles);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 积分：获得消费记录
     * 
     * @param uid
     *            用户唯一标识
     * @param tkt
     *            TKT
     * @param appId
     *            应用标识
     * @param pageOffset
     *            分页偏移
     * @param pageSize
     *            每页条数
     * @param pageNum
     *            页码
     * @param listener
     *            消费记录异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getConsumeRecords(final String uid, final String tkt,
            final String appId, final int pageOffset, final int pageSize,
            final int pageNum, final OnBundlesListener listener) {
        final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:"
                + appId + "][pageOffset:" + pageOffset + "][pageSize:"
                + pageSize + "][pageNum:" + pageNum + "]";
        LOG.d(TAG, prefix + " get consume records ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                List<Bundle> bundles = null;
                long start = System.currentTimeMillis();
                try {
                    // Same shape as the exchange record query but built by buildGetConsumeRecords,
                    // with the same empty fourth argument.
                    HTTPAgent agent = requestBuilder.buildGetConsumeRecords(
                            uid, tkt, appId, "", pageOffset, pageSize, pageNum);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] get consume records failed(" + rcode
                                + ")");
                    } else {
                        // The list is passed to OnBundlesListener as is; on failure bundles stays
                        // null rather than becoming an empty list.
                        bundles = agent.getBundles();
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] get consume records ok(" + bundles.size()
                                + ")");
                    }
                } catch (Exception e) {
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] get consume records failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, bundles);
                    }
                }
            }
        });
        return true;
    }

    /******************************* LOGO相关 *******************************/
    /**
     * 获取Base64编码
     * 
     * @param source
     *            源字符串
     * @return Base64编码结果，失败时返回空串
     */
    private String b64(final String source) {
        try {
            // Encodes the UTF-8 bytes of source with the project's Base64 helper, then turns the
            // encoded bytes back into a String for use in a header.
            byte[] b = Base64.encodeBase64(source.getBytes("UTF-8"));
            return new String(b, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            LOG.e(TAG, "[source:" + source
                    + "] base64 failed(UnsupportedEncodingException)", e);
            // UTF-8 support is required of every Java platform, so this branch is there for the
            // checked exception; it returns an empty string instead of throwing.
            return "";
        }
    }

    /**
     * 上传头像
     * 
     * @param uid
     *            用户唯一标识
     * @param tkt
     *            TKT
     * @param logoUrl
     *            本地头像文件路径
     * @param listener
     *            上传结果异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean uploadLogo(final String uid, final String tkt,
            final String logoUrl, final OnUploadLogoListener listener) {
        final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][logoUrl:"
                + logoUrl + "]";
        LOG.d(TAG, prefix + " upload logo ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                // The tkt is sent as access_token and the uid as uid on a fixed upload path; the
                // host list is supplied separately from Host.FileUpload.
                final String uri = "/rest/2.0/upload/headimg?method=upload&access_token="
                        + tkt + "&uid=" + uid + "&channel=uac";
                long start = System.currentTimeMillis();
                RandomAccessFile rf = null;
                try {
                    // 读取本地文件
                    File file = new File(logoUrl);
                    // The whole file is read into memory; readFully either fills the array
                    // completely or throws, so the upload never sends a partial buffer.
                    int length = (int) file.length();
                    rf = new RandomAccessFile(file, "r");
                    byte[] data = new byte[length];
                    rf.readFully(data);

                    // 上传
                    Map<String, String> head = new HashMap<String, String>();
                    head.put("Accept-Encoding", "deflate");
                    // The filename is Base64-encoded before it is placed in quotes inside the
                    // header value.
                    head.put("Content-Disposition", "attachment, filename=\""
                            + b64(file.getName()) + "\"");
                    // The range always covers the whole file in one piece; for a 1024-byte file
                    // the header is "bytes 0-1023/1024".
                    head.put("Content-Range",
                            "bytes 0-" + (file.length() - 1) + "/"
                                    + file.length());
                    head.put("Content-Type", "application/octet-stream");
                    head.put("Charset", "UTF-8");
                    // The millisecond clock, written as a decimal string, serves as the session
                    // id.
                    head.put("Session-ID", System.currentTimeMillis() + "");

                    // upload receives the host list, the path, the bytes, the headers and a
                    // callback; the result code and response body arrive in onRequest.
                    HTTPTransporter.createTransporter().upload(
                            Host.FileUpload.getHosts(), uri, data, head,
                            new HTTPTransporter.OnRequestListener() {

                                @Override
                                public void onRequest(int rcode, byte[] data) {
                                    if (null != listener) {
                                        String detail = "";
                                        // A transport code of 0 only means the body arrived; the
                                        // body is still parsed as JSON to confirm the file server
                                        // accepted the upload.
                                        if (0 == rcode) {
                                            try {
                                                String resp = new String(data,
                                                        "UTF-8");
                                                JSONObject json = new JSONObject(
                                                        resp);
                                                int ret = json.getInt("code");
                                                // The JSON code field must equal 200; otherwise
                                                // rcode is forced to 1, so the listener sees 1
                                                // rather than the server's own code, which is only
                                                // logged.
                                                if (200 == ret) {
                                                    detail = json
                                                            .getString("detail");
                                                } else {
                                                	rcode = 1;
                                                    LOG.e(TAG, prefix + "upload file failed! file server rtncode:" + ret);
                                                }
                                            } catch (Exception e) {
                                            	// Any decoding or JSON failure, such as a missing
                                            	// code or detail key, also becomes rcode 1, with
                                            	// detail left as the empty string.
                                            	rcode = 1;
                                                LOG.e(TAG, prefix + "upload file failed! ", e);
                                            } finally {
                                                // Calling onDone in finally ensures that exactly one
                                                // onDone runs for a body that arrived, whether or
                                                // not it parsed.
                                                listener.onDone(rcode, detail);
                                            }
                                        } else {
                                            // A non-zero transport code goes straight to the
                                            // listener with an empty detail; no parsing is
                                            // attempted.
                                            listener.onDone(rcode, detail);
                                        }
                                    }
                                }
                            });
                } catch (Throwable t) {
                    long time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] get logo failed(Throwable)", t);
                    // Failures before or while starting the upload, such as a missing file, report
                    // 1 with a null detail, unlike the empty string used in the transport
                    // callback.
                    if (null != listener) {
                        listener.onDone(1, null);
                    }
                } finally {
                    // The file is closed whether or not the upload started. The bytes are already
                    // copied into memory, so closing does not affect the request.
                    try {
                        if (null != rf) {
                            rf.close();
                        }
                    } catch (IOException e) {
                        LOG.e(TAG, prefix + "] close file failed(Throwable)", e);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 更新头像
     * 
     * @param uid
     *            用户唯一标识
     * @param tkt
     *            TKT
     * @param photoKey
     *            key
     * @param photoValue
     *            value
     * @param appId
     *            应用标识
     * @param listener
     *            更新图片信息异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean updateHeadImage(final String uid, final String tkt,
            final String photoKey, final String photoValue,
            final String appId, final OnBundleListener listener) {
        final String prefix = "[updateHeadImage][uid:" + uid + "][tkt:" + tkt
                + "][key:" + photoKey + "][value:" + photoValue + "][appId:"
                + appId + "]";
        LOG.d(TAG, prefix + "update user head image...");
        // Queued as a plain Runnable rather than Executor.RunNoThrowable; its own try block
        // catches Exception and reports through finally like the other methods.
        Executor.execute(new Runnable() {
            @Override
            public void run() {
                int rcode = 1;
                long time = 0;
                Bundle bundle = null;
                long start = System.currentTimeMillis();
                try {
                    // photoKey and photoValue are sent as a pair, together with uid, tkt and
                    // appId.
                    HTTPAgent agent = requestBuilder.buildUpdateHeadImage(uid,
                            tkt, photoKey, photoValue, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] update head image failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        // On success the whole response is returned as a Bundle; on failure the
                        // listener receives null.
                        bundle = agent.getBundle();
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] update head image ok!");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] update head image failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, bundle);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 根据Key更新用户信息
     * 
     * @param uid
     *            用户唯一标识
     * @param tkt
     *            TKT
     * @param key
     *            key
     * @param value
     *            value
     * @param appId
     *            应用标识
     * @param listener
     *            更新结果异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean updateUserItem(final String uid, final String tkt,
            final String key, final String value, final String appId,
            final OnCommonListener listener) {
        final String prefix = "[updateUserItem][uid:" + uid + "][tkt:" + tkt
                + "][key:" + key + "][value:" + value + "][appId:" + appId
                + "]";
        LOG.d(TAG, prefix + "] update user item ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // key and value are passed through unchanged, so this one method can update
                    // any single user field the server accepts.
                    HTTPAgent agent = requestBuilder.buildUpdateUserItem(uid,
                            tkt, key, value, appId);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] update user item failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] update user item ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] update user item failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }

    /******************************* 授权相关 *******************************/
    /**
     * 授权：用户按照scope授权时，先进行授权检测
     * 
     * @param uid
     *            用户唯一标识
     * @param appId
     *            应用标识
     * @param scope
     *            授权范围
     * @param listener
     *            检测授权结果异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean checkAuthorized(final String uid, final String appId,
            final String scope, final OnCommonListener listener) {
        final String prefix = "[checkAuthorized][uid:" + uid + "][appId:"
                + appId + "][scope:" + scope + "]";
        LOG.d(TAG, prefix + "] check authorized ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // uid, appId and scope are sent with no tkt; success is reported as 0 with no
                    // response fields read.
                    HTTPAgent agent = requestBuilder.buildCheckAuthorized(uid,
                            appId, scope);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] check authorized failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time
                                + "] check authorized ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time
                            + "] check authorized failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
    }
    
    /**
     * 授权：隐式授权获得token
     * 
     * @param uid
     *            用户唯一标识
     * @param tkt
     *            TKT
     * @param appId
     *            应用标识
     * @param scope
     *            授权范围
     * @param listener
     *            token异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getTokenImplicit(final String uid, final String tkt,
            final String appId, final String scope,
            final OnTokenListener listener) {
        final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:"
                + appId + "][scope:" + scope + "]";
        LOG.d(TAG, prefix + " get token ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                String openId = null;
                String accessToken = null;
                String refreshToken = null;
                // expiresIn is a long that stays 0 unless the response is parsed; the listener
                // always receives all four values and the code.
                long expiresIn = 0;
                long start = System.currentTimeMillis();
                try {
                    HTTPAgent agent = requestBuilder.buildGetTokenImplicit(uid,
                            tkt, appId, scope);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] get token implicit failed(" + rcode + ")");
                    } else {
                        openId = agent.getString("openid");
                        accessToken = agent.getString("access_token");
                        refreshToken = agent.getString("refresh_token");
                        // The expiry arrives as a string and is parsed with Long.valueOf. A
                        // non-numeric value throws NumberFormatException, and the catch below then
                        // reports rcode 1 while openId, accessToken and refreshToken already hold
                        // the values read.
                        expiresIn = Long.valueOf(agent.getString("expires_in"));
                        // Even when the agent reports success, an empty openId or accessToken
                        // turns the result into 1007. refreshToken is not checked, and all read
                        // values are still passed to the listener.
                        if (TextUtils.isEmpty(openId)) {
                            rcode = 1007;
                            LOG.e(TAG,
                                    prefix + "[millis:" + time
                                            + "] get token implicit invalid("
                                            + openId + "," + accessToken + ","
                                            + refreshToken + ","
                                            + expiresIn + ")");
                        } else if (TextUtils.isEmpty(accessToken)) {
                            rcode = 1007;
                            LOG.e(TAG,
                                    prefix + "[millis:" + time
                                            + "] get token implicit invalid("
                                            + openId + "," + accessToken + "," + refreshToken + ","
                                            + expiresIn + ")");
                        } else {
                            // Success requires an ok() agent, a parsed expiry and non-empty openId
                            // and accessToken.
                            rcode = 0;
                            LOG.i(TAG, prefix + "[millis:" + time
                                    + "] get token implicit ok(" + openId
                                    + "," + accessToken + ","
                                    + refreshToken + "," + expiresIn + ")");
                        }
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix
                            + "] get token implicit failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, openId, accessToken, refreshToken,
                                expiresIn);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 授权：授权获得用户授权码
     * 
     * @param uid
     *            用户唯一标识
     * @param tkt
     *            TKT
     * @param appId
     *            应用标识
     * @param scope
     *            授权范围
     * @param listener
     *            授权码异步回调
     * @return {@code true}:请求发送 , {@code false}:请求未发送
     */
    public boolean getAuthCode(final String uid, final String tkt,
            final String appId, final String scope,
            final OnAuthCodeListener listener) {
        final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:"
                + appId + "][scope:" + scope + "]";
        LOG.d(TAG, prefix + " get auth code ...");
        // Another plain Runnable; its body's own try/catch and finally deliver the result exactly
        // as in the other jobs.
        Executor.execute(new Runnable() {
            @Override
            public void run() {
                int rcode = 1;
                long time = 0;
                String code = null;
                long start = System.currentTimeMillis();
                try {
                    HTTPAgent agent = requestBuilder.buildGetAuthCode(uid, tkt,
                            appId, scope);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time
                                + "] get auth code failed(" + rcode + ")");
                    } else {
                        // The authorization code is the only response field read.
                        code = agent.getString("code");
                        // An ok() response with an empty code is reported as 5001, and the empty
                        // or null code is still handed to the listener.
                        if (TextUtils.isEmpty(code)) {
                            rcode = 5001;
                            LOG.e(TAG, prefix + "[millis:" + time
                                    + "] get auth code invalid(" + code + ")");
                        } else {
                            rcode = 0;
                            LOG.i(TAG, prefix + "[millis:" + time
                                    + "] get auth code ok(" + code + ")");
                        }
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "] get auth code failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, code);
                    }
                }
            }
        });
        return true;
    }
    
    /**
     * Holds a listener and an optional Handler. exec runs callback on the calling thread when
     * there is no Handler, or posts it to the Handler's thread; subclasses supply callback to call
     * the listener with the results they hold.
     */
    public abstract static class CallbackHandler {

        private String prefix = null;
        private Handler handler = null;
        private OnListener listener = null;

        public CallbackHandler(String prefix, Handler handler,
                OnListener listener) {
            this.handler = handler;
            this.prefix = prefix;
            this.listener = listener;
        }

        /**
         * With a null Handler the callback runs synchronously inside exec, so exec returns only
         * after the listener has finished.
         */
        public void exec() {
            // The listener is checked before callback is called, so subclasses can assume it is
            // non-null inside callback.
            if (null == handler) {
                if (null != listener) {
                    callback();
                }
            } else {
                // The prefix labels the posted task; the listener check is repeated when the task
                // runs on the Handler's thread.
                handler.post(new Executor.RunNoThrowable(prefix) {
                    @Override
                    public void rundo() {
                        if (null != CallbackHandler.this.listener) {
                            CallbackHandler.this.callback();
                        }
                    }

                });
            }
        }

        /**
         * Implemented by subclasses to call the listener; exec calls it only when a listener is
         * present.
         */
        protected abstract void callback();

    }

    /************************** 回调接口 ***************************/

    public interface OnListener {
    }

    /**
     * In every method here that uses this listener, 0 means success, and any other value is either
     * 1 or a code copied from the agent.
     */
    public interface OnCommonListener extends OnListener {
        public void onDone(int rcode);
    }

    public interface OnArrayListener extends OnListener {
        /**
         * getSMSChannels supplies a String[] here, or null on failure.
         */
        public void onDone(int rcode, Object[] array);
    }

    public interface OnBundleListener extends OnListener {
        /**
         * The bundle is whatever the agent built from the response; it is null whenever rcode is
         * not 0.
         */
        public void onDone(int rcode, Bundle bundle);
    }

    public interface OnBundlesListener extends OnListener {
        /**
         * The list is null on failure in the record query methods, never an empty placeholder.
         */
        public void onDone(int rcode, List<Bundle> bundles);
    }

    public interface OnDownLogoListener extends OnListener {
        /**
         * data holds the raw downloaded bytes as the transporter delivered them, or null when the
         * download could not start.
         */
        public void onDone(int rcode, byte data[]);
    }

    public interface OnGetUserLogoListener extends OnListener {
        /**
         * path is an absolute local file path on success, taken either from the cache or from the
         * freshly saved file.
         */
        public void onDone(int rcode, String path);
    }

    public interface OnUploadLogoListener extends OnListener {
        /**
         * The value is the detail string from the upload server's JSON response on success, an
         * empty string on a rejected or unparsed response, and null when the upload never started.
         */
        public void onDone(int rcode, String detial);
    }

    public interface OnLoginListener extends OnListener {
        /**
         * uid and rtkt are both null unless rcode is 0.
         */
        public void onDone(int rcode, String uid, String rtkt);
    }

    public interface OnReloginListener extends OnListener {
        /**
         * Gives only the refreshed rtkt; the caller keeps its uid.
         */
        public void onDone(int rcode, String rtkt);
    }

    public interface OnLogin4appListener extends OnListener {
        /**
         * tkt is the ticket obtained for the given rtkt, or null on failure.
         */
        public void onDone(int rcode, String tkt);
    }

    public interface OnLoginThirdListener extends OnListener {
        /**
         * The order is thirdId, accessToken, uid, account, which loginThird follows when calling
         * it.
         */
        public void onDone(int rcode, String thirdId, String accessToken,
                String uid, String account);
    }

    public interface OnBindAndAuthListener extends OnListener {
        public void onDone(int rcode, String uid, String tkt, String account,
                long expiresIn);
    }

    public interface OnActivateListener extends OnListener {
        /**
         * phone may be non-null even when rcode is not 0, because the polling job reads it on both
         * paths.
         */
        public void onDone(int rcode, String phone, String uid, String tkt);
    }

    public interface OnCheckActivateListener extends OnListener {
        /**
         * As in activation polling, phone can come with a failing code.
         */
        public void onDone(int rcode, String phone);
    }

    public interface OnRegisterListener extends OnListener {
        /**
         * uid here is taken from the response's accountid field.
         */
        public void onDone(int rcode, String uid);
    }

    public interface OnRegisterQuicklyListener extends OnListener {
        /**
         * pwd is the server-generated clear password for the new account.
         */
        public void onDone(int rcode, String uid, String account, String pwd,
                String nickname);
    }

    public interface OnTokenListener extends OnListener {
        /**
         * expiresIn is parsed from a string field and is 0 when parsing was not reached.
         */
        public void onDone(int rcode, String openid, String accessToken, String refreshToken, long expiresIn);
    }
    
    public interface OnAuthCodeListener extends OnListener {
        /**
         * code may be empty when rcode is 5001.
         */
        public void onDone(int rcode, String code);
    }

    public interface OnTotalScoreListener extends OnListener {
        /**
         * totalScore is 0 whenever rcode is not 0.
         */
        public void onDone(int rcode, int totalScore);
    }

    public interface OnDetailScoreInfoListener extends OnListener {
        /**
         * The three scores are reported in the order total, exchanged, exchangeable, all 0 on
         * failure.
         */
        public void onDone(int rcode, int totalScore, int exchangedSocre,
                int exchangableScore);
    }

    public interface OnExchangeRateListener extends OnListener {
        /**
         * rate is read from exchange_rate, or 0 on failure.
         */
        public void onDone(int rcode, int rate);
    }

    public interface OnThirdLoginOauthListener extends OnListener {
        /**
         * The same five fields are filled both when rcode is 0 and when it is 7004, so this
         * listener can receive data with a non-zero code.
         */
        public void onDone(int rcode, String uid, String account, String rtkt,
                String tuid, String tnickname);
    }

    public interface OnThirdLoginAndCreateTempListener extends OnListener {
        /**
         * uid, account and rtkt describe the account created or used for the third-party login.
         */
        public void onDone(int rcode, String uid, String account, String rtkt);
    }

    public interface OnThirdLoginAndBindListener extends OnListener {
        /**
         * Shared by thirdLoginAndBind and loginAndBindQihoo; both pass uid and rtkt read from
         * their responses.
         */
        public void onDone(int rcode, String uid, String rtkt);
    }

    public interface OnThirdBindListener extends OnListener {
        /**
         * istmp is passed on as the string the server returned, not converted to a boolean.
         */
        public void onDone(int rcode, String tuid, String tnickname, String istmp);
    }

    public interface OnGetBindInfoListener extends OnListener {
        /**
         * Carries the bind records from getBindInfo, or null on failure.
         */
        public void onDone(int rcode, List<Bundle> bundles);
    }
    
    public interface OnQihooLoginListener extends OnListener {
        public void onDone(int rcode, String uid, String account, String rtkt);
    }

    public interface OnGetFreeCallListener extends OnListener {
        /**
         * pwd here is a response field returned to the listener; it is not the user's login
         * password.
         */
        public void onDone(int rcode, String uid, String phone, String jid, String pwd);
    }
    
    public interface OnGetBindDeviceListener extends OnListener {
        public void onDone(int rcode, List<Bundle> bundles);
    }
    
    public interface OnUnBindDeviceListener extends OnListener {
        public void onDone(int rcode);
    }
    
    public interface OnGetLoginAppListener extends OnListener {
        public void onDone(int rcode, List<Bundle> bundles);
    }
    
    public interface OnGetQihooTokenListener extends OnListener {
        /**
         * Filled by the token fetch and refresh methods below, with empty strings rather than
         * nulls when the call fails.
         */
        public void onDone(int rcode, String rtnmsg, String taccesstoken, String tuid, String tcookie, String qcookie);
    }

	public boolean thirdOauth(String uid, String appid, String tappname, String tappid, String ttoken, final OnThirdLoginOauthListener listener) {
		// The prefix records the third-party app name, app id and token, but not the uid
		// parameter.
		final String prefix = "[appid:" + appid + "][tappname:" + tappname + "][tappid:" + tappid + "][ttoken:" + ttoken + "]";
        LOG.d(TAG, prefix + " third Oauth..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                String myuid = null;
                String account = null;
                String rtkt = null;
                String tuid = null;
                String tnickname = null;
                long start = System.currentTimeMillis();
                try {
                    // The request carries appid, tappname, tappid and ttoken.
                    HTTPAgent agent = requestBuilder.buildThidOauth(appid, tappname, tappid, ttoken);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    // The agent's raw code is examined directly instead of through ok(), so a
                    // non-zero code can still count as a result with data.
                    rcode = agent.getRcode();
                    // 7004 (already bound) is treated like success
                    if (rcode == 7004 || rcode == 0) {
                        myuid = agent.getString("uid");
                        account = agent.getString("account");
                        rtkt = agent.getString("rtkt");
                        tuid = agent.getString("tuid");
                        tnickname = agent.getString("tnickname");
                        LOG.i(TAG, prefix + "[millis:" + time + "] third Oauth code ok");
                    } else {
                    	// Re-reads the same code assigned above, so rcode is unchanged on this
                    	// path.
                    	rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] third Oauth failed(" + rcode + ")");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] third Login Qihoo failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        // On the 7004 path the listener receives that code together with all five
                        // fields, so callers must treat 7004 as carrying data.
                        listener.onDone(rcode, myuid, account, rtkt, tuid, tnickname);
                    }
                }
            }
        });
        return true;
	}

	public boolean thirdLoginAndCreateTemp(String uid, String appid, String tappname, String tappid, String tuid,String tnickname, String ttoken,
			final OnThirdLoginAndCreateTempListener listener) {
		final String prefix = "[appid:" + appid + "][tappname:" + tappname + "][tappid:" + tappid + "][tuid:" + tuid+"][tnickname:"+tnickname+"][ttoken:" + ttoken + "]";
        LOG.d(TAG, prefix + " third Login And Create Temp Account ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                // This local uid shadows the method's uid parameter, so the callback returns the
                // uid read from the response, not the one passed in.
                String uid = null;
                String account = null;
                String rtkt = null;
                long start = System.currentTimeMillis();
                try {
                    // Six values reach the builder: appid, tappname, tappid, tuid, tnickname and
                    // ttoken.
                    HTTPAgent agent = requestBuilder.buildThirdLoginAndCreateTemp(appid, tappname, tappid,tuid,tnickname,ttoken);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] third Login And Create Temp Account failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        uid = agent.getString("uid");
                        account = agent.getString("account");
                        rtkt = agent.getString("rtkt");
                        LOG.i(TAG, prefix + "[millis:" + time + "] third Login And Create Temp Account code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] third Login And Create Temp Account failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, uid, account, rtkt);
                    }
                }
            }
        });
        return true;
	}

	public boolean thirdLoginAndBind(String uid, String appid,String account, String password, String tappname, String tappid, String tuid,String tnickname, String ttoken,final OnThirdLoginAndBindListener listener) {
		// The password is hashed before queuing, and the prefix masks it with "...".
		final String pwd = EncryptUtils.getMD5String(password);
		final String prefix = "[appid:" + appid+"][account:"+account+"][password:"+"..."+ "]" +"[tappname:" + tappname + "][tappid:" + tappid + "][tuid:" + tuid+"][tnickname:"+tnickname+"][ttoken:" + ttoken + "]";
        LOG.d(TAG, prefix + " third Login And Bind  ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                // Again a local uid shadows the parameter, so the listener receives the server's
                // uid.
                String uid = null;
                String rtkt = null;
                long start = System.currentTimeMillis();
                try {
                    // The account credentials and the third-party identity are sent in one
                    // request, which binds and logs in together.
                    HTTPAgent agent = requestBuilder.buildThidLoginAndBind(appid,account,pwd, tappname, tappid,tuid,tnickname,ttoken);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] third Login And Bind failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        uid = agent.getString("uid");
                        rtkt = agent.getString("rtkt");
                        LOG.i(TAG, prefix + "[millis:" + time + "]third Login And Bind code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] third Login And Bind failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, uid, rtkt);
                    }
                }
            }
        });
        return true;
	}

	public boolean thirdBind(String appid, String uid, String tkt, String tappname,String tappid, String ttoken,final OnThirdBindListener listener) {
		final String prefix = "[appid:" + appid+"][uid:"+uid+"][tkt:"+tkt+"]" +"[tappname:" + tappname + "][tappid:" + tappid + "][ttoken:" + ttoken + "]";
        LOG.d(TAG, prefix + " third Bind  ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                String tuid = null;
                String tnickname = null;
                String istmp = null;
                long start = System.currentTimeMillis();
                try {
                    // Binds a third-party identity to an existing session identified by uid and
                    // tkt.
                    HTTPAgent agent = requestBuilder.buildThidBind(appid,uid,tkt, tappname, tappid,ttoken);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] third Bind failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        // The three fields read here match OnThirdBindListener's order: tuid,
                        // tnickname, istmp.
                        tuid = agent.getString("tuid");
                        tnickname = agent.getString("tnickname");
                        istmp = agent.getString("istmp");
                        LOG.i(TAG, prefix + "[millis:" + time + "]third Bind code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] third Bind failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, tuid, tnickname, istmp);
                    }
                }
            }
        });
        return true;
	}

	public boolean getBindInfo(String appid, String uid, String tkt,final OnGetBindInfoListener listener) {
		final String prefix = "[appid:" + appid+"][uid:"+uid+"][tkt:"+tkt+"]" ;
        LOG.d(TAG, prefix + " get Bind Info  ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                List<Bundle> bundles = null;
                long start = System.currentTimeMillis();
                try {
                    // Needs appid, uid and tkt.
                    HTTPAgent agent = requestBuilder.buildGetBindInfo(appid,uid,tkt);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] get Bind Info(" + rcode + ")"); 
                    } else {
                        // On success rcode is copied from the agent instead of being set to 0, so
                        // the listener receives the agent's code together with the bundles.
                        rcode = agent.getRcode();
                        bundles = agent.getBundles();
                        LOG.i(TAG, prefix + "[millis:" + time + "]get Bind Info code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] get Bind Info failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, bundles);
                    }
                }
            }
        });
        return true;
	}

	public boolean LoginByQihoo(String qLastLoginType, String qLastLoginTicket, String qLastLoginUserID, String qLastLoginUserName, String appid,
			String tappname, String tappid, String tuseinfo, String isSkip,final OnQihooLoginListener listener) {
		// The prefix records appid, tappname, tappid and tuseinfo.
		final String prefix = "[appid:" + appid +"][tappname:" + tappname + "][tappid:" + tappid + "][tuseinfo:" + tuseinfo + "]";
        LOG.d(TAG, prefix + " Login By Qihoo  ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                String uid = null;
                String account = null;
                String rtkt = null;
                long start = System.currentTimeMillis();
                try {
                    // The builder receives appid, tappname, tappid, tuseinfo and isSkip, with
                    // isSkip forwarded as the string given.
                    HTTPAgent agent = requestBuilder.buildQihooLogin(appid,tappname, tappid,tuseinfo,isSkip);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] Login By Qihoo failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        // Fields uid, account and rtkt are read in the order OnQihooLoginListener
                        // expects.
                        uid = agent.getString("uid");
                        account = agent.getString("account");
                        rtkt = agent.getString("rtkt");
                        LOG.i(TAG, prefix + "[millis:" + time + "] Login By Qihoo code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] Login By Qihoo failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, uid, account, rtkt);
                    }
                }
            }
        });
        return true;
	}

	public boolean bindQihoo(String appid, String uid, String tkt, String tappname,String tappid, String tuserinfo,final OnThirdBindListener listener) {
		final String prefix = "[appid:" + appid+"][uid:"+uid+"][tkt:"+tkt+"]" +"[tappname:" + tappname + "][tappid:" + tappid + "][tuserinfo:" + tuserinfo + "]";
        LOG.d(TAG, prefix + " bind Qihoo  ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                String tuid = null;
                String tnickname = null;
                String istmp = null;
                long start = System.currentTimeMillis();
                try {
                    // Same flow and callback type as thirdBind, but the third-party data is sent
                    // as tuserinfo instead of a token.
                    HTTPAgent agent = requestBuilder.buildQihooBind(appid,uid,tkt, tappname, tappid,tuserinfo);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] bind Qihoo failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        tuid = agent.getString("tuid");
                        tnickname = agent.getString("tnickname");
                        istmp = agent.getString("istmp");
                        LOG.i(TAG, prefix + "[millis:" + time + "]bind Qihoo code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] bind Qihoo failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, tuid, tnickname, istmp);
                    }
                }
            }
        });
        return true;
	}

	public boolean getFreeCallInfo(String appid, String uid, String tkt, String type, final OnGetFreeCallListener listener) {
		final String prefix = "[appid:" + appid+"][uid:"+uid+"][tkt:"+tkt+"]" +"[type:" + type + "]" ;
        LOG.d(TAG, prefix + " get Free Call Info..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                // Named resultUid so that the uid parameter stays usable for the request while the
                // response's uid goes to the listener.
                String resultUid = null;
                String phone = null;
                String jid = null;
                String pwd = null;
                long start = System.currentTimeMillis();
                try {
                    // type is forwarded as given, with appid, uid and tkt.
                    HTTPAgent agent = requestBuilder.buildGetFreeCall(appid,uid,tkt, type);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] get Free Call Info(" + rcode + ")"); 
                    } else {
                        rcode = 0;
                        resultUid = agent.getString("uid");
                        phone = agent.getString("phone");
                        jid = agent.getString("jid");
                        // pwd is a response field passed to the listener; it is not written to the
                        // success log.
                        pwd = agent.getString("pwd");
                        LOG.i(TAG, prefix + "[millis:" + time + "]get Free Call Info ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] bind Qihoo failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, resultUid, phone, jid, pwd);
                    }
                }
            }
        });
        return true;
	}

	public boolean loginAndBindQihoo(String appid, String account, String password, String tappname,String tappid, String tuserinfo,final OnThirdLoginAndBindListener listener) {
		// Hashes the password before queuing, as thirdLoginAndBind does.
		final String pwd = EncryptUtils.getMD5String(password);
		final String prefix = "[appid:" + appid+"][account:"+account+"][password:"+"..."+ "]" +"[tappname:" + tappname + "][tuserinfo:" + tuserinfo + "][tappid:" + tappid +"]";
        LOG.d(TAG, prefix + " third Login And Bind  ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                String uid = null;
                String rtkt = null;
                long start = System.currentTimeMillis();
                try {
                    // Binds the account to the third-party user info in one request; on success
                    // only uid and rtkt are read.
                    HTTPAgent agent = requestBuilder.buildloginAndBindQihoo(appid,account,pwd, tappname, tappid,tuserinfo);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] third Login And Bind failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        uid = agent.getString("uid");
                        rtkt = agent.getString("rtkt");
                        LOG.i(TAG, prefix + "[millis:" + time + "]third Login And Bind code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] third Login And Bind failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, uid, rtkt);
                    }
                }
            }
        });
        return true;
	}
	
	public boolean getBindDevice(String appid, String uid, String tkt, String version,final OnGetBindDeviceListener listener) {
		final String prefix = "[appid:" + appid+"][uid:"+uid+"][tkt:"+tkt+"]" +"[version:" + version + "]" ;
        LOG.d(TAG, prefix + " get Bind Device  ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                List<Bundle> bundles = null;
                long start = System.currentTimeMillis();
                try {
                    // version is forwarded unchanged with the session credentials.
                    HTTPAgent agent = requestBuilder.buildGetBindDevice(appid,uid,tkt, version);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] get Bind Device(" + rcode + ")"); 
                    } else {
                        rcode = 0;
                        // The device list comes back as bundles, one per entry as built by the
                        // agent.
                        bundles = agent.getBundles();
                        LOG.i(TAG, prefix + "[millis:" + time + "] get Bind Device code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "]  get Bind Device failed(Exception)", e); 
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, bundles);
                    }
                }
            }
        });
        return true;
	}

	public boolean unbindDevice(String appid, String uid, String tkt, String devlist, String version, final OnUnBindDeviceListener listener) {
		final String prefix = "[appid:" + appid+"][uid:"+uid+"][tkt:"+tkt+"][devlist:"+devlist+"]" +"[version:" + version + "]" ;
        LOG.d(TAG, prefix + " unbind Device  ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // devlist is passed as one string, so any list formatting is the caller's
                    // responsibility.
                    HTTPAgent agent = requestBuilder.buildUnBindDevice(appid,uid,tkt, devlist, version);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] unbind Device(" + rcode + ")"); 
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time + "] unbind Device code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "]  unbind Device failed(Exception)", e); 
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
		
	}

	public boolean getLoginApp(String appid, String uid, String tkt, final OnGetLoginAppListener listener) {
		final String prefix = "[appid:" + appid+"][uid:"+uid+"][tkt:"+tkt+"]" ;
        LOG.d(TAG, prefix + " get Login App  ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                List<Bundle> bundles = null;
                long start = System.currentTimeMillis();
                try {
                    // Returns the apps recorded for this login as bundles, or null on failure.
                    HTTPAgent agent = requestBuilder.buildGetLoginApp(appid,uid,tkt);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] get Login App(" + rcode + ")"); 
                    } else {
                        rcode = 0;
                        bundles = agent.getBundles();
                        LOG.i(TAG, prefix + "[millis:" + time + "] get Login App code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "]  get Login App failed(Exception)", e); 
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, bundles);
                    }
                }
            }
        });
        return true;
	}

	public boolean changNickname(String appid, String uid, String tkt, String nickname, final OnCommonListener listener) {
		// The prefix carries uid, tkt and appid but not the new nickname.
		final String prefix = "[changNickname][uid:" + uid + "][tkt:" + tkt + "][appid:" + appid + "]";
        LOG.d(TAG, prefix + "] chang Nickname ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // The new nickname goes to the builder as given; only a code comes back.
                    HTTPAgent agent = requestBuilder.buildChangeNickname(appid, uid, tkt, nickname);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] chang Nickname failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time + "] chang Nickname ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] chang Nickname failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
	}

	public boolean UnBindThird(String appid, String uid, String tkt, String tappname, String tappid, final OnCommonListener listener) {
		final String prefix = "[appid:" + appid+"][uid:"+uid+"][tkt:"+tkt+"][tappname:"+tappname+"]" +"[tappid:" + tappid + "]" ;
        LOG.d(TAG, prefix + " UnBind Third   ..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                long start = System.currentTimeMillis();
                try {
                    // Unbinds the third-party app named by tappname and tappid from the session's
                    // account.
                    HTTPAgent agent = requestBuilder.buildUnBindThird(appid,uid,tkt, tappname, tappid);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] UnBind Third failed(" + rcode + ")"); 
                    } else {
                        rcode = 0;
                        LOG.i(TAG, prefix + "[millis:" + time + "] UnBind Third code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] UnBind Third failed(Exception)", e); 
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode);
                    }
                }
            }
        });
        return true;
	}

	public boolean getQihooToken(String appid, String uid, String tkt, String access_token, String tappname, final OnGetQihooTokenListener listener) {
		final String prefix = "[appid:" + appid+"][uid:"+uid+"][tkt:"+tkt+"][access_token:"+access_token+"][tappname:"+tappname+"]" ;
        LOG.d(TAG, prefix + " getQihooToken..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                // Every result string starts as an empty string rather than null, so a failed call
                // gives the listener five empty strings.
                String rtnmsg = "";
                String taccesstoken = "";
                String tuid = "";
                String tcookie = "";
                String qcookie = "";
                long start = System.currentTimeMillis();
                try {
                    // access_token and tappname are sent with the session credentials to obtain
                    // the third-party token and cookies.
                    HTTPAgent agent = requestBuilder.buildGetQihooToken(appid,uid,tkt,access_token,tappname);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] getQihooToken failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        // Five fields are read after rcode is set to 0, in the listener's order.
                        rtnmsg = agent.getString("rtnmsg");
                        taccesstoken = agent.getString("taccesstoken");
                        tuid = agent.getString("tuid");
                        tcookie = agent.getString("tcookie");
                        qcookie = agent.getString("qcookie");
                        LOG.i(TAG, prefix + "[millis:" + time + "] getQihooToken code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] getQihooToken failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, rtnmsg, taccesstoken, tuid,tcookie,qcookie);
                    }
                }
            }
        });
        return true;
	}

	public boolean refreshQihooToken(String appid, String uid, String tkt, String access_token, String tappname, final OnGetQihooTokenListener listener) {
		final String prefix = "[appid:" + appid+"][uid:"+uid+"][tkt:"+tkt+"][access_token:"+access_token+"][tappname:"+tappname+"]" ;
        LOG.d(TAG, prefix + " refreshQihooToken..."); 
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            @Override
            public void rundo() {
                int rcode = 1;
                long time = 0;
                // Same empty-string defaults as the token fetch, so a failed refresh also reports
                // five empty strings.
                String rtnmsg = "";
                String taccesstoken = "";
                String tuid = "";
                String tcookie = "";
                String qcookie = "";
                long start = System.currentTimeMillis();
                try {
                    // Same parameters and response fields as the fetch above, built by
                    // buildRefreshQihooToken instead.
                    HTTPAgent agent = requestBuilder.buildRefreshQihooToken(appid,uid,tkt,access_token,tappname);
                    agent.execute();
                    time = System.currentTimeMillis() - start;
                    if (!agent.ok()) {
                        rcode = agent.getRcode();
                        LOG.e(TAG, prefix + "[millis:" + time + "] refreshQihooToken failed(" + rcode + ")");
                    } else {
                        rcode = 0;
                        rtnmsg = agent.getString("rtnmsg");
                        taccesstoken = agent.getString("taccesstoken");
                        tuid = agent.getString("tuid");
                        tcookie = agent.getString("tcookie");
                        qcookie = agent.getString("qcookie");
                        LOG.i(TAG, prefix + "[millis:" + time + "] refreshQihooToken code ok");
                    }
                } catch (Exception e) {
                    time = System.currentTimeMillis() - start;
                    LOG.e(TAG, prefix + "[millis:" + time + "] refreshQihooToken failed(Exception)", e);
                } finally {
                    if (null != listener) {
                        listener.onDone(rcode, rtnmsg, taccesstoken, tuid,tcookie,qcookie);
                    }
                }
            }
        });
        return true;
	}

}

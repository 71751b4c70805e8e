/*
 * Fetches a user's score figures from the Passport hosts: the total score, a detailed breakdown,
 * and an exchange rate. Each is fetched with a JSON POST request, and the result goes back through
 * a listener. Each public getter reads openId, accessToken and appId from the input Bundle. It
 * then queues a task through Executor.execute and returns 0 at once. The task builds its request
 * with the matching build method, which uses getBuilder and append inherited from ProtocolBuilder.
 * It times and logs the call, then calls either onResult or onError.
 */
package com.zalrelor.uac.android.api.support;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.common.http.HTTPAgent;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.http.PostAgent;
import com.zalrelor.uac.android.common.http.ProtocolBuilder;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;

/**
 * Keeps no state of its own beyond what ProtocolBuilder holds for the context, so one instance can
 * serve any number of calls.
 */
public class CoolScoreInfo extends ProtocolBuilder implements ScoreInfo {
    private static final String TAG = "CoolScoreInfo";

    public CoolScoreInfo(Context context) {
        super(context);
    }
    
    @Override
    public int getTotalScore(Bundle input, final OnTotalScoreListener l) {
        // The three values are read on the caller's thread, before the task is queued, so a later
        // change to the Bundle does not affect a request that is already queued.
        final String openId = KVUtils.get(input, "openId");
        final String accessToken = KVUtils.get(input, "accessToken");
        final String appId = KVUtils.get(input, "appId");
        final String prefix = "[getTotalScore][openId:"+openId+"][appId:"+appId+"]";
        
        // The listener parameter is final so that this task can call it later, from wherever
        // Executor runs it.
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            
            @Override
            public void rundo() {
                // The error code starts at 1, so an exception thrown before agent.ok() is checked
                // is reported as ErrInfo(1).
                int error = 1;
                int totalScore = 0;
                long start = System.currentTimeMillis();
                long millis = 0; // it will cost millis
                
                try {
                    HTTPAgent agent = buildGetTotalScore(openId, accessToken, appId);
                    agent.execute();
                    
                    // Elapsed time covers building and running the request. For example, starting
                    // at 1000 ms and ending at 1250 ms logs millis:250.
                    millis = System.currentTimeMillis()-start;
                    // check
                    if (!agent.ok()) {
                        // The server code is passed through to the listener, so a getRcode of 401
                        // reaches onError as new ErrInfo(401).
                        error = agent.getRcode(); 
                        LOG.e(TAG, prefix+"[millis:"+millis+"] get total score failed("+error+")");
                    } else {
                        totalScore = agent.getInt("total_score");
                        error = 0; // set error OK
                        LOG.i(TAG, prefix+"[millis:"+millis+"] get total score ok("+
                                totalScore+")");
                    }
                }catch(Exception e) {
                    millis = System.currentTimeMillis()-start;
                    LOG.e(TAG, prefix+"[millis:"+millis+"] get total score failed(Exception)", e);
                }finally {
                    if (null != l) {
                        if (0 == error) {
                            l.onResult(totalScore);
                        } else {
                            l.onError(new ErrInfo(error));
                        }
                    }
                }
            }
        });
        
        // The return value is 0 whatever the request later does; success or failure is known only
        // through the listener.
        return 0; // means calling OK;
    }

    @Override
    public int getDetailScoreInfo(Bundle input, final OnDetailScoreInfoListener l) {
        final String openId = KVUtils.get(input, "openId");
        final String accessToken = KVUtils.get(input, "accessToken");
        final String appId = KVUtils.get(input, "appId");
        final String prefix = "[getDetailScoreInfo][openId:"+openId+
                "][appId:"+appId+"]";
        
        Executor.execute(new Executor.RunNoThrowable(prefix) {

            @Override
            public void rundo() {
                int error = 1;
                int totalScore = 0, exchangedScore = 0, exchangeableScore = 0;
                long start = System.currentTimeMillis();
                long millis = 0; // it will cost millis
                
                try {
                    HTTPAgent agent = buildGetDetailScoreInfo(openId, accessToken, appId);
                    agent.execute();
                    
                    millis = System.currentTimeMillis()-start;
                    // check
                    if (!agent.ok()) {
                        error = agent.getRcode(); // refresh error
                        LOG.e(TAG, prefix+"[millis:"+millis+"] get detail score info failed("+
                                error+")");
                    } else {
                        totalScore = agent.getInt("total_score");
                        exchangedScore = agent.getInt("exchanged_score");
                        // The key is read as "exchangable_score" and stored in exchangeableScore;
                        // the JSON key must match exactly what the server sends.
                        exchangeableScore = agent.getInt("exchangable_score");
                        error = 0; // set error OK
                        LOG.i(TAG, prefix+"[millis:"+millis+"] get detail score info ok("+
                                totalScore+","+exchangedScore+","+exchangeableScore+")");
                    }
                }catch(Exception e) {
                    millis = System.currentTimeMillis()-start;
                    LOG.e(TAG, prefix+"[millis:"+millis+"] get detail score info failed(Exception)", 
                            e);
                }finally {
                    if (null != l) {
                        if (0 == error) {
                            // All three numbers are passed together only after all three reads
                            // have succeeded. If any getInt throws, the catch leaves error at 1
                            // and the listener gets onError instead.
                            l.onResult(totalScore, exchangedScore, exchangeableScore);
                        } else {
                            l.onError(new ErrInfo(error));
                        }
                    }
                }
            }
        });
        
        return 0;
    }

    @Override
    public int getExchangeRate(Bundle input, final OnExchangeRateListener l) {
        final String openId = KVUtils.get(input, "openId");
        final String accessToken = KVUtils.get(input, "accessToken");
        final String appId = KVUtils.get(input, "appId");
        final String prefix = "[getExchangeRate][openId:"+openId+"][appId:"+appId+"]";
        
        Executor.execute(new Executor.RunNoThrowable(prefix) {
            
            @Override
            public void rundo() {
                int error = 1;
                int exchangeRate = 0;
                long start = System.currentTimeMillis();
                long millis = 0; // it will cost millis
                
                try {
                    HTTPAgent agent = buildGetExchangeRate(openId, accessToken, appId);
                    agent.execute();
                    
                    millis = System.currentTimeMillis()-start;
                    // check
                    if (!agent.ok()) {
                        error = agent.getRcode(); 
                        LOG.e(TAG, prefix+"[millis:"+millis+"] get exchange rate failed("+error+")");
                    } else {
                        exchangeRate = agent.getInt("exchange_rate");
                        error = 0; // set error OK
                        LOG.i(TAG, prefix+"[millis:"+millis+"] get exchange rate ok("+
                                exchangeRate+")");
                    }
                }catch(Exception e) {
                    millis = System.currentTimeMillis()-start;
                    LOG.e(TAG, prefix+"[millis:"+millis+"] get exchange rate failed(Exception)", e);
                }finally {
                    if (null != l) {
                        if (0 == error) {
                            l.onResult(exchangeRate);
                        } else {
                            l.onError(new ErrInfo(error));
                        }
                    }
                }
            }
        });
        
        return 0; // means calling OK;
    }
    
    /**
     * The three build methods differ only in the path. Each sends openId, accessToken and appId in
     * one JSON body to the Passport host list.
     */
    public HTTPAgent buildGetTotalScore(String openId, String accessToken, String appId) {
        Uri.Builder builder = getBuilder("api/score/get_total_score");
        HTTPAgent.Builder body = new HTTPAgent.Builder();
        append(body, "openId", openId);
        append(body, "accessToken", accessToken);
        append(body, "appId", appId);
        // The request is only built here; getTotalScore calls execute on it, so the builder can
        // also be used on its own to get a request that has not yet run.
        return new PostAgent(builder.build(), Host.Passport.getHosts(), body.buildJSON());
    }

    public HTTPAgent buildGetDetailScoreInfo(String openId, String accessToken, String appId) {
        Uri.Builder builder = getBuilder("api/score/get_detail_score_info");
        HTTPAgent.Builder body = new HTTPAgent.Builder();
        append(body, "openId", openId);
        append(body, "accessToken", accessToken);
        append(body, "appId", appId);
        return new PostAgent(builder.build(), Host.Passport.getHosts(), body.buildJSON());
    }

    public HTTPAgent buildGetExchangeRate(String openId, String accessToken, String appId) {
        Uri.Builder builder = getBuilder("api/score/get_exchange_rate");
        HTTPAgent.Builder body = new HTTPAgent.Builder();
        append(body, "openId", openId);
        append(body, "accessToken", accessToken);
        append(body, "appId", appId);
        return new PostAgent(builder.build(), Host.Passport.getHosts(), body.buildJSON());
    }

}

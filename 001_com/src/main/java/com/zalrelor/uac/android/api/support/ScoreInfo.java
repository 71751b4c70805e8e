package com.zalrelor.uac.android.api.support;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;

/**
 * Score queries keyed by openid and access_token. Each method's int return and listener follow the
 * same split between an immediate code and a callback later on.
 */
public interface ScoreInfo {
    /**
     * 获取账户总积分
     * @param params
     *      密钥参数：
     *          1 String openid 用户openid
     *          1 String access_token 用户access token
     * @param onTotalScoreListener 结果监听
     */
    int getTotalScore(Bundle params, OnTotalScoreListener onTotalScoreListener);

    /**
     * 获取详细积分信息
     * @param params
     *      密钥参数：
     *          1 String openid 用户openid
     *          1 String access_token 用户access token
     * @param onDetailScoreInfoListener 结果监听
     */
    int getDetailScoreInfo(Bundle params, OnDetailScoreInfoListener onDetailScoreInfoListener);

    /**
     * 获取积分汇率
     */
    int getExchangeRate(Bundle params, OnExchangeRateListener onExchangeRateListener);

    /**
     * These are the endpoint paths and the response/request field names shared by the score
     * implementations. Changing a value changes what is sent or read over the wire.
     */
    class ScoreParams {
        /**
         * API 获取账户总积分
         */
        public static final String API_GETTOTALSCORE = "api/score/get_total_score";

        /**
         * API 获取详细积分信息
         */
        public static final String API_GETDETAILSCOREINFO = "api/score/get_detail_score_info";

        /**
         * API 获取积分汇率
         */
        public static final String API_GETEXCHANGERATE = "api/score/get_exchange_rate";

        /**
         * K 总积分
         */
        public static final String KEY_TOTAL_SCORE = "total_score";

        /**
         * K 已兑换积分
         */
        public static final String KEY_EXCHANGED_SCORE = "exchanged_score";

        /**
         * K 可兑换积分
         */
        public static final String KEY_EXCHANGABLE_SCORE = "exchangable_score";

        /**
         * K 汇率
         */
        public static final String KEY_EXCHANGE_RATE = "exchange_rate";

        /**
         * K 兑换id
         */
        public static final String KEY_EXCHANGE_ID = "exchangeid";

        /**
         * K 消费积分
         */
        public static final String KEY_SCORE = "score";

        /**
         * K 日期
         */
        public static final String KEY_DATE = "date";

        /**
         * K 消费摘要
         */
        public static final String KEY_SUMMARY = "summary";

        /**
         * K 分页偏移
         */
        public static final String KEY_PAGE_OFFSET = "page_offset";
        
        /**
         * K 分页大小
         */
        public static final String KEY_PAGE_SIZE = "page_size";
        
        /**
         * K 开始时间
         */
        public static final String KEY_START_DATE = "start_date";
        
        /**
         * K 消费id
         */
        public static final String KEY_CONSUME_ID = "consumeid";
    }

    /**
     * This is the shared error callback. Each score listener adds its own onResult signature, so
     * an implementation calls either onResult or onError.
     */
    interface OnErrorListener {
        /**
         * 错误返回
         * @param errInfo 错误信息
         */
        void onError(ErrInfo errInfo);
    }

    /**
     * 获取积分汇率信息的回调以及返回错误
     */
    interface OnExchangeRateListener extends OnErrorListener {
        /**
         * 获取积分汇率信息回调
         * @param exchangeRate 积分和虚拟币比例
         */
        void onResult(int exchangeRate);
    }

    /**
     * 获取详细积分信息回调以及错误返回
     */
    interface OnDetailScoreInfoListener extends OnErrorListener {
        /**
         * 获取详情信息接口回调
         * @param totalScore 总积分
         * @param exchangedScore 已兑换积分
         * @param exchangableScore 可兑换积分
         */
        void onResult(int totalScore, int exchangedScore, int exchangableScore);
    }

    /**
     * 获取总积分回调以及返回错误处理
     */
    interface OnTotalScoreListener extends OnErrorListener {
        /**
         * 获取当前积分接口回调
         * @param totalScore 总积分
         */
        void onResult(int totalScore);

    }
}

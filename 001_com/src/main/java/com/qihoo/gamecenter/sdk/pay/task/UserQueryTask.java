package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.data.BankCardManager;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询用户已绑定的银行卡，成功时更新 BankCardManager 的缓存。参数：qid, access token, 查询类型（"user_query"）
 */
public class UserQueryTask extends PayApiTask {

	public UserQueryTask(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getPostUrl() {
		return "https://mgame.360.cn/bankpay/user_query.json";
	}

	@Override
	protected TreeMap<String, String> buildParams(Context context, String... params) {
		String qid = getParam(0, params);
		String accessToken = getParam(1, params);
		if (isMissing("qid", qid) || isMissing("access token", accessToken)) {
			return null;
		}
		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("user_id", qid);
		args.put("access_token", accessToken);
		// query_type is optional. The caller passes "user_query" for this query.
		putIfNotEmpty(args, "query_type", getParam(2, params));
		putIfNotEmpty(args, "quick_info", CreditUtil.buildDidInfo(context));
		return args;
	}

	@Override
	protected Object parseResult(JSONObject json) {
		UserQueryResult res = new UserQueryResult();
		res.parseError(json);
		if (res.isSuccess()) {
			JSONArray cards = json.optJSONArray("cards");
			if (cards != null) {
				for (int i = 0; i < cards.length(); i++) {
					BankCard card = BankCard.fromJson(cards.optJSONObject(i));
					// Entries for which BankCard.fromJson returns null are skipped.
					if (card != null) {
						res.cards.add(card);
					}
				}
			}
			// This runs after every successful query. When "cards" is missing or empty,
			// BankCardManager gets an empty list. On failure it is not called.
			BankCardManager.updateCards(res.cards);
		}
		return res;
	}

	public static class UserQueryResult extends ApiResult {
		private ArrayList<BankCard> cards = new ArrayList<BankCard>();

		public ArrayList<BankCard> getCards() {
			return cards;
		}
	}
}

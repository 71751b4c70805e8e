/*
 * Part of the HTTP stand-in (see HttpStandIn), login family: stands in for the account SDK's
 * service (com.zalrelor.uac, the phone maker's account login): POSTs of gzip'ed JSON to
 * /uac/api/GROUP/ACTION on its passport and open-api hosts, answered with gzip'ed JSON
 * {"rtncode": 0, ...fields} (rtncode other than 0 and "rtnmsg" when refused). Its accounts are the
 * stand-in's (Store): an account logs in with its name and password, its uid is its qid.
 */
package standin.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import standin.http.Store.Account;

final class AccountSdk {

	private static final String PASSPORT = "passport.cloud.example";
	private static final String OPENAPI = "openapi.cloud.example";

	/** an action: the answer's fields for the request's JSON body, or null when refused */
	private interface Action {
		JSONObject answer(JSONObject request) throws Exception;
	}

	private final Store store;
	/** the tickets given (login ticket "rtkt", app ticket "tkt", OAuth2 access token) -> qid */
	private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
	/** "qid appid" of the apps an account authorized */
	private final Set<String> grants = ConcurrentHashMap.newKeySet();

	AccountSdk(HttpStandIn standIn) {
		store = standIn.store();
		action(standIn, PASSPORT, "account/login", r -> {
			Account a = store.account(r.optString("account"));
			return a == null || !a.password.equalsIgnoreCase(r.optString("pwd")) ? null
					: new JSONObject().put("uid", a.qid).put("rtkt", ticket(a));
		});
		action(standIn, PASSPORT, "app/get_app_info", r -> new JSONObject().put("appid", r.optString("appid")).put("appname", "game"));
		action(standIn, PASSPORT, "account/login4app", r -> {
			Account a = holder(r.optString("rtkt"), r.optString("uid"));
			return a == null ? null : new JSONObject().put("tkt", ticket(a));
		});
		// an app the account has not authorized yet asks the user first (2014)
		action(standIn, OPENAPI, "oauth2/check_authorized", r -> store.byQid(r.optString("uid")) == null ? null
				: new JSONObject().put("rtncode", grants.contains(r.optString("uid") + " " + r.optString("appid")) ? 0 : 2014));
		// the user authorized the app: its token
		action(standIn, OPENAPI, "oauth2/get_token_implicit", r -> {
			Account a = holder(r.optString("tkt"), r.optString("uid"));
			if (a == null) {
				return null;
			}
			grants.add(a.qid + " " + r.optString("appid"));
			return new JSONObject().put("openid", a.qid).put("access_token", ticket(a)).put("refresh_token", ticket(a))
					.put("expires_in", "36000");
		});
	}

	private void action(HttpStandIn standIn, String host, String action, Action answer) {
		standIn.route(host, "/uac/api/" + action, call -> {
			JSONObject fields = answer.answer(body(call));
			call.note(action + (fields == null ? " refused" : ""));
			return answer(fields == null ? new JSONObject().put("rtncode", 5009).put("rtnmsg", "refused")
					: fields.put("rtncode", fields.optInt("rtncode")));
		});
	}

	/** a new ticket of the account */
	private String ticket(Account a) {
		String ticket = UUID.randomUUID().toString().replace("-", "");
		tickets.put(ticket, a.qid);
		return ticket;
	}

	/** the account of a ticket, when it is the one of qid */
	private Account holder(String ticket, String qid) {
		return qid.equals(tickets.get(ticket)) ? store.byQid(qid) : null;
	}

	/** the JSON body of a request */
	static JSONObject body(Call call) throws Exception {
		byte[] body = call.body;
		if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
			body = HttpStandIn.read(new GZIPInputStream(new ByteArrayInputStream(body)));
		}
		return body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
	}

	/** the answer, gzip'ed */
	static byte[] answer(JSONObject json) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(json.toString().getBytes(StandardCharsets.UTF_8));
		gz.close();
		return out.toByteArray();
	}
}

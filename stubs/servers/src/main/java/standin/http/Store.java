/*
 * Part of the HTTP stand-in (see HttpStandIn): what requests tell it, kept in memory (the accounts
 * and their logins), and what a real server holds by itself, from standin/http/data.json (one
 * top-level section per family).
 */
package standin.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class Store {

	/** An account registered here, and its login: the Q/T cookies and the access token. */
	public static final class Account {
		public final String qid;
		public final String name;
		/** what the SDK sends as the password (it may be a digest of it) */
		public volatile String password;
		public volatile String phone;
		public volatile String nick;
		public volatile String q;
		public volatile String t;
		public volatile String token;
		/** the real name and ID card number it registered */
		public volatile String realName;
		public volatile String idNumber;

		Account(String qid, String name) {
			this.qid = qid;
			this.name = name;
			this.nick = name;
		}
	}

	private final List<Account> accounts = new ArrayList<Account>();
	/** the codes sent (captchas, SMS codes) by what they were sent to */
	private final Map<String, String> codes = new HashMap<String, String>();
	private String lastCode;
	private final JSONObject data = new JSONObject(Codec.resource("data.json"));
	private long nextQid = 200000001L;

	/** a family's section of data.json (empty when it has none) */
	public JSONObject data(String family) {
		JSONObject section = data.optJSONObject(family);
		return section == null ? new JSONObject() : section;
	}

	/** a new account, null when the name (or phone) is taken */
	public synchronized Account register(String name, String password) {
		if (account(name) != null) {
			return null;
		}
		Account account = new Account(String.valueOf(nextQid++), name);
		account.password = password;
		accounts.add(account);
		return account;
	}

	/** the account of a name or phone number */
	public synchronized Account account(String nameOrPhone) {
		for (Account a : accounts) {
			if (a.name.equals(nameOrPhone) || nameOrPhone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	/** a phone number as the account service shows it, its middle four digits hidden */
	public static String mask(String phone) {
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** the phone number of an account that the masked number stands for, else the number */
	public synchronized String unmask(String number) {
		for (Account a : accounts) {
			if (a.phone != null && mask(a.phone).equals(number)) {
				return a.phone;
			}
		}
		return number;
	}

	public synchronized Account byQid(String qid) {
		for (Account a : accounts) {
			if (a.qid.equals(qid)) {
				return a;
			}
		}
		return null;
	}

	/** the account logged in with the access token */
	public synchronized Account byToken(String token) {
		for (Account a : accounts) {
			if (token != null && token.equals(a.token)) {
				return a;
			}
		}
		return null;
	}

	/** the account logged in with the Q and T cookies */
	public synchronized Account byCookies(String q, String t) {
		for (Account a : accounts) {
			if (q != null && q.equals(a.q) && t != null && t.equals(a.t)) {
				return a;
			}
		}
		return null;
	}

	/** logs the account in: new Q/T cookies and a new access token */
	public synchronized Account login(Account account) {
		account.q = "u%3D" + account.qid + "%26n%3D" + UUID.randomUUID().toString().substring(0, 8);
		account.t = "s%3D" + UUID.randomUUID().toString().replace("-", "");
		account.token = account.qid + "-" + UUID.randomUUID().toString().replace("-", "");
		return account;
	}

	/** keeps a code sent to "to" (a captcha session, a phone number) */
	public synchronized void sendCode(String to, String code) {
		codes.put(to, code);
		lastCode = code;
	}

	/** takes the code sent to "to": true when it is code (a code is good once) */
	public synchronized boolean takeCode(String to, String code) {
		return code != null && code.equals(codes.get(to)) && codes.remove(to) != null;
	}

	/** the last code sent, as a player would read it (in the log, or on the phone) */
	public synchronized String lastCode() {
		return lastCode;
	}
}

/*
 * Part of the HTTP stand-in (see HttpStandIn): the web pages the SDK's screens show in their WebView
 * (customer service, the events of the bulletins, the quit notice and the personal center, the
 * coupon rules, the Weibo bind page, the account service's pages, the player's gifts), each a small
 * HTML page with its title, text and buttons from the "pages" section of data.json, by its url.
 */
package standin.http;

import java.net.URI;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class Pages {

	Pages(HttpStandIn standIn) {
		JSONObject pages = standIn.store().data("pages");
		for (Iterator<String> urls = pages.keys(); urls.hasNext();) {
			String url = urls.next();
			URI uri = URI.create(url);
			JSONObject page = pages.getJSONObject(url);
			standIn.route(uri.getHost(), uri.getPath(), call -> html(call, page.getString("title"), page.getString("text") + buttons(page)));
		}
	}

	/** the page's buttons ("buttons": [{"text", "onclick"}], calls of the interfaces the SDK gives the page) */
	private static String buttons(JSONObject page) {
		StringBuilder html = new StringBuilder();
		JSONArray buttons = page.optJSONArray("buttons");
		for (int i = 0; buttons != null && i < buttons.length(); i++) {
			html.append(" <button onclick=\"").append(buttons.getJSONObject(i).getString("onclick").replace("&", "&amp;").replace("\"", "&quot;"))
					.append("\">").append(buttons.getJSONObject(i).getString("text")).append("</button>");
		}
		return html.toString();
	}

	/** a page with the title and the text */
	static String html(Call call, String title, String text) {
		call.replyHeader("Content-Type", "text/html; charset=utf-8");
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
	}
}

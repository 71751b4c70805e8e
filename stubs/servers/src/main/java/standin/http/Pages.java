/*
 * Part of the HTTP stand-in (see HttpStandIn): the web pages the SDK's screens show in their WebView
 * (customer service, the events of the bulletins, the quit notice and the personal center, the
 * coupon rules, the Weibo bind page, the account service's pages, the player's gifts), each a small
 * HTML page with its title and text from the "pages" section of data.json, by its url.
 */
package standin.http;

import java.net.URI;
import java.util.Iterator;

import org.json.JSONObject;

final class Pages {

	Pages(HttpStandIn standIn) {
		JSONObject pages = standIn.store().data("pages");
		for (Iterator<String> urls = pages.keys(); urls.hasNext();) {
			String url = urls.next();
			URI uri = URI.create(url);
			JSONObject page = pages.getJSONObject(url);
			standIn.route(uri.getHost(), uri.getPath(), call -> html(call, page.getString("title"), page.getString("text")));
		}
	}

	/** a page with the title and the text */
	static String html(Call call, String title, String text) {
		call.replyHeader("Content-Type", "text/html; charset=utf-8");
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
	}
}

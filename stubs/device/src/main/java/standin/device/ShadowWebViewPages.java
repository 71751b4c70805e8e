/*
 * Stand-in for the phone's browser engine behind android.webkit.WebView, which is not rebuilt: a url
 * given to loadUrl is fetched as the SDK's other HTTP clients fetch theirs (common.http.SdkServer): from
 * the server the setting sdk.server (host:port) names, over plain http with the url's path and query and
 * its own host in the Host header (unset: from the url itself), with the cookies the WebView's
 * CookieManager holds for the url. The page's WebViewClient and WebChromeClient then hear on the main
 * looper what a browser tells them: the page started, its progress up to 100, its title (the page's
 * <title>, which getTitle gives from then on), the page finished; a fetch that fails, or an answer with an
 * error status, is told as the error (onReceivedError, the call these pages listen to) before the progress
 * and the end. stopLoading, a new url or destroy ends what is left of a load. It runs no script (a javascript: url
 * does nothing) and draws nothing; the rest (the url loaded, the clients, the interfaces) is Robolectric's
 * ShadowWebView.
 */
package standin.device;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowWebViewPages extends ShadowWebView {

	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	@RealObject
	private WebView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	/** the number of the load under way: a later load or stopLoading ends the earlier one */
	private volatile int load;
	private int progress;
	private String title;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		if (url.startsWith("javascript:")) {
			return;
		}
		super.loadUrl(url, headers);
		int number = ++load;
		title = null;
		String cookies = CookieManager.getInstance().getCookie(url);
		main.post(() -> {
			if (live(number) && getWebViewClient() != null) {
				getWebViewClient().onPageStarted(view, url, null);
			}
			progress(number, 10);
		});
		new Thread(() -> {
			String page = null;
			int error = WebViewClient.ERROR_UNKNOWN;
			String description;
			try {
				URL u = new URL(url);
				String server = System.getProperty("sdk.server", "").trim();
				HttpURLConnection connection = (HttpURLConnection) (server.isEmpty() ? u
						: new URL("http://" + server + u.getFile())).openConnection();
				connection.setRequestProperty("Host", u.getAuthority());
				if (cookies != null) {
					connection.setRequestProperty("Cookie", cookies);
				}
				description = "HTTP " + connection.getResponseCode();
				if (connection.getResponseCode() < 400) {
					page = read(connection.getInputStream());
				}
			} catch (Exception e) {
				error = WebViewClient.ERROR_CONNECT;
				description = String.valueOf(e);
			}
			String html = page;
			int code = error;
			String text = description;
			main.post(() -> {
				if (live(number) && html == null && getWebViewClient() != null) {
					getWebViewClient().onReceivedError(view, code, text, url);
				}
				Matcher title = TITLE.matcher(html == null ? "" : html);
				if (live(number) && title.find()) {
					this.title = title.group(1).trim();
					if (getWebChromeClient() != null) {
						getWebChromeClient().onReceivedTitle(view, this.title);
					}
				}
				progress(number, 100);
				if (live(number) && getWebViewClient() != null) {
					getWebViewClient().onPageFinished(view, url);
				}
			});
		}).start();
	}

	/** whether the load is the one under way, in a WebView not destroyed */
	private boolean live(int number) {
		return number == load && !wasDestroyCalled();
	}

	private void progress(int number, int progress) {
		if (live(number)) {
			this.progress = progress;
			if (getWebChromeClient() != null) {
				getWebChromeClient().onProgressChanged(view, progress);
			}
		}
	}

	@Implementation
	protected void stopLoading() {
		load++;
	}

	@Implementation
	protected int getProgress() {
		return progress;
	}

	@Implementation
	@Override
	protected String getTitle() {
		return title;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}

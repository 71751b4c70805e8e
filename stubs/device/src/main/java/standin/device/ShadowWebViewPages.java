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
 * does nothing) and draws nothing; its handler is its window's, as a browser's view hands it out; the rest
 * (the url loaded, the clients, the interfaces) is Robolectric's ShadowWebView. In the script's place, in its
 * plainest form, the page's buttons whose onclick calls Name.method(...) with literal arguments (strings,
 * numbers, true or false): click makes that call on the interface the page was given under Name
 * (addJavascriptInterface), as a browser's script does.
 */
package standin.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@Implements(WebView.class)
public class ShadowWebViewPages extends ShadowWebView {

	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/** a button whose onclick calls Name.method(...), its text */
	private static final Pattern BUTTON = Pattern.compile("<button[^>]*?onclick=(['\"])(\\w+)\\.(\\w+)\\((.*?)\\)\\1[^>]*>(.*?)</button>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/** the next literal argument of a call: a string in either quotes, true or false, a number */
	private static final Pattern ARGUMENT = Pattern.compile("\\G\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|'((?:[^'\\\\]|\\\\.)*)'|(true|false)|(-?\\d+(?:\\.\\d+)?))\\s*,?");

	@RealObject
	private WebView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	/** the number of the load under way: a later load or stopLoading ends the earlier one */
	private volatile int load;
	private int progress;
	private String title;
	/** the page's buttons by their text: the interface's name, the method and its arguments */
	private Map<String, String[]> buttons = new LinkedHashMap<String, String[]>();

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		// Android's WebView runs a javascript: url's script in the page; here the url is dropped,
		// and neither the page nor its clients hear of it.
		if (url.startsWith("javascript:")) {
			return;
		}
		super.loadUrl(url, headers);
		int number = ++load;
		title = null;
		buttons = new LinkedHashMap<String, String[]>();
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
				// The headers given to loadUrl are not sent; Android's WebView adds them to the
				// request.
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
				// Android's WebView reports an HTTP error status through onReceivedHttpError and
				// still shows the error page's body; here the status comes as onReceivedError,
				// with no page.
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
				for (Matcher button = BUTTON.matcher(html == null ? "" : html); live(number) && button.find();) {
					buttons.put(entities(button.group(5)).trim(), new String[] { button.group(2), button.group(3), entities(button.group(4)) });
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

	/** the handler of the view's window, as a browser's view hands it out (none when the view is in no window) */
	@Implementation
	protected Handler getHandler() {
		return Reflector.reflector(ViewHandler.class, view).getHandler();
	}

	@ForType(View.class)
	interface ViewHandler {
		@Direct
		Handler getHandler();
	}

	/** the texts of the page's buttons that call an interface */
	public List<String> buttons() {
		return new ArrayList<String>(buttons.keySet());
	}

	/**
	 * A tap on the page's button with the text: its call, made as a browser makes the script's calls of
	 * an interface, on its JavaBridge thread: the interface's method (one marked @JavascriptInterface)
	 * of that name that takes the arguments. A name the page was not given does nothing.
	 */
	public void click(String text) {
		String[] button = buttons.get(text);
		Object target = button == null ? null : getJavascriptInterface(button[0]);
		if (target == null) {
			return;
		}
		List<Object> arguments = new ArrayList<Object>();
		Matcher argument = ARGUMENT.matcher(button[2]);
		while (argument.find()) {
			arguments.add(argument.group(1) != null ? argument.group(1).replaceAll("\\\\(.)", "$1")
					: argument.group(2) != null ? argument.group(2).replaceAll("\\\\(.)", "$1")
					: argument.group(3) != null ? (Object) Boolean.valueOf(argument.group(3)) : Double.valueOf(argument.group(4)));
		}
		HandlerThread bridge = new HandlerThread("JavaBridge");
		bridge.start();
		new Handler(bridge.getLooper()).post(() -> {
			try {
				for (Method method : target.getClass().getMethods()) {
					Object[] values = method.getName().equals(button[1]) && method.isAnnotationPresent(JavascriptInterface.class)
							? values(method.getParameterTypes(), arguments) : null;
					if (values != null) {
						method.invoke(target, values);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			bridge.quitSafely();
		});
	}

	/** the arguments as the parameters' types take them (a number as an int, a long or a double), or null where they don't */
	private static Object[] values(Class<?>[] types, List<Object> arguments) {
		if (types.length != arguments.size()) {
			return null;
		}
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			Object a = arguments.get(i);
			if (a instanceof Double) {
				values[i] = types[i] == int.class ? Integer.valueOf(((Double) a).intValue())
						: types[i] == long.class ? Long.valueOf(((Double) a).longValue()) : types[i] == double.class ? a : null;
			} else {
				values[i] = types[i] == (a instanceof Boolean ? boolean.class : String.class) ? a : null;
			}
			if (values[i] == null) {
				return null;
			}
		}
		return values;
	}

	/** the text with HTML's character entities in its place */
	private static String entities(String html) {
		return html.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The answer is always decoded as UTF-8, whatever charset its Content-Type or meta tag
		// names, unlike Android's WebView.
		return out.toString("UTF-8");
	}
}

/*
 * Part of the chat's HTTP services (see ChatServices): the parts of a multipart/form-data body, as
 * the chat clients' uploads send them.
 */
package standin.chat;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.http.Call;

final class Multipart {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private Multipart() {
	}

	/** Each part's content by its name; empty when the body isn't multipart. */
	static Map<String, byte[]> parts(Call call) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = call.header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) return parts;
		byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = call.body;
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headers = start + boundary.length + 2; // past the boundary's CRLF
			int end = indexOf(body, boundary, headers);
			if (end < 0) break;
			int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
			if (content < 0 || content > end) break;
			Matcher m = NAME.matcher(new String(body, headers, content - headers, StandardCharsets.UTF_8));
			// Parts are kept by name, so of several parts with one name only the last stays,
			// though multipart/form-data allows repeated names.
			if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, content + 4, end - 2)); // less the CRLF before the boundary
			start = end;
		}
		return parts;
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}

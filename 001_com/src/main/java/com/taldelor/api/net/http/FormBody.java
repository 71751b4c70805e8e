/*
 * Writes a list of NameValuePair2 entries as an application/x-www-form-urlencoded body, turning
 * the text into bytes with StringUtil.encode.
 */
package com.taldelor.api.net.http;

import com.taldelor.api.utils.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

public final class FormBody implements RequestBody {

	@SuppressWarnings("unchecked")
	private List pairs;

	@SuppressWarnings("unchecked")
	public FormBody(List pairs) {
		this.pairs = pairs;
	}

	@Override
	public final String getContentType() {
		return "application/x-www-form-urlencoded";
	}

	@Override
	public final void writeTo(OutputStream out) throws IOException {

		StringBuffer buffer = new StringBuffer();

		// Every element must be a NameValuePair2. Every pair, the last included, is followed by
		// '&', and only values are URL-encoded, so a=1 and b="x y" give "a=1&b=x+y&".
		for (int i = 0; i < pairs.size(); i++) {
			NameValuePair2 pair = (NameValuePair2) pairs.get(i);
			buffer.append(pair.getName() + "=");

				buffer.append(URLEncoder.encode(pair.getValue(),
						"utf-8") + "&");
		}

		byte[] bytes = StringUtil.encode(buffer.toString());
		out.write(bytes);
	}

}

/*
 * Builds a form-encoded body from name-value pairs and sends it either as a GET, with the pairs on
 * the query string, or as a POST body. It returns the whole answer decoded as UTF-8. Any method
 * value other than GET is sent as a POST.
 */
package com.velreren.data.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpTools {
	public static final int POST = 1;
	public static final int GET = 2;

	/**
	 * Sends the pairs form-encoded, posted as a form (POST) or on the query string (GET), and
	 * returns the answer's body. A failed request or an HTTP error status throws IOException.
	 */
	public static String toString(String url, List<BasicNameValuePair> pairs, int method)
			throws IOException {
		StringBuilder form = new StringBuilder();
		if (pairs != null) {
			for (BasicNameValuePair pair : pairs) {
				// '&' goes only between pairs, and a null value encodes as empty, so pairs a=1 and
				// b=null give "a=1&b=".
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		if (method == GET && form.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (method == GET) {
				connection.setRequestMethod("GET");
			} else {
				byte[] body = form.toString().getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// The length is counted in bytes after UTF-8 encoding, so multi-byte characters
				// are counted correctly.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			// Statuses below 400, 3xx included, are read as an answer.
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// Bytes are gathered before decoding, so a character split across two 4096-byte reads
			// still decodes whole.
			return bytes.toString("UTF-8");
		} finally {
			// Runs on the throw paths too.
			connection.disconnect();
		}
	}
}

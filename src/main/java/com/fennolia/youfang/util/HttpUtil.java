/*
 * Sends server calls as UTF-8 form posts: request pairs up a flat name, value list, and Post
 * encodes the pairs into a body, writes it, then reads the whole reply. Post lets IOException
 * through, while request catches it and returns "".
 */
package com.fennolia.youfang.util;

import com.fennolia.youfang.global.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Posts forms to the app server: Config.webUrl + controller + "/" + action. */
public class HttpUtil {
	/** Posts the params form-encoded in UTF-8 and returns the reply body. */
	public static String Post(String controller, String action, List<NameValuePair> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (NameValuePair param : params) {
			if (body.length() > 0)
				body.append('&');
			// A null value is sent as an empty field, so "name=" still appears in the body.
			String value = param.getValue() == null ? "" : param.getValue();
			// URLEncoder form-encodes both sides, so a space becomes + and & becomes %26 and no
			// value can split a pair.
			body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(Config.webUrl + controller + "/" + action).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws IOException here for an HTTP error status, so a 4xx or 5xx
		// reply reaches request as a failure, not as a body.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			reply.write(buffer, 0, n);
		}
		in.close();
		return reply.toString("UTF-8");
	}

	/**
	 * Posts the name/value pairs for a DAO. When the server can't be reached it returns "", which
	 * the callers' JSON parsing rejects.
	 */
	public static String request(String controller, String action, String... namesAndValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// namesAndValues must hold an even count; with an odd count, namesAndValues[i + 1]
			// throws ArrayIndexOutOfBoundsException, which the IOException catch below does not
			// handle.
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		try {
			return Post(controller, action, params);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}

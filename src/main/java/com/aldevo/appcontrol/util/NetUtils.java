/*
 * Sends an HTTP POST whose body is a URL-encoded form built from the map, and reads the whole
 * response as UTF-8 text. Any exception is logged in debug builds and turned into a null return.
 * This includes the one getInputStream throws for an error status. The connection is disconnected
 * in every case.
 */
package com.aldevo.appcontrol.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetUtils {
	private static final String TAG = NetUtils.class.getSimpleName();

	/** Posts args as a form and returns the response body, or null on failure. */
	public static String doPost(String url, HashMap<String, Object> args) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Each pair becomes key=value, with both sides URL-encoded, and pairs are joined by
			// '&' in HashMap iteration order. For example {q=a b} gives q=a+b.
			for (Map.Entry<String, Object> arg : args.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(arg.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(arg.getValue()), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.log(TAG + " doPost err:" + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

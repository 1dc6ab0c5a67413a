/*
 * Sends the given parameters as a UTF-8 form-encoded POST and returns the response body as a
 * string. The body is built before connecting, then written, then the status is checked, and only
 * a 200 body is read. Any other status or an I/O failure reaches the caller of call() as
 * IOException.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 以表单方式POST请求，返回响应内容
 */
public class RequestUtil implements Callable<String> {
	private String url;
	private Map<String, String> params;

	public RequestUtil(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}

	@Override
	public String call() throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The separator goes only between pairs, so a=1 and b="x y" become a=1&b=x+y; an empty
			// map sends an empty body, and pair order follows the map's iteration order.
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		// Connecting may wait 5 s and each read 10 s before a timeout exception.
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// getResponseCode sends the request if it has not gone out yet, and a non-200 status
		// throws instead of returning an error page.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			result.write(buffer, 0, len);
		}
		in.close();
		// All bytes are collected before decoding, so a multi-byte character split across two
		// 4096-byte reads still decodes correctly.
		return result.toString("UTF-8");
	}
}

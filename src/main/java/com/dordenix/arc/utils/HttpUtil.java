/*
 * Sends plain POSTs and multipart image uploads over HttpURLConnection, reading the whole response
 * body as UTF-8 in read. Any IOException is logged and turned into "".
 */
package com.dordenix.arc.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Blocking HTTP calls for background threads. Each returns the answer's body, or "" on a failure.
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";

	public static String postData(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Closing the empty body sends the POST with no content, so every parameter must
			// already be in the URL.
			conn.getOutputStream().close();
			return read(conn);
		} catch (IOException e) {
			LogUtils.e(TAG, "postData " + e);
			return "";
		}
	}

	/**
	 * Posts the params and the bitmap (as the PNG file "thumbnail") as multipart form data.
	 */
	public String uploadImage(String url, Map<String, String> params, Bitmap bitmap, Context context) {
		// A random boundary is very unlikely to appear inside the parameter values or the image
		// bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Each parameter becomes its own form-data part, written as UTF-8.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"thumbnail\"; "
					+ "filename=\"thumbnail.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, image);
			out.write(image.toByteArray());
			// The closing boundary ends with "--", which marks the end of the multipart body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			LogUtils.e(TAG, "uploadImage " + e);
			return "";
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// A non-2xx status makes getInputStream throw an IOException, which the callers turn into
		// "".
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}
}

/*
 * GET and POST share one path: request queues the work on a small thread pool, send performs the
 * blocking HttpURLConnection call, and the raw body or an error is posted back to the main looper.
 * A request ends in onResponse with the body or in onError(NET_ERROR); the callback is not run on
 * the pool thread.
 */
package com.alsavo.http;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a background thread and answers the callback on the main thread.
 */
public class DDHttp {
	/**
	 * At most three requests run at once; further ones wait in the pool's queue.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "DDHttp");
		t.setDaemon(true);
		return t;
	});

	public static void GET(String url, RequestCallBack<?> callBack) {
		request(url, null, callBack);
	}

	public static void POST(String url, RequestParams params, RequestCallBack<?> callBack) {
		request(url, params, callBack);
	}

	private static void request(final String url, final RequestParams params, final RequestCallBack<?> callBack) {
		// Bound to the main looper whatever thread calls request, so the callback lands on the
		// main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = send(url, params);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onResponse(body);
						}
					});
				} catch (IOException | RuntimeException e) {
					// Any IO failure, non-2xx status or runtime exception in send becomes
					// NET_ERROR; the body of an error response is not read.
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onError(NetCode.NET_ERROR);
						}
					});
				}
			}
		});
	}

	private static String send(String url, RequestParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			// Non-null params switch the request to POST; the form is encoded before the output
			// stream is opened.
			if (params != null) {
				byte[] form = params.encode().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form);
				}
			}
			int status = conn.getResponseCode();
			// Example: a 404 throws IOException("HTTP 404"), which request turns into
			// onError(NET_ERROR).
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				// Reads until read returns -1; the body is decoded as UTF-8 whatever charset the
				// response declares.
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				return buf.toString("UTF-8");
			}
		} finally {
			// Disconnect runs on success and on failure alike.
			conn.disconnect();
		}
	}
}

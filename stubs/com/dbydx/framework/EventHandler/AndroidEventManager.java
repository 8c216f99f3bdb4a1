// Stand-in for the dbydx framework library (not served by any registry): runs a Request over HTTP on the calling
// thread and hands the Response to handle() while registered.
package com.dbydx.framework.EventHandler;

import android.content.Context;

import com.dbydx.framework.model.Request;
import com.dbydx.framework.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AndroidEventManager {

	private static final int TIMEOUT_MS = 15000;

	protected Context mContext;
	private boolean mRegistered;

	public AndroidEventManager(Context context) {
		mContext = context;
	}

	public void register(int eventType) {
		mRegistered = true;
	}

	public void unregister() {
		mRegistered = false;
	}

	/**
	 * Performs the request (requestType 0 = GET, 1 = POST of the post data as JSON) and calls handle with the
	 * response. A connection failure throws.
	 */
	public void raise(int action, int eventType, Request req) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(req.getUri()).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		Response res = new Response();
		try {
			if (req.getRequestType() == 1) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				String body = req.getPostData() == null ? "" : req.getPostData();
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buf.write(chunk, 0, n);
				}
				in.close();
			}
			res.setStatusCode(status);
			res.setResponseText(buf.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
		if (mRegistered) {
			handle(eventType, action, res);
		}
	}

	public abstract void handle(int controllerId, int action, Response res);
}

/*
 * Sends a device id as JSON {"uuid": did} in a POST to a given URL on a worker thread, and returns
 * the "uuid" from the JSON reply through a callback. The constructor creates the thread and a
 * Handler bound to the constructing thread's Looper, so the object must be built on a Looper
 * thread. excute stores the callback and starts the thread. run delivers onSucess or onError back
 * through that Handler. An instance can run only once, because starting the same Thread twice
 * throws IllegalThreadStateException.
 */
package com.utils;

import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ConverTDid implements Runnable {

	private final String mDid;
	private final String mUrl;
	private final Thread mThread;
	private final Handler mHandler;
	private Callback mCallback;

	public interface Callback {
		public void onSucess(String cloudDid);

		public void onError(Exception e);
	}

	public ConverTDid(String did, String url) {
		mDid = did;
		mUrl = url;
		mThread = new Thread(this);
		// new Handler() uses the current thread's Looper and throws if that thread has none.
		mHandler = new Handler();
	}

	/**
	 * The callback is stored before start(), so the worker thread sees it.
	 */
	public void excute(Callback callback) {
		this.mCallback = callback;
		mThread.start();
	}

	@Override
	public void run() {
		try {
			URL requestURL = new URL(mUrl);
			HttpURLConnection connection = (HttpURLConnection) requestURL
					.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/json;charset=UTF-8");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.connect();

			JSONObject params = new JSONObject();
			params.put("uuid", mDid);
			OutputStream os = connection.getOutputStream();
			os.write(params.toString().getBytes());
			os.flush();
			os.close();

			// Any status other than 200 is reported as an error, and the body is not read.
			int rspCode = connection.getResponseCode();
			if (rspCode != 200) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onError(new Exception("response code "
								+ rspCode));
					}
				});
				return;
			}

			InputStream inputStream = connection.getInputStream();
			StringBuilder response = new StringBuilder();
			byte[] buf = new byte[1024];
			int len = -1;
			while ((len = inputStream.read(buf)) != -1) {
				response.append(new String(buf, 0, len));
			}
			JSONObject object = new JSONObject(response.toString());
			// optString returns "" when "uuid" is absent, so a reply without it still reaches
			// onSucess.
			final String cloudDid = object.optString("uuid");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallback.onSucess(cloudDid);
				}
			});
			inputStream.close();
			connection.disconnect();
		} catch (final Exception e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallback.onError(e);
				}
			});
		}
	}

}

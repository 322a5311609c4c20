package com.mob.pushsdk.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.mob.MobSDK;
import com.mob.tools.utils.Hashon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The push server's answer for this device: its token, the nodes to connect to and the
 * notification settings. The server's address is the application meta-data com.mob.push.SERVER.
 */
public class PushTokenProvider {
	private static final String KEY_ANSWER = "answer";

	private static SharedPreferences prefs() {
		return MobSDK.getContext().getSharedPreferences("mob_push_token", Context.MODE_PRIVATE);
	}

	/**
	 * The stored answer, or unless there is one (or refresh asks for a new token) the server's.
	 * A refresh sends the stored token, so that the server keeps the device's alias and tags.
	 * @return the map with "token" and "nodes", or null when the server cannot be reached
	 */
	public static synchronized HashMap<String, Object> requestToken(boolean refresh) {
		String answer = prefs().getString(KEY_ANSWER, null);
		if (refresh || answer == null) {
			try {
				answer = post("/token", "appkey", MobSDK.getAppkey(), "package", MobSDK.getContext().getPackageName(),
						"token", getToken());
			} catch (Throwable t) {
				PushLogger.getInstance().d(t);
				return null;
			}
			HashMap<String, Object> res = new Hashon().fromJson(answer);
			if (res == null || res.get("token") == null) {
				return null;
			}
			prefs().edit().putString(KEY_ANSWER, answer).commit();
		}
		return new Hashon().fromJson(answer);
	}

	/** The stored token, or null before the server has given one. */
	public static String getToken() {
		HashMap<String, Object> res = new Hashon().fromJson(prefs().getString(KEY_ANSWER, "{}"));
		return res == null ? null : (String) res.get("token");
	}

	/** The server's notification settings from the stored answer. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getConfig() {
		HashMap<String, Object> res = new Hashon().fromJson(prefs().getString(KEY_ANSWER, "{}"));
		return res == null ? null : (HashMap<String, Object>) res.get("config");
	}

	/**
	 * Posts a form (name, value, name, value...) to the push server.
	 * @return the answer's text
	 */
	public static String post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < form.length; i += 2) {
			if (form[i + 1] != null) {
				body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
						.append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
		}
		Context context = MobSDK.getContext();
		String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("com.mob.push.SERVER");
		HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		if (conn.getResponseCode() != 200) {
			throw new Exception("push server answered " + conn.getResponseCode() + " to " + path);
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
		}
		return answer.toString("UTF-8");
	}
}

// Stand-in for the push vendor's common library: an Activity that opens the page named in its Uri
// (mobui://<page class>?<extras>) and hands it the Uri's extras.
package com.mob.tools;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.mob.tools.utils.ReflectHelper;

import java.util.HashMap;
import java.util.Map;

public class MobUIShell extends Activity {
	/** A page that the shell opens. */
	public interface Page {
		void show(Activity shell, HashMap<String, Object> extras);
	}

	public static Uri toMobUIShellUri(String pageClass, HashMap<String, Object> extras) {
		Uri.Builder builder = new Uri.Builder().scheme("mobui").authority(pageClass);
		for (Map.Entry<String, Object> entry : extras.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return builder.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		Object page = uri == null ? null : ReflectHelper.newInstance(ReflectHelper.importClass(uri.getAuthority()));
		if (page instanceof Page) {
			HashMap<String, Object> extras = new HashMap<String, Object>();
			for (String name : uri.getQueryParameterNames()) {
				extras.put(name, uri.getQueryParameter(name));
			}
			((Page) page).show(this, extras);
		} else {
			finish();
		}
	}
}

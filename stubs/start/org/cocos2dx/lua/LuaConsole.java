// The start: runs the app under Robolectric (the Android host here) in place of the Cocos2d-x
// engine, then reads Lua-to-Java calls from standard input, one a line, as luaj.callStaticMethod
// names them: class (with / or .), method, arguments ("quoted" ones may hold spaces). A line
// without a class calls the class of the line before. Prints what each call returns; the engine
// stand-in prints each Lua callback.
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LuaConsole {
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Session.class);
		result.getFailures().forEach(f -> System.out.println("error: " + f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {
		@Test
		public void run() throws Exception {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
			// the device is on Wi-Fi, the one network that the push connection uses
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			System.out.println("started " + activity.getPackageName() + ", reading Lua calls");
			BlockingQueue<String> lines = readLines();
			String className = null;
			boolean ended = false;
			// a second more after the input ends, for the callbacks under way
			for (int after = 0; after < 10; after += ended ? 1 : 0) {
				// Android's main loop and clock go on in step with real time while no line comes
				String line = lines.poll(100, TimeUnit.MILLISECONDS);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				ended |= line == END;
				if (line == null || line == END) {
					continue;
				}
				List<String> tokens = new ArrayList<>();
				Matcher m = TOKEN.matcher(line);
				while (m.find()) {
					tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
				}
				if (tokens.isEmpty()) {
					continue;
				}
				if (tokens.get(0).contains("/") || tokens.get(0).contains(".")) {
					className = tokens.remove(0).replace('/', '.');
				}
				if (className == null || tokens.isEmpty()) {
					System.out.println("error: a line is: class method arguments...");
					continue;
				}
				System.out.println(call(className, tokens.get(0), tokens.subList(1, tokens.size())));
			}
		}
	}

	private static final String END = new String("end of input");

	/** Standard input, a line at a time, then END. */
	private static BlockingQueue<String> readLines() {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(line);
				}
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			lines.add(END);
		});
		reader.setDaemon(true);
		reader.start();
		return lines;
	}

	static String call(String className, String name, List<String> args) {
		Class<?> cls;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			return "error: no class " + className;
		}
		String problem = "error: no public static method " + name + " with " + args.size() + " arguments";
		for (Method method : cls.getMethods()) {
			if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
					|| method.getParameterCount() != args.size()) {
				continue;
			}
			Object[] values = new Object[args.size()];
			try {
				for (int i = 0; i < values.length; i++) {
					values[i] = convert(method.getParameterTypes()[i], args.get(i));
				}
			} catch (IllegalArgumentException e) {
				problem = "error: bad argument: " + e.getMessage();
				continue;
			}
			try {
				Object value = method.invoke(null, values);
				return method.getReturnType() == void.class ? "=> (void)" : "=> " + value;
			} catch (InvocationTargetException e) {
				return "error: " + name + " threw " + e.getCause();
			} catch (IllegalAccessException e) {
				return "error: " + e;
			}
		}
		return problem;
	}

	private static Object convert(Class<?> type, String arg) {
		if (type == int.class || type == Integer.class) {
			return Integer.parseInt(arg);
		} else if (type == float.class || type == Float.class) {
			return Float.parseFloat(arg);
		} else if (type == boolean.class || type == Boolean.class) {
			if (!arg.equals("true") && !arg.equals("false")) {
				throw new IllegalArgumentException("not a boolean: " + arg);
			}
			return Boolean.parseBoolean(arg);
		} else if (type == String.class) {
			return arg;
		}
		throw new IllegalArgumentException("cannot pass a " + type.getSimpleName());
	}
}

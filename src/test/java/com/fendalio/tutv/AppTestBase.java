package com.fendalio.tutv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.fendalio.tutv.utils.Utils;

import standin.ApiStandIn;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the API stand-in and points the app at it (the tutv.server setting), as the README's start does.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiStandIn api;
	protected MainActivity activity;

	@Before
	public void startApi() throws Exception {
		Locale.setDefault(new Locale("es", "ES"));
		api = ApiStandIn.start(0);
		System.setProperty("tutv.server", api.url());
	}

	@After
	public void stopApi() {
		api.stop();
		System.clearProperty("tutv.server");
	}

	protected MainActivity startApp() {
		activity = Robolectric.setupActivity(MainActivity.class);
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Waits until every call sent so far has its answer (the app's tasks run one after another)
	protected static void callsDone() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
	}

	// Holds back the calls sent from now on until the latch is counted down
	protected static CountDownLatch holdCalls() {
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		return hold;
	}

	// ... and hands the answers on
	protected static void answered() throws InterruptedException {
		callsDone();
		idle();
	}

	// Runs the main looper until the condition holds (the app's calls answer on background threads)
	protected static void waitUntil(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 1000; i++) {
				idle();
				if (condition.call()) return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	protected Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	// Calls the stand-in directly (what a test sets up, not what it checks)
	protected JSONObject call(String path, String body, String token) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(api.url() + "/rest/json/" + path).openConnection();
		conn.setRequestProperty("TUTV_TOKEN", token == null ? "" : token);
		if (body != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		return new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	protected String login(String nick, String password) throws Exception {
		JSONObject user = call("login", new JSONObject().put("nick", nick).put("password", password).toString(), null).getJSONObject("USER");
		Utils.setPreferencesItem(RuntimeEnvironment.getApplication(), "token", user.getString("token"));
		Utils.setPreferencesItem(RuntimeEnvironment.getApplication(), "userId", user.getString("id"));
		Utils.setPreferencesItem(RuntimeEnvironment.getApplication(), "userNick", user.getString("nick"));
		return user.getString("token");
	}
}

/*
 * Shared base for the Robolectric tests. Once per test class it makes sure a local wallpaper
 * server answers on the configured port, launching it as a child JVM if none does. After each test
 * it drains AsyncTask work and the main looper. waitFor is the one polling loop that every helper
 * relies on, and it idles the main looper so that results posted from background threads run on
 * the test thread. The helpers chain: startMain builds MainActivity and waits for the grid's
 * adapter, tap clicks a cell and returns the fragment in the container, and openDetail waits until
 * that fragment holds its wallpaper.
 */
package com.dortaria.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortaria.wallpaper.utils.AppConstant;
import com.dortaria.wallpaper.utils.JSONParser;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;

/** Base of the tests: the wallpaper server stand-in, run as the README says, and waiting for the app's background work. */
public abstract class Support {
	/**
	 * Read from the http.proxyPort system property. Integer.getInteger gives null when that
	 * property is unset, and unboxing the null throws while the class loads, so every test run
	 * must set it.
	 */
	static final int PORT = Integer.getInteger("http.proxyPort");

	@BeforeClass
	public static void startServer() throws Exception {
		// A server that is already listening, from an earlier test class or started by hand, is
		// reused rather than launched a second time.
		if (reachable())
			return;
		// Runs the single-file server source with this JVM's own java launcher, using a path
		// relative to the working directory, so tests must run from the project root; inheritIO
		// sends the server's output to the test console.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/WallpaperServer.java", String.valueOf(PORT)).inheritIO().start();
		// Without this hook the child process would outlive the test JVM.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls every 100 ms for up to 60 s. If the server never comes up, the method still
		// returns and the first request fails instead.
		long deadline = System.currentTimeMillis() + 60000;
		while (!reachable() && System.currentTimeMillis() < deadline)
			Thread.sleep(100);
	}

	static boolean reachable() {
		// Reachable means a TCP connect succeeds; the socket is closed straight away.
		try (Socket socket = new Socket("127.0.0.1", PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Lets the test's background work end, so that none of it reaches the next test, and stops the
	 * image loader, a singleton that each test's MainActivity starts again for its own app.
	 */
	@After
	public void finishBackgroundWork() throws InterruptedException {
		// Once the pool reports no active tasks, the idle below runs whatever those tasks posted
		// to the main looper, such as onPostExecute.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Tests that never start MainActivity leave the loader uninitialised, so destroy is only
		// called once it is inited.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 30 s limit: a condition still false by then fails the test with an AssertionError
		// instead of hanging it.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			// Posted callbacks run only when the test thread idles the main looper, so each check
			// is preceded by an idle.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** MainActivity started as the launcher starts it, once its grid has the server's list. */
	static MainActivity startMain(Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start, resume and visible. The list load it
		// starts finishes later, hence the wait for an adapter.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null);
		return activity;
	}

	/** Taps the grid's wallpaper at position in single pane; the detail has not loaded yet. */
	static DetailFragment tap(MainActivity activity, int position) {
		((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, position, position);
		// Commits the transaction the click queued, so the container already holds the new
		// fragment when it is looked up.
		activity.getFragmentManager().executePendingTransactions();
		return (DetailFragment) activity.getFragmentManager().findFragmentById(R.id.container);
	}

	/** The detail of the wallpaper at position, once its image is ready, loaded while garbage is collected. */
	static DetailFragment openDetail(int position) throws InterruptedException {
		DetailFragment detail = tap(startMain(new Intent()), position);
		waitFor(() -> {
			System.gc();
			return detail.wallpaper != null;
		});
		return detail;
	}

	/** Runs the steps while a file stands where the wallpapers folder should be, so that nothing can be written there. */
	protected static void withoutFolder(ThrowingRunnable steps) throws Throwable {
		// The real folder, created first if absent, is renamed to name.away, and an empty file
		// then takes its path, so mkdirs and writes beneath it fail.
		File folder = new File(AppConstant.FileDirectory), away = new File(folder + ".away");
		folder.mkdirs();
		folder.renameTo(away);
		folder.createNewFile();
		try {
			steps.run();
		} finally {
			// Restores the folder whatever the steps did; the blocking file is deleted first so
			// that the rename back finds its name free.
			folder.delete();
			away.renameTo(folder);
		}
	}

	/** The server's download count of a wallpaper. */
	protected static int downloads(String pid) throws Exception {
		// Asks the server rather than the app, so a test can compare counts before and after an
		// action. The server sends downloads as a quoted string, which JSONObject.getInt parses.
		JSONObject json = new JSONParser().makeHttpRequest(AppConstant.BASE_URL + "get_product_details.php", "GET",
				Arrays.<NameValuePair>asList(new BasicNameValuePair("pid", pid)));
		return json.getJSONArray("product").getJSONObject(0).getInt("downloads");
	}
}

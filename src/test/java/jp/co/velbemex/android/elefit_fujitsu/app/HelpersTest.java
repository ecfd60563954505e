/*
 * Tests three app helpers on their own. The first is AsyncTaskPost against CourseContentServer on
 * a free port, checking the status and the thread passed to onFailure. The others are
 * JSONConvertUtil's int readers on a value above float precision, and ZipUtil.extract on a file
 * that does not exist.
 */
package jp.co.velbemex.android.elefit_fujitsu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import contentserver.CourseContentServer;
import jp.co.velbemex.android.elefit_fujitsu.app.net.AsyncTaskPost;
import jp.co.velbemex.android.elefit_fujitsu.app.net.Request;
import jp.co.velbemex.android.elefit_fujitsu.app.util.JSONConvertUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ZipUtil;

/** The request, JSON and archive helpers, on the failures and values they must pass on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void postFailureIsReportedOnTheMainThread() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort().
		HttpServer server = CourseContentServer.start(0);
		final Thread[] failedOn = new Thread[1];
		final int[] status = new int[1];
		try {
			Request request = new Request();
			request.url = new URL("http://localhost:" + server.getAddress().getPort() + "/no_such_page");
			request.parameter = new HashMap<String, String>();
			new AsyncTaskPost(new AsyncTaskPost.Callback() {
				@Override public void onPreExecute() {}
				@Override public void onProgressUpdate(int progress) {}
				@Override public void onPostExecute(String result) {}
				@Override public void onCancelled() {}
				@Override public void onFailure(int s) {
					status[0] = s;
					failedOn[0] = Thread.currentThread();
				}
			}).execute(request);
			// The loop polls up to 500 × 10 ms, about 5 s, and idles the main looper each round so
			// a callback posted there can run. It stops as soon as onFailure has set the thread.
			for (int i = 0; i < 500 && failedOn[0] == null; i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
		} finally {
			server.stop(0);
		}
		assertEquals(404, status[0]);
		assertSame(Looper.getMainLooper().getThread(), failedOn[0]);
	}

	@Test
	public void largeJsonIntegersKeepTheirValue() throws Exception {
		// 16777217 is 2^24 + 1, the first integer a float cannot hold exactly. Read through a
		// float, it would come back as 16777216.
		JSONObject json = new JSONObject("{\"id\": 16777217}");
		assertEquals(16777217, JSONConvertUtil.getIntByJson(json, "id"));
		assertEquals(16777217, JSONConvertUtil.getIntByJson(json, "id", 0));
	}

	@Test
	public void missingArchiveIsReported() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"));
		assertThrows(IOException.class, () -> ZipUtil.extract(new File(dir, "no_such.zip").getPath(), dir.getPath() + "/"));
	}
}

/*
 * Runs an activity in Robolectric and prints its visible view tree, the latest toast and the text
 * of any page a WebView loaded. It then follows each activity that one starts, up to a given
 * depth. One AdServer, set as the HTTP proxy for the class, answers the requests. The only
 * assertion is that something was printed; the output is meant for reading.
 */
package start;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;
import com.huawei.hiad.core.Constant;
import testsupport.Device;

/**
 * README's starts: runs the app's launcher (testactivity) or the SDK's demo (Main) in Robolectric, its host,
 * against the stand-in ad server, and prints what the screen shows, following the activities it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static AdServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AdServer.start();
		server.proxyHosts();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void launcher() throws Exception {
		// Depth 2 follows at most two further activities in the chain.
		show(com.t.internet.testactivity.class, null, 2);
	}

	@Test
	public void demo() throws Exception {
		show(com.dradalio.main.Main.class, null, 2);
	}

	@Test
	public void viewer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The first site of group 0. Depth 0 prints only the viewer itself.
		String site = app.getResources().getStringArray(com.t.internet.R.array.items0_url)[0];
		show(com.t.internet.WebViewActivity.class, new Intent(app, com.t.internet.WebViewActivity.class).putExtra("url", site), 0);
		// File.list gives null, printed as "null", when the plug-in directory does not exist.
		System.out.println("plug-ins: " + Arrays.toString(new File(Constant.getPluginsPath(app)).list()));
	}

	private void show(Class<? extends Activity> type, Intent intent, int depth) throws Exception {
		// Set on every call, including the recursive ones for started activities.
		Device.connect(ConnectivityManager.TYPE_WIFI);
		Device.grantPhone();
		Device.mountSd();
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// About 2 s of 100 ms sleeps, each followed by idling the main looper, so background work
		// that posts back to the UI thread gets to run before the dump.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		StringBuilder screen = new StringBuilder("== " + type.getName() + " ==\n");
		dump(activity.getWindow().getDecorView(), "", screen);
		// The latest toast may have been shown by an earlier activity in the chain.
		if (ShadowToast.getTextOfLatestToast() != null)
			screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		System.out.println(screen);
		assertFalse(screen.toString().trim().isEmpty());
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The started intent is passed on with its extras, and depth − 1 bounds the recursion. A
		// class that is not an Activity makes asSubclass throw.
		if (depth > 0 && next != null && next.getComponent() != null) {
			System.out.println("-> starts " + next.getComponent().getClassName() + " " + next.getExtras());
			show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next, depth - 1);
		}
	}

	/** The text of the page a WebView loads (Robolectric's WebView draws none), fetched as the device would. */
	private static String page(String url) {
		// Non-http and null URLs add nothing to the line.
		if (url == null || !url.startsWith("http"))
			return "";
		// Fetched with URL.openStream, so the http proxy properties apply, as they do for the app.
		try (InputStream in = new URL(url).openStream()) {
			// Decoded as UTF-8 whatever charset the page declares.
			String html = new String(in.readAllBytes(), "UTF-8");
			// Script blocks and tags become spaces and whitespace runs collapse, so "<p>Hi
			// <b>you</b></p>" prints as "Hi you".
			return "\n  page: " + html.replaceAll("(?s)<script.*?</script>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		} catch (Exception e) {
			// A failed fetch prints the exception instead of failing the test.
			return "\n  page: " + e;
		}
	}

	private static void dump(View view, String indent, StringBuilder out) {
		// Invisible and gone views are skipped together with their subtrees.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String line = view.getClass().getSimpleName();
		// Only app resource ids, whose top byte is 0x7f (for example 0x7f0a0012 >>> 24 = 0x7f),
		// are named. Framework ids and views without an id are left out.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line += " \"" + ((TextView) view).getText() + "\"";
		if (view instanceof WebView)
			line += " url=" + shadowOf((WebView) view).getLastLoadedUrl() + page(shadowOf((WebView) view).getLastLoadedUrl());
		out.append(indent).append(line).append('\n');
		// Each nesting level adds two spaces of indent.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
	}
}

/*
 * Robolectric tests of the launcher activity testactivity. Each test connects a simulated network,
 * builds the activity through its full lifecycle and drives the expandable site list, the
 * four-cell recent-sites grid, the search box, the options menu and the back key. It then checks
 * which activities are started, the toasts shown and the "itemlist" preferences that hold the
 * recent slots. One AdServer serves the whole class and is set as the JVM's HTTP proxy so the
 * activity's requests are answered locally. The helpers read the controller and home fields, so
 * launch() must run before them.
 */
package com.t.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dradalio.ad.WebActivity;

import java.util.TimerTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;
import testsupport.Device;

/** The launcher testactivity (it initialises the JuZi SDK, whose requests go to the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Site URLs are opened with this prefix in front when the active network is mobile data; on
	 * Wi-Fi they open as listed.
	 */
	private static final String PREFIX = "http://h2w.iask.cn/hd.php?u=";
	/**
	 * Replaced by every launch(), so a second launch in one test leaves the first activity
	 * unreferenced.
	 */
	private ActivityController<testactivity> controller;
	private testactivity home;
	private Resources res;
	/**
	 * Static because it is shared by all tests and started once in startServer().
	 */
	private static AdServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// proxyHosts() sets http.proxyHost/http.proxyPort to this server, so it has to run before
		// any activity is launched.
		server = AdServer.start();
		server.proxyHosts();
	}

	@AfterClass
	public static void stopServer() {
		// AdServer.stop clears the proxy properties only while they still name its own port.
		server.stop();
	}

	@Before
	public void setUp() {
		// Robolectric gives every test a fresh application, so the phone permission, IMEI and SD
		// card state are set again before each one.
		Device.grantPhone();
		Device.mountSd();
		res = RuntimeEnvironment.getApplication().getResources();
	}

	private SharedPreferences slots() {
		// Mode 0 is MODE_PRIVATE. Slot n is kept as "itemN" (title) and "itemNurl", plus an int
		// "lastpos".
		return RuntimeEnvironment.getApplication().getSharedPreferences("itemlist", 0);
	}

	private void launch(int network) {
		// The network must be set before setup(), because the activity already reacts to it while
		// launching, for example with the Wi-Fi toast.
		Device.connect(network);
		controller = Robolectric.buildActivity(testactivity.class).setup();
		home = controller.get();
		// Runs work the activity posted to the main looper during launch, such as toasts.
		ShadowLooper.idleMainLooper();
	}

	private String opened() {
		// getNextStartedActivity consumes the intent, so each call reports only the next start not
		// yet seen, or null.
		Intent next = shadowOf(home).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("url");
	}

	private void clickChild(int group, int child) {
		ExpandableListView list = home.findViewById(R.id.expandableListView);
		// The group is expanded and the looper idled first so that its child rows exist before a
		// row view is looked up.
		list.expandGroup(group);
		ShadowLooper.idleMainLooper();
		// Example: with only group 2 open, the flat positions are groups 0, 1 and 2 at 0 to 2, so
		// child 1 of group 2 sits at flat position 4.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// getChildAt counts only the rows on screen, so the flat position is shifted by the first
		// visible one. The child index is passed as the item id.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, child);
	}

	private void clickSlot(int slot) {
		GridView grid = home.findViewById(R.id.last_gridview);
		// The grid's cells are its direct children, so slot n is child n.
		grid.performItemClick(grid.getChildAt(slot), slot, 0);
	}

	private void back() {
		// Both halves of a real key press are sent, so the activity sees the back key whichever
		// event it handles.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Seeds slot 1, then checks the Wi-Fi toast, the group labels, that only one group stays
	 * expanded, and that an unset slot shows empty text.
	 */
	@Test
	public void homeListsGroupsOneOpenAtATimeAndShowsSavedSlots() {
		slots().edit().putString("item1", "cnBeta").putString("item1url", "http://www.cnbeta.com").commit();
		launch(ConnectivityManager.TYPE_WIFI);
		assertEquals(res.getString(R.string.wifi_tips), ShadowToast.getTextOfLatestToast());

		ExpandableListView list = home.findViewById(R.id.expandableListView);
		String[] groups = res.getStringArray(R.array.group_type);
		assertEquals(groups.length, list.getExpandableListAdapter().getGroupCount());
		// Group headers show their label after four leading spaces.
		assertEquals("    " + groups[3], ((TextView) list.getExpandableListAdapter()
				.getGroupView(3, false, null, list)).getText().toString());
		list.expandGroup(0);
		list.expandGroup(2);
		// Expanding group 2 collapsed group 0.
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(2));
		assertEquals(res.getStringArray(R.array.items2).length, list.getExpandableListAdapter().getChildrenCount(2));

		GridView grid = home.findViewById(R.id.last_gridview);
		assertEquals(4, grid.getChildCount());
		assertEquals("", ((TextView) grid.getChildAt(0)).getText().toString());
		assertEquals("cnBeta", ((TextView) grid.getChildAt(1)).getText().toString());
	}

	/**
	 * On mobile data each new site fills the next free slot, and repeats are skipped. After all
	 * four slots are full, lastpos records the slot that each further site overwrites.
	 */
	@Test
	public void childOpensPageFillsSlotsInTurnAndGetsPrefixOffWifi() {
		launch(ConnectivityManager.TYPE_MOBILE);
		String viewer = WebViewActivity.class.getName() + " ";
		clickChild(0, 0);
		assertEquals(viewer + "http://tech.sina.com.cn", opened());
		clickChild(1, 0); // cnBeta is listed in web_url
		assertEquals(viewer + PREFIX + "http://www.cnbeta.com", opened());
		clickChild(0, 0); // already saved: no new slot
		clickChild(1, 1);
		clickChild(2, 1);
		assertEquals("太平洋电脑网", slots().getString("item3", ""));
		// lastpos stays -1 while free slots remain.
		assertEquals(-1, slots().getInt("lastpos", -1));

		clickChild(2, 0); // the fifth to ninth sites overwrite slots 0, 1, 2, 3, then 0 again
		assertEquals(viewer + PREFIX + "http://www.zol.com.cn", opened());
		assertEquals("中关村在线", slots().getString("item0", ""));
		// The stored URL keeps the prefix it was opened with.
		assertEquals(PREFIX + "http://www.zol.com.cn", slots().getString("item0url", ""));
		assertEquals(0, slots().getInt("lastpos", -1));
		clickChild(3, 0);
		assertEquals("爱范儿", slots().getString("item1", ""));
		assertEquals(1, slots().getInt("lastpos", -1));
		clickChild(3, 1);
		clickChild(4, 0);
		assertEquals("艾瑞网", slots().getString("item3", ""));
		assertEquals(3, slots().getInt("lastpos", -1));
		clickChild(4, 1);
		assertEquals("极客公园", slots().getString("item0", ""));
		assertEquals(0, slots().getInt("lastpos", -1));

		// A relaunch on Wi-Fi keeps the saved slots but opens entries without the prefix.
		launch(ConnectivityManager.TYPE_WIFI); // on Wi-Fi the same entry opens as listed
		clickChild(1, 0);
		assertEquals(viewer + "http://www.cnbeta.com", opened());
	}

	/**
	 * Wi-Fi is used here, so the stored URL opens unchanged. An empty slot starts nothing.
	 */
	@Test
	public void recentSlotOpensItsPageAndEmptySlotDoesNothing() {
		slots().edit().putString("item2", "CSDN").putString("item2url", "http://www.csdn.net").commit();
		launch(ConnectivityManager.TYPE_WIFI);
		clickSlot(0);
		assertNull(opened());
		clickSlot(2);
		assertEquals(WebViewActivity.class.getName() + " http://www.csdn.net", opened());
	}

	/**
	 * An empty key shows a toast and starts nothing. A key is appended to the search URL as the q
	 * parameter.
	 */
	@Test
	public void searchOpensTheKeyAndEmptyKeyShowsToast() {
		launch(ConnectivityManager.TYPE_WIFI);
		TextView edit = home.findViewById(R.id.search_edit);
		View button = home.findViewById(R.id.search_button);
		button.performClick();
		assertEquals(res.getString(R.string.enter_key), ShadowToast.getTextOfLatestToast());
		assertNull(opened());
		edit.setText("android");
		button.performClick();
		assertEquals(WebViewActivity.class.getName() + " http://www.google.com.hk/search?q=android", opened());
	}

	/**
	 * The first entry of items7_url is the app_push string rather than a URL. Clicking it starts
	 * WebActivity on the ad wall path and fills no slot.
	 */
	@Test
	public void appPushEntryOpensTheAdWallAndIsNotSaved() {
		launch(ConnectivityManager.TYPE_WIFI);
		assertEquals(res.getString(R.string.app_push), res.getStringArray(R.array.items7_url)[0]);
		clickChild(7, 0);
		Intent wall = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), wall.getComponent().getClassName());
		assertTrue(wall.getStringExtra("responseURL").startsWith("http://www.vendor.example/ad/wallva/"));
		assertEquals("", slots().getString("item0", ""));
	}

	/**
	 * Menu item 2 finishes at once. The first back press only shows the exit toast and the second
	 * finishes. Destroying the activity nulls both adapters and releases tExit, so scheduling on
	 * it must throw IllegalStateException.
	 */
	@Test
	public void menuExitAndDoubleBackLeaveAndDestroyReleasesTheHome() {
		launch(ConnectivityManager.TYPE_WIFI);
		assertTrue(home.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 2, 0));
		assertTrue(home.isFinishing());

		launch(ConnectivityManager.TYPE_WIFI);
		back();
		assertEquals(res.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back();
		assertTrue(home.isFinishing());
		controller.pause().stop().destroy();
		assertNull(home.gridViewAdapter);
		assertNull(home.expandableListadapter);
		assertThrows(IllegalStateException.class, () -> home.tExit.schedule(new TimerTask() {
			public void run() {
			}
		}, 1)); // the exit timer is released
	}
}

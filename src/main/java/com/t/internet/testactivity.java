/*
 * Shows a browser-style start page with three parts: a four-column grid of recently opened sites,
 * an expandable list of site categories, and a search box. Clicking a grid cell or a list child
 * opens WebViewActivity with the chosen address in the "url" extra. An entry equal to the app_push
 * string opens the ad wall instead. List clicks also record the site in the grid through
 * saveLastItem, which updates the adapter's list and the "itemlist" preferences. Back must be
 * pressed twice within one second to leave, using isExit and tExit.
 */
package com.t.internet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Toast;

import com.dradalio.main.JuZiAd;
import com.dradalio.main.JuZiSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class testactivity extends Activity {
	ExpandableListView expandableListView;
	mainAdapter expandableListadapter;
	/**
	 * Addresses that get the fixed prefix when clicked in the list; null when onCreate found
	 * Wi-Fi, so on Wi-Fi no address is rewritten.
	 */
	String webUrlList[];
	lastGridViewAdapter gridViewAdapter;
	GridView gridView;
	/**
	 * Reads the address of the clicked cell from lastReaderList by position; a null or empty
	 * address is an unused slot and is ignored. Unlike list clicks, grid clicks neither save to
	 * the recent list nor apply the prefix.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener () {
		public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {
			Log.i("test","item click pos = " + position + "  id = " + id);
			String url = gridViewAdapter.lastReaderList.get(position).getUrl();
			if ((url != null )&&(!url.equals(""))) {
				if (url.equals(getResources().getString(R.string.app_push))) {
					JuZiSDK.adWall(testactivity.this);
				} else {
					Log.i("test","item click url = " + url);
					Intent mIntent = new Intent(testactivity.this,
							WebViewActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("url", url);
					mIntent.putExtras(mBundle);
					testactivity.this.startActivity(mIntent);
				}
			}
		};
	};
	/**
	 * Set on the UI thread by the first Back press and cleared from the Timer thread by ExitTask.
	 */
	private Boolean isExit = false;
	Timer tExit = new Timer();

	/**
	 * Runs one second after a first Back press and clears the exit flag. A TimerTask cannot be
	 * scheduled twice, so each first press schedules a new one.
	 */
	class ExitTask extends TimerTask {
		@Override
		public void run() {
			isExit = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		Log.e("test", "oncreate");
		 //JuZiSDK初始化
		JuZiSDK.initial(this);
		// A window feature must be requested before content is added, so this precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// initView uses findViewById, so it needs the layout set just above.
		initView();
		expandableListView.requestFocus();
		//判断是否运行于WiFi网络环境下
		if (isWifi(testactivity.this)) {
			Toast.makeText(testactivity.this, R.string.wifi_tips, Toast.LENGTH_SHORT)
			.show();
			webUrlList = null;
		} else {
			webUrlList = getResources().getStringArray(R.array.web_url);
		}
		
		// A throwaway WebView is built only to read the default user agent string, then destroyed.
		WebView webView = new WebView(this);
		String ua = webView.getSettings().getUserAgentString();
		webView.destroy();
		Log.e("UA", "UA = " + ua);
		
		Map<String, String> input = new HashMap<String, String>();
		input.put("ua", ua);
		input.put("model", Build.MODEL);
		input.put("devicesID",
				((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getDeviceId());
			
	}

	public void onResume(){
		super.onResume();
		JuZiAd.AdResume();
		// Redraws the grid so that entries saved by saveLastItem before opening a page show on
		// return.
		gridViewAdapter.notifyDataSetChanged();
	}
	
	public void onPause(){
		super.onPause();
		
	}
	
	public void onStop(){
		super.onStop();
		JuZiAd.AdStop();
	}
	
	public void onDestroy(){
		super.onDestroy();
		JuZiAd.AdDestroyed();
		// Cancelling the timer also drops any pending ExitTask.
		tExit.cancel();
		System.gc();
		
		gridViewAdapter.destroy();
		gridViewAdapter = null;
		gridView = null;
		
		expandableListadapter.destroy();
		expandableListadapter = null;
		expandableListView = null;
		
	}

	/**
	 * Scans slots in order and stops at the first one with an empty name, which becomes the
	 * target. If a filled slot already has this name, it returns without changes, so the stored
	 * address is not updated. For example, with names A, B, "", "", saving C writes slot 2 and
	 * saving A does nothing. If no slot is empty, the loop ends with item equal to the size.
	 */
	private void saveLastItem(String url, String name) {
		SharedPreferences prefs = getSharedPreferences("itemlist", MODE_PRIVATE);
		int item = 0;
		for (item = 0; item < gridViewAdapter.lastReaderList.size(); item++) {
			LastReadItem slot = gridViewAdapter.lastReaderList.get(item);
			if (!slot.getName().equals("")) {
				if (slot.getName().equals(name)) {
					return;
				}
			} else {
				break;
			}
		}
		// 如果已经存满，则覆盖
		if (item == gridViewAdapter.lastReaderList.size()) {
			// When every slot is filled, the slot after the last overwritten one is reused,
			// wrapping from the last slot, 3, back to 0. A missing "lastpos" reads as -1, so the first overwrite
			// lands on slot 0.
			item = prefs.getInt("lastpos", -1) + 1;
			if (item == gridViewAdapter.lastReaderList.size()) {
				item = 0;
			}
			// lastpos changes only when a slot is overwritten; filling empty slots leaves it
			// untouched.
			prefs.edit().putInt("lastpos", item).commit();
		}
		Log.e("test", "pos = " + item);
		gridViewAdapter.lastReaderList.get(item).setName(name);
		gridViewAdapter.lastReaderList.get(item).setUrl(url);

		// Keys are built from the slot index: slot 2 is stored as "item2" and "item2url", each in
		// its own commit.
		prefs.edit().putString("item" + item, name).commit();
		prefs.edit().putString("item" + item + "url", url).commit();

		Log.e("test", "save list name = " + name + "  url = " + url + " item = "
				+ item);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.last_gridview);
		// 给GridView设置列数
		gridView.setNumColumns(4);
		gridViewAdapter = new lastGridViewAdapter(this);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(itemClickListener);

		expandableListView = (ExpandableListView) testactivity.this
				.findViewById(R.id.expandableListView);
		expandableListadapter = new mainAdapter(this);
		expandableListView.setAdapter(expandableListadapter);
		expandableListView.setGroupIndicator(null);
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Log.i("test","onchild click groupPos = " + groupPosition + " child Pos = " + childPosition + "  id = " + id);
						// urlArray and childArray are read at the same group and child positions,
						// so the address and the name belong to one entry.
						String url = expandableListadapter.urlArray.get(groupPosition)
								.get(childPosition);

						if (url.equals(getResources().getString(
								R.string.app_push))) {
							JuZiSDK.adWall(testactivity.this);
						} else {
							// An address that exactly matches an entry of webUrlList gets the
							// fixed proxy prefix, with the original address appended unencoded.
							if (webUrlList != null) {
								for (int i = 0; i < webUrlList.length; i++) {
									if (url.equals(webUrlList[i])) {
										url = "http://h2w.iask.cn/hd.php?u="
												+ url;
										break;
									}
								}
							}
							String name = expandableListadapter.childArray.get(groupPosition)
									.get(childPosition);
							// The rewritten address is what gets saved, so a later grid click
							// reopens it without another lookup.
							saveLastItem(url, name);
							Log.i("test","url = " + url);
							Intent mIntent = new Intent(testactivity.this,
									WebViewActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putString("url", url);
							mIntent.putExtras(mBundle);
							testactivity.this.startActivity(mIntent);
						}
						// Returning false leaves the click unconsumed, so the list's default
						// handling still runs.
						return false;
					}
				});
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					public void onGroupExpand(int groupPosition) {
						// Records the open group and collapses every other one, so at most one
						// group stays open at a time.
						expandableListadapter.currentGroupIndex = groupPosition;
						for (int i = 0; i < expandableListadapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								expandableListView.collapseGroup(i);// 关闭其他分组
							}
						}
					}
				});
		expandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					public void onGroupCollapse(int groupPosition) {
						// Clears the index only when the tracked group itself collapses. Collapses
						// of other groups made in the expand loop leave it intact.
						if (expandableListadapter.currentGroupIndex == groupPosition) {
							expandableListadapter.currentGroupIndex = -1;
						}
					}
				});
		Button search_button = (Button) findViewById(R.id.search_button);
		final EditText search_edit = (EditText) findViewById(R.id.search_edit);
		search_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String key = search_edit.getText().toString();
				// Only an exactly empty key is refused; text made only of spaces is still
				// searched.
				if (key.equals("")) {
					Toast.makeText(testactivity.this,
							getString(R.string.enter_key), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The key is url-encoded into the query.
					String url = "http://www.google.com.hk/search?q=" + Uri.encode(key);
					Intent mIntent = new Intent(testactivity.this,
							WebViewActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("url", url);
					mIntent.putExtras(mBundle);
					testactivity.this.startActivity(mIntent);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.e("test","public boolean onCreateOptionsMenu(Menu menu) ");
		super.onCreateOptionsMenu(menu);
		// Adds one item with id 2, which onOptionsItemSelected maps to finish().
		menu.add(0, 2, 0, "退出").setIcon(R.drawable.exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids equal to Menu.FIRST are ignored; id 2 finishes the activity and id 3 opens the ad
		// wall.
		if (item.getItemId() != Menu.FIRST) {
			if (item.getItemId() == 2) {
				finish();
			}else if(item.getItemId() == 3){
				JuZiSDK.adWall(this);
			}
		}
		return true;
	}

	/**
	 * @param context
	 * @return 是否应为wifi网络环境
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, and the method returns false.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}

		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events are checked. A first Back press is consumed and shows a hint, so
		// the activity stays. A second press within one second sets WebViewActivity.haveAd and
		// then falls through to the default Back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (!isExit) {
                    isExit = true;
                    Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_SHORT).show();
                    tExit.schedule(new ExitTask(), 1000);
                    return true;
                 } else {
					 WebViewActivity.haveAd = true;
                 }
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}

/*
 * Activity listing the download tasks stored in JuZiDown.db, newest first, with a button to pause
 * or resume the current one. onCreate copies every task's name, URL, state, app id and length into
 * parallel arrays and closes the database, so the screen works from that snapshot. The adapter and
 * the touch listeners are handed this activity. Each row gets a ResumeTouchListener for its
 * position, and each built status row starts a ProgressUpdater thread.
 */
package com.dradalio.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.ad.AdConst;

import java.io.File;
import java.io.IOException;

/**
 * 下载管理: 列出JuZiDown.db中的下载任务(新的在前), 暂停/继续当前任务, 点击其它任务继续下载
 */
public class DownLing extends Activity {
	Context context;
	Handler handler = new Handler();
	JuZiAdDB5 downDb;
	TaskAdapter adapter;
	Button actionButton;

	/* 任务数(编号"0"行的长度), 当前任务的编号; 第i行为编号mainlist - i的任务 */
	int mainlist;
	int lists;
	int taskCount;
	String[] names;
	String[] urls;
	String[] states;
	String[] appIds;
	long[] lengths;

	Image doneIcon;
	Image downloadingIcon;
	Image idleIcon;

	String pauseText = "暂停下载";
	String resumeText = "继续下载";

	/**
	 * Corner radii in GradientDrawable order, four x/y pairs from top-left: all corners rounded,
	 * only the top two, or only the bottom two.
	 */
	float[] allCorners = { 8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f };
	float[] topCorners = { 8f, 8f, 8f, 8f, 0f, 0f, 0f, 0f };
	float[] bottomCorners = { 0f, 0f, 0f, 0f, 8f, 8f, 8f, 8f };
	/**
	 * Fills the row height and, once onCreate adds ALIGN_PARENT_RIGHT, sits at the right edge.
	 */
	RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.FILL_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		try {
			// A missing or undecodable image throws and leaves that icon, and any after it, null;
			// the activity still opens.
			doneIcon = Image.createImage("adimage/down_done.png");
			downloadingIcon = Image.createImage("adimage/down_loading.png");
			idleIcon = Image.createImage("adimage/down_idle.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 数组多留一格: 没有当前任务时(编号0)那一格为空, DownloadTouchListener据此提示没有下载文件
		if (ToolUtil.getSDPath() != "null") {
			downDb = new JuZiAdDB5(new File(ToolUtil.getSDPath() + "/JuZiAD/JuZiDown.db"));
			// Without an SD card downDb stays null and mainlist stays 0, so the copy loop below
			// does not run.
			mainlist = (int) downDb.selectLength("0");
		}
		taskCount = mainlist;
		names = new String[mainlist + 1];
		urls = new String[mainlist + 1];
		states = new String[mainlist + 1];
		appIds = new String[mainlist + 1];
		lengths = new long[mainlist + 1];
		// Example: with mainlist 3, index 0 holds task 3, index 1 task 2, index 2 task 1, and
		// index 3 stays empty.
		for (int key = mainlist; key > 0; key--) {
			int i = mainlist - key;
			names[i] = downDb.selectName(key + "");
			urls[i] = downDb.selectUrl(key + "");
			states[i] = downDb.selectDone(key + "");
			appIds[i] = downDb.selectAppid(key + "");
			lengths[i] = downDb.selectLength(key + "");
		}
		if (downDb != null)
			downDb.closeDB();
		// 本次运行还没有下载过时, 以最新的任务为当前任务
		lists = Downloader.listnmber > 0 ? Downloader.listnmber : mainlist;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(AdConst.COLOR_DOWEN_BEIJING);

		TextView title = new TextView(this);
		title.setText("下载管理");
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 12, 0, 12);
		title.setBackgroundColor(AdConst.COLOR_DOWEN_TOP);
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ListView listView = new ListView(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setPadding(10, 10, 10, 10);
		adapter = new TaskAdapter(this);
		listView.setAdapter(adapter);
		// Height 0 with weight 1 lets the list take all the space between the title and the
		// button.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1f));

		actionButton = new Button(this);
		// The label shows whether Downloader is running a download at the moment the screen opens.
		actionButton.setText(Downloader.downloads ? pauseText : resumeText);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_DOWEN_BUTTON, 0f, 0, allCorners));
		actionButton.setOnTouchListener(new DownloadTouchListener(this));
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(10, 10, 10, 10);
		root.addView(actionButton, buttonParams);

		setContentView(root);
	}

	/** 每一行: 列表行的尺寸, 点击继续该任务 */
	void setRlLayoutParams(RelativeLayout rl, int position) {
		// Children of a ListView need AbsListView.LayoutParams.
		rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		rl.setOnTouchListener(new ResumeTouchListener(this, position));
	}

	/** 正在下载那一行的状态文字: 每次建成的这一行由它自己的ProgressUpdater每两秒刷新 */
	void setDownLayoutParams(TextView view) {
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A new thread starts on every call, one for each status row built.
		new Thread(new ProgressUpdater(this, view)).start();
	}
}

package com.dradalio.virtualgoods.main;

/**
 * 加载界面上显示图标下载的进度
 */
final class ProgressUpdateTask implements Runnable {
	private TheAdVirtualGoods theA;
	private final int index;

	ProgressUpdateTask(TheAdVirtualGoods goods, int index) {
		theA = goods;
		this.index = index;
	}

	public final void run() {
		// Integer division truncates. For example, index 2 of 8 goods gives 3 * 100 / 8 = 37,
		// shown as "37%". The last index always shows 100%.
		theA.readView.setText((index + 1) * 100 / theA.goodsCount + "%");
	}
}

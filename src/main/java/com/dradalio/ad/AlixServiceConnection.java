/*
 * Hands the Alipay service, once bound, to WebActivity and wakes the payment thread waiting on
 * activity.lock. A disconnect clears mIAlixPay, so a later payment waits for a new connection.
 */
package com.dradalio.ad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/**
 * 支付宝服务连上时把IAlixPay交给WebActivity, 唤醒等在lock上的支付线程
 */
final class AlixServiceConnection implements ServiceConnection {
	private final WebActivity activity;

	AlixServiceConnection(WebActivity webActivity) {
		activity = webActivity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Assigning and notifying under the same lock the payer waits on means the wake-up cannot
		// be lost between its null check and its wait.
		synchronized (activity.lock) {
			activity.mIAlixPay = IAlixPay.Stub.asInterface(service);
			activity.lock.notify();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.mIAlixPay = null;
	}
}

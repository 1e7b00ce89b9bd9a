// Stand-in for the Alipay app's payment service (an outside app's service, not served by any registry):
// what the app binds to pay an order. A billing stand-in: it answers every order unpaid unless a test's
// own call to answerPaid(true) says otherwise. It records the orders it was asked to pay.
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class AlixPayService extends Service {
	private final List<String> orders = new ArrayList<>();
	private volatile boolean paid;

	private final IAlixPay.Stub binder = new IAlixPay.Stub() {
		@Override
		public String Pay(String orderInfo) {
			synchronized (orders) {
				orders.add(orderInfo);
			}
			return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
					: "resultStatus={6001};memo={未支付};result={}";
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** For a test only: makes the service answer the next orders as paid (true) or unpaid (false). */
	public void answerPaid(boolean value) {
		paid = value;
	}

	/** The orders received so far. */
	public List<String> orders() {
		synchronized (orders) {
			return new ArrayList<>(orders);
		}
	}
}

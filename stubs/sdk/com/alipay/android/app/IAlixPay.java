// Stand-in for the Alipay service's interface (not served by any registry): what a bound client calls.
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAlixPay extends IInterface {
	/** Pays the order; answers the service's result string. */
	String Pay(String orderInfo);

	abstract class Stub extends Binder implements IAlixPay {
		public static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAlixPay asInterface(IBinder binder) {
			// A binder from another process gives null here; an AIDL-generated stub would wrap it
			// in a proxy.
			return binder == null ? null : (IAlixPay) binder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}

package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Puts the Robolectric device in the state a phone in use has: a network, an SD card, granted permissions. */
public final class Device {
	/** The phone's IMEI. */
	public static final String IMEI = "860000000000001";

	/**
	 * Static helpers only.
	 */
	private Device() {
	}

	/** Connects the device through Wi-Fi or mobile data (ConnectivityManager.TYPE_WIFI / TYPE_MOBILE). */
	public static void connect(int type) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Subtype 0, reported as available and connected.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so it is set directly for code that reads getTypeName().
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Takes the network away. */
	public static void disconnect() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network reads as no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Mounts external storage, as a phone with an SD card has it. */
	public static void mountSd() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Grants the phone-state permission that the SDK's device info reads; the phone answers its IMEI. */
	public static void grantPhone() {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted first so reading the device id is allowed.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}
}

/*
 * Feeds fake network and telephony state through Robolectric shadows and checks what
 * Header.initAndroidEnvironment and ChkNetWork read from it. network replaces the connectivity
 * service's active NetworkInfo with one of the given type and state, and sets the detailed state
 * to match, so both readers see one consistent network. Header is a single shared instance that
 * also becomes HttpConfig.header once initialised.
 */
package com.yt.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.yt.http.core.HttpConfig;
import com.yt.network.ChkNetWork;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 6: Header.initAndroidEnvironment and ChkNetWork read the device. */
@RunWith(RobolectricTestRunner.class)
public class AndroidEnvironmentTest {
    /**
     * Both fields are taken per test instance from the Robolectric application, so the network
     * helper and the assertions act on the same connectivity service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity =
            (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    private void network(int type, NetworkInfo.State state) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state));
    }

    @Test
    public void initAndroidEnvironmentFillsHeader() throws Exception {
        // The phone-state permission is granted before the device is read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        Header header = Header.getIntance();
        header.initAndroidEnvironment(app);
        // With Wi-Fi active, the network entry is the literal "wifi".
        assertEquals("wifi", header.getString(Header.KEY_NET_WORK));
        assertEquals(Build.MODEL, header.getString(Header.KEY_ANDROID_MODEL));
        assertEquals(Build.VERSION.RELEASE, header.getString(Header.KEY_ANDROID_SDK_VERSION));
        assertEquals("1.0", header.getString(Header.KEY_APP_VERSION)); // the manifest's versionName
        assertSame(header, HttpConfig.header);

        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
        // Calling again on the same header overwrites the network entry; on mobile it takes the
        // name of the telephony network type, here GPRS.
        header.initAndroidEnvironment(app);
        assertEquals("GPRS", header.getString(Header.KEY_NET_WORK));
    }

    @Test
    public void chkNetWorkAnswersFromConnectivityService() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertTrue(ChkNetWork.isConnected(app));
        assertTrue(ChkNetWork.isWifi(app));
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        assertTrue(ChkNetWork.isConnected(app));
        assertFalse(ChkNetWork.isWifi(app));
        // A Wi-Fi network in the disconnected state does not count as connected.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertFalse(ChkNetWork.isConnected(app));
        // With no active network at all, both checks answer false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(ChkNetWork.isConnected(app));
        assertFalse(ChkNetWork.isWifi(app));
    }
}

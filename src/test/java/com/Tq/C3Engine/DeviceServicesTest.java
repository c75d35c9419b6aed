/*
 * Robolectric tests that launch the game through GameHost and check Cocos2dxHelper's device bridge
 * in both directions. The query methods must echo values planted in preferences, shadow services
 * and sticky broadcasts. The action methods must show up on the clipboard, the vibrator, the
 * requested orientation and the renderer. Each shadow value is set before the helper call that
 * reads it, and each test launches its own game.
 */
package com.Tq.C3Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;

import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.Tq.CQ2ClientAndroid.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** What the engine asks of the device, and what it has the device do. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {

    @Test
    public void queriesAnswerTheDevicesValues() throws Exception {
        CQ2ClientActivity activity = GameHost.launchGame().get();
        Cocos2dxHelper.setStringForKey("server", "Phoenix");
        Cocos2dxHelper.setIntegerForKey("zone", 7);
        Cocos2dxHelper.setDoubleForKey("volume", 0.5);
        Cocos2dxHelper.setBoolForKey("music", true);
        // The setters write the preferences file named Cocos2dxPrefsFile, so these are the same
        // values the getters below read back.
        assertEquals("Phoenix", activity.getSharedPreferences("Cocos2dxPrefsFile", 0).getString("server", null));
        assertEquals("Phoenix", Cocos2dxHelper.getStringForKey("server", ""));
        assertEquals(7, Cocos2dxHelper.getIntegerForKey("zone", 0));
        assertEquals(0.5, Cocos2dxHelper.getDoubleForKey("volume", 0), 0);
        assertTrue(Cocos2dxHelper.getBoolForKey("music", false));
        // An absent key yields the supplied default, so 3 comes back for missing.
        assertEquals(3, Cocos2dxHelper.getIntegerForKey("missing", 3));

        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:aa:bb:cc");
        // With an empty device id the getter falls back to the wifi MAC address; once an id is
        // set, that id wins.
        Cocos2dxHelper.SetDeviceID("");
        assertEquals("02:00:00:aa:bb:cc", Cocos2dxHelper.GetCurrentDeviceIDFA());
        Cocos2dxHelper.SetDeviceID("sdk-device-1");
        assertEquals("sdk-device-1", Cocos2dxHelper.GetCurrentDeviceIDFA());
        assertEquals(Build.MODEL, Cocos2dxHelper.GetCurrentDeviceType());
        assertEquals(Build.MODEL, Cocos2dxHelper.getDeviceModel());
        assertEquals(Locale.getDefault().getLanguage(), Cocos2dxHelper.getCurrentLanguage());
        // DPI is density times 160, cast to int: density 1.5 gives 240.
        assertEquals((int) (activity.getResources().getDisplayMetrics().density * 160), Cocos2dxHelper.getDPI());
        // These fixed values are expected whatever the device setup.
        assertEquals(1090, Cocos2dxHelper.getChannelId());
        assertEquals("302001", Cocos2dxHelper.getAppId());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 shifted left by 30 is 4 GiB in bytes, and the helper must report 4.0, so RAM comes
        // back in units of 2^30 bytes.
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(4.0f, Cocos2dxHelper.GetCurrentDeviceRAM(), 0.001f);
        // Level 45 on a scale of 50 gives 45 * 100 / 50 = 90 percent. The broadcast is sticky, so
        // a reader that registers for ACTION_BATTERY_CHANGED later still gets it.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals(90, Cocos2dxHelper.GetCurrentBattery());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected network of TYPE_WIFI is what makes isWifiNetwork true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Cocos2dxHelper.isWifiNetwork());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // registerStats takes total, free and available block counts. The sizes expected below use
        // the available counts, 51200 and 25600, not the free ones, converted as blocks *
        // BLOCK_SIZE / 1024 / 1024 to MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 51200);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 30000, 25600);
        // Free SD card size comes from the external storage directory, and available memory from
        // the data directory.
        assertEquals(51200L * ShadowStatFs.BLOCK_SIZE / 1024 / 1024, Cocos2dxHelper.getFreeSDCardSize());
        assertEquals(25600L * ShadowStatFs.BLOCK_SIZE / 1024 / 1024, Cocos2dxHelper.getAvailMem());
    }

    @Test
    public void actionsReachTheDevice() throws Exception {
        CQ2ClientActivity activity = GameHost.launchGame().get();
        // The three actions are issued together and checked only after GameHost.idle(20) returns,
        // so effects posted for later have had a chance to run.
        Cocos2dxHelper.doWriteToPasteBoard("guild code 42");
        Cocos2dxHelper.doPlaySystemSound(120);
        Cocos2dxHelper.DoChangeScreenMode(true);
        GameHost.idle(20);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("guild code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The sound call's argument becomes the vibration length in milliseconds.
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
        // true requests portrait, and false requests sensor landscape, as the check after the
        // second call shows.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Cocos2dxHelper.DoChangeScreenMode(false);
        GameHost.idle(20);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // The renderer is read by reflection from the game's GL view before the call. Its private
        // bUnLimitFPS flag is then polled with await rather than checked once, since it may be set
        // later.
        Object render = ReflectionHelpers.getField(GameHost.glView(activity), "mRender");
        Cocos2dxHelper.doSetUnlimitFPS(true);
        GameHost.await(() -> ReflectionHelpers.<Boolean>getField(render, "bUnLimitFPS"));
    }
}

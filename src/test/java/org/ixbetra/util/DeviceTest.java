/*
 * Checks Device's readers of system facts under Robolectric. CPU and process facts are expected to
 * match the host's /proc and /sys, and memory, screen, storage and phone facts to match values set
 * on Robolectric shadows just before each read. The fallbacks are checked too: an empty process
 * name for a bad pid, 0 without a max-frequency file, "0" as the device id without permission and
 * "unknown" for an empty operator.
 */
package org.ixbetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The hdpi qualifier fixes the density at 1.5 and 240 dpi, the values getDensity and getDensityDPI
 * are checked against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class DeviceTest {

    @Test
    public void deviceFactsAndTheirFallbacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The host's /proc and /sys stand for the device's.
        long pid = ProcessHandle.current().pid();
        // The test's own pid belongs to the JVM, so its name should contain java; pid -1 has no
        // process and gives an empty string.
        assertTrue(Device.getProcessName((int) pid).contains("java"));
        assertEquals("", Device.getProcessName(-1));
        String cpuLine = Files.readAllLines(Paths.get("/proc/cpuinfo")).get(0);
        // Expects the text after the first colon of /proc/cpuinfo's first line, trimmed.
        assertEquals(cpuLine.substring(cpuLine.indexOf(':') + 1).trim(), Device.getCPUName());
        File maxFreq = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // A host without the cpufreq file expects 0; otherwise the file's number.
        assertEquals(maxFreq.exists() ? Integer.parseInt(new String(Files.readAllBytes(maxFreq.toPath())).trim()) : 0,
                Device.getCPUMaxHz());
        assertTrue(Device.getCPUCores() >= 1);
        // Only a loose lower bound of 1 MiB, since the host's total memory varies.
        assertTrue(Device.getMemoryTotal() > 1024L * 1024);

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 123456789L;
        // availMem is set through the shadow, so getMemoryAvailable must return exactly that
        // value.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(123456789L, Device.getMemoryAvailable(app));

        assertEquals(1.5, Device.getDensity(app), 0.001);
        assertEquals(240, Device.getDensityDPI(app));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(Device.isSDCardExist());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(Device.isSDCardExist());

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone-state permissions the id falls back to "0"; after both are granted,
        // the shadow's id comes through.
        assertEquals("0", Device.getDeviceID(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        shadowOf(tm).setDeviceId("358240051111110");
        assertEquals("358240051111110", Device.getDeviceID(app));
        // An empty operator string falls back to "unknown"; a set one is returned as is.
        shadowOf(tm).setNetworkOperator("");
        assertEquals("unknown", Device.getNetworkOperator(app));
        shadowOf(tm).setNetworkOperator("46000");
        assertEquals("46000", Device.getNetworkOperator(app));
    }
}

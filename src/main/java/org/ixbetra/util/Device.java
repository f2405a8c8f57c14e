/*
 * Static helpers that read device facts from Linux /proc and /sys files and from Android system
 * services. Each method that can fail catches its own exceptions and returns a fixed fallback
 * instead of throwing: an empty string, "unknown", "None", "0", 0, 1 or false, depending on the
 * method. The file readers log their failures under TAG, while the service lookups return the
 * fallback silently. No state is shared between calls apart from the static fields read by
 * getToken and getMask.
 */
package org.ixbetra.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.regex.Pattern;

public class Device {

    public static String TAG = "[ixbetra]Java";


    /**
     * Returned unchanged by getToken and getMask; nothing in this class assigns them.
     */
    private static int _head = 262856769;
    private static int _mask = 16485354;

    //返回进程名
    public static String getProcessName(int pid) {
		// Stays empty when the file can't be read or its first line is empty, for example for a
		// pid that has already exited.
		String _pName = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String line = reader.readLine();
			if (!TextUtils.isEmpty(line)) {
				// cmdline separates arguments with NUL bytes and has no newline, so readLine
				// returns the whole file. trim strips a trailing NUL, since it sorts below a
				// space, but any NULs between arguments stay.
				_pName = line.trim();
			}
		} catch (Throwable e) {
			Log.e(TAG, "[Device] (getProcessName) get pid[" + pid + "] process name failed !");
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception e) {}
		}
		return _pName;
	}

    //返回CPU型名，未识别则返回“unknown”
    public static String getCPUName() {
	    FileReader reader1 = null;
	    BufferedReader reader2 = null;
	    String _cpuName = "unknown";
	    try {
		    reader1 = new FileReader("/proc/cpuinfo");
		    reader2 = new BufferedReader(reader1);
		    // Keeps the text after the first colon and its following whitespace on the first line,
		    // so "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1". An empty file (a null line) or a
		    // line without a colon and whitespace throws and leaves "unknown".
		    _cpuName = reader2.readLine().split(":\\s+", 2)[1];
	    } catch (Exception e) {
		    Log.e(TAG, "[Device] (getCPUName) get cpu name failed !");
	    } finally {
		    try {if (reader1 != null) reader1.close();} catch (Exception e) {}
		    try {if (reader2 != null) reader2.close();} catch (Exception e) {}
	    }
	    return _cpuName.trim();
    }

    //返回CPU0的最大主频
    public static int getCPUMaxHz() {
	    FileReader reader1 = null;
	    BufferedReader reader2 = null;
	    // Stays 0 when the file is missing or unreadable, or when its content isn't a number.
	    int _maxKHz = 0;
	    try {
	        reader1 = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	        reader2 = new BufferedReader(reader1);
	        // The kernel file holds kHz, so the value is returned as read.
	        _maxKHz = Integer.parseInt(reader2.readLine().trim());
	    } catch (Exception e) {
		    Log.e(TAG, "[Device] (getCPUMaxHz) get cpu max hz failed !");
	    } finally {
		    try {if (reader1 != null) reader1.close();} catch (Exception e) {}
		    try {if (reader2 != null) reader2.close();} catch (Exception e) {}
	    }
	    return _maxKHz;
    }

	//返回CPU核心数
	public static int getCPUCores() {
		// Stays 1 when the listing fails: listFiles returns null for an unreadable folder, and the
		// resulting NullPointerException is caught below.
		int _cores = 1;
		try {
			class CPUFilter implements FileFilter {
				public boolean accept(File pathname) {
					// Matches cpu0, cpu1 and on, one folder per core.
					if (Pattern.matches("cpu[0-9]+", pathname.getName()))
						return true;
					return false;
				}
			}

			// Only names such as cpu0 or cpu12 are counted, so sibling entries such as cpufreq and
			// cpuidle are left out.
			_cores = new File("/sys/devices/system/cpu/").listFiles(new CPUFilter()).length;
		} catch (Exception e) {
			Log.e(TAG, "[Device] (getCPUCores) get cpu cores failed !");
		}
		return _cores;
	}

	//返回总内存，单位字节
	public static long getMemoryTotal() {
		FileReader reader1 = null;
		BufferedReader reader2 = null;
		long _memTotalBytes = 0;
		try {
		    reader1 = new FileReader("/proc/meminfo");
		    reader2 = new BufferedReader(reader1);
		    // Only the first line is read, so MemTotal must be on it.
		    String line = reader2.readLine();
		    // Drops every non-digit, so "MemTotal:  2048000 kB" gives 2048000, and multiplying by
		    // 1024L in long gives 2097152000 bytes. A missing label makes substring(-1) throw, and
		    // a figure beyond int range fails parseInt; both leave 0.
		    _memTotalBytes = Integer.parseInt(line.substring(line.indexOf("MemTotal:"))
				    .replaceAll("\\D+","")) * 1024L;
		} catch (Exception e) {
			Log.e(TAG, "[Device] (getMemoryTotal) get memory total size failed !");
		} finally {
		    try {if (reader1 != null) reader1.close();} catch (Exception e) {}
		    try {if (reader2 != null) reader2.close();} catch (Exception e) {}
		}
		return _memTotalBytes;
	}

	//返回可用内存，单位字节
	public static long getMemoryAvailable(Context cx) {
		try {
			ActivityManager mgr = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo out = new ActivityManager.MemoryInfo();
			mgr.getMemoryInfo(out);
			// availMem is in bytes; any failure, such as a null context, returns 0.
			return out.availMem;
		} catch (Exception e) {
			return 0;
		}
	}

	//返回设备屏幕密度，例如 1.5
	public static double getDensity(Context cx) {
		try {
			// The float scale factor is widened to double; 0 means the lookup failed.
			return cx.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			return 0;
		}
	}

	//返回设备屏幕像素密度（dpi），例如 240
	public static int getDensityDPI(Context cx) {
		try {
			return cx.getResources().getDisplayMetrics().densityDpi;
		} catch (Exception e) {
			return 0;
		}
	}

	//检测是否存在SD卡
	public static boolean isSDCardExist() {
		try {
			// Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) { }
		return false;
	}

	public static String getDeviceID(Context cx) {
		try {
			TelephonyManager tm = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this call throws SecurityException, which is
			// caught below. That case and a null or empty id both give "0".
			String ret = tm.getDeviceId();
			if (ret == null || ret.isEmpty()) {
				ret = "0";
			}
			return ret;
		} catch (Exception e) {
			return "0";
		}
	}

	//返回运营商："None"/"unknown"/"46000"等
	public static String getNetworkOperator(Context cx) {
		try {
			TelephonyManager tm = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
			// Gives the MCC+MNC of the registered network. An empty result becomes "unknown" while
			// a failed lookup gives "None", so callers can tell the two apart.
			String ret = tm.getNetworkOperator();
			if (ret == null || ret.isEmpty()) {
				ret = "unknown";
			}
			return ret;
		} catch (Exception e) {
			return "None";
		}
	}

	public static int getMask() {
		return _mask;
	}

	public static int getToken() {
		return  _head;
	}
}

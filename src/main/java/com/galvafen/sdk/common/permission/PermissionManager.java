/*
 * Requests the runtime permissions the app declares in its manifest, minus INTERNET, and tells a
 * per-activity callback when the request round ends. requestWhole stores the app's target SDK and
 * the callback, then requestPermission either fires the callback at once (target below 23) or
 * shows the system request with code 6. The host Activity must pass its result to
 * onRequestPermissionsResult, which fires the same callback. The static has*Permission checks use
 * the top activity from ActivityStack and cache each answer, which is reused when no activity is
 * on top.
 */
package com.galvafen.sdk.common.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.galvafen.sdk.common.manager.ActivityStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class PermissionManager {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static PermissionManager mPermissionManager;
	/**
	 * The same code is sent with requestPermissions and matched in onRequestPermissionsResult;
	 * because it is a final int it can serve as a case label.
	 */
	private final int requestPermissionCode=6;
	/**
	 * Weak keys let an activity's callback entry go away once the activity is collected;
	 * removePermissionCallback drops it explicitly.
	 */
	private WeakHashMap<Activity, RequestPermissionCallback> wkCallbackMap=new WeakHashMap<Activity, RequestPermissionCallback>();
	/**
	 * Stays at O until requestWhole reads the app's real target; both hasPhonePermission and
	 * requestPermission branch on it.
	 */
	private static int targetSdkVersion = Build.VERSION_CODES.O;
	/**
	 * Last known grant result per permission name, written by hasPermission and read back when no
	 * activity is on top.
	 */
	private static Map<String, Boolean> authPermission = new HashMap<String, Boolean>();

	private void Log(String format) {
		Log.d("galvafen_log", format);
	}

	// 把不必要的权限去掉
	private String[] filterNecessaryPermission(String[] permission) {
		// Copied into an ArrayList because the Arrays.asList view is fixed-size; for example
		// {INTERNET, CAMERA} comes out as {CAMERA}.
		ArrayList al = new ArrayList(Arrays.asList(permission));

		String[] excludePermission = getUnnecessaryRequestPermissions();
		for (String pers : excludePermission) {
			al.remove(pers);
		}
		return (String[]) al.toArray(new String[al.size()]);
	}

	public static PermissionManager getInstance() {
		if (mPermissionManager == null) {
			mPermissionManager = new PermissionManager();
		}
		return mPermissionManager;
	}

	

	private String[] getManifestDefinitionPermission(Activity act) {
		String[] retPermissionName = null;

		try {
			// GET_PERMISSIONS is needed to fill requestedPermissions; any exception is printed and
			// null is returned.
			PackageInfo packageInfo = act.getPackageManager()
					.getPackageInfo(act.getPackageName(),
							PackageManager.GET_PERMISSIONS);
			retPermissionName = packageInfo.requestedPermissions;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retPermissionName;
	}

	/**
	 * 获取不必要的申请权限
	 */
	private String[] getUnnecessaryRequestPermissions() {
		// 这里填入不必要申请的权限
		return new String[] { Manifest.permission.INTERNET };
	}

	/**
	 * 默认权限，当manifest中没有声明权限时就使用这些默认的权限
	 */
	private String[] getXyDefaultPermissions() {
		// Fallback list for when the manifest gives null or nothing; INTERNET here is removed
		// again by filterNecessaryPermission.
		return new String[] { Manifest.permission.INTERNET,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.READ_PHONE_STATE,
				"android.permission.DOWNLOAD_WITHOUT_NOTIFICATION", };
	}

	/**
	 * 去系统设置界面
	 */
	public static void goToAppSettingPage() {
		Activity topActivity = ActivityStack.TopActivity();
		Intent localIntent = new Intent(
				"android.settings.APPLICATION_DETAILS_SETTINGS");
		// The package: URI makes the settings screen open this app's detail page.
		Uri uri = Uri.fromParts("package", topActivity.getPackageName(), null);
		localIntent.setData(uri);
		topActivity.startActivity(localIntent);
	}

	/**
	 * 检测文件读写权限
	 */
	@SuppressLint("InlinedApi")
	public static boolean hasFilePermission() {
		return hasPermission("android.permission.READ_EXTERNAL_STORAGE");
	}

	/**
	 * 检测权限，没有顶层Activity时返回上次缓存的结果
	 */
	public static boolean hasPermission(String permission) {
		Activity topActivity = ActivityStack.TopActivity();
		// With no activity on top, a permission that was never checked returns false.
		if (topActivity == null) {
			if (authPermission.get(permission) != null) {
				return authPermission.get(permission);
			} else {
				return false;
			}
		} else {
			boolean result = ActivityCompat.checkSelfPermission(
					ActivityStack.TopActivity(), permission) == PackageManager.PERMISSION_GRANTED;
			// Caches every live result so later calls without an activity can reuse it.
			authPermission.put(permission, result);
			return result;
		}
	}

	/**
	 * 检测电话权限 当targetSdkVersion小于23的时候返回true，否则返回电话权限
	 */
	public static boolean hasPhonePermission() {
		// Apps targeting below 23 get permissions at install time, so this reports granted without
		// checking.
		if (targetSdkVersion < Build.VERSION_CODES.M) {
			return true;
		}
		return hasPermission(Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * 检测WiFi权限
	 */
	public static boolean hasWifiPermission() {
		return hasPermission(Manifest.permission.ACCESS_WIFI_STATE);
	}

	/**
	 * 申请manifest中声明的权限
	 */
	@SuppressLint("NewApi")
	private void requestPermission(Activity activity) {
		if (targetSdkVersion < Build.VERSION_CODES.M) {
			// No dialog is shown in this branch, so the callback runs right away.
			wkCallbackMap.get(activity).onRequestFinish();
		} else {
			String[] permission=getManifestDefinitionPermission(activity);
			if(permission==null||permission.length==0)
			 permission = getXyDefaultPermissions();
			// The outcome arrives in the Activity's own onRequestPermissionsResult, which must
			// forward it here with the same activity.
			ActivityCompat.requestPermissions(activity, filterNecessaryPermission(permission),
					requestPermissionCode);
		}
	}

	
	/**
	 * Activity权限结果回调 SDK需要在OnRequestPermissionsResult方法内调用此方法
	 */
	@SuppressLint("InlinedApi")
	public void onRequestPermissionsResult(Activity activity, int requestCode) {
		// Other request codes skip the callback but still reach the log line.
		switch (requestCode) {
		case requestPermissionCode:
			wkCallbackMap.get(activity).onRequestFinish();
			break;
		}
		Log("call onRequestPermissionsResult");
	}

	/**
	 * 移除权限回调
	 */
	public void removePermissionCallback(Activity activity) {
		wkCallbackMap.remove(activity);
	}
	
	/**
	 * 获取所有权限 表示当整个权限申请完毕，所需要的权限全部请求完毕，但不代表所有权限已经允许
	 */
	public void requestWhole(Activity activity, RequestPermissionCallback requestPermissionCallback) {
		// Must be set before requestPermission, which picks its branch from it.
		targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
		// Registered before the request so the immediate callback in the pre-23 branch can find
		// it.
		wkCallbackMap.put(activity, requestPermissionCallback);
		requestPermission(activity);
	}
}

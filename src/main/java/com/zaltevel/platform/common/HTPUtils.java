/*
 * Static helpers for platform screens. Resource lookups turn names into ids through
 * HTResourcesHelper, a single static progress dialog is shown and cancelled in pairs, and the rest
 * hash text with MD5, check phone numbers, make random guest names and passwords, and save
 * screenshots.
 */
package com.zaltevel.platform.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.zaltevel.common.HTResourcesHelper;
import com.zaltevel.common.HTResourcesHelper.HTResType;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Random;

/**
 * 平台工具：按名称取资源、提示框、进度框、MD5、随机账号密码、截屏
 */
public class HTPUtils {

	private static ProgressDialog mProgressDialog;
	/**
	 * One generator is reused for all random names and passwords.
	 */
	private static final Random mRandom = new Random();
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
	private static final String DIGITS = "0123456789";

	public static int getLayoutByR(Context ctx, String name) {
		return HTResourcesHelper.getResourcesId(ctx, name, HTResType.Layout);
	}

	public static int getViewByR(Context ctx, String name) {
		return HTResourcesHelper.getResourcesId(ctx, name, HTResType.Id);
	}

	public static String getStringByR(Context ctx, String name) {
		// Resources.getString throws NotFoundException when the name resolves to no id.
		return ctx.getResources().getString(HTResourcesHelper.getResourcesId(ctx, name, HTResType.String));
	}

	/** HTResType 没有 anim 类型，直接按名称查 */
	public static int getAnimByR(Context ctx, String name) {
		// getIdentifier returns 0 when no anim of that name exists in the app's package.
		return ctx.getResources().getIdentifier(name, "anim", ctx.getPackageName());
	}

	public static int getStyleByR(Context ctx, String name) {
		return HTResourcesHelper.getResourcesId(ctx, name, HTResType.Style);
	}

	public static int getDrawByR(Context ctx, String name) {
		return HTResourcesHelper.getResourcesId(ctx, name, HTResType.Drawable);
	}

	public static int getColorByR(Context ctx, String name) {
		return HTResourcesHelper.getResourcesId(ctx, name, HTResType.Color);
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static void doShowToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/** 显示进度框（同时只有一个） */
	public static void doShowProgressDialog(Context ctx, String msg) {
		// Cancelling first means only the newest dialog is ever referenced.
		doCancelProgressDialog(ctx);
		mProgressDialog = new ProgressDialog(ctx);
		mProgressDialog.setMessage(msg);
		// Not cancelable, so the back key cannot close it; callers must call
		// doCancelProgressDialog.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public static void doCancelProgressDialog(Context ctx) {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/** 中国大陆手机号 */
	public static boolean isPhoneNumber(String str) {
		// Requires exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more
		// digits; null returns false.
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/** MD5 十六进制小写 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255 so %02x prints two digits; byte -1
				// becomes ff and byte 10 becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			HTPLog.e("getMD5 failed: " + e);
			// On any exception, including a null str, it logs and returns an empty string.
			return "";
		}
	}

	/** 游客账号：字母开头，共10位字母数字，符合注册规则 */
	public static String getAutoCreateUserName() {
		// Example: g, then one random letter, then eight digits gives a name like gq04718253.
		return "g" + randomText(LETTERS, 1) + randomText(DIGITS, 8);
	}

	/** 随机密码：8位字母数字 */
	public static String getRandomPassword() {
		return randomText(LETTERS + DIGITS, 8);
	}

	private static String randomText(String chars, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// nextInt(chars.length()) picks an index from 0 to length - 1, so each character is
			// equally likely.
			sb.append(chars.charAt(mRandom.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 把窗口画面存成 PNG，放到外部存储的图片目录，返回是否成功 */
	public static boolean snapshoot(Activity activity, String fileName) {
		try {
			View view = activity.getWindow().getDecorView();
			// A view not yet laid out has width or height 0, which makes createBitmap throw; the
			// catch then returns false.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// If the directory still does not exist, the stream constructor throws and the catch
			// returns false.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				// PNG is lossless, so the quality argument has no effect; the result is compress's
				// own success flag.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			HTPLog.e("snapshoot failed: " + e);
			return false;
		}
	}
}

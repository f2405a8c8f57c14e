/*
 * Shows a translucent full-screen activity with a popup that greets the most recently stored local
 * account, then after a delay signs that account in, either with a stored quick-login token or
 * with a stored password. initData reads the stored users and opens HTPPlatformLoginActivity when
 * there are none; showDailog builds the popup and posts two delayed tasks, one showing it and one
 * starting the login. The switch button sets Flag_Switch, which the delayed task and both network
 * callbacks check, so a late login result is dropped once the user chose another account. On
 * success the user goes into HTPDataCenter, a record with an empty password is passed to
 * HTPDBHelper.update, and hideDailog reports completion and finishes; failures open the full login
 * screen.
 */
package com.zaltevel.platform.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.platform.common.HTPConsts;
import com.zaltevel.platform.common.HTPDBHelper;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.common.HTPUtils;
import com.zaltevel.platform.listener.HTPLoginListener;
import com.zaltevel.platform.listener.HTPRequestListener;
import com.zaltevel.platform.model.HTPDBUser;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPHttpEntity;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.request.HTPLoginParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTPQuickLoginActivity extends HTPBaseActivity {
	private Context mContext;
	private TextView accountTv;
	private TextView switchBT;
	private String mUerName;
	private PopupWindow mPopupWindow;
	/**
	 * Copied from HTPDataCenter in onCreate; hideDailog reads the listener from HTPDataCenter
	 * directly.
	 */
	public static HTPLoginListener mLoginListener;
	/**
	 * Replaced by initData with the last stored user; the empty default is kept only on the path
	 * that leaves for the login screen.
	 */
	private HTPDBUser local_user = new HTPDBUser();
	private View mRelative;
	/**
	 * Once true, the 2500 ms task and the login callbacks return without acting.
	 */
	private boolean Flag_Switch = false;
	private RelativeLayout Container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mLoginListener = HTPDataCenter.getInstance().mLoginListener;
		Container = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		Container.setLayoutParams(lp);
		// Half-transparent black backdrop behind the popup.
		Container.setBackgroundColor(Color.parseColor("#80000000"));
		setContentView(Container);
		initData();
		// initData may already have called finish when no user is stored, so the popup is built
		// only if the activity is still alive.
		if (!isFinishing()) {
			showDailog();
		}
	}

	private void initData() {
		List<HTPDBUser> users = null;
		// Query failures are ignored; users stays null and is treated like an empty list.
		try {
			users = HTPDBHelper.getInstance().query();
		} catch (Exception e) {
		}
		if (users == null || users.size() == 0) {
			goToLoginActivity();
		} else {
			// Uses the last element of the query result, e.g. index 2 when three users are stored.
			local_user = users.get(users.size() - 1);
			mUerName = local_user.userName;
		}
	}

	private void showDailog() {
		// The inflated view is reused if showDailog runs again.
		if (mRelative == null) {
			mRelative = getLayoutInflater().inflate(HTPUtils.getLayoutByR(mContext, "htp_quick_login_view"), null);
		}
		accountTv = (TextView) mRelative.findViewById(HTPUtils.getViewByR(mContext, "htp_quick_title"));
		accountTv.setText(HTPUtils.getStringByR(mContext, "htp_welcome_back") + mUerName);
		switchBT = (TextView) mRelative.findViewById(HTPUtils.getViewByR(mContext, "htp_quick_switch_bt"));
		switchBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Flag_Switch = true;
				goToLoginActivity();
			}
		});
		mPopupWindow = new PopupWindow(mRelative, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(HTPUtils.getStyleByR(mContext, "QuickLoginAnimation"));
		// 获取状态栏高度
		Rect frame = new Rect();
		final View decoreView = getWindow().getDecorView();
		decoreView.getWindowVisibleDisplayFrame(frame);
		// Popup offset is the top of the visible frame plus 80 px, e.g. frame.top 60 gives y 140.
		final int windowY = frame.top + 80;
		try {
			// Showing is deferred 100 ms; if showAtLocation throws, the user is sent to the full
			// login screen.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						mPopupWindow.showAtLocation(decoreView, Gravity.TOP, 0, windowY);
					} catch (Exception e) {
						goToLoginActivity();
					}
				}
			}, 100);
			// After 2500 ms: empty password with ltime and ltoken uses the token login, a
			// non-empty password with a user name uses the password login, and any other record
			// starts no login, leaving the popup up.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Flag_Switch) {
						return;
					}
					try {
						if (HTPUtils.isNullOrEmpty(local_user.password) && !HTPUtils.isNullOrEmpty(local_user.ltime)
								&& !HTPUtils.isNullOrEmpty(local_user.ltoken)) {
							doQuickLogin(mUerName);
						} else if (!HTPUtils.isNullOrEmpty(local_user.password)
								&& !HTPUtils.isNullOrEmpty(local_user.userName)) {
							doLoginGame();
						}
					} catch (Exception e) {
						goToLoginActivity();
					}
				}
			}, 2500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doQuickLogin(String userName) {
		// Checks the field mUerName rather than the parameter; callers pass the same value.
		if (HTPUtils.isNullOrEmpty(mUerName)) {
			HTPUtils.doShowToast(mContext, HTPUtils.getStringByR(mContext, "htp_account_cannot_null"));
			goToLoginActivity();
			return;
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", local_user.userId);
			params.put("username", local_user.userName);
			params.put("ltime", local_user.ltime);
			params.put("qltoken", local_user.ltoken);
			String url = HTPConsts.BASE_API_URL + "user/quicklogin";
			HTPLoginParser loginParser = new HTPLoginParser();
			// GET request carrying uid, username, ltime and the stored token as qltoken.
			loginParser.get(url, params, new HTPRequestListener() {
				@Override
				public void onFailed(HTPError error) {
					HTPUtils.doShowToast(mContext, error.message);
					goToLoginActivity();
				}

				@Override
				public void onCompleted(HTPHttpEntity httpEntity) {
					if (httpEntity.isCompleted) {
						// The switch button has already opened the login screen, so this result is
						// discarded.
						if (Flag_Switch) {
							return;
						}
						HTPUser user = (HTPUser) httpEntity.object;
						HTPDataCenter.getInstance().mUser = user;
						HTPUtils.doShowToast(mContext,HTPUtils.getStringByR(mContext, "htp_login_sucess"));
						HTPDBUser dbUser = new HTPDBUser();
						dbUser.userId = user.userId;
						dbUser.userName = user.userName;
						// Clearing the password means the next launch takes the token path if
						// ltime and ltoken are set.
						dbUser.password = "";
						dbUser.ltime = user.ltime;
						dbUser.ltoken = user.ltoken;
						dbUser.mobile = user.mobile;
						HTPDBHelper.getInstance().update(dbUser);
						hideDailog(user);
					} else {
						HTPUtils.doShowToast(mContext, httpEntity.message);
						goToLoginActivity();
					}
				}
			});
		}
	}

	private void doLoginGame() {
		String userName = local_user.userName;
		String password = local_user.password;
		if (HTPUtils.isNullOrEmpty(userName)) {
			HTPUtils.doShowToast(mContext, HTPUtils.getStringByR(mContext, "htp_account_cannot_null"));
			goToLoginActivity();
			return;
		}
		if (HTPUtils.isNullOrEmpty(password)) {
			HTPUtils.doShowToast(mContext, HTPUtils.getStringByR(mContext, "htp_pwd_cannot_null"));
			goToLoginActivity();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", password);
		String url = HTPConsts.BASE_API_URL + "user/login";
		HTPLoginParser loginParser = new HTPLoginParser();
		// Password login is sent as a POST with username and password.
		loginParser.post(url, params, new HTPRequestListener() {
			@Override
			public void onFailed(HTPError error) {
				HTPUtils.doShowToast(mContext, error.message);
				goToLoginActivity();
			}
			@Override
			public void onCompleted(HTPHttpEntity httpEntity) {
				if (httpEntity.isCompleted) {
					// Same discard rule as the token login when the user switched accounts.
					if (Flag_Switch) {
						return;
					}
					HTPUser user = (HTPUser) httpEntity.object;
					HTPDataCenter.getInstance().mUser = user;
					HTPDBUser dbUser = new HTPDBUser();
					dbUser.userId = user.userId;
					dbUser.userName = user.userName;
					dbUser.password = "";
					dbUser.ltime = user.ltime;
					dbUser.ltoken = user.ltoken;
					dbUser.mobile = user.mobile;
					HTPDBHelper.getInstance().update(dbUser);
					hideDailog(user);
				} else {
					HTPUtils.doShowToast(mContext, httpEntity.message);
					goToLoginActivity();
				}
			}
		});
	}

	private void hideDailog(final HTPUser user) {
		// If dismiss throws, completion is reported and the activity finishes at once instead of
		// waiting.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					mPopupWindow.dismiss();
				} catch (Exception e) {
					HTPDataCenter.getInstance().mLoginListener.onLoginCompleted(user);
					HTPQuickLoginActivity.this.finish();
				}
			}
		});
		// Completion is reported 850 ms later, after the popup's exit animation has had time to
		// run.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				HTPDataCenter.getInstance().mLoginListener.onLoginCompleted(user);
				HTPQuickLoginActivity.this.finish();
			}
		}, 850);
	}

	private void goToLoginActivity() {
		// Finishing here means Back from the login screen does not return to this activity.
		startActivity(new Intent(HTPQuickLoginActivity.this, HTPPlatformLoginActivity.class));
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press is swallowed so the auto-login cannot be cancelled; repeats and
		// other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

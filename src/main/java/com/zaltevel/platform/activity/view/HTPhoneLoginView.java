/*
 * Drives the phone sign-in part of a login activity: a ViewFlipper inside an inflated base layout
 * switches between the password login page, the registration page, the registration-complete page
 * and the verification-code login page. Button clicks post message codes to ownHandler, which
 * updates the activity's static pageStack, builds the target page, adds or removes pages in the
 * flipper and slides forward or back. Leaving the phone area, showing the statement dialog and
 * finishing are handed to activityHandler. createView must run before ownHandler gets any message,
 * because it creates the flipper. Sending an SMS code, registering and logging in all check their
 * input, show a progress dialog and post form fields. A successful register or login stores the
 * user in HTPDataCenter and in HTPDBHelper, with an empty password.
 */
package com.zaltevel.platform.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zaltevel.platform.activity.HTPPlatformLoginActivity;
import com.zaltevel.platform.activity.HTPPlatformLoginActivity.PAGE;
import com.zaltevel.platform.common.HTPConsts;
import com.zaltevel.platform.common.HTPDBHelper;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.common.HTPUtils;
import com.zaltevel.platform.listener.HTPRequestListener;
import com.zaltevel.platform.model.HTPDBUser;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPHttpEntity;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.request.HTPLoginParser;
import com.zaltevel.platform.request.HTPNullResponeParser;
import com.zaltevel.platform.request.HTPRegisterParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses the lint warning for the anonymous Handler built in the constructor, which holds a
 * reference to this object and through it to the activity.
 */
@SuppressLint("HandlerLeak")
public class HTPhoneLoginView {

	private RelativeLayout.LayoutParams flipperparams;
	private ViewFlipper mFlipper;
	private LinearLayout container;
	private HTPPlatformLoginActivity context;
	/**
	 * Message codes for ownHandler: 3 to 5 move forward and push a page on pageStack, 6 to 8 move
	 * back and pop one.
	 */
	public final int ENTER_PHONE_REGISTER_VIEW = 3;// 进入手机注册界面
	public final int ENTER_PHONE_REGISTER_COMPLETE_VIEW = 4;// 手机注册完成界面
	public final int ENTER_PHONE_VERFY_CODE_LOGIN_VIEW = 5;// 进入验证码登录试图
	public final int PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_VIEW = 6;// 从手机注册界面返回登录界面
	public final int PHONE_LOGIN_VIEW_BACK_FROM_PHONE_VERFY_LOGIN_VIEW = 7;// 从验证码登录界面返回登录界面
	public final int PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_COMPLETE_VIEW = 8;// 从注册完成界面返回注册界面

	/**
	 * Receives the activity's own codes: leave phone login, show the statement dialog, and finish
	 * after login.
	 */
	private Handler activityHandler;// Activity的handler
	private Handler ownHandler;

	private View baseView;
	/**
	 * mPhoneNumber and mPhonePWD are set only after a successful registration; the
	 * registration-complete page fills its fields from them and logs in with them.
	 */
	private String mPhoneNumber;
	private String mPhonePWD;

	private View phoneLoginView;// 登录界面
	private View phoneRegisterView;// 注册界面
	private View phoneRegisterCompleteView;// 手机注册完成界面
	private View phoneVerfyLoginView;// 验证码登录

	/**
	 * Starts true, so registration goes ahead unless the user unchecks the policy checkbox.
	 */
	private boolean isAgree = true;// 是否同意用户政策（注册的时候需要）

	public HTPhoneLoginView(HTPPlatformLoginActivity context,
			Handler activityHandler) {
		super();
		this.context = context;
		this.activityHandler = activityHandler;
		// The no-argument Handler binds to the Looper of the constructing thread, so this object
		// must be built on a thread with a Looper, such as the UI thread.
		this.ownHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case ENTER_PHONE_REGISTER_VIEW:// 进入手机注册界面
					// If this page is already on top of the stack, the message is dropped, so a
					// double tap neither pushes twice nor flips twice.
					if (HTPPlatformLoginActivity.pageStack.peek() == PAGE.HTPHONEREGISTER) {
						return;
					}
					HTPPlatformLoginActivity.pageStack.push(PAGE.HTPHONEREGISTER);
					buildPhoneRegisterView();

					// Removing the other forward pages leaves the flipper as login plus the target
					// page. For example, [login, verify] becomes [login, register], and showNext
					// moves from index 0 to 1.
					if (phoneVerfyLoginView != null
							&& phoneVerfyLoginView.getParent() != null) {
						mFlipper.removeView(phoneVerfyLoginView);
					}
					if (phoneRegisterCompleteView != null
							&& phoneRegisterCompleteView.getParent() != null) {
						mFlipper.removeView(phoneRegisterCompleteView);
					}
					// Adding a view that already has a parent throws IllegalStateException, so the
					// view is added only when detached.
					if (phoneRegisterView.getParent() == null) {
						mFlipper.addView(phoneRegisterView);
					}
					mFlipper.showNext();
					break;
				case ENTER_PHONE_VERFY_CODE_LOGIN_VIEW:// 进入验证码登录试图
					if (HTPPlatformLoginActivity.pageStack.peek() == PAGE.HTPHONEVERFYLOGIN) {
						return;
					}
					HTPPlatformLoginActivity.pageStack.push(PAGE.HTPHONEVERFYLOGIN);
					buildPhoneVerfyLoginView();

					if (phoneRegisterView != null
							&& phoneRegisterView.getParent() != null) {
						mFlipper.removeView(phoneRegisterView);
					}
					if (phoneRegisterCompleteView != null
							&& phoneRegisterCompleteView.getParent() != null) {
						mFlipper.removeView(phoneRegisterCompleteView);
					}

					if (phoneVerfyLoginView.getParent() == null) {
						mFlipper.addView(phoneVerfyLoginView);
					}
					mFlipper.showNext();
					break;
				case ENTER_PHONE_REGISTER_COMPLETE_VIEW:// 进入手机注册完成界面
					if (HTPPlatformLoginActivity.pageStack.peek() == PAGE.HTPHONEREGISTERCOMPLETE) {
						return;
					}
					HTPPlatformLoginActivity.pageStack.push(PAGE.HTPHONEREGISTERCOMPLETE);
					// The register page is not removed here, so the flipper becomes [login,
					// register, complete] and showNext moves from register to complete.
					buildPhoneRegisterCompleteView();

					if (phoneVerfyLoginView != null
							&& phoneVerfyLoginView.getParent() != null) {
						mFlipper.removeView(phoneVerfyLoginView);
					}
					if (phoneRegisterCompleteView.getParent() == null) {
						mFlipper.addView(phoneRegisterCompleteView);
					}
					mFlipper.showNext();
					break;
				case PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_VIEW:// 从手机注册界面返回登录界面
					// Going back does nothing when login is already on top of the stack; otherwise
					// the login page's listeners are re-bound before sliding back.
					if (HTPPlatformLoginActivity.pageStack.peek() == PAGE.HTPHONE) {
						return;
					}
					buildPhoneLoginView();
					mFlipper.showPrevious();

					// The stack is popped only if its top is the page being left, so it never pops
					// a page other than the current one.
					if (HTPPlatformLoginActivity.pageStack.peek() == PAGE.HTPHONEREGISTER) {
						HTPPlatformLoginActivity.pageStack.pop();
					}
					break;
				case PHONE_LOGIN_VIEW_BACK_FROM_PHONE_VERFY_LOGIN_VIEW:// 从验证码登录界面返回登录界面
					if (HTPPlatformLoginActivity.pageStack.peek() == PAGE.HTPHONE) {
						return;
					}
					buildPhoneLoginView();
					mFlipper.showPrevious();

					if (HTPPlatformLoginActivity.pageStack.peek() == PAGE.HTPHONEVERFYLOGIN) {
						HTPPlatformLoginActivity.pageStack.pop();
					}
					break;
				case PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_COMPLETE_VIEW:// 从注册完成界面返回注册界面
					// The same guard as the other back cases: nothing happens when login is on
					// top. Otherwise the flipper goes from complete back to register.
					if (HTPPlatformLoginActivity.pageStack.peek() == PAGE.HTPHONE) {
						return;
					}
					buildPhoneRegisterView();
					mFlipper.showPrevious();

					if (HTPPlatformLoginActivity.pageStack.peek() == PAGE.HTPHONEREGISTERCOMPLETE) {
						HTPPlatformLoginActivity.pageStack.pop();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Returns null until createView has run.
	 */
	public View getFrameBound() {
		return this.baseView;
	}

	public Handler getOwnHandler() {
		return ownHandler;
	}

	/**
	 * 通过xml创建框架
	 */
	public void createView() {
		// The base layout is inflated only once, but the container lookup and the flipper rebuild
		// run on every call.
		if (baseView == null) {
			// 初始化布局文件
			baseView = context.getLayoutInflater().inflate(
					HTPUtils.getLayoutByR(context, "htp_base_login_view"), null);
		}
		container = (LinearLayout) baseView
				.findViewById(HTPUtils.getViewByR(context,
						"base_login_view_container"));

		initFliper();
	}

	// 初始化flipper
	private void initFliper() {
		// Emptying the old flipper detaches the reused page views, so they can be added to the new
		// flipper without a parent conflict.
		if (mFlipper != null) {
			mFlipper.removeAllViews();
		}

		// Every forward flip reloads slide-left animations and every backward flip reloads
		// slide-right ones, so the direction of the animation always matches the direction of
		// navigation.
		mFlipper = new ViewFlipper(context) {
			@Override
			public void showNext() {
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
						HTPUtils.getAnimByR(context, "htp_slideout_left")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
						HTPUtils.getAnimByR(context, "htp_slidein_left")));
				super.showNext();
			}

			@Override
			public void showPrevious() {
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
						HTPUtils.getAnimByR(context, "htp_slideout_right")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
						HTPUtils.getAnimByR(context, "htp_slidein_right")));
				super.showPrevious();
			}
		};
		flipperparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		flipperparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		flipperparams.addRule(RelativeLayout.CENTER_VERTICAL);
		mFlipper.setLayoutParams(flipperparams);
		container.addView(mFlipper);

		// With the login page as the only child, showNext wraps back to index 0, so the login page
		// stays displayed.
		buildPhoneLoginView();
		mFlipper.addView(phoneLoginView);
		mFlipper.showNext();
	}

	/**
	 * 构建手机登录view
	 */
	public void buildPhoneLoginView() {
		if (phoneLoginView == null) {
			phoneLoginView = context.getLayoutInflater().inflate(
					HTPUtils.getLayoutByR(context, "htp_phone_login_view"),
					null);
		}
		// 登录界面的返回按钮
		ImageView back = (ImageView) phoneLoginView.findViewById(HTPUtils
				.getViewByR(context, "htp_phone_login_back"));
		// Back from the password login page is sent to the activity, not to ownHandler, because it
		// leaves the phone views entirely.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.FIRST_LOGIN_BACK_FROM_PHONE_LOGIN);
			}
		});
		// 进入手机注册界面
		Button phoneRegisterBtn = (Button) phoneLoginView.findViewById(HTPUtils
				.getViewByR(context, "htp_phone_register_btn"));
		phoneRegisterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ownHandler.sendEmptyMessage(ENTER_PHONE_REGISTER_VIEW);
			}
		});
		// 进入验证码登录试图
		TextView phoneVerifyLoginBtn = (TextView) phoneLoginView
				.findViewById(HTPUtils.getViewByR(context,
						"htp_phone_verfy_login_btn"));
		phoneVerifyLoginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ownHandler.sendEmptyMessage(ENTER_PHONE_VERFY_CODE_LOGIN_VIEW);
			}
		});

		final EditText phoneET = (EditText) phoneLoginView
				.findViewById(HTPUtils.getViewByR(context,
						"htp_phone_input_et"));
		final EditText passwordET = (EditText) phoneLoginView
				.findViewById(HTPUtils
						.getViewByR(context, "htp_pass_word_input"));

		// 登录按钮
		Button phoneLoginBtn = (Button) phoneLoginView.findViewById(HTPUtils
				.getViewByR(context, "htp_phone_login_btn"));
		// Hides the soft keyboard using the password field's window token, then logs in with the
		// typed phone number and password; false selects password mode.
		phoneLoginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						passwordET.getWindowToken(), 0);
				doPhoneLogin(phoneET.getText().toString(), passwordET.getText()
						.toString(), false);
			}
		});
	}

	/**
	 * 构建手机注册view
	 */
	public void buildPhoneRegisterView() {
		if (phoneRegisterView == null) {
			phoneRegisterView = context.getLayoutInflater().inflate(
					HTPUtils.getLayoutByR(context, "htp_phone_register_view"),
					null);
		}
		// 手机注册界面返回登录界面
		ImageView back = (ImageView) phoneRegisterView.findViewById(HTPUtils
				.getViewByR(context, "htp_phone_registe_back"));
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ownHandler
						.sendEmptyMessage(PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_VIEW);
			}
		});
		// 查看条约
		TextView statement = (TextView) phoneRegisterView.findViewById(HTPUtils
				.getViewByR(context, "htp_statement_tv"));
		statement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity shows the user policy dialog; this view only sends the request.
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.SHOW_STATEMENT_DAILOG);
			}
		});
		final EditText phoneET = (EditText) phoneRegisterView
				.findViewById(HTPUtils.getViewByR(context,
						"htp_phone_input_et"));
		final EditText verfyET = (EditText) phoneRegisterView
				.findViewById(HTPUtils.getViewByR(context, "htp_verfy_input"));
		final EditText passwordET = (EditText) phoneRegisterView
				.findViewById(HTPUtils
						.getViewByR(context, "htp_pass_word_input"));
		final TextView getVerfyBtn = (TextView) phoneRegisterView
				.findViewById(HTPUtils.getViewByR(context,
						"htp_get_verfy_code"));
		// Each build makes a new countdown of 60000 ms with 1000 ms ticks, which is 60 ticks. It
		// starts only when sending the SMS succeeds.
		final MyCountDownBt countDownBt = new MyCountDownBt(getVerfyBtn,
				60000L, 1000L);
		getVerfyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the SMS with type "reg"; the verification-code page sends "login" for the
				// same request.
				getPhoneVerfyCode(phoneET.getText().toString(), "reg",
						countDownBt);
			}
		});

		CheckBox checkBox = (CheckBox) phoneRegisterView.findViewById(HTPUtils
				.getViewByR(context, "htp_checkBox"));
		// Keeps the shared isAgree field in step with the checkbox, because the register button
		// reads that field rather than the checkbox.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isAgree = true;
				} else {
					isAgree = false;
				}
			}
		});

		Button register_btn = (Button) phoneRegisterView
				.findViewById(HTPUtils.getViewByR(context,
						"ht_phone_register_btn"));
		register_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						passwordET.getWindowToken(), 0);

				// When the policy is not accepted, a toast asks the user to read it and no request
				// is made.
				if (isAgree) {
					registerPhone(phoneET.getText().toString(), verfyET
							.getText().toString(), passwordET.getText()
							.toString());
				} else {
					HTPUtils.doShowToast(
							context,
							HTPUtils.getStringByR(context,
									"htp_please_read"));
				}
			}
		});
		
		LinearLayout policyLayout = (LinearLayout) phoneRegisterView.findViewById(HTPUtils.getViewByR(context, "htp_policy_linear"));
		
		// INVISIBLE hides the policy row but keeps its space in the layout; it is hidden when
		// POLICY_URL is null or empty.
		if(HTPUtils.isNullOrEmpty(HTPConsts.POLICY_URL)){
			policyLayout.setVisibility(View.INVISIBLE);
		}else{
			policyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 构建手机注册完成后的view
	 */
	public void buildPhoneRegisterCompleteView() {
		if (phoneRegisterCompleteView == null) {
			phoneRegisterCompleteView = context
					.getLayoutInflater()
					.inflate(
							HTPUtils.getLayoutByR(context,
									"htp_phone_register_and_login_view"), null);
		}
		EditText phoneET = (EditText) phoneRegisterCompleteView
				.findViewById(HTPUtils.getViewByR(context, "htp_phone_et"));
		final EditText passwordET = (EditText) phoneRegisterCompleteView
				.findViewById(HTPUtils.getViewByR(context, "htp_phone_pwd_et"));
		// The login button sends the stored mPhoneNumber and mPhonePWD, not whatever text is
		// currently in these fields.
		phoneET.setText(mPhoneNumber);
		passwordET.setText(mPhonePWD);
		Button loginButton = (Button) phoneRegisterCompleteView
				.findViewById(HTPUtils.getViewByR(context, "ht_phone_login_btn"));
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						passwordET.getWindowToken(), 0);
				doPhoneLogin(mPhoneNumber, mPhonePWD, false);
			}
		});
	}

	/**
	 * 构建验证码登录view
	 */
	public void buildPhoneVerfyLoginView() {
		if (phoneVerfyLoginView == null) {
			phoneVerfyLoginView = context.getLayoutInflater().inflate(
					HTPUtils.getLayoutByR(context,
							"htp_phone_verfy_code_login_view"), null);
		}
		// 验证码登录界面返回登录界面
		ImageView back = (ImageView) phoneVerfyLoginView.findViewById(HTPUtils
				.getViewByR(context, "htp_phone_verfy_login_back"));
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ownHandler
						.sendEmptyMessage(PHONE_LOGIN_VIEW_BACK_FROM_PHONE_VERFY_LOGIN_VIEW);
			}
		});
		final EditText phoneET = (EditText) phoneVerfyLoginView
				.findViewById(HTPUtils.getViewByR(context, "htp_verfy_phone_et"));
		final EditText verfyET = (EditText) phoneVerfyLoginView
				.findViewById(HTPUtils.getViewByR(context,
						"htp_verfy_code_et"));

		final TextView getVerfyBtn = (TextView) phoneVerfyLoginView
				.findViewById(HTPUtils.getViewByR(context,
						"htp_verfy_log_get_verfy"));
		// Same 60-second, 1-second-tick countdown as on the registration page, bound to this
		// page's code button.
		final MyCountDownBt countDownBt = new MyCountDownBt(getVerfyBtn,
				60000L, 1000L);
		getVerfyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getPhoneVerfyCode(phoneET.getText().toString(), "login",
						countDownBt);
			}
		});

		Button phoneVerfyLoginBtn = (Button) phoneVerfyLoginView
				.findViewById(HTPUtils.getViewByR(context, "ht_phone_login_btn"));
		phoneVerfyLoginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(verfyET.getWindowToken(),
						0);
				// In verification-code mode the code goes in the password argument, and true makes
				// doPhoneLogin send it as "vercode".
				doPhoneLogin(phoneET.getText().toString(), verfyET.getText()
						.toString(), true);
			}
		});
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private void getPhoneVerfyCode(String phone, String action,
			final MyCountDownBt countDownBt) {
		// Checks run in order and stop at the first failure: first empty, then phone format, each
		// with its own toast.
		if (HTPUtils.isNullOrEmpty(phone)) {
			Toast.makeText(context,
					HTPUtils.getStringByR(context, "htp_please_input_phone"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!HTPUtils.isPhoneNumber(phone)) {//手机号码不符合格式
			Toast.makeText(
					context,
					HTPUtils.getStringByR(context,
							"htp_please_input_right_phone"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Both callbacks cancel the dialog first, so it closes whether the request succeeds or
		// fails.
		HTPUtils.doShowProgressDialog(context,
				HTPUtils.getStringByR(context, "htp_get_ing"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("type", action);

		String url = HTPConsts.BASE_API_URL + "user/sendSms";
		new HTPNullResponeParser().post(url, params, new HTPRequestListener() {

			@Override
			public void onFailed(HTPError error) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, error.message);
			}

			@Override
			public void onCompleted(HTPHttpEntity httpEntity) {
				HTPUtils.doCancelProgressDialog(context);
				// The countdown starts only when the server reports completion, so after a failed
				// send the button can be tapped again at once.
				if (httpEntity.isCompleted) {
					countDownBt.start();
					HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_send_verfy_success"));
				}else{
					HTPUtils.doShowToast(context, httpEntity.message);
				}
			}
		});

	}

	private void registerPhone(final String number, String verfyCode,
			final String passWord) {
		if (HTPUtils.isNullOrEmpty(number)) {
			Toast.makeText(context,
					HTPUtils.getStringByR(context, "htp_please_input_phone"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!HTPUtils.isPhoneNumber(number)) {//手机号码不符合格式
			Toast.makeText(
					context,
					HTPUtils.getStringByR(context,
							"htp_please_input_right_phone"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (HTPUtils.isNullOrEmpty(verfyCode)) {
			Toast.makeText(
					context,
					HTPUtils.getStringByR(context, "htp_please_input_verfy_code"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Accepts any 6 to 16 characters other than line terminators: "abc12" (5) is rejected and
		// "abc123" (6) passes. passWord comes from getText().toString() and is never null.
		if (!passWord.matches("^.{6,16}$")) {
			Toast.makeText(context,
					HTPUtils.getStringByR(context, "pwd_length_limit"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		HTPUtils.doShowProgressDialog(context,
				HTPUtils.getStringByR(context, "htp_get_ing"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", number);
		params.put("vercode", verfyCode);
		params.put("password", passWord);

		String url = HTPConsts.BASE_API_URL + "user/mobilereg";
		new HTPRegisterParser().post(url, params, new HTPRequestListener() {

			@Override
			public void onFailed(HTPError error) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, error.message);
			}

			@Override
			public void onCompleted(HTPHttpEntity httpEntity) {
				HTPUtils.doCancelProgressDialog(context);
				if (httpEntity.isCompleted) {
					HTPUtils.doShowToast(context,
							HTPUtils.getStringByR(context, "htp_register_success"));
					// These are stored before the message is sent, so
					// buildPhoneRegisterCompleteView already finds them when it fills its fields.
					mPhoneNumber = number;
					mPhonePWD = passWord;

					// The cast relies on HTPRegisterParser putting an HTPUser into object on
					// success.
					HTPUser user = (HTPUser) httpEntity.object;
					HTPDataCenter.getInstance().mUser = user;

					// 更新数据库
					HTPDBUser dbUser = new HTPDBUser();
					dbUser.userId = user.userId;
					dbUser.userName = user.userName;
					// No password is written to the database; the record keeps the login token and
					// its time instead.
					dbUser.password = "";
					dbUser.ltime = user.ltime;
					dbUser.ltoken = user.ltoken;
					dbUser.mobile = user.mobile;
					HTPDBHelper.getInstance().update(dbUser);

					// 显示注册成功的界面
					ownHandler
							.sendEmptyMessage(ENTER_PHONE_REGISTER_COMPLETE_VIEW);
				}else{
					HTPUtils.doShowToast(context, httpEntity.message);
				}
			}
		});
	}

	/**
	 * 手机登录，包括普通登录和验证码登录
	 * 
	 * @param phone
	 * @param password
	 * @param isVerfyCode
	 *            是否是验证码登录
	 */
	private void doPhoneLogin(String phone, String password,
			final boolean isVerfyCode) {
		if (HTPUtils.isNullOrEmpty(phone)) {
			Toast.makeText(context,
					HTPUtils.getStringByR(context, "htp_please_input_phone"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!HTPUtils.isPhoneNumber(phone)) {//手机号码不符合格式
			Toast.makeText(
					context,
					HTPUtils.getStringByR(context,
							"htp_please_input_right_phone"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Code mode only requires a non-empty code, while password mode requires 6 to 16
		// characters. For example, the code "1234" passes but the password "1234" fails.
		if (isVerfyCode) {
			if (HTPUtils.isNullOrEmpty(password)) {
				Toast.makeText(
						context,
						HTPUtils.getStringByR(context,
								"htp_please_input_verfy_code"),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			if (!password.matches("^.{6,16}$")) {
				Toast.makeText(context,
						HTPUtils.getStringByR(context, "pwd_length_limit"),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		HTPUtils.doShowProgressDialog(context,
				HTPUtils.getStringByR(context, "htp_is_logining"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		// The server tells the two login modes apart by which field is present, "vercode" or
		// "password".
		if (isVerfyCode) {
			params.put("vercode", password);
		} else {
			params.put("password", password);
		}

		String url = HTPConsts.BASE_API_URL + "user/mobilelogin";
		HTPLoginParser requestParser = new HTPLoginParser();
		requestParser.post(url, params, new HTPRequestListener() {

			@Override
			public void onFailed(HTPError error) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, error.message);
			}

			@Override
			public void onCompleted(HTPHttpEntity httpEntity) {
				HTPUtils.doCancelProgressDialog(context);
				if (httpEntity.isCompleted) {
					HTPUser user = (HTPUser) httpEntity.object;
					HTPDataCenter.getInstance().mUser = user;

					// 更新数据库
					HTPDBUser dbUser = new HTPDBUser();
					dbUser.userId = user.userId;
					dbUser.userName = user.userName;
					dbUser.password = "";
					dbUser.ltime = user.ltime;
					dbUser.ltoken = user.ltoken;
					dbUser.mobile = user.mobile;
					HTPDBHelper.getInstance().update(dbUser);

					// The static login listener is told first, then the activity is asked to
					// finish; each step is skipped when its target is null.
					if (HTPPlatformLoginActivity.mLoginListener != null) {
						HTPPlatformLoginActivity.mLoginListener
								.onLoginCompleted(user);
					}

					if (activityHandler != null) {
						activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.ACTIVITY_FINISH);
					}
				}else{
					// On a reported failure the server's message is shown and the user stays on
					// the current page.
					HTPUtils.doShowToast(context, httpEntity.message);
				}
			}
		});
	}

}

/*
 * Runs a quick-registration flow inside the platform login activity, using a ViewFlipper that
 * holds up to three pages: a register page prefilled with a generated account and random password,
 * a registration-complete page that shows those credentials, and a bind-phone page. Page changes
 * go through ownHandler, which checks and pushes entries on the activity's shared static pageStack
 * before flipping, so a repeated message for the page already on top is ignored. Registration,
 * SMS-code sending, phone binding and login are posted through request parsers with listener
 * callbacks. Successful register and login store the user in HTPDataCenter and HTPDBHelper.
 * createView must run before any handler message or setAccount call, since those use the flipper
 * and its views.
 */
package com.zaltevel.platform.activity.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zaltevel.platform.activity.HTPPlatformLoginActivity;
import com.zaltevel.platform.common.HTPConsts;
import com.zaltevel.platform.common.HTPDBHelper;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.common.HTPUtils;
import com.zaltevel.platform.listener.HTPRequestListener;
import com.zaltevel.platform.model.HTPDBUser;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPHttpEntity;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.notification.HTPNotificationCenter;
import com.zaltevel.platform.request.HTPLoginParser;
import com.zaltevel.platform.request.HTPNullResponeParser;
import com.zaltevel.platform.request.HTPRegisterParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 快速登录界面
 * 
 */
@SuppressLint("InflateParams")
public class HTCustomerLoginView {
	/**
	 * Root layout, inflated once by createView and returned by getFrameBound; null until
	 * createView runs.
	 */
	private View baseView;
	private LinearLayout container;
	/**
	 * Replaced on every initFliper call. Its overridden showNext and showPrevious set the slide
	 * animations before each flip.
	 */
	private ViewFlipper mFlipper;
	private RelativeLayout.LayoutParams flipperparams;

	/**
	 * Each page is inflated on its first build and reused after that. Later builds only refresh
	 * its text and listeners.
	 */
	private View registerView,registerCompleteView,bindPhoneNumberView;
	private EditText nameET,pwET;//账号密码
	private Handler activityHandler;
	private Handler ownHandler;
	private HTPPlatformLoginActivity context;

	/**
	 * Set only after a successful registration, from the submitted fields rather than the server
	 * reply. doLoginAndEnterGame sends exactly these values.
	 */
	private String mUserName,mPassWord;
	/**
	 * Message codes handled by ownHandler. ENTER_GAME is accepted but does nothing.
	 */
	public final int ENTER_REGISTER_COMPLETE = 3;
	public final int ENTER_BIND_PHONE_NUMBER = 4;
	public final int ENTER_GAME = 5;
	public final int REGISTER_COMPLETE_BACK_FROM_BIND_PHONE_NUMBER = 6;
	/**
	 * Result of HTPUtils.snapshoot after registering. When false, buildRegisterComplete shows the
	 * save-failed text in red.
	 */
	private boolean isSaved = true;//截屏结果
	/**
	 * Mirrors the agreement checkbox and starts true, so registering works without touching the
	 * box.
	 */
	private boolean isAgree = true;//协议


	public HTCustomerLoginView(final HTPPlatformLoginActivity context,Handler activityHandler) {
		this.context = context;
		this.activityHandler = activityHandler;

		// A no-argument Handler binds to the Looper of the thread running the constructor, so page
		// switches run on that thread.
		ownHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case ENTER_REGISTER_COMPLETE:{
						// If the complete page is already on top of the stack, the duplicate
						// message is dropped, which keeps the stack and the flipper in step.
						if(HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTCUSTOMERCOMPLETE){
							return;
						}
						HTPPlatformLoginActivity.pageStack.push(HTPPlatformLoginActivity.PAGE.HTCUSTOMERCOMPLETE);
						buildRegisterComplete();
						// The page is added to the flipper only once. For example, after
						// registering the children are [register, complete], and showNext moves
						// from index 0 to 1.
						if(registerCompleteView.getParent() == null){
							mFlipper.addView(registerCompleteView);
						}
						mFlipper.showNext();
						break;
					}
					case ENTER_BIND_PHONE_NUMBER:{
						if(HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTCUSTOMERBINDPHONE){
							return;
						}
						HTPPlatformLoginActivity.pageStack.push(HTPPlatformLoginActivity.PAGE.HTCUSTOMERBINDPHONE);
						buildBindPhoneNumber();
						if(bindPhoneNumberView.getParent() == null){
							mFlipper.addView(bindPhoneNumberView);
						}
						mFlipper.showNext();
						break;
					}
					case ENTER_GAME:{
						break;
					}
					// Returns from the bind page to the complete page: it refreshes the complete
					// page's text, flips back one child, then pops the bind entry only if it is on
					// top.
					case REGISTER_COMPLETE_BACK_FROM_BIND_PHONE_NUMBER:{
						if(HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTCUSTOMERCOMPLETE){
							return;
						}
						buildRegisterComplete();
				    	mFlipper.showPrevious();
				    	if(HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTCUSTOMERBINDPHONE){
				    		HTPPlatformLoginActivity.pageStack.pop();
				    	}
						break;
					}
				}
			}
		};
	}
	
	public View getFrameBound() {
		return baseView;
	}
	
	public Handler getOwnHandler(){
		return ownHandler;
	}

	/**
	 * The base view is inflated once, but every call rebuilds the flipper, which also refills the
	 * register fields with newly generated values.
	 */
	public void createView(){
		if(baseView == null){
			baseView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_base_login_view"), null);
		}
		container = (LinearLayout) baseView.findViewById(HTPUtils.getViewByR(context,"base_login_view_container"));
		initFliper();
	}

	private void initFliper() {
		// Emptying the old flipper detaches the cached page views. Android refuses to add a view
		// that still has a parent, so re-adding registerView below depends on this step.
		if(mFlipper != null){
			mFlipper.removeAllViews();
			container.removeView(mFlipper);
		}
		// The overrides refer to the mFlipper field, which points to this instance once the
		// assignment completes. Forward flips slide left and backward flips slide right.
		mFlipper = new ViewFlipper(context){
			@Override  
		    public void showNext() {  
		        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, HTPUtils.getAnimByR(context, "htp_slideout_left")));  
		        mFlipper.setInAnimation(AnimationUtils.loadAnimation(context, HTPUtils.getAnimByR(context, "htp_slidein_left")));
		        super.showNext();  
		    }
			
			@Override
			public void showPrevious() {
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, HTPUtils.getAnimByR(context, "htp_slideout_right")));  
		        mFlipper.setInAnimation(AnimationUtils.loadAnimation(context, HTPUtils.getAnimByR(context, "htp_slidein_right")));
		        super.showPrevious();  
			}
		};
    	flipperparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	flipperparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	flipperparams.addRule(RelativeLayout.CENTER_VERTICAL);
    	mFlipper.setLayoutParams(flipperparams);
        container.addView(mFlipper);
        buildRegisterView();
        mFlipper.addView(registerView);
    	// With a single child, showNext wraps back to index 0, so the register page stays
    	// displayed.
    	mFlipper.showNext();
	}

	/**
	 * Fills the register page. The back icon returns to the activity, the checkbox drives isAgree,
	 * the register button validates and submits, and the statement text asks the activity to show
	 * its dialog.
	 */
	private void buildRegisterView() {
		if(registerView == null){
			registerView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_customer_register_view"), null);
		}
		ImageView backIv = (ImageView) registerView.findViewById(HTPUtils.getViewByR(context, "custom_regist_back"));
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.FIRST_LOGIN_BACK_FROM_CUSTOMER_LOGIN);
			}
		});
		nameET = (EditText) registerView.findViewById(HTPUtils.getViewByR(context, "register_account_et"));
		// Prefills a generated account and a random password, so the user can register without
		// typing anything.
		nameET.setText(HTPUtils.getAutoCreateUserName());
		pwET = (EditText) registerView.findViewById(HTPUtils.getViewByR(context, "register_password_et"));
		pwET.setText(HTPUtils.getRandomPassword());
		// Shows the password cursor on touch. Returning false lets the EditText still handle the
		// touch as usual.
		pwET.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pwET.setCursorVisible(true);
				return false;
			}
		});
		CheckBox chb = (CheckBox) registerView.findViewById(HTPUtils.getViewByR(context, "htp_checkBox"));
		chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isAgree = true;
				}else{
					isAgree = false;
				}
			}
		});
		
		Button loginBt = (Button) registerView.findViewById(HTPUtils.getViewByR(context, "ht_customer_register_bt"));
		loginBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before validation, so it does not cover the toasts or the
				// progress dialog.
				imm.hideSoftInputFromWindow(pwET.getWindowToken(), 0);
				if(isAgree){
					checkRegisterInputPrams(nameET, pwET, context);
				}else{
					HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_please_read"));
				}
			}
		});
		TextView agreeTv = (TextView) registerView.findViewById(HTPUtils.getViewByR(context, "htp_statement_tv"));
		agreeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.SHOW_STATEMENT_DAILOG);
			}
		});
		
		LinearLayout policyll = (LinearLayout) registerView.findViewById(HTPUtils.getViewByR(context, "htp_policy_linear"));
		// When POLICY_URL is empty, INVISIBLE hides the policy row but keeps its space in the
		// layout.
		if(HTPUtils.isNullOrEmpty(HTPConsts.POLICY_URL)){
			policyll.setVisibility(View.INVISIBLE);
		}else{
			policyll.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Redrawn on every entry, so the labels show the current mUserName and mPassWord. Setting the
	 * button's listener again replaces the earlier one.
	 */
	private void buildRegisterComplete() {
		if(registerCompleteView == null){
			registerCompleteView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_customer_register_enter_view"), null);
		}
		TextView uname = (TextView) registerCompleteView.findViewById(HTPUtils.getViewByR(context,"htp_uname_tv"));
		TextView upw = (TextView) registerCompleteView.findViewById(HTPUtils.getViewByR(context,"htp_upw_tv"));
		uname.setText(HTPUtils.getStringByR(context, "htp_account")+mUserName);
		upw.setText(HTPUtils.getStringByR(context, "htp_pwd")+mPassWord);
		
		TextView saveTv = (TextView) registerCompleteView.findViewById(HTPUtils.getViewByR(context,"ht_save_photo_tv"));
		if(!isSaved){
			saveTv.setText(HTPUtils.getStringByR(context, "htp_save_false"));
			saveTv.setTextColor(Color.RED);
		}else{
			saveTv.setText(HTPUtils.getStringByR(context, "htp_save_photo"));
			saveTv.setTextColor(Color.parseColor("#888888"));
		}
		Button loginBt = (Button) registerCompleteView.findViewById(HTPUtils.getViewByR(context, "customer_login_enter"));
		loginBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doLoginAndEnterGame();
			}
		});
	}
	
	/**
	 * Each build creates a new countdown of 60000 ms total with 1000 ms ticks. It starts only
	 * after the server confirms that the SMS was sent.
	 */
	private void buildBindPhoneNumber(){
		if(bindPhoneNumberView == null){
			bindPhoneNumberView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_bind_phone_view"), null);
		}
		ImageView cancelBindIv = (ImageView) bindPhoneNumberView.findViewById(HTPUtils.getViewByR(context, "htp_bind_phone_back"));
		cancelBindIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Backing out of binding asks for confirmation. OK skips binding and logs in with
				// the saved credentials; Cancel only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setPositiveButton(HTPUtils.getStringByR(context, "htp_OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doLoginAndEnterGame();
					}
				});
				builder.setNegativeButton(HTPUtils.getStringByR(context, "htp_Cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				builder.setMessage(HTPUtils.getStringByR(context, "htp_cancel_bind_phone"));
				builder.show();	
			}
		});
		
		final EditText phoneET = (EditText) bindPhoneNumberView.findViewById(HTPUtils.getViewByR(context, "htp_binde_phone_et"));
		final EditText verfyET = (EditText) bindPhoneNumberView.findViewById(HTPUtils.getViewByR(context, "htp_binde_verfy_et"));
		final TextView getVerfyTv = (TextView) bindPhoneNumberView.findViewById(HTPUtils.getViewByR(context, "htp_bind_get_verfy_code"));
		final MyCountDownBt countDownBt = new MyCountDownBt(getVerfyTv, 60000, 1000);
		getVerfyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses request type "bindmobile" with the phone number as currently typed.
				getPhoneVerfyCode(phoneET.getText().toString(), "bindmobile", countDownBt);
			}
		});
		Button bindphoneBt = (Button) bindPhoneNumberView.findViewById(HTPUtils.getViewByR(context, "ht_bind_phone_btn"));
		bindphoneBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBindPhone(phoneET.getText().toString(), verfyET.getText().toString());
			}
		});
	}

	//发送验证码
	private void getPhoneVerfyCode(String phone, String type,final MyCountDownBt countDownBt){
		// Checks that the number is present, then that its format is valid. Each failure shows a
		// toast and returns before any progress dialog or request.
		if(HTPUtils.isNullOrEmpty(phone)){
			Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_phone"), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!HTPUtils.isPhoneNumber(phone)){
			Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_right_phone"), Toast.LENGTH_SHORT).show();
			return;
		}
		HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context, "htp_get_ing"));
		Map<String,String> params = new HashMap<String,String>();
		params.put("mobile", phone);
		params.put("type", type);
		String url = HTPConsts.BASE_API_URL + "user/sendSms";
		new HTPNullResponeParser().post(url, params, new HTPRequestListener() {
			@Override
			public void onFailed(HTPError error) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, error.message);
			}
			
			@Override
			public void onCompleted(HTPHttpEntity entity) {
				HTPUtils.doCancelProgressDialog(context);
				if(entity.isCompleted){
					// The countdown starts only on success, so after a failed send the code button
					// stays usable.
					countDownBt.start();
					HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_send_verfy_success"));
				}else{
					HTPUtils.doShowToast(context, entity.message);
				}
			}
		});
	}

	//绑定手机
	private void doBindPhone(String uphone,String uverfy){
		// The stored user is looked up by the current user's name before input is checked. Its
		// userId and userName go into the request, so this relies on registration having stored
		// the user.
		HTPDBUser dbUser = HTPDBHelper.getInstance().queryWithUserName(HTPDataCenter.getInstance().mUser.userName);
		if(HTPUtils.isNullOrEmpty(uphone)){
			Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_phone"), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!HTPUtils.isPhoneNumber(uphone)){
			Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_right_phone"), Toast.LENGTH_SHORT).show();
			return;
		}
		if(HTPUtils.isNullOrEmpty(uverfy)){
			Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_verfy_code"), Toast.LENGTH_SHORT).show();
			return;
		}
		HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context, "htp_bind_ing"));
		Map<String,String> params = new HashMap<String,String>();
		params.put("mobile", uphone);
		params.put("vercode", uverfy);
		params.put("uid", dbUser.userId);
		params.put("username", dbUser.userName);
		//签名：md5(uid + key + mobile + key + vercode)
		StringBuilder sb = new StringBuilder();
		sb.append(dbUser.userId);
		sb.append(HTPUtils.getStringByR(context, "htp_bind_key"));
		sb.append(uphone);
		sb.append(HTPUtils.getStringByR(context, "htp_bind_key"));
		sb.append(uverfy);
		String sign = HTPUtils.getMD5(sb.toString());
		params.put("sign", sign);
		String url = HTPConsts.BASE_API_URL + "user/mobileBind";
		new HTPNullResponeParser().post(url, params, new HTPRequestListener() {
			@Override
			public void onFailed(HTPError error) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, error.message);
			}
			
			@Override
			public void onCompleted(HTPHttpEntity entity) {
				HTPUtils.doCancelProgressDialog(context);
				if(entity.isCompleted){
					HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_bind_success"));
					// A successful bind goes straight on to log in and leave for the game.
					doLoginAndEnterGame();
				}else{
					HTPUtils.doShowToast(context, entity.message);
				}
			}
		});
	}
		
	/**
	 * Checks run in order and the first failure shows its toast. For example, "1abc" fails the
	 * leading-letter rule, "ab#c" fails the allowed-character rule, "abc" fails the length rule,
	 * and "ab_c" passes.
	 */
	private void checkRegisterInputPrams(EditText nameEt, EditText pwdEt, final Context context){//检测注册输入的参数合法性
		final String name = nameEt.getText().toString();
		final String pwd = pwdEt.getText().toString();
		if(HTPUtils.isNullOrEmpty(name)){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_account_cannot_null"));
			return;
		}
		if(HTPUtils.isNullOrEmpty(pwd)){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_pwd_cannot_null"));
			return;
		}
		// The first character must be an ASCII letter; the rest may be anything at this step.
		if(!name.matches("^[a-zA-Z]{1}.{0,}$")){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_account_start_with_letter"));
			return;
		}
		// Every character must be a letter, a digit, underscore, dot or hyphen.
		if(!name.matches("^[a-zA-Z0-9_.-]{1,}$")){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_account_letter_with_number"));
			return;
		}
		// Length 4 to 16. At this point all characters are already known to be allowed.
		if(!name.matches("^.{4,16}$")){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_account_length"));
			return;
		}
		// The password may contain any characters but must be 6 to 16 long.
		if(!pwd.matches("^.{6,16}$")){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_pwd_length"));
			return;
		}
		HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context, "htp_is_registering"));
		Map<String,String> params = new HashMap<String,String>();
		params.put("username", name);
		params.put("password", pwd);
		String url = HTPConsts.BASE_API_URL + "user/reg";
		new HTPRegisterParser().post(url,params,new HTPRequestListener(){
			@Override
			public void onFailed(HTPError error) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, error.message);
			}
			
			@Override
			public void onCompleted(HTPHttpEntity entity) {
				HTPUtils.doCancelProgressDialog(context);
				if(entity.isCompleted){
					// On success, entity.object is cast to HTPUser, the type this path expects
					// HTPRegisterParser to return.
					HTPUser httpUser = (HTPUser) entity.object;
					HTPDataCenter.getInstance().mUser = httpUser;
					HTPDBUser dbUser = new HTPDBUser();
					dbUser.userId = httpUser.userId;
					dbUser.userName = httpUser.userName;
					// The stored record gets a blank password; the account's credentials are held
					// only in mUserName and mPassWord.
					dbUser.password = "";//密码不入库
					dbUser.ltime = httpUser.ltime;
					dbUser.ltoken = httpUser.ltoken;
					dbUser.mobile = httpUser.mobile;
					HTPDBHelper.getInstance().update(dbUser);
					// Tells observers of "HTP_USER_REGISTER" the new user's id.
					HTPNotificationCenter.getInstance().postNotification("HTP_USER_REGISTER", dbUser.userId);
					// The screenshot is saved as "<userId>_<userName>.png". The cast uses the
					// context parameter, which hides the field of the same name.
					String path = dbUser.userId+"_"+dbUser.userName+".png";
					isSaved = HTPUtils.snapshoot((Activity) context, path);
					// Saved for the complete page and the later login.
					mUserName = name;
					mPassWord = pwd;
					//跳转至注册完成界面
					ownHandler.sendEmptyMessage(ENTER_REGISTER_COMPLETE);
				}else{
					HTPUtils.doShowToast(context, entity.message); 
				}
			}
		});
	}

	/**
	 * Logs in with the saved credentials. On success it stores the user the same way registration
	 * does, reports to the activity's static mLoginListener if one is set, and asks the activity
	 * to finish.
	 */
	private void doLoginAndEnterGame(){
		Map<String,String> params = new HashMap<String,String>();
		params.put("username", mUserName);
		params.put("password", mPassWord);
		String url = HTPConsts.BASE_API_URL + "user/login";
		new HTPLoginParser().post(url,params,new HTPRequestListener(){
			@Override
			public void onFailed(HTPError error) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, error.message);
			}
			
			@Override
			public void onCompleted(HTPHttpEntity entity) {
				HTPUtils.doCancelProgressDialog(context);
				if(entity.isCompleted){
					HTPUser httpUser = (HTPUser) entity.object;
					HTPDataCenter.getInstance().mUser = httpUser;
					HTPDBUser dbUser = new HTPDBUser();
					dbUser.userId = httpUser.userId;
					dbUser.userName = httpUser.userName;
					dbUser.password = "";//数据库不存储密码
					dbUser.ltime = httpUser.ltime;
					dbUser.ltoken = httpUser.ltoken;
					dbUser.mobile = httpUser.mobile;
					HTPDBHelper.getInstance().update(dbUser);
					// The listener is static on the activity and may be unset, so it is called
					// only when present.
					if(HTPPlatformLoginActivity.mLoginListener != null){
						HTPPlatformLoginActivity.mLoginListener.onLoginCompleted(httpUser);
					}
					//跳转到游戏
					if(activityHandler != null){
						activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.ACTIVITY_FINISH);
					}
				}else{
					HTPUtils.doShowToast(context, entity.message);
				}
			}
		});
	}

	/**
	 * Refills the register fields with new generated values. nameET and pwET exist only after
	 * createView, so this must be called after it.
	 */
	public void setAccount() {//重新生成账号密码
		nameET.setText(HTPUtils.getAutoCreateUserName());
		pwET.setText(HTPUtils.getRandomPassword());
	}

}

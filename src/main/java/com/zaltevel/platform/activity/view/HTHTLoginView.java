/*
 * Runs the platform account screens of a login activity. A ViewFlipper inside an inflated base
 * layout holds the login, register, register-complete, bind-phone and forget-password pages, plus
 * a nested phone-login view. Clicks post codes to ownHandler. For each code it checks or changes
 * the activity's shared static pageStack, inflates and wires the target page if needed, attaches
 * it to the flipper and slides to it. Login, register, SMS-code and bind requests validate input,
 * show a progress dialog and post a form map under HTPConsts.BASE_API_URL. On success they keep
 * the user in HTPDataCenter and HTPDBHelper. Messages for the activity go through activityHandler.
 * createView must run once before pages are shown, because it places the flipper in the layout.
 */
package com.zaltevel.platform.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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
 * Page controller that owns the flipper and its pages; it is driven by ownHandler messages and
 * reports to the activity through the handler given at construction.
 */
public class HTHTLoginView {
	/**
	 * Message codes read by ownHandler: 1 to 5 push a page and slide forward, 7 to 9 slide back
	 * and pop, 10 to 12 are relayed to the phone-login view's handler, and 13 is relayed to the
	 * activity.
	 */
	public final int ENTER_HT_REGISTER_COMPLETE_VIEW = 1;
	public final int ENTER_HT_BIND_PHONE_VIEW = 2;
	public final int ENTER_HT_REGISTER_VIEW = 3;
	public final int ENTER_HT_FORGET_VIEW = 4;
	public final int ENTER_HT_POHONE_LOGIN_VIEW = 5;
	public final int ENTER_GAME = 6;
	public final int HT_LOGIN_VIEW_BACK_FROM_HT_REGISTER_VIEW = 7;
	public final int HT_LOGIN_VIEW_BACK_FROM_HT_FORGET_VIEW = 8;
	public final int HT_FORGET_VIEW_BACK_FROM_HT_PHONE_VIEW = 9;
	public final int HT_FORGET_PHONE_VIEW_BACK_FROM_HT_PHONE_REGISTER_VIEW = 10;
	public final int HT_FORGET_PHONE_VIEW_BACK_FROM_HT_PHONE_VERFY_VIEW = 11;
	public final int HT_FORGET_PHONE_VIEW_BACK_FROM_HT_PHONE_REGISTER_COMPLETE_VIEW = 12;
	public final int SHOW_PRIVACY_STATEMENTE = 13;


    
    /**
     * Hosting activity, used for inflation, resource lookup by name, dialogs, toasts and system
     * services.
     */
    private HTPPlatformLoginActivity context;
    
    /**
     * Root returned by getFrameBound; null until createView inflates it.
     */
    private View baseView;
    /**
     * LinearLayout inside baseView that receives mFlipper.
     */
    private LinearLayout container;
    
    //平台登录主页
    private View htLoginView;
    //平台注册页
    private View htRegisterView;
    //注册完成信息页
    private View htRegisterCompleteView;
    //绑定手机号页
    private View htBindPhoneView;
    //平台忘记密码页
    private View htForgetView;
    
    //获取手机号码登录整体页
    private HTPhoneLoginView2 htPhoneLoginView;
    
    /**
     * Built in the constructor, so handler cases can reference it; its showNext and showPrevious
     * are overridden to pick the slide direction.
     */
    private ViewFlipper mFlipper;
    
    private RelativeLayout.LayoutParams flipperparams;
    
    /**
     * Handler supplied by the activity; receives back, finish and statement-dialog codes from
     * HTPPlatformLoginActivity.
     */
    private Handler activityHandler;
    
    /**
     * Dispatches this class's navigation codes; it is also passed to the HTPhoneLoginView2
     * constructor.
     */
    private Handler ownHandler;

    /**
     * Set only after a successful registration, together with mPassWord; read by the
     * register-complete page, the bind-phone back dialog and the post-bind login.
     */
    private String mUserName;
    
    private String mPassWord;
    
    /**
     * Result of the post-registration snapshot; defaults to true and selects the message and
     * colour on the register-complete page.
     */
    private boolean isSaved = true;

	/**
	 * Mirrors the agreement checkbox; starts true, so registering is allowed until the box is
	 * unchecked.
	 */
	private boolean isAgree = true;
    
    
    public HTHTLoginView(final HTPPlatformLoginActivity context, Handler handler) {
    	this.context = context;
    	activityHandler = handler;
    	// The no-argument Handler binds to the Looper of the thread that runs this constructor, so
    	// every page change below runs on that thread.
    	ownHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);

    			// Forward cases peek first, so a code posted twice, for example by a double tap,
    			// pushes the page only once.
    			switch (msg.what) {
    			case ENTER_HT_REGISTER_COMPLETE_VIEW: {
					if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTLOGINREGISTERCOMPLETE) {
						return;
					}
					// The push happens before the page is built, so the stack already names the
					// new page while its listeners are wired.
					HTPPlatformLoginActivity.pageStack.push(HTPPlatformLoginActivity.PAGE.HTLOGINREGISTERCOMPLETE);
    				buildRegisterCompleteView();
    				// The parent check keeps the page from being added twice; ViewGroup.addView
    				// throws if the view already has a parent.
    				if (htRegisterCompleteView.getParent() == null) {
    					mFlipper.addView(htRegisterCompleteView);
    				}
        			mFlipper.showNext();
    				break;
    			}
    			case ENTER_HT_BIND_PHONE_VIEW: {
					if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTLOGINBIND) {
						return;
					}
					HTPPlatformLoginActivity.pageStack.push(HTPPlatformLoginActivity.PAGE.HTLOGINBIND);
    				buildBindePhoneView();
    				if (htBindPhoneView.getParent() == null) {
    					mFlipper.addView(htBindPhoneView);
    				}
        			mFlipper.showNext();
    				break;
    			}
    			case ENTER_HT_REGISTER_VIEW: {
					if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTLOGINREGISTER) {
						return;
					}
					HTPPlatformLoginActivity.pageStack.push(HTPPlatformLoginActivity.PAGE.HTLOGINREGISTER);
    				buildRegisterView();
    				// Phone-login and forget pages are detached so the flipper holds only login
    				// and register. Example: with children [login, forget] still attached, adding
    				// register gives [login, forget, register], and showNext from login would land
    				// on forget.
    				if (htPhoneLoginView != null) {
						if (htPhoneLoginView.getFrameBound().getParent() != null) {
							mFlipper.removeView(htPhoneLoginView.getFrameBound());
						}
					}
					if (htForgetView != null) {
						if (htForgetView.getParent() != null) {
							mFlipper.removeView(htForgetView);
						}
					}
    				if (htRegisterView.getParent() == null) {
    					mFlipper.addView(htRegisterView);
    				}
        			mFlipper.showNext();
    				break;
    			}
    			case ENTER_HT_FORGET_VIEW:{
					if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTLOGINFORGET) {
						return;
					}
					HTPPlatformLoginActivity.pageStack.push(HTPPlatformLoginActivity.PAGE.HTLOGINFORGET);
					buildForgetView();
					// Same pruning as for register: the register and phone-login pages are removed
					// so the forget page becomes the child right after login.
					if (htRegisterView != null) {
						if (htRegisterView.getParent() != null) {
							mFlipper.removeView(htRegisterView);
						}
					}
					if (htPhoneLoginView != null) {
						if (htPhoneLoginView.getFrameBound().getParent() != null) {
							mFlipper.removeView(htPhoneLoginView.getFrameBound());
						}
					}
					if (htForgetView.getParent() == null) {
						mFlipper.addView(htForgetView);
					}
					mFlipper.showNext();
					break;
				}
    			// Unlike register and forget, nothing is removed here; the nested view's root is
    			// appended after the current page.
    			case ENTER_HT_POHONE_LOGIN_VIEW:{
					if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTPHONE) {
						return;
					}
					HTPPlatformLoginActivity.pageStack.push(HTPPlatformLoginActivity.PAGE.HTPHONE);
					buildPhoneLoginView();
					if (htPhoneLoginView.getFrameBound().getParent() == null) {
						mFlipper.addView(htPhoneLoginView.getFrameBound());
					}
					mFlipper.showNext();
					break;
				}
    			// Back cases return early if the stack already shows the target page. The pop
    			// happens only when the top matches the page being left, so an unrelated top entry
    			// is kept.
    			case HT_LOGIN_VIEW_BACK_FROM_HT_REGISTER_VIEW:{
					if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTLOGINT) {
						return;
					}
    				// Rebuilding re-finds the fields and sets the listeners again;
    				// setOnClickListener replaces the old listener, so clicks do not stack up.
    				buildHtLoginView();
    				mFlipper.showPrevious();
					if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTLOGINREGISTER) {
						HTPPlatformLoginActivity.pageStack.pop();
					}
    				break;
    			}
    			case HT_LOGIN_VIEW_BACK_FROM_HT_FORGET_VIEW:{
					if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTLOGINT) {
						return;
					}
    				buildHtLoginView();
    				mFlipper.showPrevious();
					if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTLOGINFORGET) {
						HTPPlatformLoginActivity.pageStack.pop();
					}
    				break;
    			}
    			case HT_FORGET_VIEW_BACK_FROM_HT_PHONE_VIEW:{
					if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTLOGINFORGET) {
						return;
					}
    				// Returns from the phone-login view to the forget page. Its initFliper call
    				// resets the nested flipper, so the next visit starts on its first page. This
    				// requires htPhoneLoginView to have been built already.
    				buildForgetView();
    				mFlipper.showPrevious();
					htPhoneLoginView.initFliper();
					if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTPHONE) {
						HTPPlatformLoginActivity.pageStack.pop();
					}
    				break;
    			}
    			case HT_FORGET_PHONE_VIEW_BACK_FROM_HT_PHONE_REGISTER_VIEW:{
    				// Codes 10 to 12 leave pageStack and this flipper unchanged and forward the
    				// nested view's own back code to its handler.
    				htPhoneLoginView.getOwnHandler().sendEmptyMessage(htPhoneLoginView.PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_VIEW);
    				break;	
    			}
    			case HT_FORGET_PHONE_VIEW_BACK_FROM_HT_PHONE_VERFY_VIEW:{
    				htPhoneLoginView.getOwnHandler().sendEmptyMessage(htPhoneLoginView.PHONE_LOGIN_VIEW_BACK_FROM_PHONE_VERFY_LOGIN_VIEW);
    				break;	
    			}
    			case HT_FORGET_PHONE_VIEW_BACK_FROM_HT_PHONE_REGISTER_COMPLETE_VIEW:{
    				htPhoneLoginView.getOwnHandler().sendEmptyMessage(htPhoneLoginView.PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_COMPLETE_VIEW);
    				break;
    			}
				//跳转到显示隐私说明页面
				case SHOW_PRIVACY_STATEMENTE: {
					activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.SHOW_STATEMENT_DAILOG);
					break;
				}
    			}
    		}
    	};
		// Both directions share the flipper's single pair of in/out animation slots, so each
		// override loads its own slide animations by resource name just before moving.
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
	}
    
    /**
     * Null until createView has run.
     */
    public View getFrameBound() {
    	return baseView;
    }
    
    public Handler getOwnHandler() {
    	return ownHandler;
    }
    
    /**
     * Call once per instance: after the first call mFlipper has a parent, and adding it to the
     * container again would throw.
     */
    public void createView() {
    	if (baseView == null) {
			baseView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_base_login_view"), null);
		}
    	container = (LinearLayout) baseView.findViewById(HTPUtils.getViewByR(context, "base_login_view_container"));

	    // Centering rules are set on RelativeLayout params, although the flipper is added to a
	    // LinearLayout container.
	    flipperparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    flipperparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    flipperparams.addRule(RelativeLayout.CENTER_VERTICAL);
	    mFlipper.setLayoutParams(flipperparams);
	    container.addView(mFlipper);
    	
	    // initFliper leaves the login page as the only child. With one child, showNext wraps to
	    // index 0, so the login page appears with the slide-in animation.
	    initFliper();
	    mFlipper.showNext();
	    
    }
    
    /**
     * Resets the flipper to hold only the login page; other pages are re-added when they are
     * entered.
     */
    public void initFliper() {
	    if (mFlipper != null){
	    	mFlipper.removeAllViews();
	    }
		buildHtLoginView();
	    mFlipper.addView(htLoginView);
    }
    
    /**
     * Inflates the login page once and rewires its listeners on every call; the text fields are
     * read at click time.
     */
    public void buildHtLoginView() {
    	if (htLoginView == null) {
    		htLoginView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_platform_login_view"), null);
		}
    	final EditText userNameEt = (EditText) htLoginView.findViewById(HTPUtils.getViewByR(context, "ht_login_account_et"));
    	final EditText passwordEt = (EditText) htLoginView.findViewById(HTPUtils.getViewByR(context, "ht_login_password_et"));
    	
    	ImageView back = (ImageView) htLoginView.findViewById(HTPUtils.getViewByR(context, "ht_login_back"));
    	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back from the login page is handled by the activity, not by this flipper.
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.FIRST_LOGIN_BACK_FROM_HT_LOGIN);
			}
		});
    	
    	Button registerBt = (Button) htLoginView.findViewById(HTPUtils.getViewByR(context, "ht_platform_register_btn"));
    	registerBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ownHandler.sendEmptyMessage(ENTER_HT_REGISTER_VIEW);
			}
		});
    	
    	TextView forgetBt = (TextView) htLoginView.findViewById(HTPUtils.getViewByR(context, "ht_platform_forget_pw_bt"));
    	forgetBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ownHandler.sendEmptyMessage(ENTER_HT_FORGET_VIEW);
			}
		});
    	
    	TextView loginBt = (TextView) htLoginView.findViewById(HTPUtils.getViewByR(context, "ht_platform_login_btn"));
    	loginBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		// The keyboard is hidden before the request starts so it does not cover the
	    		// progress dialog or toasts.
	    		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    		imm.hideSoftInputFromWindow(passwordEt.getWindowToken(),0) ;
				
				doLoginGame(userNameEt.getText().toString(), passwordEt.getText().toString());
			}
		});
    	
    	
    }
    
    /**
     * Inflates the register page once and rewires its back, agreement, register and statement
     * controls on every call.
     */
    private void buildRegisterView() {
    	if (htRegisterView == null) {
    		htRegisterView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_platform_register_view"), null);
		}
    	
    	final EditText userNameEt = (EditText) htRegisterView.findViewById(HTPUtils.getViewByR(context, "ht_register_account_et"));
    	final EditText passwordEt = (EditText) htRegisterView.findViewById(HTPUtils.getViewByR(context, "ht_register_password_et"));
    	
    	ImageView back = (ImageView) htRegisterView.findViewById(HTPUtils.getViewByR(context, "ht_register_back"));
    	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ownHandler.sendEmptyMessage(HT_LOGIN_VIEW_BACK_FROM_HT_REGISTER_VIEW);
			}
		});
		final CheckBox checkBox = (CheckBox)htRegisterView.findViewById(HTPUtils.getViewByR(context, "htp_checkBox"));
		// Only the flag follows the checkbox; the box is not set from isAgree when the page is
		// rebuilt.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isAgree = true;
				}else{
					isAgree = false;
				}
			}
		});
    	Button registerBt = (Button) htRegisterView.findViewById(HTPUtils.getViewByR(context, "ht_register_btn"));
    	registerBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    		imm.hideSoftInputFromWindow(passwordEt.getWindowToken(),0) ;
				// With the agreement unchecked, no request is sent and only a reminder toast is
				// shown.
				if(isAgree) {
					checkRegisterInputPrams(userNameEt, passwordEt, context);
				}else{
					HTPUtils.doShowToast(context, HTPUtils.getStringByR(context,"htp_please_read"));
				}

			}
		});

		TextView statement = (TextView) htRegisterView.findViewById(HTPUtils.getViewByR(context, "htp_statement_tv"));
		statement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.SHOW_STATEMENT_DAILOG);
			}
		});
		LinearLayout policyLayout = (LinearLayout)htRegisterView.findViewById(HTPUtils.getViewByR(context, "htp_policy_linear"));
		// INVISIBLE keeps the policy row's space in the layout when no policy URL is configured.
		if(HTPUtils.isNullOrEmpty(HTPConsts.POLICY_URL)){
			policyLayout.setVisibility(View.INVISIBLE);
		}else{
			policyLayout.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * The labels are refreshed on every build, so the page always shows the latest registered
     * account and password after their resource-string prefixes.
     */
    private void buildRegisterCompleteView() {
    	if (htRegisterCompleteView == null) {
			htRegisterCompleteView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_customer_register_enter_view"), null);
		}

    	TextView unameTv = (TextView) htRegisterCompleteView.findViewById(HTPUtils.getViewByR(context, "htp_uname_tv"));
    	TextView upwTv = (TextView) htRegisterCompleteView.findViewById(HTPUtils.getViewByR(context, "htp_upw_tv"));
    	unameTv.setText(HTPUtils.getStringByR(context, "htp_account") + mUserName);
    	upwTv.setText(HTPUtils.getStringByR(context, "htp_pwd") + mPassWord);
    	TextView savePhotoTv = (TextView) htRegisterCompleteView.findViewById(HTPUtils.getViewByR(context, "ht_save_photo_tv"));
    	// A failed snapshot shows a red warning; otherwise a grey note is shown.
    	if (!isSaved) {
    		savePhotoTv.setText(HTPUtils.getStringByR(context, "htp_save_false"));
    		savePhotoTv.setTextColor(Color.RED);
		} else {
    		savePhotoTv.setText(HTPUtils.getStringByR(context, "htp_save_photo"));
    		savePhotoTv.setTextColor(Color.parseColor("#888888"));
		}

    	Button customerEnterBt = (Button) htRegisterCompleteView.findViewById(HTPUtils.getViewByR(context, "customer_login_enter"));
    	customerEnterBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs in with the credentials just registered; mUserName and mPassWord were set
				// before this page was entered.
				doLoginGame(mUserName, mPassWord);
			}
		});
    	
    }
    
    /**
     * Bind-phone page: SMS code request, bind request, and a back button that skips binding.
     */
    private void buildBindePhoneView() {
    	if (htBindPhoneView == null) {
			htBindPhoneView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_bind_phone_view"), null);
		}
    	
    	ImageView back = (ImageView) htBindPhoneView.findViewById(HTPUtils.getViewByR(context, "htp_bind_phone_back"));
    	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back asks for confirmation; OK dismisses the dialog and logs in without binding,
				// Cancel only dismisses it.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setPositiveButton(HTPUtils.getStringByR(context, "htp_OK"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doLoginGame(mUserName, mPassWord);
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
    	
    	final EditText phoneET = (EditText) htBindPhoneView.findViewById(HTPUtils.getViewByR(context, "htp_binde_phone_et"));
    	final EditText verfyET = (EditText) htBindPhoneView.findViewById(HTPUtils.getViewByR(context, "htp_binde_verfy_et"));
    	
    	TextView getCodeBtn = (TextView) htBindPhoneView.findViewById(HTPUtils.getViewByR(context, "htp_bind_get_verfy_code"));
    	// A new countdown wraps the code button with 60000 ms and 1000 ms arguments on each build;
    	// it starts only after the server accepts the SMS request.
    	final MyCountDownBt countDownBt = new MyCountDownBt(getCodeBtn, 60000L, 1000L);
    	getCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The type value "bindmobile" is sent as the SMS purpose.
				getPhoneVerfyCode(phoneET.getText().toString(), "bindmobile", countDownBt);
			}
		});
    	
    	Button bindBtn = (Button)  htBindPhoneView.findViewById(HTPUtils.getViewByR(context, "ht_bind_phone_btn"));
    	bindBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doBindPhone(phoneET.getText().toString(), verfyET.getText().toString());
			}
		});
    }
    
    /**
     * Inflates the forget-password page once and rewires its back and acknowledge buttons.
     */
    private void buildForgetView() {
    	if (htForgetView == null) {
			htForgetView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_platform_forgetpw_view"), null);
		}
    	
		ImageView back = (ImageView) htForgetView.findViewById(HTPUtils.getViewByR(context, "ht_forget_back"));
		back.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				ownHandler.sendEmptyMessage(HT_LOGIN_VIEW_BACK_FROM_HT_FORGET_VIEW);		
			}
		});
		
    	
    	Button knowBtn = (Button) htForgetView.findViewById(HTPUtils.getViewByR(context, "ht_know_bt"));
    	knowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops without checking the top, on the assumption that the forget page is on top.
				// It then resets the flipper to login only and asks the activity to leave the
				// platform login.
				HTPPlatformLoginActivity.pageStack.pop();
			    if (mFlipper != null){
			    	mFlipper.removeAllViews();
			    }
				buildHtLoginView();
			    mFlipper.addView(htLoginView);			
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.FIRST_LOGIN_BACK_FROM_HT_LOGIN);
			}
		});
		
    	
    }
    
    /**
     * The nested phone-login view is created once with ownHandler, and its layout is built only
     * while its root is still null.
     */
    private void buildPhoneLoginView() {
    	if (htPhoneLoginView == null) {
    		htPhoneLoginView = new HTPhoneLoginView2(context, ownHandler);
		}
    	if (htPhoneLoginView.getFrameBound() == null) {
			htPhoneLoginView.createView();
		}
    }
    
    
    /**
     * @param phone 手机号
     * @param type  发送类型
     * */
	private void getPhoneVerfyCode(String phone, String type, final MyCountDownBt countDownBt) {
		if(HTPUtils.isNullOrEmpty(phone)){
			Toast.makeText(context, HTPUtils.getStringByR(context,"htp_please_input_phone"), Toast.LENGTH_SHORT).show();
			return;
		}

		if(!HTPUtils.isPhoneNumber(phone)){
			Toast.makeText(context, HTPUtils.getStringByR(context,"htp_please_input_right_phone"), Toast.LENGTH_SHORT).show();
			return;
		}

		HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context,"htp_get_ing"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("type", type);
		String url = HTPConsts.BASE_API_URL + "user/sendSms";
		HTPNullResponeParser smsParser = new HTPNullResponeParser();
		smsParser.post(url, map, new HTPRequestListener() {
			
			@Override
			public void onFailed(HTPError info) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, info.message);
			}
			
			@Override
			public void onCompleted(HTPHttpEntity entity) {
				HTPUtils.doCancelProgressDialog(context);
				// The countdown starts only when the server reports completion; a server-side
				// refusal just shows entity.message.
				if(entity.isCompleted) {
					countDownBt.start();
					HTPUtils.doShowToast(context, HTPUtils.getStringByR(context,"htp_send_verfy_success"));
				} else {
					HTPUtils.doShowToast(context, entity.message);
				}
			}
		});
	}
	
	/**
	 * Requires HTPDataCenter's mUser to be set beforehand, because its id and name go into the
	 * request and the signature.
	 */
	private void doBindPhone(String phone, String verifyCode) {
		if(HTPUtils.isNullOrEmpty(phone)){
			Toast.makeText(context, HTPUtils.getStringByR(context,"htp_please_input_phone"), Toast.LENGTH_SHORT).show();
			return;
		}

		if(!HTPUtils.isPhoneNumber(phone)){
			Toast.makeText(context, HTPUtils.getStringByR(context,"htp_please_input_right_phone"), Toast.LENGTH_SHORT).show();
			return;
		}

		if(HTPUtils.isNullOrEmpty(verifyCode)){
			Toast.makeText(context, HTPUtils.getStringByR(context,"htp_please_input_verfy_code"), Toast.LENGTH_SHORT).show();
			return;
		}

		HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context,"htp_get_ing"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("vercode", verifyCode);
		map.put("uid", HTPDataCenter.getInstance().mUser.userId);
		map.put("username", HTPDataCenter.getInstance().mUser.userName);
		// sign is the MD5 of userId, the htp_bind_key resource string, phone, the key again, and
		// the code. Example: id "42", key K, phone P, code "1234" gives the MD5 of "42" + K + P +
		// K + "1234".
		map.put("sign", HTPUtils.getMD5(HTPDataCenter.getInstance().mUser.userId + HTPUtils.getStringByR(context, "htp_bind_key") + 
				phone + HTPUtils.getStringByR(context, "htp_bind_key") + verifyCode));
		String url = HTPConsts.BASE_API_URL + "user/mobileBind";
		HTPLoginParser loginParser = new HTPLoginParser();
		loginParser.post(url, map, new HTPRequestListener() {
			
			@Override
			public void onFailed(HTPError info) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, info.message);
			}
			
			@Override
			public void onCompleted(HTPHttpEntity entity) {
				HTPUtils.doCancelProgressDialog(context);
				if(entity.isCompleted) {
					HTPUtils.doShowToast(context, HTPUtils.getStringByR(context,"htp_bind_success"));
					// After a successful bind, the user logs in with the stored registration
					// credentials, which finishes the activity on success.
					doLoginGame(mUserName, mPassWord);
				} else {
					HTPUtils.doShowToast(context, entity.message);
				}
			}
		});
	}


	/**
	 * Checks that account and password are non-empty, posts them to user/login, and on success
	 * stores the user and ends the login flow.
	 */
	private void doLoginGame(String userName, String password) {
		if(HTPUtils.isNullOrEmpty(userName)) {
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_account_cannot_null"));
			return;
		}
		
		if(HTPUtils.isNullOrEmpty(password)) {
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_pwd_cannot_null"));
			return;
		}
		
		HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context,"htp_is_logining"));		
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", userName);
		map.put("password", password);
		String url = HTPConsts.BASE_API_URL + "user/login";
		HTPLoginParser loginParser = new HTPLoginParser();
		loginParser.post(url, map, new HTPRequestListener() {
			
			@Override
			public void onFailed(HTPError info) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, info.message);
			}
			
			@Override
			public void onCompleted(HTPHttpEntity entity) {
				HTPUtils.doCancelProgressDialog(context);
				if(entity.isCompleted) {
					// The login parser supplies an HTPUser in entity.object when isCompleted is
					// true.
					HTPUser user = (HTPUser) entity.object;
					HTPDataCenter.getInstance().mUser = user;
					
					HTPDBUser dbUser = new HTPDBUser();
					dbUser.userId = user.userId;
					dbUser.userName = user.userName;
					// The database row keeps the id, name, login time, token and mobile, but the
					// password is saved as an empty string.
					dbUser.password = "";
					dbUser.ltime = user.ltime;
					dbUser.ltoken = user.ltoken;
					dbUser.mobile = user.mobile;
					
					HTPDBHelper.getInstance().update(dbUser);
					
					// The static login listener is told first, then the activity is asked to
					// finish; each is skipped if null.
					if(HTPPlatformLoginActivity.mLoginListener != null) {
						HTPPlatformLoginActivity.mLoginListener.onLoginCompleted(user);
					}
					if(activityHandler != null) {
						activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.ACTIVITY_FINISH);
					}
				} else {
					HTPUtils.doShowToast(context, entity.message);
				}
			}
		});
	}
	
	
	/**
	 * @param userName 用户名输入框
	 * @param pw 密码输入框
	 * @param context 
	 * 注册功能
	 * */
	private void checkRegisterInputPrams(final EditText userName, final EditText pw, final Context context) {
		final String name = userName.getText().toString();
		final String userPwd = pw.getText().toString();
		
		//各种判断
		if(HTPUtils.isNullOrEmpty(name)){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context,"htp_account_cannot_null"));
			return;
		}	
		if(HTPUtils.isNullOrEmpty(userPwd)){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context,"htp_pwd_cannot_null"));
			return;
		}	
		if (!name.matches("^[a-zA-Z]{1}.{0,}$")) {
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context,"htp_account_start_with_letter"));
			return;
		}	
		if (!name.matches("^[a-zA-Z0-9_.-]{1,}$")){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context,"htp_account_letter_with_number"));
			return;
		}	
		if (!name.matches("^.{4,16}$")){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context,"htp_account_length"));
			return;
		}	
		if (!userPwd.matches("^.{6,16}$")){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context,"htp_pwd_length"));
			return;
		}
		HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context,"htp_is_registering"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", name);
		map.put("password", userPwd);
		String url = HTPConsts.BASE_API_URL + "user/reg";
		HTPRegisterParser registerParser = new HTPRegisterParser();
		registerParser.post(url, map, new HTPRequestListener() {
			
			@Override
			public void onFailed(HTPError info) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, info.message);
			}
			
			@Override
			public void onCompleted(HTPHttpEntity entity) {
				HTPUtils.doCancelProgressDialog(context);
				if(entity.isCompleted) {
					
					HTPUser user = (HTPUser) entity.object;
					// Registration success stores the user exactly as login does, so a bind
					// request made afterwards can read mUser.
					HTPDataCenter.getInstance().mUser = user;
					
					HTPDBUser dbUser = new HTPDBUser();
					dbUser.userId = user.userId;
					dbUser.userName = user.userName;
					dbUser.password = "";
					dbUser.ltime = user.ltime;
					dbUser.ltoken = user.ltoken;
					dbUser.mobile = user.mobile;
					
					HTPDBHelper.getInstance().update(dbUser);
					
					// Other listeners are notified of the registration under the key
					// HTP_USER_REGISTER, with the new user id.
					HTPNotificationCenter.getInstance().postNotification("HTP_USER_REGISTER", dbUser.userId);
					// The snapshot file is named from the id and user name, for example
					// "42_abc1.png". Its result is stored before the complete page is built, so
					// the page shows whether saving worked.
					isSaved = HTPUtils.snapshoot((Activity) context, dbUser.userId+"_" + dbUser.userName + ".png");
					// Credentials are stored before the message is posted, because the handler
					// builds the complete page from these fields.
					mUserName = name;
					mPassWord = userPwd;
					ownHandler.sendEmptyMessage(ENTER_HT_REGISTER_COMPLETE_VIEW);
				} else {
					HTPUtils.doShowToast(context, entity.message);
				}
			}
		});
	}
}

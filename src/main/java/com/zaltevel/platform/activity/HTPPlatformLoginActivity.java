/*
 * Runs the login flow as one screen that swaps a single sub-view at a time into a container layout
 * and records the visible page on a static stack of PAGE values. Sub-views receive innerHandler
 * and post message codes to it; the handler pushes or pops the stack and calls the matching
 * set…View method, which empties the container, adds the page's root view and plays a slide-in
 * animation. Start-up picks the first page from the saved-user query. The back key maps the top of
 * the stack, and in some cases the stack depth, to a back code sent either to innerHandler or to a
 * sub-view's own handler.
 */
package com.zaltevel.platform.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.zaltevel.platform.activity.view.HTCustomerLoginView;
import com.zaltevel.platform.activity.view.HTFirstLoginView;
import com.zaltevel.platform.activity.view.HTHTLoginView;
import com.zaltevel.platform.activity.view.HTLoginView;
import com.zaltevel.platform.activity.view.HTPhoneLoginView;
import com.zaltevel.platform.activity.view.LoginPageStack;
import com.zaltevel.platform.common.HTPDBHelper;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.common.HTPUtils;
import com.zaltevel.platform.listener.HTPLoginListener;
import com.zaltevel.platform.listener.HTPThirdPartyLoginListener;
import com.zaltevel.platform.model.HTPDBUser;

import java.util.List;

public class HTPPlatformLoginActivity extends HTPBaseActivity {
	
	/**
	 * Codes for Message.what sent to innerHandler, all distinct. Its switch handles only some of
	 * them; 9 through 13 match no case there and are ignored by this handler.
	 */
	public static final int ENTER_FIRST_LOGIN_FROM_NOTFIRST_LOGIN  	=  1 ;
	public static final int NOTFIRST_LOGIN_BACK_FROM_FIRST_LOGIN 	=  2 ;
	public static final int FIRST_LOGIN_BACK_FROM_HT_LOGIN  			=  6 ;
	public static final int FIRST_LOGIN_BACK_FROM_CUSTOMER_LOGIN	=  7 ;
	
	public static final int FIRST_LOGIN_BACK_FROM_PHONE_LOGIN     =  8 ;
	public static final int ENTER_HT_REGISTER							   =  9 ;
	public static final int ENTER_HT_FORGET							  =  11 ;
	
	public static final int HT_LOGIN_BACK_FROM_HT_FORGET			  =  12 ;
	public static final int HT_FORGET_BACK_FROM_PHONE_LOGIN  	  =  13 ;
	public static final int HT_LOGIN_BACK_FROM_HT_REGISTER 		  =  10 ;
	
	public static final int ENTER_HT_LOGIN							          =  3 ;
	public static final int ENTER_HT_COUSTOMER							  =  4 ;
	public static final int ENTER_HT_PHONE							          =  5 ;
	public static final int SHOW_STATEMENT_DAILOG							  =  14 ;
	
	public static final int ACTIVITY_FINISH							          =  15 ;
	public static final int LOGIN_GOOGLE						          = 20 ;
	public static final int LOGIN_FACEBOOK						          = 21 ;
	
	/**
	 * Set by initFliper to wrap-content size, centred both ways, and applied to mFlipper.
	 */
	private RelativeLayout.LayoutParams flipperparams ;
	private ViewFlipper  mFlipper ;
	private LinearLayout container ;
	/**
	 * customerLoginView, platformLoginView and phoneLoginView are rebuilt on every entry.
	 * firstLoginView and loginView are built once and reused, so their state persists between
	 * visits.
	 */
	private HTCustomerLoginView customerLoginView ;
	private HTFirstLoginView  firstLoginView ;
	private HTLoginView   loginView ;
	private HTHTLoginView platformLoginView ;
	private HTPhoneLoginView phoneLoginView ;
	
	/**
	 * Static and replaced in each onCreate. Every sub-view is given this handler when it is
	 * constructed, so it is their way back into the page switching below.
	 */
	private static Handler innerHandler ;
	/**
	 * Copied from HTPDataCenter on each onCreate, so it reflects whatever listener was registered
	 * there at that moment.
	 */
	public static HTPLoginListener mLoginListener;
	/**
	 * This class pushes only FIRSTLOGIN, NOTFIRSTLOGIN, HTLOGINT, HTCUSTOMER and HTPHONE. The
	 * deeper values are only read here, in dispatchKeyEvent, to route the back key.
	 */
	public enum PAGE{
		//填写信息界面
		FIRSTLOGIN ,
		//重新选择账号界面
		NOTFIRSTLOGIN ,
		//黑桃选择界面
		HTLOGINT ,
		//游客界面
		HTCUSTOMER ,
		//手机登陆界面
		HTPHONE ,
		//游客账号注册成功界面
		HTCUSTOMERCOMPLETE ,
		//游客账号绑定手机
		HTCUSTOMERBINDPHONE ,
		//旧账号直接登陆
		HTLOGINREGISTER,
		//旧账号忘记密码
		HTLOGINFORGET,
		//手机注册方式注册成功
		HTLOGINREGISTERCOMPLETE,
		//旧包登陆绑定手机
		HTLOGINBIND,
		//手机注册界面
		HTPHONEREGISTER,
		//手机验证登陆界面
		HTPHONEVERFYLOGIN,
		//手机注册成功
		HTPHONEREGISTERCOMPLETE ;
		
}
	/**
	 * Static, so it outlives a single activity instance. Its top must always be the page that is
	 * on screen, because onResume and dispatchKeyEvent both decide what to do from peek().
	 */
	public static LoginPageStack pageStack;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		View contentView = getLayoutInflater().inflate(HTPUtils.getLayoutByR(this, "htp_activity_platform_login"), null);
		setContentView(contentView);
		container = (LinearLayout) contentView.findViewById(HTPUtils.getViewByR(this, "login_container_layout"));
		
		// A stack left over from an earlier instance is cleared rather than kept, so the depth
		// checks in dispatchKeyEvent count from the one start page pushed by initLoginActivity.
		if (pageStack==null) {
			pageStack=new LoginPageStack();
		}else {
			pageStack.clear();
		}
		mLoginListener=HTPDataCenter.getInstance().mLoginListener;
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread, so every page switch below runs on the UI thread.
		innerHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if (pageStack==null&&pageStack.empty()) {
					return;
				}
				switch (msg.what) {
					
					case SHOW_STATEMENT_DAILOG:
						
						showDailog();
						
					break;
					
					// Each entry case first checks the top of the stack, so a repeated code cannot
					// push the same page twice or replay its animation.
					case ENTER_FIRST_LOGIN_FROM_NOTFIRST_LOGIN:
						if (pageStack.peek()==PAGE.FIRSTLOGIN) {
							return ;
						}
						pageStack.push(PAGE.FIRSTLOGIN);
						setHTFirstLoginView(false);
						break;
						
					case NOTFIRST_LOGIN_BACK_FROM_FIRST_LOGIN:
						if (pageStack.peek()==PAGE.NOTFIRSTLOGIN) {
							return ;
						}
						// The stack is popped without checking what lies beneath. The code assumes
						// NOTFIRSTLOGIN is there because FIRSTLOGIN is only pushed above it by the
						// case before this one.
						pageStack.pop();
						setHTLoginView(true);

						break;
						
					case ENTER_HT_LOGIN:
						
						if (pageStack.peek()==PAGE.HTLOGINT) {
							return ;
						}
						pageStack.push(PAGE.HTLOGINT);

						setHTPlatformLoginView();
						
						break;
						
					case ENTER_HT_COUSTOMER:
						
						if (pageStack.peek()==PAGE.HTCUSTOMER) {
							
							return ;
							
						}
						
						pageStack.push(PAGE.HTCUSTOMER);
						
						setHTCustomerLoginView();
						
						break ;
						
					case ENTER_HT_PHONE:
					
						if (pageStack.peek()==PAGE.HTPHONE) {
							return ;
						}
						pageStack.push(PAGE.HTPHONE);
						
						setHTPhoneLoginView();
						
						break ;
						
					case FIRST_LOGIN_BACK_FROM_HT_LOGIN:
						if (pageStack.peek()==PAGE.FIRSTLOGIN) {
							return;
						}
						// The pop is conditional, so a stray code that arrives with another page
						// on top still shows first login but leaves the stack unchanged.
						if (pageStack.peek()==PAGE.HTLOGINT) {
							pageStack.pop();
						}
						setHTFirstLoginView(true);
						
						if (platformLoginView!=null) {
							// This resets platformLoginView's own pages, so entering it again
							// starts from its first page.
							platformLoginView.initFliper();
						}
						break ;
						
					case FIRST_LOGIN_BACK_FROM_CUSTOMER_LOGIN:

						if (pageStack.peek()==PAGE.FIRSTLOGIN) {
							return;
						}
						
						if (pageStack.peek()==PAGE.HTCUSTOMER) {
							pageStack.pop();
						}
						
						setHTFirstLoginView(true);
						
						break;
						
					case FIRST_LOGIN_BACK_FROM_PHONE_LOGIN:
						
						if (pageStack.peek()==PAGE.FIRSTLOGIN) {
							return ;
						}
						
						if (pageStack.peek()==PAGE.HTPHONE) {
							pageStack.pop();
						}
						
						setHTFirstLoginView(true);						
						
						break;
						
					// The third-party listener is notified only if one is registered, but the
					// activity finishes in either case. The Facebook case below follows the same
					// pattern.
					case LOGIN_GOOGLE:
						
						HTPThirdPartyLoginListener mPlatformPartner = HTPDataCenter.getInstance().mThirdPartyLoginListener;
						if (null != mPlatformPartner) {
							mPlatformPartner.onLoginButtonClicked(HTPThirdPartyLoginListener.HTPLoginFrom.Google);
						}
						finish();
						break;
						
					case LOGIN_FACEBOOK:
						
						HTPThirdPartyLoginListener mPlatformPartner2 = HTPDataCenter.getInstance().mThirdPartyLoginListener;
						if (null != mPlatformPartner2) {
							mPlatformPartner2.onLoginButtonClicked(HTPThirdPartyLoginListener.HTPLoginFrom.FackBook);
						}

						finish();
						break;
						
					case ACTIVITY_FINISH:
						finish();
						break;
				
				}
				
			}


		};
		initLoginActivity();
	}
	
	/**
	 * Reads saved users to choose the start page. Any query exception is swallowed and treated
	 * like an empty result, so start-up always reaches one of the two pages.
	 */
	private void initLoginActivity(){

		List<HTPDBUser> users = null ;
		
		try{
			users = HTPDBHelper.getInstance().query();
		}catch(Exception e){
			
		}

		// With no saved user the stack becomes [FIRSTLOGIN]. With at least one it becomes
		// [NOTFIRSTLOGIN], which lets ENTER_FIRST_LOGIN_FROM_NOTFIRST_LOGIN later make it
		// [NOTFIRSTLOGIN, FIRSTLOGIN].
		if(null==users||users.size()==0){
			
			setHTFirstLoginView(false);
			pageStack.push(PAGE.FIRSTLOGIN);
		}else{
			setHTLoginView(false);
			pageStack.push(PAGE.NOTFIRSTLOGIN);
		}

		initFliper();
		
	}
	

	/**
	 * Builds the view and its frame lazily and reuses them. _isBack chooses the animation: true
	 * loads htp_slidein_right for returning to this page, false loads htp_slidein_left for moving
	 * forward.
	 */
	private void setHTFirstLoginView(boolean _isBack){

		if(firstLoginView==null){
			firstLoginView = new HTFirstLoginView(HTPPlatformLoginActivity.this,innerHandler);
		}
		
		if (firstLoginView.getFrameBound()==null) {
			firstLoginView.createView();
		}
		
		// Clearing first keeps exactly one page in the container, so the page on screen matches
		// the top of the stack.
		container.removeAllViews();
		container.addView(firstLoginView.getFrameBound());
		Animation 	mAnimation_in;
		if (_isBack) {
			
			mAnimation_in = AnimationUtils.loadAnimation(this, HTPUtils.getAnimByR(this, "htp_slidein_right"));  
			
		}else {
			
			mAnimation_in = AnimationUtils.loadAnimation(this, HTPUtils.getAnimByR(this, "htp_slidein_left"));  
			
		}
		
		firstLoginView.getFrameBound().startAnimation(mAnimation_in);
		mAnimation_in.start();
	}	
	
	private void setHTLoginView(boolean _isBack){

		if(loginView==null){
			loginView = new HTLoginView(HTPPlatformLoginActivity.this,innerHandler);
		}
		
		if (loginView.getFrameBound()==null) {
			loginView.createView();
		}
		
		container.removeAllViews();
		container.addView(loginView.getFrameBound());
		Animation 	mAnimation_in;
		if (_isBack) {
			
			mAnimation_in = AnimationUtils.loadAnimation(this, HTPUtils.getAnimByR(this, "htp_slidein_right"));  
			
		}else {
			
			mAnimation_in = AnimationUtils.loadAnimation(this, HTPUtils.getAnimByR(this, "htp_slidein_left"));  
			
		}
		
		loginView.getFrameBound().startAnimation(mAnimation_in);
		mAnimation_in.start();
	}
	
	private void showDailog(){
		
	}
	
	/**
	 * Builds a ViewFlipper whose showNext reloads the left slide-out and slide-in pair on every
	 * call, and whose showPrevious reloads the right pair. Forward and back moves therefore always
	 * animate in opposite directions.
	 */
	private void initFliper(){
		
		mFlipper = new ViewFlipper(this) {  
            @Override  
            public void showNext() {  
            	mFlipper.setOutAnimation(AnimationUtils.loadAnimation(HTPPlatformLoginActivity.this, HTPUtils.getAnimByR(HTPPlatformLoginActivity.this, "htp_slideout_left")));  
            	mFlipper.setInAnimation(AnimationUtils.loadAnimation(HTPPlatformLoginActivity.this, HTPUtils.getAnimByR(HTPPlatformLoginActivity.this, "htp_slidein_left")));  
            	super.showNext();  
            }  
            @Override  
            public void showPrevious() {  
            	mFlipper.setOutAnimation(AnimationUtils.loadAnimation(HTPPlatformLoginActivity.this, HTPUtils.getAnimByR(HTPPlatformLoginActivity.this, "htp_slideout_right")));  
            	mFlipper.setInAnimation(AnimationUtils.loadAnimation(HTPPlatformLoginActivity.this, HTPUtils.getAnimByR(HTPPlatformLoginActivity.this, "htp_slidein_right")));  
            	super.showPrevious();  
            }  
        };  
        flipperparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
    	                RelativeLayout.LayoutParams.WRAP_CONTENT);
    	        flipperparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	        flipperparams.addRule(RelativeLayout.CENTER_VERTICAL);
    	        mFlipper.setLayoutParams(flipperparams);
    	        
    }
	/**
	 * Unlike first login, this view is recreated on each entry, so the instance held in
	 * platformLoginView is the one dispatchKeyEvent routes to for the deeper pages.
	 */
	private void setHTPlatformLoginView(){
		
		platformLoginView = new HTHTLoginView(HTPPlatformLoginActivity.this,innerHandler);
		platformLoginView.createView();
		container.removeAllViews();
		
		container.addView(platformLoginView.getFrameBound());
		Animation	mAnimation_in = AnimationUtils.loadAnimation(this, HTPUtils.getAnimByR(this, "htp_slidein_left"));  
		
		platformLoginView.getFrameBound().startAnimation(mAnimation_in);
		mAnimation_in.start();
	}
	
	private void setHTCustomerLoginView(){
		
		customerLoginView = new HTCustomerLoginView(HTPPlatformLoginActivity.this,innerHandler);
		customerLoginView.createView();
		container.removeAllViews();
		
		container.addView(customerLoginView.getFrameBound());
		Animation 	mAnimation_in = AnimationUtils.loadAnimation(this, HTPUtils.getAnimByR(this, "htp_slidein_left"));  
		
		customerLoginView.getFrameBound().startAnimation(mAnimation_in);
		mAnimation_in.start();
		
	}
	
	private void setHTPhoneLoginView(){
		
		phoneLoginView = new HTPhoneLoginView(HTPPlatformLoginActivity.this,innerHandler);
		phoneLoginView.createView();
		container.removeAllViews();
		
		container.addView(phoneLoginView.getFrameBound());
		Animation 	mAnimation_in = AnimationUtils.loadAnimation(this, HTPUtils.getAnimByR(this, "htp_slidein_left"));  
		
		phoneLoginView.getFrameBound().startAnimation(mAnimation_in);
		mAnimation_in.start();
		
	}
	

	/**
	 * peek() relies on initLoginActivity having pushed a start page. On resume, a top of
	 * NOTFIRSTLOGIN or HTCUSTOMER asks that view to refill its account fields.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (pageStack.peek()==PAGE.NOTFIRSTLOGIN) {
			if(loginView!=null){
				loginView.setAccount();
			}
		}
		
		if (pageStack.peek()==PAGE.HTCUSTOMER) {
			
			if (customerLoginView!=null) {
				
				customerLoginView.setAccount();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mFlipper!=null) {
			mFlipper = null ;
		}
		
	}
	/**
	 * Only the back key's ACTION_DOWN is handled here, and it always returns true. With a single
	 * page on the stack, back is consumed and does nothing, so it never reaches default activity
	 * handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if( event.getKeyCode()!= KeyEvent.KEYCODE_BACK||event.getAction()!=KeyEvent.ACTION_DOWN ) {
			return super.dispatchKeyEvent(event);
		}
		
		// Message codes below are handled by the sub-views' own handlers
		if (pageStack.size()>=2) {
			
			switch (pageStack.peek()) {			
			// With two or more entries, FIRSTLOGIN on top means it was pushed above NOTFIRSTLOGIN,
			// so back returns to the saved-account page.
			case FIRSTLOGIN://登陆界面
				
				innerHandler.sendEmptyMessage(NOTFIRST_LOGIN_BACK_FROM_FIRST_LOGIN);
				
				break;			
			// HTLOGINT, HTCUSTOMER and, at shallow depth, HTPHONE all sit directly above first
			// login. Each sends its own back code, and the handler's pop-if-on-top case handles
			// it.
			case HTLOGINT://黑桃界面
				
				innerHandler.sendEmptyMessage(FIRST_LOGIN_BACK_FROM_HT_LOGIN);
				
				break;				
			case HTCUSTOMER://游客界面
				
				innerHandler.sendEmptyMessage(FIRST_LOGIN_BACK_FROM_CUSTOMER_LOGIN);
				
				break;				
			case HTPHONE://手机登陆界面
				
				// A stack deeper than three means the phone page sits above more pages than first
				// login alone. Back is then passed to platformLoginView's own handler instead of
				// this activity's handler.
				if (pageStack.size()>3) {
					
					platformLoginView.getOwnHandler().sendEmptyMessage(platformLoginView.HT_FORGET_VIEW_BACK_FROM_HT_PHONE_VIEW);
					
				}else {
					
					innerHandler.sendEmptyMessage(FIRST_LOGIN_BACK_FROM_PHONE_LOGIN);
					
				}

				break ;
			case HTPHONEVERFYLOGIN:
				
				// As with the phone page, the stack depth decides which sub-view's handler
				// receives the back code. More than four entries means platformLoginView's
				// handler.
				if (pageStack.size()>4) {
					
					platformLoginView.getOwnHandler().sendEmptyMessage(platformLoginView.HT_FORGET_PHONE_VIEW_BACK_FROM_HT_PHONE_VERFY_VIEW);
					
				}else {
					
					phoneLoginView.getOwnHandler().sendEmptyMessage(phoneLoginView.PHONE_LOGIN_VIEW_BACK_FROM_PHONE_VERFY_LOGIN_VIEW);
					
				}
				
				
				
				break ;
				
			// The register page uses the same threshold of four as the verify page. For example, a
			// stack of [FIRSTLOGIN, HTPHONE, HTPHONEREGISTER] has size 3, so the code goes to
			// phoneLoginView.
			case HTPHONEREGISTER:
				
				if (pageStack.size()>4) {
					
					platformLoginView.getOwnHandler().sendEmptyMessage(platformLoginView.HT_FORGET_PHONE_VIEW_BACK_FROM_HT_PHONE_REGISTER_VIEW);
					
				}else {
					phoneLoginView.getOwnHandler().sendEmptyMessage(phoneLoginView.PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_VIEW);
					
				}
				
				break ;
			// This page sits one level deeper than the register page, so the threshold rises to
			// five. A stack of size 6 routes to platformLoginView, and one of size 5 or less
			// routes to phoneLoginView.
			case HTPHONEREGISTERCOMPLETE:
				
				if (pageStack.size()>5) {
					
					platformLoginView.getOwnHandler().sendEmptyMessage(platformLoginView.HT_FORGET_PHONE_VIEW_BACK_FROM_HT_PHONE_REGISTER_COMPLETE_VIEW);
				}else {
					phoneLoginView.getOwnHandler().sendEmptyMessage(phoneLoginView.PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_COMPLETE_VIEW);
					
				}
				
				
				break ;
			// These two pages are reached only through platformLoginView, so their back codes go
			// to its handler whatever the depth. They rely on that view having been created.
			case HTLOGINREGISTER:
				
				platformLoginView.getOwnHandler().sendEmptyMessage(platformLoginView.HT_LOGIN_VIEW_BACK_FROM_HT_REGISTER_VIEW);
				
				
				break ;
				
			case HTLOGINFORGET:
				
				platformLoginView.getOwnHandler().sendEmptyMessage(platformLoginView.HT_LOGIN_VIEW_BACK_FROM_HT_FORGET_VIEW);
				
				break ;
			default:
				break;
			}
			
		}

		// Returning true even when no case matched stops the back event from reaching any other
		// handler.
		return true;
	}
}

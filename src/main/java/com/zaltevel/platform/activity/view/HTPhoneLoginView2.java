/*
 * Runs a phone-number sign-in screen inside a ViewFlipper with four pages: password login,
 * verification-code login, registration, and a login page shown after registering. Click listeners
 * post integer codes to ownHandler. Its switch pushes or pops a page marker on the activity's
 * static pageStack, rebuilds the target page and slides the flipper forward or back. Each build
 * method inflates its page once and then rebinds its listeners on every call. The three network
 * methods validate input, show a progress dialog and post a form map; on success they store the
 * returned user in HTPDataCenter and HTPDBHelper.
 */
package com.zaltevel.platform.activity.view;

import android.content.Context;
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
import com.zaltevel.platform.request.HTPLoginParser;
import com.zaltevel.platform.request.HTPNullResponeParser;
import com.zaltevel.platform.request.HTPRegisterParser;

import java.util.HashMap;
import java.util.Map;

public class HTPhoneLoginView2 {
    private HTPPlatformLoginActivity context;

    public Handler getOwnHandler() {
        return ownHandler;
    }

    public View getFrameBound() {
        return baseView;
    }

    /**
     * Receives the page codes 3 to 8 declared below, from this class's click listeners and from
     * registerPhone; getOwnHandler exposes the same instance.
     */
    private  Handler ownHandler;

    /**
     * Parent handler passed in by the activity. This class only sends it the empty messages 9,
     * from the login page's back button, and 13, from the register page's statement text.
     */
    private Handler fatherHandler;
    /**
     * Page codes for ownHandler's switch. They are instance fields, not static, so a sender needs
     * this object to read them, and the six values must stay distinct.
     */
    public final int ENTER_PHONE_REGISTER_VIEW = 3 ;
    public final int ENTER_PHONE_REGISTER_COMPLETE_VIEW = 4 ;
    public final int ENTER_PHONE_VERFY_CODE_LOGIN_VIEW= 5 ;
    public final int PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_VIEW = 6 ;
    public final int PHONE_LOGIN_VIEW_BACK_FROM_PHONE_VERFY_LOGIN_VIEW = 7 ;
    public final int PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_COMPLETE_VIEW = 8 ;
    /**
     * Set only after a successful registration. The register-complete page reads it both to
     * prefill its fields and as the credentials its login button sends.
     */
    private String mPhoneNumber;
    private String mPhonePWD;

    private LinearLayout container;
    private ViewFlipper mFlipper;
    private RelativeLayout.LayoutParams flipperparams;

    /**
     * Root layout returned by getFrameBound; it is null until createView runs and again after
     * clear.
     */
    private View baseView;
    /**
     * Each page view is inflated on its first build and reused after that. A null value means the
     * page was never built, which the handler checks before removing that page from mFlipper.
     */
    private View phoneLoginView;
    private View phoneVerfyLoginView;
    private View phoneRegisterView;
    private View phoneRegisterCompleteView;


    public HTPhoneLoginView2(final HTPPlatformLoginActivity context, Handler handler) {
        this.context = context;
        this.fatherHandler = handler;

        ownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Each forward case drops the message if the target page is already on top of
                // pageStack, for example on a double tap. Otherwise it pushes the page, rebuilds
                // it, detaches pages that must not sit between, attaches the target if detached,
                // and calls showNext. The login page is child 0 and the target is added after it,
                // so showNext from the login page lands on the target.
                switch (msg.what) {
                    case ENTER_PHONE_REGISTER_VIEW:
                        if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTPHONEREGISTER) {
                            return;
                        } else {
                            HTPPlatformLoginActivity.pageStack.push(HTPPlatformLoginActivity.PAGE.HTPHONEREGISTER);
                        }
                        buildPhoneRegisterView();
                        if(phoneVerfyLoginView != null && phoneVerfyLoginView.getParent() != null){
                            mFlipper.removeView(phoneVerfyLoginView);
                        }
                        if(phoneRegisterCompleteView!= null && phoneRegisterCompleteView.getParent() != null){
                            mFlipper.removeView(phoneRegisterCompleteView);
                        }
                        if(phoneRegisterView.getParent() == null){
                            mFlipper.addView(phoneRegisterView);
                        }
                        mFlipper.showNext();
                        break;
                    case ENTER_PHONE_REGISTER_COMPLETE_VIEW:

                        if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTPHONEREGISTERCOMPLETE) {
                            return;
                        } else {
                            HTPPlatformLoginActivity.pageStack.push(HTPPlatformLoginActivity.PAGE.HTPHONEREGISTERCOMPLETE);
                        }
                        // The register page is kept here, so the flipper holds login, register and
                        // complete. showNext moves from register at index 1 to complete at index
                        // 2, and a later showPrevious returns to register.
                        buildPhoneRegisterCompleteView();
                        if(phoneVerfyLoginView != null && phoneVerfyLoginView.getParent() != null){
                            mFlipper.removeView(phoneVerfyLoginView);
                        }
                        if(phoneRegisterCompleteView.getParent() == null){
                            mFlipper.addView(phoneRegisterCompleteView);
                        }
                        mFlipper.showNext();
                        break;
                    case ENTER_PHONE_VERFY_CODE_LOGIN_VIEW:
                        if (HTPPlatformLoginActivity.pageStack.peek() == HTPPlatformLoginActivity.PAGE.HTPHONEVERFYLOGIN) {
                            return;
                        } else {
                            HTPPlatformLoginActivity.pageStack.push(HTPPlatformLoginActivity.PAGE.HTPHONEVERFYLOGIN);
                        }
                        // Register and complete pages are detached below, leaving login at index 0
                        // and this page at index 1 for showNext.
                        buildPhoneVerfyLoginView();
                        if(phoneRegisterView != null && phoneRegisterView.getParent() != null){
                            mFlipper.removeView(phoneRegisterView);
                        }
                        if(phoneRegisterCompleteView != null && phoneRegisterCompleteView.getParent() != null){
                            mFlipper.removeView(phoneRegisterCompleteView);
                        }
                        if(phoneVerfyLoginView.getParent() == null){
                            mFlipper.addView(phoneVerfyLoginView);
                        }
                        mFlipper.showNext();
                        break;
                    // The page below is rebuilt to rebind its listeners before sliding back. A back
                    // message for a page that is not on top of pageStack, such as a second quick
                    // tap, is dropped.
                    case PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_VIEW:
                        if (HTPPlatformLoginActivity.pageStack.peek() != HTPPlatformLoginActivity.PAGE.HTPHONEREGISTER) {
                            return;
                        }
                        buildPhoneLoginView();
                        mFlipper.showPrevious();
                        // Popping after showPrevious keeps the top of pageStack matched to the
                        // page now shown, which the peek checks in every case depend on.
                        HTPPlatformLoginActivity.pageStack.pop();
                        break;
                    case PHONE_LOGIN_VIEW_BACK_FROM_PHONE_VERFY_LOGIN_VIEW:
                        if (HTPPlatformLoginActivity.pageStack.peek() != HTPPlatformLoginActivity.PAGE.HTPHONEVERFYLOGIN) {
                            return;
                        }
                        buildPhoneLoginView();
                        mFlipper.showPrevious();
                        HTPPlatformLoginActivity.pageStack.pop();
                        break;
                    case PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_COMPLETE_VIEW:
                        if (HTPPlatformLoginActivity.pageStack.peek() != HTPPlatformLoginActivity.PAGE.HTPHONEREGISTERCOMPLETE) {
                            return;
                        }
                        buildPhoneRegisterView();
                        mFlipper.showPrevious();
                        HTPPlatformLoginActivity.pageStack.pop();
                        break;
                }
            }
        };

        // showNext uses the left-sliding animation pair and showPrevious the right-sliding pair.
        // Both are looked up by resource name on each call, so callers never set animations
        // themselves. Inside the overrides, mFlipper is this same instance once the constructor
        // has assigned it.
        mFlipper = new ViewFlipper(context){
            @Override
            public void showNext() {
                mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                        HTPUtils.getAnimByR(context,"htp_slideout_left")));
                mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
                        HTPUtils.getAnimByR(context,"htp_slidein_left")));
                super.showNext();
            }

            @Override
            public void showPrevious() {
                mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                        HTPUtils.getAnimByR(context,"htp_slideout_right")));
                mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
                        HTPUtils.getAnimByR(context,"htp_slidein_right")));
                super.showPrevious();
            }
        };
    }

    /**
     * baseView is inflated once and reused. mFlipper is added to the container once, and each call
     * resets it to hold only the login view.
     */
    public void createView() {
        if (baseView == null) {
            baseView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_base_login_view"), null);
        }
        container = (LinearLayout)baseView.findViewById(HTPUtils.getViewByR(context, "base_login_view_container"));
        flipperparams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flipperparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        flipperparams.addRule(RelativeLayout.CENTER_VERTICAL);
        mFlipper.setLayoutParams(flipperparams);
        // Without this guard a second createView call would add a flipper that already has a
        // parent, which ViewGroup.addView rejects with an exception.
        if (mFlipper.getParent() == null) {
            container.addView(mFlipper);
        }
        initFliper();
        // With a single child, showNext wraps from index 0 back to index 0, so the login page
        // stays displayed.
        mFlipper.showNext();
    }

    /**
     * Empties the flipper and puts the login page at index 0, which the handler's forward and back
     * steps assume. It can run again on each createView because buildPhoneLoginView reuses the
     * inflated page.
     */
    public void initFliper(){
        if(mFlipper != null){
            mFlipper.removeAllViews();
        }
        buildPhoneLoginView();
        mFlipper.addView(phoneLoginView);
    }

    /**
     * Inflates the login page on the first call only. setOnClickListener replaces any earlier
     * listener, so rebinding on every call never stacks listeners on the reused view.
     */
    public void buildPhoneLoginView() {
        if (phoneLoginView == null) {
            phoneLoginView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_phone_login_view"), null);
        }


        ImageView backBtn = (ImageView)phoneLoginView.findViewById(HTPUtils.getViewByR(context, "htp_phone_login_back"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the flipper to hold only the login page before passing message 9 to the
                // parent, so any page pushed on top is detached.
                if(mFlipper != null){
                    mFlipper.removeAllViews();
                    mFlipper.addView(phoneLoginView);
                }
                fatherHandler.sendEmptyMessage(9);

            }
        });
        Button registerBtn = (Button)phoneLoginView.findViewById(HTPUtils.getViewByR(context, "htp_phone_register_btn"));
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ownHandler.sendEmptyMessage(ENTER_PHONE_REGISTER_VIEW);

            }
        });

        TextView verfyLoginBtn = (TextView)phoneLoginView.findViewById(HTPUtils.getViewByR(context,"htp_phone_verfy_login_btn" ));
        verfyLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ownHandler.sendEmptyMessage(ENTER_PHONE_VERFY_CODE_LOGIN_VIEW);
            }
        });

        final EditText phoneET = (EditText)phoneLoginView.findViewById(HTPUtils.getViewByR(context,"htp_phone_input_et" ));
        final EditText passwordET = (EditText)phoneLoginView.findViewById(HTPUtils.getViewByR(context,"htp_pass_word_input" ));
        Button phoneLoginBtn = (Button)phoneLoginView.findViewById(HTPUtils.getViewByR(context,"htp_phone_login_btn" ));
        phoneLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordET.getWindowToken(), 0);
                // false selects the 6 to 16 character password rule and the password parameter in
                // doPhoneLogin.
                doPhoneLogin(phoneET.getText().toString(), passwordET.getText().toString(), false);


            }
        });
    }

    public void buildPhoneRegisterView() {
        if (phoneRegisterView == null) {
            phoneRegisterView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_phone_register_view"), null);
        }

        ImageView backBtn = (ImageView)phoneRegisterView.findViewById(HTPUtils.getViewByR(context, "htp_phone_registe_back"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ownHandler.sendEmptyMessage(PHONE_LOGIN_VIEW_BACK_FROM_PHONE_REGISTER_VIEW);
            }
        });

        TextView statement = (TextView) phoneRegisterView.findViewById(HTPUtils.getViewByR(context,"htp_statement_tv"));
        statement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fatherHandler.sendEmptyMessage(13);

            }
        });

        final EditText phoneET = (EditText)phoneRegisterView.findViewById(HTPUtils.getViewByR(context,"htp_phone_input_et" ));
        final EditText verfyET = (EditText)phoneRegisterView.findViewById(HTPUtils.getViewByR(context,"htp_verfy_input" ));
        final EditText passwordET = (EditText)phoneRegisterView.findViewById(HTPUtils.getViewByR(context,"htp_pass_word_input" ));
        TextView getVerfyCodeBtn = (TextView)phoneRegisterView.findViewById(HTPUtils.getViewByR(context,"htp_get_verfy_code" ));

        // Built with 60000 and 1000 and started only when the SMS request reports success. Each
        // rebuild of this page creates a new instance and binds it to the button.
        final MyCountDownBt countDownBt = new MyCountDownBt(getVerfyCodeBtn, 60000, 1000);
        getVerfyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type "reg" is sent unchanged to the sendSms endpoint; the verification-code
                // page sends "login" instead.
                getPhoneVerfyCode(phoneET.getText().toString(), "reg", countDownBt);
            }
        });

        CheckBox isAgreeCheckBox = (CheckBox)phoneRegisterView.findViewById(HTPUtils.getViewByR(context,"htp_checkBox" ));
        // Copies the box's state into isAgree, which the register button checks before calling
        // registerPhone.
        isAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    isAgree = true;
                }else{
                    isAgree = false;
                }
            }
        });

        Button phoneRegisterBtn = (Button)phoneRegisterView.findViewById(HTPUtils.getViewByR(context,"ht_phone_register_btn" ));
        phoneRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordET.getWindowToken(), 0);
                // When isAgree is false, only a toast is shown and no request is sent.
                if(isAgree){
                    registerPhone(phoneET.getText().toString(), verfyET.getText().toString(), passwordET.getText().toString());
                }else{
                    HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_please_read"));
                }

            }
        });

        LinearLayout policyLinear = (LinearLayout)phoneRegisterView.findViewById(HTPUtils.getViewByR(context, "htp_policy_linear"));
        // INVISIBLE rather than GONE keeps the policy row's space in the layout when no policy URL
        // is set.
        if(HTPUtils.isNullOrEmpty(HTPConsts.POLICY_URL)){
            policyLinear.setVisibility(View.INVISIBLE);
        }else{
            policyLinear.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Prefills the fields from the credentials remembered by registerPhone. The login button sends
     * those stored values, so edits to the two fields do not change what is submitted.
     */
    public void buildPhoneRegisterCompleteView() {
        if (phoneRegisterCompleteView == null) {
            phoneRegisterCompleteView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_phone_register_and_login_view"), null);
        }

        final EditText phoneET = (EditText)phoneRegisterCompleteView.findViewById(HTPUtils.getViewByR(context,"htp_phone_et" ));
        final EditText passET = (EditText)phoneRegisterCompleteView.findViewById(HTPUtils.getViewByR(context,"htp_phone_pwd_et" ));

        phoneET.setText(mPhoneNumber);
        passET.setText(mPhonePWD);

        Button loginBtn = (Button)phoneRegisterCompleteView.findViewById(HTPUtils.getViewByR(context,"ht_phone_login_btn" ));
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passET.getWindowToken(), 0);
                doPhoneLogin(mPhoneNumber, mPhonePWD, false);

            }
        });
    }

    public void buildPhoneVerfyLoginView() {
        if (phoneVerfyLoginView == null) {
            phoneVerfyLoginView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_phone_verfy_code_login_view"), null);
        }

        ImageView backBtn = (ImageView)phoneVerfyLoginView.findViewById(HTPUtils.getViewByR(context, "htp_phone_verfy_login_back"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ownHandler.sendEmptyMessage(PHONE_LOGIN_VIEW_BACK_FROM_PHONE_VERFY_LOGIN_VIEW);
            }
        });

        final EditText phoneET = (EditText)phoneVerfyLoginView.findViewById(HTPUtils.getViewByR(context,"htp_verfy_phone_et" ));
        final EditText verfyET = (EditText)phoneVerfyLoginView.findViewById(HTPUtils.getViewByR(context,"htp_verfy_code_et" ));
        TextView getVerfyCodeBtn = (TextView)phoneVerfyLoginView.findViewById(HTPUtils.getViewByR(context,"htp_verfy_log_get_verfy" ));
        final MyCountDownBt countDownBt = new MyCountDownBt(getVerfyCodeBtn, 60000, 1000);
        getVerfyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhoneVerfyCode(phoneET.getText().toString(), "login", countDownBt);
            }
        });

        Button phoneLoginBtn = (Button)phoneVerfyLoginView.findViewById(HTPUtils.getViewByR(context,"ht_phone_login_btn" ));
        phoneLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(verfyET.getWindowToken(), 0);
                // true makes doPhoneLogin require only a non-empty code and send it as vercode
                // instead of password.
                doPhoneLogin(phoneET.getText().toString(), verfyET.getText().toString(), true);

            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty phone, then phone
     * format via HTPUtils.isPhoneNumber, then the secret. A code only has to be non-empty. A
     * password must match ^.{6,16}$, so "abc12" (5 characters) is rejected and "abcdef" (6)
     * passes.
     */
    private void doPhoneLogin(final String phone, String secret, boolean isVerfyLogin) {
        if(HTPUtils.isNullOrEmpty(phone)){
            Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_phone"), Toast.LENGTH_SHORT).show();
            return;
        }else if(!HTPUtils.isPhoneNumber(phone)){
            Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_right_phone"), Toast.LENGTH_SHORT).show();
            return;
        }
        if(isVerfyLogin) {
            if(HTPUtils.isNullOrEmpty(secret)){
                Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_verfy_code"), Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
            if(!secret.matches("^.{6,16}$")){
                Toast.makeText(context, HTPUtils.getStringByR(context, "pwd_length_limit"), Toast.LENGTH_SHORT).show();

                return;
            }
        }

        // Both callbacks below cancel this dialog before doing anything else.
        HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context, "htp_is_logining"));
        Map<String,String> map = new HashMap<String,String>();
        map.put("mobile",phone);
        if(isVerfyLogin){
            map.put("vercode", secret);
        }else{
            map.put("password", secret);
        }


        String url = HTPConsts.BASE_API_URL + "user/mobilelogin";
        new HTPLoginParser().post(url, map,new HTPRequestListener() {
            @Override
            public void onFailed(HTPError error) {
                HTPUtils.doCancelProgressDialog(context);
                HTPUtils.doShowToast(context,error.message);
            }

            @Override
            public void onCompleted(HTPHttpEntity result) {
                HTPUtils.doCancelProgressDialog(context);
                // isCompleted separates a server refusal, whose message is toasted, from a
                // logged-in user carried in result.object.
                if(result.isCompleted){

                    HTPUser user = (HTPUser)result.object;

                    HTPDataCenter.getInstance().mUser = user;
                    HTPDBUser dbUser = new HTPDBUser();
                    dbUser.userId = user.userId;
                    dbUser.userName = user.userName;
                    // The stored record keeps the login token and time but an empty password, so
                    // the typed password never reaches the database from this path.
                    dbUser.password = "";
                    dbUser.ltime = user.ltime;
                    dbUser.ltoken = user.ltoken;
                    dbUser.mobile = user.mobile;

                    HTPDBHelper.getInstance().update(dbUser);
                    // The listener is a static field on the activity and may be unset. The
                    // activity finishes only after the listener is notified, and only if it is not
                    // already finishing.
                    if(HTPPlatformLoginActivity.mLoginListener != null){
                        HTPPlatformLoginActivity.mLoginListener.onLoginCompleted(user);
                    }

                    if(context != null && !context.isFinishing()){
                        context.finish();
                    }


                }else{
                    HTPUtils.doShowToast(context,result.message);

                }

            }
        });
    }

    /**
     * Validates the phone exactly as doPhoneLogin does, then posts mobile and type to
     * user/sendSms. The countdown starts only on a completed response; on failure or refusal a
     * toast shows the error and the countdown is not started.
     */
    private void getPhoneVerfyCode(final String phone, String type, final MyCountDownBt countDownBt){
        if(HTPUtils.isNullOrEmpty(phone)){
            Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_phone"), Toast.LENGTH_SHORT).show();
            return;
        }else if(!HTPUtils.isPhoneNumber(phone)){
            Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_right_phone"), Toast.LENGTH_SHORT).show();
            return;
        }

        HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context, "htp_get_ing"));

        Map<String,String> map = new HashMap<String,String>();
        map.put("mobile",phone);
        map.put("type", type);

        String url = HTPConsts.BASE_API_URL + "user/sendSms";
        new HTPNullResponeParser().post(url, map,new HTPRequestListener() {
            @Override
            public void onFailed(HTPError error) {
                HTPUtils.doCancelProgressDialog(context);
                HTPUtils.doShowToast(context,error.message);
            }

            @Override
            public void onCompleted(HTPHttpEntity result) {
                HTPUtils.doCancelProgressDialog(context);
                if(result.isCompleted){
                    countDownBt.start();
                    HTPUtils.doShowToast(context, HTPUtils.getStringByR(context,"htp_send_verfy_success"));
                }else{
                    HTPUtils.doShowToast(context,result.message);
                }
            }
        });
    }

    /**
     * Validation order is empty phone, phone format, empty code, then the 6 to 16 character
     * password rule; the first failure shows a toast and returns.
     */
    private void registerPhone(final String number, String verfyCode, final String passWord){
        if(HTPUtils.isNullOrEmpty(number)){
            Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_phone"), Toast.LENGTH_SHORT).show();
            return;
        }else if(!HTPUtils.isPhoneNumber(number)){
            Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_right_phone"), Toast.LENGTH_SHORT).show();
            return;
        }else if(HTPUtils.isNullOrEmpty(verfyCode)) {
            Toast.makeText(context, HTPUtils.getStringByR(context, "htp_please_input_verfy_code"), Toast.LENGTH_SHORT).show();
            return;
        }else if(!passWord.matches("^.{6,16}$")){
            Toast.makeText(context, HTPUtils.getStringByR(context, "pwd_length_limit"), Toast.LENGTH_SHORT).show();

            return;
        }

        HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context, "htp_get_ing"));

        Map<String,String> map = new HashMap<String,String>();
        map.put("mobile",number);
        map.put("vercode", verfyCode);
        map.put("password", passWord);

        String url = HTPConsts.BASE_API_URL + "user/mobilereg";
        new HTPRegisterParser().post(url, map,new HTPRequestListener() {
            @Override
            public void onFailed(HTPError error) {
                HTPUtils.doCancelProgressDialog(context);
                HTPUtils.doShowToast(context,error.message);
            }

            @Override
            public void onCompleted(HTPHttpEntity result) {
                HTPUtils.doCancelProgressDialog(context);
                if(result.isCompleted){
                    // Registration stores the user the same way a login does, but it neither
                    // notifies mLoginListener nor finishes the activity. It remembers the number
                    // and password, then posts ENTER_PHONE_REGISTER_COMPLETE_VIEW so the user logs
                    // in from that page.
                    HTPUtils.doShowToast(context,HTPUtils.getStringByR(context, "htp_register_success"));

                    HTPUser user = (HTPUser)result.object;
                    HTPDataCenter.getInstance().mUser = user;
                    HTPDBUser dbUser = new HTPDBUser();
                    dbUser.userId = user.userId;
                    dbUser.userName = user.userName;
                    dbUser.password = "";
                    dbUser.ltime = user.ltime;
                    dbUser.ltoken = user.ltoken;
                    dbUser.mobile = user.mobile;

                    HTPDBHelper.getInstance().update(dbUser);

                    mPhoneNumber = number;
                    mPhonePWD = passWord;


                    ownHandler.sendEmptyMessage(ENTER_PHONE_REGISTER_COMPLETE_VIEW);
                }else{
                    HTPUtils.doShowToast(context,result.message);
                }
            }
        });
    }

    /**
     * Starts true and changes only when the checkbox's checked state changes, because that
     * listener is its only writer.
     */
    private boolean isAgree = true;



    /**
     * Drops the references to the activity, both handlers and every view. A click or message that
     * reaches these methods afterwards would find null fields, so call it only once this screen is
     * no longer in use.
     */
    public void clear(){
        if(context != null) context = null;
        if(fatherHandler != null) fatherHandler = null;
        if(ownHandler != null) ownHandler = null;
        if(container != null) container = null;
        if(mFlipper != null) mFlipper = null;
        if(baseView != null) baseView = null;
        if(phoneLoginView != null) phoneLoginView = null;
        if(phoneVerfyLoginView != null) phoneVerfyLoginView = null;
        if(phoneRegisterView != null) phoneRegisterView = null;
        if(phoneRegisterCompleteView != null) phoneRegisterCompleteView = null;
    }
}

/*
 * Connects the base game channel to the ZalteVel platform, Google sign-in and billing, Facebook
 * login and an advertising manager. onCreate sets up the platform and a listener that turns Google
 * and Facebook button clicks into doLoginCompleted data. It then checks the Google and Facebook
 * IDs, and only when both checks pass does it create mGoogle and register billing callbacks that
 * feed doPayVerify. doPay asks the server for an order, starts a Google purchase with the returned
 * sku, and doPayVerify sends the purchase back to the "pay" request, whose reply becomes
 * doPayCompleted or doPayFailed. mLoginFrom, orderId and mProgressDialog are shared between the
 * login, payment and lifecycle paths.
 */
package com.zaltevel.channel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.zaltevel.advertise.HTAdvertiseManager;
import com.zaltevel.common.HTConsts;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.common.HTJSONHelper;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTSDKInfoReader;
import com.zaltevel.common.HTUtils;
import com.zaltevel.facebook.HTFaceBook;
import com.zaltevel.facebook.HTFaceBookLoginListener;
import com.zaltevel.facebook.HTFacebookLoginController;
import com.zaltevel.google.HTGoogle;
import com.zaltevel.google.HTGoogleAccount;
import com.zaltevel.google.HTGoogleLoginListener;
import com.zaltevel.google.HTGooglePayInfo;
import com.zaltevel.google.HTGooglePayListener;
import com.zaltevel.google.pay.util.IabResult;
import com.zaltevel.google.pay.util.Purchase;
import com.zaltevel.listener.HTPayOrderListener;
import com.zaltevel.listener.HTRequestListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.platform.api.HTPlatform;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.listener.HTPLoginListener;
import com.zaltevel.platform.listener.HTPThirdPartyLoginListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.notification.HTPNotification;
import com.zaltevel.platform.notification.HTPNotificationCenter;
import com.zaltevel.platform.notification.HTPNotificationListener;
import com.zaltevel.request.HTPayOrderNumber;
import com.zaltevel.request.HTRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields used here but not declared in this class, such as mContext, mUser, mPayInfo, mServerId,
 * mSDKInfo and mThirdSDKInfo, are inherited from HTBaseChannel or its ancestors.
 */
public class HTChannel extends HTBaseChannel {

    /**
     * Sent as the "from" value in login data and in the order and verification requests built
     * below.
     */
    final private String FROM_GOOGLE = "google";

    final private String FROM_ZALTEVEL = "zaltevel";
    final private String FROM_FACEBOOK = "facebook";
    final private String FROM_LINE = "line";

    private HTGoogle mGoogle = null;

    /**
     * None until a login button is clicked or a platform login completes; Google and FACEBOOK are
     * set both on the button click and again on completion.
     */
    enum LoginFrom {
        None, Google, ZalteVel, FACEBOOK, LINE
    }

    /**
     * Read by onActivityResult to decide whether to forward results to Facebook, and by
     * onEnterGame to decide whether to pass the user id to the platform.
     */
    LoginFrom mLoginFrom = LoginFrom.None;

    /**
     * Copied from the third-party SDK info and passed to mGoogle.init; stays null when onCreate
     * returns early.
     */
    private String mGoogleServerClientId = null;

    /**
     * Must equal the facebook_app_id string resource, or onCreate stops with a configuration
     * dialog.
     */
    private String mFaceBookAdsAppID = null;

    /**
     * Holds the most recent dialog from showProgressDialog; hideProgressDialog sets it back to
     * null, so a second hide does nothing.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    public String getChannelKey() {
        return "google";
    }

    @Override
    public String getChannelSDKVersion() {
        return "2.0.1";
    }

    /**
     * Does nothing in this channel, whatever isShow is.
     */
    @Override
    protected void doCreateFunctionMenu(boolean isShow) {
    }
    private int mPayRetryCount = 0;
    private void doPayVerify(final Purchase pPurchase) {
        showProgressDialog(HTUtils.getStringByR("ht_verify_payment_result"));

        // Verify the purchase on the server; the purchase is consumed whenever the server answers with an errno
        orderId = getSafetyValue(pPurchase.getDeveloperPayload());
        // Every purchase field is passed through getSafetyValue, so no value in this map is null.
        Map<String, String> data = new HashMap<String, String>();
        data.put("from", FROM_GOOGLE);
        data.put("developer_payload", getSafetyValue(pPurchase.getDeveloperPayload()));
        data.put("item_type", getSafetyValue(pPurchase.getItemType()));
        data.put("order_id", getSafetyValue(pPurchase.getOrderId()));
        data.put("original_json", getSafetyValue(pPurchase.getOriginalJson()));
        data.put("package_name", getSafetyValue(pPurchase.getPackageName()));
        data.put("signature", getSafetyValue(pPurchase.getSignature()));
        data.put("sku", getSafetyValue(pPurchase.getSku()));
        data.put("token", getSafetyValue(pPurchase.getToken()));
        // The numeric state and time are turned into strings by concatenation, so they are never
        // empty here.
        data.put("purchase_state", getSafetyValue(pPurchase.getPurchaseState() + ""));
        data.put("purchase_time", getSafetyValue(pPurchase.getPurchaseTime() + ""));
        data.put("order_number", orderId);

        HTRequest request = new HTRequest();
        // Turned off because this method already shows its own verification dialog.
        request.setShowProgressDialog(false);
        request.get("pay", data, new HTRequestListener() {
            @Override
            public void onSuccess(String pResult) {
                hideProgressDialog();

                try {
                    JSONObject root = new JSONObject(pResult);
                    // A missing or non-integer errno gives -1; any other value, failure codes
                    // included, leads to consume, so only a reply without a usable errno skips it.
                    int code = root.optInt("errno", -1);
                    if (code != -1)
                    {
                        HTGoogle.getInstance().consume(pPurchase);
                    }
                    String msg = root.optString("errmsg", null);
                    JSONObject data = new JSONObject();
                    if (root.has("data")) {
                        data = root.getJSONObject("data");
                    }
                    // Example: a reply of {"errno":0,"data":{"amount":4.99}} consumes the
                    // purchase, reports completion to the game, then sends an ad pay event with
                    // amount 4.99.
                    if (code == 0 && !root.isNull("errno")) {
                        //payment completed
                        HTLog.i("支付成功");
                        doPayCompleted(HTPayResult.getPayCompleteResult(null));
                        String currency = "";
                        // Region TW gives TWD, EN gives USD, and any other region leaves the
                        // currency as an empty string.
                        if (HTDataCenter.getInstance().mRegion.equals("TW")) {
                            currency = "TWD";
                        } else if (HTDataCenter.getInstance().mRegion.equals("EN")) {
                            currency = "USD";
                        }
                        HashMap<String, Object> mapdata = new HashMap<String, Object>();
                        mapdata.put("currency", currency);
                        // Falls back to 0 when the reply has no data object or no amount in it.
                        mapdata.put("amount", data.optDouble("amount", 0));
                        mapdata.put("payType", pPurchase.getItemType());
                        mapdata.put("orderID", pPurchase.getOrderId());
                        HTAdvertiseManager.getInstance().onPay(mAdjustJsonObject, mapdata);

                    } else {
                        //payment failed
                        HTLog.e("支付失败，error=" + msg);
                        doPayFailed(HTError.getPayFailError());
                    }
                } catch (Exception e) {
                    // A reply that isn't valid JSON, or any exception thrown while handling it, is
                    // reported as a failed payment, and purchase() is called again while mGoogle
                    // still has isPaying set.
                    HTLog.e("支付解析失败，error=" + e.toString());
                    doPayFailed(HTError.getPayFailError());
                    if(mGoogle.isPaying){
                        mGoogle.purchase();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideProgressDialog();
                doPayFailed(HTError.getPayFailError());
                if(mGoogle.isPaying){
                    mGoogle.purchase();
                }
            }
        }, true);
    }

    /**
     * Maps null and empty input to "", so the request maps built from purchase fields never carry
     * null.
     */
    private String getSafetyValue(String value) {

        return HTUtils.isNullOrEmpty(value) ? "" : value;
    }

    /**
     * Logs a base64 SHA-1 hash of each signing certificate, the key hash format Facebook login
     * uses; nothing is stored, and both checked exceptions are only logged.
     */
    private void getKeyHash() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                HTLog.d("KeyHash=" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            HTLog.e("NameNotFoundException e=" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            HTLog.e("NoSuchAlgorithmException e=" + e.toString());
        }
    }

    /**
     * A new dialog is created on each call; it can't be dismissed by back or outside touch, so
     * only hideProgressDialog removes it.
     */
    private void showProgressDialog(String message) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Does nothing unless a dialog is both held and showing; cancel fires any cancel listener,
        // then hide removes the window before the reference is dropped.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog.hide();
            mProgressDialog = null;
        }
    }

    @Override
    public void onCreate(Context pContext) {
        // Runs first so the base setup is done before mContext and mSDKInfo are read below.
        super.onCreate(pContext);

        // Only logs the key hash; its result is not used elsewhere.
        getKeyHash();

        //adjust
        mAdjustJsonObject = new HTSDKInfoReader().getSDKOriginData(pContext);
        HTAdvertiseManager.getInstance().onCreate(pContext);
        // A Portrait game direction maps to the platform's Portrait, any other direction to
        // Landscape; keys, channel id, region and language come from the SDK info and data center.
        HTPlatform.getInstance().init(mContext, HTDataCenter.getInstance().mGameInfo.direction == HTGameInfo.HTDirection.Portrait ? HTPlatform.HTPlatformDirection.Portrait : HTPlatform.HTPlatformDirection.Landscape, mSDKInfo.appKey, mSDKInfo.secretKey, mSDKInfo.customChannelId, HTDataCenter.getInstance().mRegion, HTDataCenter.getInstance().mLanguage);
        HTPlatform.setDebugEnable(HTConsts.HTSDK_DEBUG);
        HTPlatform.setLogEnable(HTConsts.HTSDK_DEBUG);
        // Called when a third-party button in the platform's login UI is clicked; only Google and
        // Facebook are handled, and other values fall through the switch.
        HTPlatform.setThirdPartyLoginListener(new HTPThirdPartyLoginListener() {
            @Override
            public void onLoginButtonClicked(HTPLoginFrom from) {
                switch (from) {
                    case Google:
                        mLoginFrom = LoginFrom.Google;
                        // Uses mGoogle, which is only set when onCreate passes both ID checks.
                        mGoogle.login(new HTGoogleLoginListener() {
                            @Override
                            public void onHTGoogleLoginFailed(HTError pError) {
                                // A failed Google login is only logged; no login failure reaches
                                // the game from here.
                                HTLog.e("google login fail. error=" + pError.toString());
                            }

                            @Override
                            public void onHTGoogleLoginCompleted(HTGoogleAccount pAccount) {
                                //google sdk login completed
                                HTLog.i("google login succeed. account=" + pAccount.toString());
                                mLoginFrom = LoginFrom.Google;
                                // Example of the data passed on: id, account_name, access_token,
                                // id_token from the Google account, plus from = "google".
                                Map<String, String> data = new HashMap<String, String>();
                                data.put("id", pAccount.id);
                                data.put("account_name", pAccount.accountName);
                                data.put("access_token", pAccount.accessToken);
                                data.put("id_token", pAccount.idToken);
                                data.put("from", FROM_GOOGLE);
                                doLoginCompleted(data, null, true);
                            }
                        });
                        break;
                    case FackBook:
                        mLoginFrom = LoginFrom.FACEBOOK;
                        //facebook login
                        HTFaceBook.getInstance().setLoginListener(new HTFaceBookLoginListener() {
                            @Override
                            public void onHTFaceBookLoginFailed(String pError) {
                                HTLog.e("face login fail. error=" + pError.toString());
                            }

                            @Override
                            public void onHTFaceBookLoginCompleted(final JSONObject pUser,final String pToken) {
                                // The result is handled on the main looper before mLoginFrom is
                                // changed and doLoginCompleted is called.
                                doRunnableOnMainLooper(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoginFrom = LoginFrom.FACEBOOK;
                                        Map<String, String> data = new HashMap<String, String>();
                                        // optString returns "" for a missing field, so an absent
                                        // id, name or email is sent as an empty string.
                                        data.put("id", pUser.optString("id"));
                                        data.put("account_name", pUser.optString("name"));
                                        data.put("access_token", pToken);
                                        data.put("email", pUser.optString("email"));
                                        data.put("from", FROM_FACEBOOK);
                                        doLoginCompleted(data, null, true);
                                    }
                                });


                            }

                            @Override
                            public void onHTFaceBookLoginCancel(String pError) {
                                HTLog.e("face login fail. error=" + pError.toString());
                            }

                        });
                        // mContext must be an Activity here; any other Context throws
                        // ClassCastException.
                        HTFacebookLoginController.getInstance().login((Activity) mContext);
                        break;

                }
            }
        });

        // Without a Google ID, setup stops here and mGoogle stays null: onDestroy checks for that,
        // the other lifecycle methods that call mGoogle don't; the dialog exits the game instead.
        if (HTUtils.isNullOrEmpty(mThirdSDKInfo.getGoogleID())) {
            HTUtils.doShowDialog(HTUtils.getStringByR("ht_configurte_error"), "please set google_id", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface pDialog, int pWhich) {
                    pDialog.dismiss();
                    doThirdPartyExit();
                }
            });
            return;
        }
        mGoogleServerClientId = mThirdSDKInfo.getGoogleID();
        mFaceBookAdsAppID = mThirdSDKInfo.getFaceBookID();
        // Looks up the facebook_app_id string by name; a resource id of 0 means it is absent and
        // is treated as "".
        int resId = mContext.getResources().getIdentifier("facebook_app_id", "string", HTPDataCenter.getInstance().mContext.getPackageName());
        String faceBookId = resId == 0 ? "" : mContext.getResources().getString(resId);
        // Example: a resource value "123" with a configured ID "124" fails the equality check,
        // shows the dialog and returns, so mGoogle stays null.
        if (HTUtils.isNullOrEmpty(faceBookId) || HTUtils.isNullOrEmpty(mFaceBookAdsAppID) || !faceBookId.equals(mFaceBookAdsAppID)) {
            HTUtils.doShowDialog(HTUtils.getStringByR("ht_configurte_error"), "please set Facebook ID in assets and string.xml", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface pDialog, int pWhich) {
                    pDialog.dismiss();
                    doThirdPartyExit();
                }
            });
            return;
        }
        // Reached only when the Google ID is set and both Facebook IDs are present and equal.
        mGoogle = HTGoogle.getInstance();

        mGoogle.init(mContext, mGoogleServerClientId);
        // Billing uses the pay key from the SDK info; all three callbacks hide the progress dialog
        // opened before a purchase or query.
        mGoogle.initGooglePay(mContext, mSDKInfo.payKey, new HTGooglePayListener() {

            @Override
            public void onHTGooglePayCompleted(IabResult pResult, Purchase pPurchase) {
                //Release queryPurchase Progress Dialog
                hideProgressDialog();
                // A failed result returns without calling doPayFailed; the game gets no pay
                // callback from this path.
                if (pResult.isFailure()) {
                    return;
                }
                doPayVerify(pPurchase);
            }

            @Override
            public void onHTGooglePayFailed(HTError pError) {
                // Unlike the result path above, this one reports the error to the game and shows
                // its message as a toast.
                doPayFailed(pError);
                hideProgressDialog();
                HTUtils.doShowToast(pError.message);
            }

            @Override
            public void onGooglePayQueryCompleted(IabResult pResult, Purchase pPurchase) {
                //Release queryPurchase Progress Dialog
                hideProgressDialog();
                // Each queried purchase goes through the same server verification as a fresh one,
                // with no check of the result first.
                doPayVerify(pPurchase);
            }
        });
        //Adjust
        HTPNotificationCenter.getInstance().register("HTP_USER_REGISTER", new HTPNotificationListener() {
            @Override
            public void onHTNotificationReceived(HTPNotification pNotification) {
                HashMap<String, Object> extra = new HashMap<String, Object>();
                // The notification's userObject is cast to String and reported as a registration
                // event with the Adjust data.
                String userId = (String) pNotification.userObject;
                extra.put("userid", userId);
                HTAdvertiseManager.getInstance().onRegister(mAdjustJsonObject, extra);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are passed to the advertising manager with the current context.
        HTAdvertiseManager.getInstance().onPause(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        HTAdvertiseManager.getInstance().onResume(mContext);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked because onCreate can return before mGoogle is assigned.
        if (mGoogle != null) {
            mGoogle.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's callback manager gets the result only while a Facebook login is in progress
        // and no user is logged in yet; an exception there becomes a login failure.
        if (mLoginFrom == LoginFrom.FACEBOOK && mUser == null) {
            try {
                HTFacebookLoginController.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                doLoginFailed(HTError.getLoginFailError());
            }
        }
        // Every activity result is also passed to the Google helper, whichever login or purchase
        // started it.
        mGoogle.onActivityResult(requestCode, resultCode, data);
        // For request code 10001 the purchase dialog is hidden, whatever resultCode is.
        if(10001 == requestCode){
            //处理支付不成功回调
            hideProgressDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Set in onCreate from the SDK info and read by the pay, register and guide ad events.
     */
    JSONObject mAdjustJsonObject = null;

    @Override
    public void doLogin(Map<String, String > pData) {
        // The base handling runs first, then the platform's own login UI is shown.
        super.doLogin(pData);

        HTPlatform.getInstance().doLogin(new HTPLoginListener() {
            @Override
            public void onLoginFailed(HTPError pError) {
                // Any platform error is reported to the game as the generic login failure.
                doLoginFailed(HTError.getLoginFailError());
            }

            @Override
            public void onLoginCompleted(HTPUser pUser) {
                // A platform login marks the source as ZalteVel, so onEnterGame won't pass the
                // user id to the platform.
                mLoginFrom = LoginFrom.ZalteVel;
                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", pUser.userId);
                data.put("token", pUser.token);
                data.put("time", pUser.time);
                data.put("from", FROM_ZALTEVEL);
                doLoginCompleted(data, null, true);
            }
        });
    }

    @Override
    public void doLogout(Map<String, String > pData) {
        super.doLogout(pData);
        // Logout is reported at once, then the platform account switch runs and its success counts
        // as a new ZalteVel login, its failure as a failed login.
        doLogoutCompleted(null);
        HTPlatform.getInstance().doSwitchAccount(new HTPLoginListener() {
            @Override
            public void onLoginFailed(HTPError pError) {
                doLoginFailed(HTError.getLoginFailError());
            }

            @Override
            public void onLoginCompleted(HTPUser pUser) {
                // A successful account switch sends the same uid, token, time and "zaltevel" data
                // as doLogin.
                mLoginFrom = LoginFrom.ZalteVel;
                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", pUser.userId);
                data.put("token", pUser.token);
                data.put("time", pUser.time);
                data.put("from", FROM_ZALTEVEL);
                doLoginCompleted(data, null, true);
            }
        });
    }

    @Override
    public void doPay(final HTPayInfo pPayInfo) {
        // The base call runs first; amount and pay_type below are read from mPayInfo, while
        // extinfo comes from pPayInfo directly.
        super.doPay(pPayInfo);

        final Map<String, String> parsMap = new HashMap<String, String>();
        parsMap.put("psid", mServerId == null ? "" : mServerId);
        // Needs a logged-in user; a null mUser throws here before any request is made.
        parsMap.put("uid", mUser.userId);
        // The amount is price times count written as a string, e.g. price 30 with count 2 gives
        // "60".
        parsMap.put("amount", "" +  mPayInfo.price * mPayInfo.count);
        parsMap.put("extinfo", pPayInfo.cpExtendInfo);
        parsMap.put("psname", mServerName);
        parsMap.put("rolename", mRoleName);
        parsMap.put("level", "" + mRoleLevel);
        parsMap.put("roleid", mRoleId);
        parsMap.put("from", FROM_GOOGLE);

        try {
            // is_pay_month in the custom JSON sets the pay type, 0 when absent; on a JSONException
            // pay_type is left out of the request.
            JSONObject payObj = new JSONObject(mPayInfo.custom);
            mPayInfo.type = HTJSONHelper.getInt(payObj, "is_pay_month", 0);
            parsMap.put("pay_type", "" + mPayInfo.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The order request is created and started on the main looper.
        doRunnableOnMainLooper(new Runnable() {
            @Override
            public void run() {
                HTPayOrderNumber history = new HTPayOrderNumber();
                history.doCreatePayOrderNumber(parsMap, new HTPayOrderListener() {
                    @Override
                    public void onHTPayOrderNumberFailed(HTError pError) {
                        // A failed order clears the custom order fields and shows the server's
                        // message if there is one; doPayFailed is not called here.
                        mCustomOrderNumber = null;
                        mCustomServerId = null;
                        mCustomOrderData = null;
                        if (pError != null && !HTUtils.isNullOrEmpty(pError.message)) {
                            HTUtils.doShowToast(pError.message);
                        }
                    }

                    @Override
                    public void onHTPayOrderNumberCompleted(String pOrderNumber, String pServerId, JSONObject pData) {
                        mCustomOrderNumber = pOrderNumber;
                        mCustomServerId = pServerId;
                        mCustomOrderData = pData;
                        // This order number is passed to mGoogle.pay; doPayVerify later sets
                        // orderId again from the purchase's developer payload.
                        orderId = mCustomOrderNumber;
                        if (mCustomOrderData != null) {
                            // The dialog stays up until a billing callback or onActivityResult
                            // with code 10001 hides it.
                            showProgressDialog(HTUtils.getStringByR("ht_purchase_processing"));
                            HTGooglePayInfo purchaseInfo = new HTGooglePayInfo();
                            // sku, type and amount come from the order data returned by the
                            // server.
                            purchaseInfo.sku = HTJSONHelper.getString(mCustomOrderData, "sku");
                            purchaseInfo.type = HTJSONHelper.getInt(mCustomOrderData, "type");
                            purchaseInfo.amount = HTJSONHelper.getInt(mCustomOrderData, "amount");

                            //pay
                            mGoogle.pay(purchaseInfo, orderId);
                        } else {
                            //get pay point failed
                            HTUtils.doShowToast(HTUtils.getStringByR("ht_billing_point_empty"));
                        }
                    }
                });

            }
        });
    }
    /**
     * Shared by doPay and doPayVerify; it holds the last order number or developer payload seen.
     */
    String orderId = "";
    @Override
    public void doExit() {
        super.doExit();
        // Exit goes straight to the game exit after the base handling.
        doGameExit();
    }

    @Override
    public void onEnterGame(Map<String, String > pData) {
        super.onEnterGame(pData);
        // Starts a purchase query on the Google helper; its query callback in onCreate sends each
        // result to doPayVerify.
        mGoogle.queryPurchase();
        // The user id is passed to the platform only for Google and Facebook logins, not for
        // ZalteVel ones.
        if(LoginFrom.Google == mLoginFrom || LoginFrom.FACEBOOK == mLoginFrom) {
            HTPlatform.setUserIDForLoginFromGoogle(mUser.userId);
            HTLog.i("set user id");
        }

        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("userid", mUser.userId);
        // Every game entry sends a login ad event with the user id.
        HTAdvertiseManager.getInstance().onLogin(extra);

        // A role-creation event is added only when mIsNewRole is exactly "1".
        if (mIsNewRole.equals("1")) {
            HTAdvertiseManager.getInstance().onCreateRole(extra);
        }

    }

    @Override
    public void onGameLevelChanged(int pLevel) {
        super.onGameLevelChanged(pLevel);
        // Each level change is reported as onFinishGuide with the new level and the user id.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("newLevel", pLevel);
        extra.put("userid", mUser.userId);
        HTAdvertiseManager.getInstance().onFinishGuide(mAdjustJsonObject, extra);
    }
}

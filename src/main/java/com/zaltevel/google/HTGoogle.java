/*
 * Wraps Google sign-in and in-app billing behind one lazily created singleton. init must run
 * before login. initGooglePay stores the public key and pay listener and starts billing setup;
 * when setup succeeds it registers a purchases-updated receiver and queries inventory. pay also
 * queries first: each owned purchase is reported to the pay listener, and with none the stored SKU
 * is bought. The host Activity must forward onActivityResult here, and mContext must be an
 * Activity because login and purchase cast it.
 */
package com.zaltevel.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.zaltevel.common.HTLog;
import com.zaltevel.google.pay.util.IabBroadcastReceiver;
import com.zaltevel.google.pay.util.IabHelper;
import com.zaltevel.google.pay.util.IabResult;
import com.zaltevel.google.pay.util.Inventory;
import com.zaltevel.google.pay.util.Purchase;
import com.zaltevel.model.HTError;

import java.util.List;

public class HTGoogle {
    private static HTGoogle mGoogle;
    private Context mContext = null;

    /**
     * Request code for the sign-in intent; onActivityResult matches it to tell sign-in results
     * apart.
     */
    private static final int RC_SIGN_IN = 1001;
    public static final int RC_REQUEST = 10001; // 请求代码用于将请求映射到交易启动的响应onActivityResult类的方法

    private String TAG = "Google Pay";

    private HTGoogleLoginListener mLoginListener = null;
    private HTGooglePayListener mPayListener = null;
    /**
     * Stays null until initGooglePay, and setupIABHelper returns at once while it is empty.
     */
    private String mBase64EncodedPublicKey = null;

    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Becomes true only when the setup callback reports success. pay and queryPurchase start setup
     * again while it is false.
     */
    private boolean mIsSetupIABHelper = false;
    /**
     * Guards registerReceiver so a repeated setup registers only once, and lets onDestroy
     * unregister only what was registered.
     */
    public boolean mIsBroadcastReceiverRegister = false;
    IabHelper mHelper;
    Inventory mInventory;

    HTGooglePayInfo mGooglePayInfo;
    GoogleSignInClient mGoogleSignInClient;

    /**
     * Set by pay and cleared when purchase launches a flow. The inventory and consume callbacks
     * call purchase only while it is true. It starts out true, but purchase still returns early
     * until pay has stored a pay info and a non-empty orderId.
     */
    public boolean isPaying = true;
    /**
     * Passed to the helper's purchase flow; purchase does nothing while it is empty.
     */
    String orderId = "";

    public static HTGoogle getInstance() {
        if (mGoogle == null) {
            mGoogle = new HTGoogle();
        }
        return mGoogle;
    }

    //初始化google sdk
    public void init(Context context, String webClientId) {
        mContext = context;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientId)
                .requestId()
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

    }

    //初始化google pay
    public void initGooglePay(Context context, String base64EncodedPublicKey, HTGooglePayListener payListener) {
        mContext = context;
        mBase64EncodedPublicKey = base64EncodedPublicKey;
        mPayListener = payListener;
        setupIABHelper();
    }

    //登陆
    public void login(HTGoogleLoginListener listener) {
        mLoginListener = listener;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                ((Activity) mContext).startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    //支付
    public void pay(HTGooglePayInfo googlePayInfo, String orderId) {
        mGooglePayInfo = googlePayInfo;
        this.orderId = orderId;

        isPaying = true;
        // Without a finished setup, this starts setup and reports the payment as failed right
        // away.
        if (mIsSetupIABHelper == false) {
            setupIABHelper();
            doPayFailed(HTError.getPayFailError());
        } else {
            // Querying first lets owned purchases reach the pay listener before a new purchase is
            // launched.
            if (mHelper != null && mGooglePayInfo != null && mGooglePayInfo.sku != null && !mGooglePayInfo.sku.isEmpty()) {
                queryPurchase();
            } else {
                HTLog.e("IAB helper or SKU is null");
                doPayFailed(HTError.getPayFailError());
            }
        }
    }

    //购买
    public void purchase(){
        if (mGooglePayInfo==null || TextUtils.isEmpty(orderId)) {
            return;
        }

        // Cleared before launching so a later inventory or consume callback does not start this
        // purchase a second time.
        isPaying = false;
        //mGooglePayInfo.sku  这个是商品id
        HTLog.e("type："+ mGooglePayInfo.type + ", sku: " + mGooglePayInfo.sku + ", orderId: " + orderId);

        // Clears the helper's in-progress flag so the launch below is not refused for an operation
        // still marked as running.
        if(mHelper.mAsyncInProgress){
            mHelper.flagEndAsync();
        }
        // Type 0 launches an in-app purchase; 1 and every other value launch a subscription. Only
        // the type 0 branch reports a busy helper to the pay listener.
        switch (mGooglePayInfo.type) {
            case 0:
                //内购
                try {
                    mHelper.launchPurchaseFlow((Activity)mContext, mGooglePayInfo.sku, RC_REQUEST, mPurchaseFinishedListener, orderId);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    HTLog.e("Error launching purchase flow. Another async operation in progress.");
                    doPayFailed(HTError.getPayFailError());
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    mHelper.launchSubscriptionPurchaseFlow((Activity)mContext,mGooglePayInfo.sku,  RC_REQUEST, mPurchaseFinishedListener, orderId);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    HTLog.e("Error launching purchase flow. Another async operation in progress.");
                    e.printStackTrace();
                }
                break;
            default:
                //订阅
                try {
                    mHelper.launchSubscriptionPurchaseFlow((Activity)mContext,mGooglePayInfo.sku,  RC_REQUEST, mPurchaseFinishedListener, orderId);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
                break;
        }

    }


    //回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Missing account or empty ID token counts as failure. On success only the email and ID
        // token are filled; id and accessToken stay empty.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount acc = task.getResult(ApiException.class);
                if (acc == null || TextUtils.isEmpty(acc.getIdToken())) {
                    HTLog.e("GoogleSignInResult is fail id token is null");
                    doLoginFailed(null);
                } else {
                    HTGoogleAccount googleAccount = new HTGoogleAccount();
                    googleAccount.id = "";
                    googleAccount.accountName = acc.getEmail();
                    googleAccount.accessToken = "";
                    googleAccount.idToken = acc.getIdToken();
                    doLoginSucceed(googleAccount);
                }

            } catch (ApiException e) {
                e.printStackTrace();
                doLoginFailed(null);
            }

        }
        // Every result, sign-in included, also goes to the billing helper when one exists; this is
        // how purchase results reach mPurchaseFinishedListener.
        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }


    private void doLoginSucceed(HTGoogleAccount googleAccount) {
        if (mLoginListener == null) {
            HTLog.e("login listener is null in HTGoogle");
            return;
        }
        mLoginListener.onHTGoogleLoginCompleted(googleAccount);
    }

    /**
     * A null error is replaced by the generic login failure. With no listener, the outcome is only
     * logged.
     */
    private void doLoginFailed(HTError error) {
        if (mLoginListener == null) {
            HTLog.e("login listener is null in HTGoogle");
            return;
        }
        if (error == null) {
            error = HTError.getLoginFailError();
        }
        mLoginListener.onHTGoogleLoginFailed(error);
    }

    /**
     * Does nothing without a public key or once setup has succeeded. On success, the callback
     * registers the receiver at most once and then queries inventory, which may start a pending
     * purchase.
     */
    private void setupIABHelper() {
        if (TextUtils.isEmpty(mBase64EncodedPublicKey)) {
            HTLog.e("Creating IAB helper error. base64EncodedPublicKey is null");
            return;
        }
        if (mIsSetupIABHelper) {
            return;
        }
        HTLog.d("Creating IAB helper.");
        mHelper = new IabHelper(mContext, mBase64EncodedPublicKey);
        mHelper.enableDebugLogging(false);//开启预计为false

        HTLog.d("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                mIsSetupIABHelper = result.isSuccess();
                if (!mIsSetupIABHelper) {
                    HTLog.e("Problem setting up in-app billing: " + result);
                    return;
                }
                // Returns early if onDestroy cleared the helper while setup was running.
                if (mHelper == null) return;

                if (!mIsBroadcastReceiverRegister) {
                    mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
                        @Override
                        public void receivedBroadcast() {
                            mIsBroadcastReceiverRegister = true;
                        }
                    });
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);
                    mIsBroadcastReceiverRegister = true;
                }
                Log.d(TAG, "Setup successful. Querying inventory.");
                queryPurchase();
            }
        });
    }

    /**
     * Unregisters the receiver and disposes the helper. After this, the billing callbacks return
     * early because mHelper is null.
     */
    public void onDestroy() {
        if (mIsBroadcastReceiverRegister) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mIsBroadcastReceiverRegister = false;
        }
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * While setup has not succeeded, this only starts setup, and the setup callback calls back
     * here once it succeeds.
     */
    public void queryPurchase() {
        if (mIsSetupIABHelper == false) {
            setupIABHelper();
            return;
        }

        try {
            mHelper.queryInventoryAsync(queryInventoryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // A busy helper means this query is dropped and only logged.
            HTLog.e("Error querying inventory. Another async operation in progress.");
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

        // A null inventory leaves the previously cached one in mInventory.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (inventory != null) {
                mInventory = inventory;
            }
            HTLog.d("Query inventory finished. result:" + result + ",inventory:" + mInventory.toString());

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                HTLog.e("Failed to query inventory: " + result);
                return;
            }
            HTLog.d("Query inventory was successful.");

            List<Purchase> puchaseList = inventory.getAllPurchases();
            // Owned purchases are reported to the pay listener; otherwise start the pending purchase
            if (puchaseList != null && puchaseList.size() > 0) {
                // Example: pay finds one unconsumed purchase, so the listener gets
                // onGooglePayQueryCompleted and may call consume. The consume callback then starts
                // purchase, because isPaying is still true.
                for (Purchase p : puchaseList) {
                    HTLog.d("We have " + p.getDeveloperPayload() + ". Consuming it.");
                    doQuerySucceed(result, p);
                }
            } else {
                if (isPaying) {
                    purchase();
                }
            }
            HTLog.d("Initial inventory query finished.");
        }
    };

    //这个是商品的点消耗API
    public void consume(Purchase purchase){
        if (mHelper != null) {
            if (mInventory != null) {
                // Removes the SKU from the cached inventory before the asynchronous consume, so
                // the cache drops it even if the consume fails.
                mInventory.erasePurchase(purchase.getSku());
            }

            if(mHelper.mAsyncInProgress){
                mHelper.flagEndAsync();
            }
            try {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            HTLog.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A successful consume starts the pending purchase, but only while pay's isPaying flag
            // is still set.
            if (result.isSuccess()) {
                HTLog.d("Consumption successful. Provisioning.");

                if (isPaying) {
                    purchase();
                }
            } else {
                HTLog.e("Error while consuming: " + result);
            }
            HTLog.d("End consumption flow.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            HTLog.d("Purchase finished: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Any failure is reported as the generic pay failure; the IabResult is only logged.
            if (result.isFailure()) {
                HTLog.e("Error purchasing: " + result);
                doPayFailed(HTError.getPayFailError());
                return;
            }
            HTLog.d("Purchase successful.");
            doPaySucceed(result, purchase);
        }
    };



    private void doQuerySucceed(IabResult result, Purchase purchase) {
        if (mPayListener == null) {
            HTLog.e("pay listener is null in HTGoogle");
            return;
        }
        mPayListener.onGooglePayQueryCompleted(result, purchase);
    }

    private void doPaySucceed(IabResult result, Purchase purchase) {
        if (mPayListener == null) {
            HTLog.e("pay listener is null in HTGoogle");
            return;
        }
        mPayListener.onHTGooglePayCompleted(result, purchase);
    }

    /**
     * A null error is replaced by the generic pay failure. With no listener, the outcome is only
     * logged.
     */
    private void doPayFailed(HTError error) {
        if(mPayListener == null){
            HTLog.e("pay listener is null in HTGoogle");
            return;
        }
        if(error==null){
            error = HTError.getPayFailError();
        }
        mPayListener.onHTGooglePayFailed(error);
    }
}

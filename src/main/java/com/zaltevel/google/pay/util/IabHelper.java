/*
 * Wraps the Play billing service binder. startSetup binds it and checks in-app support;
 * launchPurchaseFlow and handleActivityResult together form one purchase; queryInventoryAsync and
 * consumeAsync run their service calls on new threads. One flag lets only one purchase, inventory
 * or consume operation run at a time, and starting a second throws. Worker answers are posted to
 * the main thread, where the flag is cleared just before the listener runs, so a listener may
 * start the next operation. The other calls use mService, which only setup assigns.
 */
package com.zaltevel.google.pay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Speaks to Google Play's billing service (API 3): setup, owned purchases, purchase flows and
 * consumption. One asynchronous operation at a time; answers come on the main thread.
 */
public class IabHelper {
	/**
	 * Response codes from Play's billing API, where 0 is success; they share IabResult with the
	 * helper's own codes.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// The helper's own result codes are below zero
	private static final int IABHELPER_REMOTE_EXCEPTION = -1;
	private static final int IABHELPER_BAD_RESPONSE = -2;
	private static final int IABHELPER_SEND_INTENT_FAILED = -3;
	private static final int IABHELPER_UNKNOWN_RESULT = -4;

	/**
	 * The billing API version passed in every service call.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";
	/**
	 * Bundle and intent-extra keys read from the service's answers.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** Thrown when an operation starts while another is still running. */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/** 有异步操作进行中 */
	public boolean mAsyncInProgress = false;
	/**
	 * The name of the running operation, used in the refusal message and debug log.
	 */
	private String mAsyncOperation = "";

	private final Context mContext;
	/** Play 公钥，仅保存 */
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper so that worker results reach listeners on the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Assigned when the service connects; cleared on disconnect and by disposeWhenFinished.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	// The purchase flow waiting for its activity result
	private int mRequestCode;
	/**
	 * Kept so that the Purchase built from the activity result carries the same item type as the
	 * request.
	 */
	private String mPurchasingItemType;
	/**
	 * Set when the buy screen starts and cleared on every outcome; handleActivityResult ignores
	 * results while it is null.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so the helper does not hold onto the activity passed in.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds Play's billing service; success when it binds and supports in-app items. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		// When Play is absent, no service resolves. Setup then fails at once on the caller's
		// thread with the billing-unavailable code, and nothing is bound.
		if (services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"no billing service"));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				logDebug("billing bound");
				mService = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// Only in-app support is checked; subscription support is not tested before
					// subscription purchases.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					// A remote failure is reported with the helper's own remote-exception code.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				if (response != BILLING_RESPONSE_RESULT_OK) {
					listener.onIabSetupFinished(new IabResult(response, "in-app items not supported"));
					return;
				}
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "billing ready"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The service is cleared here, and setup is not rerun by this helper.
				mService = null;
			}
		};
		// The bind result is not checked; if the connection never comes up, the setup listener is
		// not called.
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/** Unbinds the service; answers still on their way reach their listeners. */
	public void disposeWhenFinished() {
		// Clearing mPurchaseListener makes handleActivityResult return false for a purchase still
		// on screen. Worker threads keep the service reference they captured.
		logDebug("unbinding billing");
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		// Both public purchase methods differ only in the item type they pass.
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/** Asks for a buy intent carrying the payload and starts it for a result under requestCode. */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		// The flag is taken first, so a second call throws before any service call is made.
		flagStartAsync("purchase");
		IabResult failure;
		try {
			logDebug("buy " + itemType + " " + sku);
			// extraData travels to Play as the purchase payload.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				mPurchasingItemType = itemType;
				// The result arrives in the activity's onActivityResult under requestCode. Only
				// handleActivityResult ends the flow and clears the flag, so the activity has to
				// pass results to it.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			// Play refused the buy intent; its response code is passed on unchanged.
			failure = new IabResult(response, "no buy intent");
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "buy screen not started");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "billing lost at buy");
		}
		// The listener is cleared and the flag released before notifying, so a failed purchase
		// leaves no operation running.
		mPurchaseListener = null;
		flagEndAsync();
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Turns the result of the purchase flow's request code into a Purchase or a failure for its
	 * listener; false for any other result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or results when no purchase is waiting, are left to the
		// caller.
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// The flag is released before the listener runs, so the listener can start consumeAsync at
		// once.
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		// Outcome mapping: a cancelled screen gives user-cancelled; any other non-OK result gives
		// unknown-result (-4); OK without data gives bad-response (-2). Otherwise the extras
		// decide.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "purchase cancelled");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_RESULT, "purchase screen answered " + resultCode);
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "purchase answered without data");
		} else {
			// A missing RESPONSE_CODE extra is taken as success, so success then depends only on
			// the data and signature being present and parseable.
			int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra(PURCHASE_DATA);
			String signature = data.getStringExtra(DATA_SIGNATURE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "purchase refused");
			} else if (purchaseData == null || signature == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "purchase lacks data or signature");
			} else {
				try {
					// The Purchase is built from the item type stored at launch, not from anything
					// in the result intent.
					purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "purchased");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "unreadable purchase " + purchaseData);
				}
			}
		}
		logDebug("purchase: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Fills an Inventory with the owned in-app items and subscriptions on a worker thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("owned items");
		// The service is captured before the thread starts, so a later dispose does not change the
		// service this query uses.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "owned items read");
				Inventory inv = new Inventory();
				try {
					// In-app items are read first, then subscriptions. Any failure discards the
					// whole inventory, so the listener receives null rather than a partial result.
					queryPurchases(service, inv, ITEM_TYPE_INAPP);
					queryPurchases(service, inv, ITEM_TYPE_SUBS);
				} catch (IabException e) {
					result = e.getResult();
					inv = null;
				}
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				answerOnMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	private void queryPurchases(IInAppBillingService service, Inventory inv, String itemType) throws IabException {
		Bundle owned;
		try {
			// A null continuation token asks for the owned items from the start of the list.
			owned = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType, null);
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "billing lost at owned items", e);
		}
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(response, "owned items refused");
		}
		// The two lists are parallel: signature i belongs to purchase i.
		List<String> purchaseData = owned.getStringArrayList(PURCHASE_DATA_LIST);
		List<String> signatures = owned.getStringArrayList(DATA_SIGNATURE_LIST);
		// A single unreadable item fails the whole query, not just that item.
		for (int i = 0; i < purchaseData.size(); i++) {
			try {
				inv.addPurchase(new Purchase(itemType, purchaseData.get(i), signatures.get(i)));
			} catch (JSONException e) {
				throw new IabException(IABHELPER_BAD_RESPONSE, "unreadable owned item", e);
			}
		}
	}

	/** Consumes the purchase by its token on a worker thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		flagStartAsync("consume");
		// Captured for the same reason as in queryInventoryAsync.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// Consumption is identified by the purchase token; the SKU only appears in the
					// messages.
					int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = response == BILLING_RESPONSE_RESULT_OK
							? new IabResult(response, "consumed " + purchase.getSku())
							: new IabResult(response, "consume refused for " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "billing lost at consume of " + purchase.getSku());
				}
				final IabResult finalResult = result;
				answerOnMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/** Ends the running operation on the main thread, then hands over its answer. */
	private void answerOnMainThread(final Runnable answer) {
		// Clearing the flag and answering happen in one main-thread task, so the listener always
		// sees no operation running.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				flagEndAsync();
				answer.run();
			}
		});
	}

	/**
	 * Refuses while another operation runs; for example, consume during a purchase throws "consume
	 * refused: purchase still runs".
	 */
	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncInProgress) {
			throw new IabAsyncInProgressException(operation + " refused: " + mAsyncOperation + " still runs");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("begin " + operation);
	}

	/**
	 * Public, and clears the flag and operation name unconditionally, even when nothing is
	 * running.
	 */
	public void flagEndAsync() {
		logDebug("end " + mAsyncOperation);
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	/**
	 * Messages are written only after enableDebugLogging(true).
	 */
	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}

/*
 * Drives HTGoogle's in-app billing against the BillingService stub installed into the app: setup,
 * purchase, consumption, subscriptions, an owned purchase reported before a new buy, the
 * single-operation lock, a malformed result and teardown. PayActivity stands in for the game
 * screen and forwards activity results to HTGoogle. Billing replies come later, so await keeps
 * idling the main looper until a condition holds or five seconds pass. Listener calls are logged
 * as short strings in events, and the purchases handed over are collected in purchases; failures
 * add no purchase, so the two lists need not line up.
 */
package com.zaltevel.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zaltevel.common.HTDataCenter;
import com.zaltevel.google.pay.util.IabHelper;
import com.zaltevel.google.pay.util.IabResult;
import com.zaltevel.google.pay.util.Purchase;
import com.zaltevel.model.HTError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.BillingService;

@RunWith(RobolectricTestRunner.class)
public class HTGoogleBillingTest {
    /**
     * Action of the broadcast HTGoogle registers for; tests look for a receiver by this action.
     */
    private static final String UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    /** The game activity's part: results go to HTGoogle, as HTChannel.onActivityResult does. */
    public static class PayActivity extends Activity {
        /**
         * Static because Robolectric builds the activity itself; setUp fills it before building
         * one.
         */
        static HTGoogle google;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            google.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Application app;
    private Activity activity;
    private HTGoogle google;
    private final List<String> events = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();

    private final HTGooglePayListener listener = new HTGooglePayListener() {
        @Override
        public void onGooglePayQueryCompleted(IabResult result, Purchase purchase) {
            events.add("query " + purchase.getSku() + " " + purchase.getDeveloperPayload());
            purchases.add(purchase);
        }

        @Override
        public void onHTGooglePayCompleted(IabResult result, Purchase purchase) {
            events.add("completed " + purchase.getSku() + " " + purchase.getDeveloperPayload());
            purchases.add(purchase);
        }

        @Override
        public void onHTGooglePayFailed(HTError error) {
            events.add("failed");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        google = new HTGoogle();
        PayActivity.google = google;
        activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        // HTGoogle must find the activity in the data center before any billing call, just as
        // after HTGameProxy.init.
        HTDataCenter.getInstance().mContext = activity; // as HTGameProxy.init sets it
    }

    /**
     * Each round idles the main looper and then checks, sleeping 10 ms between rounds so work on
     * other threads can post back; after 5000 ms without success it fails with "timed out".
     */
    private static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** initGooglePay as HTChannel.onCreate calls it, until the first inventory has come. */
    private BillingService setUpBilling() {
        BillingService billing = BillingService.install(app);
        google.initGooglePay(activity, "PUBLIC-KEY", listener);
        await(() -> google.mInventory != null);
        return billing;
    }

    private static HTGooglePayInfo item(String sku, int type) {
        HTGooglePayInfo info = new HTGooglePayInfo();
        info.sku = sku;
        info.type = type;
        // Amount stays fixed; only sku and type vary, type 1 choosing the subscription flow and 0
        // the in-app one.
        info.amount = 100;
        return info;
    }

    private IntentSenderRequest buyScreen() {
        return shadowOf(activity).getLastIntentSenderRequest();
    }

    /** pay as HTChannel calls it, until the buy screen has started. */
    private IntentSenderRequest payUntilBuyScreen(HTGooglePayInfo info, String orderId) {
        IntentSenderRequest before = buyScreen();
        google.pay(info, orderId);
        // Compared by identity, so any newly started buy screen counts, even for the same sku.
        await(() -> buyScreen() != before);
        return buyScreen();
    }

    private int owned(BillingService billing, String type) throws Exception {
        // Uses the billing API version 3 call with no continuation token and counts the purchase
        // data entries the stub returns for that item type.
        return billing.getPurchases(3, app.getPackageName(), type, null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    @Test
    public void initGooglePaySetsUpRegistersReceiverAndQueriesInventory() {
        setUpBilling();
        assertTrue(google.mIsBroadcastReceiverRegister);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(UPDATED)));
        // A fresh stub owns nothing, so the first inventory is empty and no query callback fires.
        assertTrue(google.mInventory.getAllPurchases().isEmpty());
        assertTrue(events.isEmpty());
    }

    @Test
    public void unpaidPurchaseComesBackCancelledAndFails() {
        BillingService billing = setUpBilling();
        IntentSenderRequest request = payUntilBuyScreen(item("gem_100", 0), "order-1");
        // The buy screen is started with RC_REQUEST, the code HTGoogle's onActivityResult reacts
        // to.
        assertEquals(HTGoogle.RC_REQUEST, request.requestCode);

        // Without paid set the stub answers with a cancel, which the listener sees only as a
        // failure.
        billing.deliverResult(activity);
        assertEquals(List.of("failed"), events);
    }

    @Test
    public void paidPurchaseCompletesWithSkuAndPayloadAndConsumeLeavesNothingOwned() throws Exception {
        BillingService billing = setUpBilling();
        // paid makes the stub's next result a completed purchase with a token and a signature.
        billing.paid = true;
        payUntilBuyScreen(item("gem_100", 0), "order-1");
        billing.deliverResult(activity);

        assertEquals(List.of("completed gem_100 order-1"), events);
        Purchase p = purchases.get(0);
        assertEquals("inapp", p.getItemType());
        assertEquals(0, p.getPurchaseState());
        assertEquals(app.getPackageName(), p.getPackageName());
        assertFalse(p.getToken().isEmpty());
        assertFalse(p.getSignature().isEmpty());
        assertEquals(1, owned(billing, "inapp"));

        // Consuming runs asynchronously; the helper's in-progress flag clearing marks its end,
        // after which the stub owns nothing.
        google.consume(p);
        await(() -> !google.mHelper.mAsyncInProgress);
        assertEquals(0, owned(billing, "inapp"));
    }

    @Test
    public void ownedPurchaseIsReportedBeforeTheNewPurchaseStarts() {
        BillingService billing = setUpBilling();
        billing.paid = true;
        payUntilBuyScreen(item("gem_100", 0), "order-1");
        billing.deliverResult(activity);
        IntentSenderRequest first = buyScreen();

        // The first purchase was never consumed, so pay first reports it through the query
        // callback and holds the new buy screen back.
        google.pay(item("gem_500", 0), "order-2");
        await(() -> events.size() == 2);
        assertEquals("query gem_100 order-1", events.get(1));
        assertSame(first, buyScreen());

        // consuming the reported purchase starts the one waiting
        google.consume(purchases.get(1));
        await(() -> buyScreen() != first);
        billing.deliverResult(activity);
        assertEquals("completed gem_500 order-2", events.get(2));
    }

    @Test
    public void itemOfType1GoesThroughTheSubscriptionFlow() {
        BillingService billing = setUpBilling();
        billing.paid = true;
        payUntilBuyScreen(item("vip_month", 1), "order-1");
        billing.deliverResult(activity);

        assertEquals(List.of("completed vip_month order-1"), events);
        assertEquals("subs", purchases.get(0).getItemType());
        // the subscription stays owned and is reported with the owned purchases
        google.queryPurchase();
        await(() -> events.size() == 2);
        assertEquals("query vip_month order-1", events.get(1));
        assertEquals("subs", purchases.get(1).getItemType());
    }

    @Test
    public void withoutBillingServiceSetupFailsAndPayFailsAtOnce() {
        // No BillingService.install here, so nothing can bind; one idle is enough for setup to
        // fail.
        google.initGooglePay(activity, "PUBLIC-KEY", listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(google.mIsBroadcastReceiverRegister);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // pay fails synchronously, before any idle; idling afterwards starts no buy screen and
        // adds no second failure.
        google.pay(item("gem_100", 0), "order-1");
        assertEquals(List.of("failed"), events);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(buyScreen());
        assertEquals(List.of("failed"), events);
    }

    @Test
    public void secondOperationWhilePurchaseRunsIsRefusedUntilItsResult() throws Exception {
        BillingService billing = setUpBilling();
        payUntilBuyScreen(item("gem_100", 0), "order-1");
        IabHelper helper = google.mHelper;
        // The helper allows one asynchronous operation at a time, so while the buy screen is open
        // an inventory query throws.
        assertTrue(helper.mAsyncInProgress);
        assertThrows(IabHelper.IabAsyncInProgressException.class,
                () -> helper.queryInventoryAsync((result, inv) -> { }));

        // Delivering the result releases the lock at once, so the next query is accepted.
        billing.deliverResult(activity);
        assertFalse(helper.mAsyncInProgress);
        helper.queryInventoryAsync((result, inv) -> events.add("inventory " + result.isSuccess()));
        await(() -> events.size() == 2);
        assertEquals(List.of("failed", "inventory true"), events);
    }

    @Test
    public void resultWithBadPurchaseDataFailsThePayment() {
        setUpBilling();
        payUntilBuyScreen(item("gem_100", 0), "order-1");

        // A success code carrying purchase data that is not JSON, with a non-empty signature.
        Intent data = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{not json")
                .putExtra("INAPP_DATA_SIGNATURE", "c2ln");
        // Sent straight to the activity's onActivityResult, bypassing the stub.
        shadowOf(activity).callOnActivityResult(HTGoogle.RC_REQUEST, Activity.RESULT_OK, data);
        assertEquals(List.of("failed"), events);
        // A parse failure must still end the operation, or the lock would refuse every later
        // billing call.
        assertFalse(google.mHelper.mAsyncInProgress);
    }

    @Test
    public void onDestroyUnregistersReceiverAndDisposesHelper() {
        setUpBilling();
        // setUpBilling leaves exactly one service bound.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // onDestroy undoes setup: the receiver goes, the flag clears, the helper is dropped and
        // the service connection moves to the unbound list.
        google.onDestroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(UPDATED)));
        assertFalse(google.mIsBroadcastReceiverRegister);
        assertNull(google.mHelper);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}

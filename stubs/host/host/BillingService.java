// Stand-in for Google Play's in-app billing service (the Play app's IInAppBillingService), as a
// device with Play has it. It answers unpaid: it supports in-app items and subscriptions, owns
// nothing, and its purchase screen comes back cancelled. Only test code sets `paid`: the screen
// then answers OK with the purchase, which stays owned until consumed.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService extends IInAppBillingService.Stub {
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PLAY_PACKAGE = "com.android.vending";

    /** Set by test code only: purchases then succeed. */
    public boolean paid = false;

    private final Application app;
    /** Owned purchases by token: {item type, purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    /** The last buy intent handed out, not yet answered: {package, sku, item type, payload}. */
    private String[] asked;
    private int orders;

    private BillingService(Application app) {
        this.app = app;
    }

    /** Puts Play's billing service on the device: it resolves and binds for the bind intent. */
    public static BillingService install(Application app) {
        BillingService service = new BillingService(app);
        Intent bind = new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PLAY_PACKAGE;
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PLAY_PACKAGE, info.serviceInfo.name), service);
        return service;
    }

    /**
     * Answers the purchase screen the activity started for a result, as Play's screen would:
     * cancelled, or when paid OK with the purchase data and its signature.
     */
    public synchronized void deliverResult(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request == null || asked == null) {
            return;
        }
        String[] buy = asked;
        asked = null;
        Intent data = new Intent();
        if (!paid) {
            data.putExtra("RESPONSE_CODE", 1);
            shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, data);
            return;
        }
        orders++;
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", "GPA.0000-" + orders)
                    .put("packageName", buy[0])
                    .put("productId", buy[1])
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", buy[3])
                    .put("purchaseToken", "token-" + orders + "-" + buy[1])
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String signature = sign(json);
        owned.put("token-" + orders + "-" + buy[1], new String[] {buy[2], json, signature});
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", signature);
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
    }

    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) || "subs".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        asked = new String[] {packageName, sku, type, developerPayload};
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type)) {
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}

/*
 * Asks the SDK server to create a payment order with one GET. It turns the JSON answer into a
 * single listener call: completed with the order number, the server id and the nested order data,
 * or failed. Failed requests are not kept for resending, because keepOnFailure is false.
 */
package com.zaltevel.request;

import com.zaltevel.common.HTJSONHelper;
import com.zaltevel.common.HTLog;
import com.zaltevel.listener.HTPayOrderListener;
import com.zaltevel.listener.HTRequestListener;
import com.zaltevel.model.HTError;

import java.util.Map;

import org.json.JSONObject;

/**
 * 向SDK服务器创建支付订单
 */
public class HTPayOrderNumber {

    /** SDK服务器的下单接口 */
    public static final String ACTION_PAY_ORDER = "payorder";

    /**
     * 成功时回调订单号、服务器ID和订单数据（sku、type、amount）
     */
    public void doCreatePayOrderNumber(Map<String, String> params, final HTPayOrderListener listener) {
        new HTRequest().get(ACTION_PAY_ORDER, params, new HTRequestListener() {
            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject root = new JSONObject(resp);
                    // A missing errno defaults to -1, so it fails too; for example errno 3 becomes
                    // HTError("3", errmsg).
                    if (root.optInt("errno", -1) != 0) {
                        listener.onHTPayOrderNumberFailed(new HTError("" + root.optInt("errno", -1), HTJSONHelper.getString(root, "errmsg", "")));
                        return;
                    }
                    JSONObject data = HTJSONHelper.getJSONObject(root, "data");
                    listener.onHTPayOrderNumberCompleted(HTJSONHelper.getString(data, "order_number"),
                            HTJSONHelper.getString(data, "server_id"), HTJSONHelper.getJSONObject(data, "data"));
                } catch (Exception e) {
                    // This is also reached when the completed callback itself throws, so the
                    // listener can then hear a failure after the completion.
                    HTLog.e("订单解析失败，error=" + e);
                    listener.onHTPayOrderNumberFailed(HTError.getPayFailError());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                listener.onHTPayOrderNumberFailed(HTError.getPayFailError());
            }
        }, false);
    }
}

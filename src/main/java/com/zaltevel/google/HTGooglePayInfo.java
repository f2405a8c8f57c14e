/*
 * What HTGoogle.pay buys: the SKU, and a type where 0 means in-app and anything else means
 * subscription. amount is not read there.
 */
package com.zaltevel.google;

public class HTGooglePayInfo {
    public String sku;  // 商品id
    public int type;    // 商品类别:0内购，其他订阅
    public int amount;

    @Override
    public String toString() {
        return "sku=" + sku + "&type" + type + "&amount=" + amount;
    }
}

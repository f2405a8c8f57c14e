/*
 * String constants that name the keys for server, role, VIP and payment data passed between the
 * game and the SDK. KEY_PAY_TYPE and the deprecated KEY_IS_PAY_MONTH share the value
 * "is_pay_month", so either one reads the same entry.
 */
package com.zaltevel.common;

/**
 * keys
 */
public class HTKeys {
    /**
     * 玩家区ID
     */
    public static final String KEY_CP_SERVER_ID = "cp_server_id";
    /**
     * 玩家区NAME
     */
    public static final String KEY_CP_SERVER_NAME = "cp_server_name";
    /**
     * 角色ID
     */
    public static final String KEY_ROLE_ID = "role_id";
    /**
     * 角色NAME
     */
    public static final String KEY_ROLE_NAME = "role_name";
    /**
     * 角色LEVEL
     */
    public static final String KEY_ROLE_LEVEL = "role_level";
    /**
     * VIPLEVEL
     */
    public static final String KEY_VIP_LEVEL = "vip_level";
    /**
     * Changing one of these values changes the key that is looked up, while renaming the constant
     * does not.
     */
    public static final String KEY_USER_PARTY = "user_party";
    public static final String KEY_USER_BALANCE = "user_balance";
    public static final String KEY_CUSTOM_ORDER_NUMBER = "custom_order_number";
    public static final String KEY_COIN_IMAGE_NAME = "coin_image_name";
    /**
     * 是否是新角色
     */
    public static final String KEY_IS_NEW_ROLE = "is_new_role";
    /**
     * 充值方式
     */
    public static final String KEY_PAY_TYPE = "is_pay_month";
    /**
     * 包月充值
     */
    @Deprecated
    public static final String KEY_IS_PAY_MONTH = "is_pay_month";
    /**
     * 游戏是否使用了领号码功能
     */
    public static final String KEY_USE_GIFT_CODE = "gamegiftuse";
    /**
     * 领号码号
     */
    public static final String KEY_GIFT_CODE = "cardno";
    /**
     * 角色等级更改 游戏需要传
     */
    public static final String KEY_ROLE_LEVEL_CHANGED = "gamelevelchange";
    /**
     * 角色名称更改
     */
    public static final String KEY_ROLE_NAME_CHANGED = "rolenamechange";

}

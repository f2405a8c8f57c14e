/*
 * Holds one payment request from the game: price, rate, count and fixed amount as ints, the
 * product and server ids, the order number and extra game data.
 */
package com.zaltevel.model;

/**
 * 
 * 类名： HTPayInfo<br>
 * 描述：支付信息<br>
 * 备注：<br>
 *
 */
public class HTPayInfo {

	public int price;
	public int rate;
	public int count;
	public int fixedMoney;
	public String unitName;
	public String productId;
	public String serverId;
	public String name;
	/** CP订单号 */
	public String customOrderNumber;
	public String description;
	public String cpExtendInfo;
	/** 游戏附加数据（JSON） */
	public String custom;
	/** 充值方式，由 custom 的 is_pay_month 得出 */
	public int type;

	/**
	 * Copies each argument into its field unchanged; type is not a parameter, so it stays 0 until
	 * something assigns it.
	 */
	public HTPayInfo(int price, int rate, int count, int fixedMoney, String unitName, String productId,
			String serverId, String name, String customOrderNumber, String description, String cpExtendInfo,
			String custom) {
		this.price = price;
		this.rate = rate;
		this.count = count;
		this.fixedMoney = fixedMoney;
		this.unitName = unitName;
		this.productId = productId;
		this.serverId = serverId;
		this.name = name;
		this.customOrderNumber = customOrderNumber;
		this.description = description;
		this.cpExtendInfo = cpExtendInfo;
		this.custom = custom;
	}
}

package com.zaltevel.model;

/**
 * 
 * 类名： HTGameInfo<br>
 * 描述：游戏信息<br>
 * 备注：<br>
 *
 */
public class HTGameInfo {

	/**
	 * 屏幕方向
	 */
	public enum HTDirection {
		Portrait, Landscape
	}

	public String gameName;
	public String gameShortName;
	public HTDirection direction;
	public String region;
	public String language;

	/**
	 * @param gameName 游戏名
	 * @param gameShortName 游戏简称
	 * @param direction 屏幕方向
	 * @param region 地区
	 * @param language 语言
	 */
	public HTGameInfo(String gameName, String gameShortName, HTDirection direction, String region, String language) {
		this.gameName = gameName;
		this.gameShortName = gameShortName;
		this.direction = direction;
		this.region = region;
		this.language = language;
	}
}

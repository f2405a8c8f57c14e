package com.zaltevel.platform.model;

/**
 * 服务器应答 {"errno","errmsg","data"}
 */
public class HTPHttpEntity {
	/** errno 为 0 */
	public boolean isCompleted;
	/** errmsg */
	public String message;
	/** data 解析后的对象 */
	public Object object;
}

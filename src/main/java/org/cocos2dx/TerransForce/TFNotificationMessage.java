/*
 * A plain serializable holder for a local notification's text, time mark, id and repeat count,
 * filled through setters after the no-argument constructor.
 */
package org.cocos2dx.TerransForce;

import java.io.Serializable;

/** 本地推送消息：文本、时间标记、编号与重复次数 */
public class TFNotificationMessage implements Serializable
{
	/**
	 * Fixed, so serialized messages stay readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String message;
	private long mark;
	private int id;
	private int repeatTimes;

	public TFNotificationMessage()
	{
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public long getMark()
	{
		return mark;
	}

	public void setMark(long mark)
	{
		this.mark = mark;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getRepeatTimes()
	{
		return repeatTimes;
	}

	public void setRepeatTimes(int repeatTimes)
	{
		this.repeatTimes = repeatTimes;
	}
}

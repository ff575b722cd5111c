/*
 * Serializable value object for one message. JMessageService builds it from a database row, and
 * MessageDetailActivity reads it back from an intent extra. Fields are set only by the constructor
 * and have no setters.
 */
package com.aldevo.appcontrol.bean;

import java.io.Serializable;

public class JMessage implements Serializable {
	private int id;
	private String title;
	private String content;
	/** In seconds. */
	private long publishTime;
	private boolean read;

	public JMessage(int id, String title, String content, long publishTime, boolean read) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.publishTime = publishTime;
		this.read = read;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public boolean isRead() {
		return read;
	}
}

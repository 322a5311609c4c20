package com.mob.pushsdk;

import java.io.Serializable;

/** A notification that the app schedules itself, shown at its time (milliseconds since the epoch). */
public class MobPushLocalNotification implements Serializable {
	private int id;
	private String title;
	private String content;
	private long time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

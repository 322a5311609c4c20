package com.mob.pushsdk;

import java.io.Serializable;

/** A custom (not shown) message pushed to the app. */
public class MobPushCustomMessage implements Serializable {
	private final String messageId;
	private final String content;

	public MobPushCustomMessage(String messageId, String content) {
		this.messageId = messageId;
		this.content = content;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getContent() {
		return content;
	}
}

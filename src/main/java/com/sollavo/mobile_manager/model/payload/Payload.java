/*
 * Wraps one PayloadContent instance; content is public and null until set.
 */
package com.sollavo.mobile_manager.model.payload;

public class Payload {
	public PayloadContent content;

	public PayloadContent getContent() {
		return content;
	}
	
	public void setContent(PayloadContent content) {
		this.content = content;
	}
}

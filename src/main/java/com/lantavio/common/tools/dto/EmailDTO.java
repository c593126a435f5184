/*
 * Carries one mail's subject, recipients and body to the mail service, which sends the body as
 * HTML.
 */
package com.lantavio.common.tools.dto;

import java.util.List;

/**
 * A mail to send: subject, recipients and HTML content.
 */
public class EmailDTO {

	private String subject;
	/**
	 * The service reads this as a non-null list of addresses.
	 */
	private List<String> to;
	private String content;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public List<String> getTo() {
		return to;
	}

	public void setTo(List<String> to) {
		this.to = to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

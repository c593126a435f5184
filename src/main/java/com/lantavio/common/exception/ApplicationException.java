/*
 * Unchecked, so callers need not declare it; every constructor keeps the code for getErrorCode.
 */
package com.lantavio.common.exception;

/**
 * Unchecked error carrying the code that the user is shown.
 */
public class ApplicationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	/**
	 * The code doubles as the message.
	 */
	public ApplicationException(String code) {
		super(code);
		this.errorCode = code;
	}

	public ApplicationException(String code, String message) {
		super(message);
		this.errorCode = code;
	}

	/**
	 * The code is also the message, and the cause is kept.
	 */
	public ApplicationException(String code, Throwable cause) {
		super(code, cause);
		this.errorCode = code;
	}

	public String getErrorCode() {
		return errorCode;
	}
}

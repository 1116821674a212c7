/*
 * Carries the outcome of a network request: a status code, an error code and message, any caught
 * exception, a success flag that starts false, and the raw body bytes.
 */
package com.common.evrelin.basic.network;

/**
 * 网络请求的返回信息：状态码、错误码与信息、返回内容
 */
public class Response {
	private int statusCode;
	private int errorCode;
	private String errorMessage;
	private Throwable exception;
	private boolean trafficSuccess = false;
	private byte[] content;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public boolean isTrafficSuccess() {
		return trafficSuccess;
	}

	public void setTrafficSuccess(boolean trafficSuccess) {
		this.trafficSuccess = trafficSuccess;
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * Declares throws Exception although it only stores the array, so every caller must catch or
	 * pass on Exception.
	 */
	public void setContent(byte[] content) throws Exception {
		this.content = content;
	}
}

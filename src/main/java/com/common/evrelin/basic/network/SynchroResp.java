/*
 * Pairs a synchronous request's decoded text with the Response it came from; both are null until
 * set.
 */
package com.common.evrelin.basic.network;

/**
 * 同步请求的结果：解码后的返回文本与原始的Response
 */
public class SynchroResp {
	private String result;
	private Response response;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}
}

package com.dordenix.arc.bean;

/**
 * The portal's common answer: "success" or another result, with a message.
 */
public class BaseResult {
	private String result = "";
	private String msg;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}

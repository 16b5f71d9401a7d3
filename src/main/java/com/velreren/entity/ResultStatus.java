package com.velreren.entity;

/**
 * Outcome of a network task: whether the request got an answer, and the message to show for it.
 */
public class ResultStatus {
	private boolean statusOK;
	private String msg;

	public ResultStatus(boolean statusOK, String msg) {
		this.statusOK = statusOK;
		this.msg = msg;
	}

	public boolean isStatusOK() {
		return statusOK;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}

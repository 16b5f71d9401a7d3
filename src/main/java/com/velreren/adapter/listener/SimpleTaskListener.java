package com.velreren.adapter.listener;

import java.io.Serializable;

/**
 * Receives a task's result on the main thread; override the form the task hands on.
 */
public class SimpleTaskListener {
	public void onPostReturn(int result) {
	}

	public void onPostReturn(Serializable result) {
	}
}

/*
 * Holds a local video path, empty until set, and a selection flag that starts false.
 */
package com.bellanex.sdc.model;

import java.io.Serializable;

/**
 * A local video file offered for publishing.
 */
public class VideoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path = "";
	private boolean isselected;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isIsselected() {
		return isselected;
	}

	public void setIsselected(boolean isselected) {
		this.isselected = isselected;
	}
}

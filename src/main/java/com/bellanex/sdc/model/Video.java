package com.bellanex.sdc.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A video of a post: its url and preview image.
 */
public class Video implements Serializable {

	private static final long serialVersionUID = 1L;

	private String videoUrl;
	private String videoImag;

	public Video(JSONObject json) {
		videoUrl = json.optString("url");
		videoImag = json.optString("img");
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getVideoImag() {
		return videoImag;
	}
}

/*
 * Stand-in for the share SDK: the platforms a controller offers; removePlatform takes them out.
 */
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(
			Arrays.asList(SHARE_MEDIA.values()));

	public synchronized void removePlatform(SHARE_MEDIA... media) {
		platforms.removeAll(Arrays.asList(media));
	}
}

/*
 * Plain holder for a named group of ImageItem entries, with a count and a selected flag.
 */
package com.bellanex.sdc.model;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public boolean selected = false;
	public List<ImageItem> imageList;
}

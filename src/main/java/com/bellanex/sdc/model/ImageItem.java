/*
 * Serializable plain data for one image: its id, thumbnail and source paths, and a selection flag.
 */
package com.bellanex.sdc.model;

import java.io.Serializable;

/**
 * 图片信息类，代表一张图片
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = -7188270558443739436L;
    public String imageId;
    public String thumbnailPath;
    public String sourcePath;
    public boolean isSelected = false;
}

/*
 * Holds string keys shared by senders and receivers of Intent extras for picking and viewing
 * images.
 */
package com.bellanex.sdc.util;

/** Intent参数key名集合类 */
public class IntentConstants {
    public static final String EXTRA_CAN_ADD_IMAGE_SIZE  = "can_add_image_size"; // 还能上传的图片数量
    //文件夹名字
    public static final String EXTRA_BUCKET_NAME  = "buck_name";
    public static final String EXTRA_IMAGE_LIST  = "image_list"; // 已上传照片列表
    public static final String EXTRA_CURRENT_IMG_POSITION  = "current_img_position"; // 当前图片位置
}

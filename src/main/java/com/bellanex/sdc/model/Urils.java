/*
 * Holds client constants and the endpoint URLs the app calls. Each URL joins a fixed path onto one
 * of three base addresses, and each base can be replaced by a system property. All derived URLs
 * are concatenated once, during class initialization, in declaration order.
 */
package com.bellanex.sdc.model;

public class Urils {
	/**
	 * 客户端常量
	 */
	public static final String APPLICATION_NAME = "myApp";

	public static final int MAX_IMAGE_SIZE = 9;
	public static final String PREF_TEMP_IMAGES = "pref_temp_images";

	// The system properties sdc.ucenter, sdc.community_logic and sdc.community replace these
	// addresses when they are set before this class loads.
	public static final String UCENTER = System.getProperty("sdc.ucenter",
			"https://203.0.113.10:8010/UserSystem/");

	/**
	 * This field is not final, but reassigning it after the class has loaded leaves every URL
	 * below unchanged, because they were built from its value at that time.
	 */
	public static String COMMUNITY_LOGIC = System.getProperty("sdc.community_logic",
			 "https://community.example/");
	public static String COMMUNITY = System.getProperty("sdc.community",
			 "https://publish.example/");

	/**
	 * These static initializers run top to bottom, so each base must be declared above the fields
	 * that concatenate it.
	 */
	public static String CHECK_VERSION = COMMUNITY_LOGIC
			+ "inter_v1/ver_check.action";

	public static String LOGIN_URILS = COMMUNITY_LOGIC
			+ "inter_v1/user_login.action";

	/**
	 * A plain mutable string and not a number; comparing it with another version string needs
	 * parsing.
	 */
	public static String nowVersion = "1000";

	/**
	 * This and the next two URLs join UCENTER instead of COMMUNITY_LOGIC.
	 */
	public static String RESIST_URI = UCENTER + "client/user_register.action";
	public static String FORGETPASSWORD = UCENTER
			+ "main/retrievepwd/confirm_account.jsp";
	public static String DOWNLOAD_APK = UCENTER
			+ "interface/user_toIndex.action";

	public static String CATEGOORY_URI = COMMUNITY_LOGIC
			+ "inter_v1/category_findAll.action";

	public static String FINDLIST_URI = COMMUNITY_LOGIC
			+ "inter_v1/message_findList.action";

	public static String PRAISE_URL = COMMUNITY_LOGIC
			+ "inter_v1/praise_praise.action";

	public static String ByIdGetTieziURL = COMMUNITY_LOGIC
			+ "inter_v1/message_findById.action";;

	public static String PUSH_MESSAGE_URL = COMMUNITY_LOGIC
			+ "inter_v1/push_status.action";

	public static String GET_COMMENT_URL = COMMUNITY_LOGIC
			+ "inter_v1/comment_findList.action";

	public static String FINDAPP_URL = COMMUNITY_LOGIC
			+ "inter_v1/apps_findAll.action";

	/**
	 * Only this URL uses the COMMUNITY base.
	 */
	public static String PUBLISH_TIEZI = COMMUNITY
			+ "inter_v1/message/publish.action";

	public static String COMMENTPULL = COMMUNITY_LOGIC
			+ "inter_v1/push_commentPull.action";

	public static String PRAISEPULL = COMMUNITY_LOGIC
			+ "inter_v1/push_praisePull.action";

	public static String INFOR_URL = COMMUNITY_LOGIC
			+ "inter_v1/user_findInfo.action";

	public static String UCENTER_INDEX = UCENTER
			+ "interface/user_toIndexVerify.action";

	/**
	 * Holds the same string as DOWNLOAD_APK, since both join the same base and path.
	 */
	public static String TOUCENTER_INDEX = UCENTER
			+ "interface/user_toIndex.action";

	public static String COMMENT_URL = COMMUNITY_LOGIC
			+ "inter_v1/comment_comment.action";

	public static String GET_MYTIEZI_URL = COMMUNITY_LOGIC
			+ "inter_v1/user_findList.action";

	public static String BYID_DELETETIEZI = COMMUNITY_LOGIC
			+ "inter_v1/message_deleteById.action";

	public static String NOT_LOGIN_URL = COMMUNITY_LOGIC
			+ "inter_v1/message_findListUnLoing.action";

	public static String READ_AGREEMENT = UCENTER
			+ "template/protocol.jsp";

	public static String TIEZIISEXISTS = COMMUNITY_LOGIC
			+ "/inter_v1/message_exists.action";

	/**
	 * The query ends in "mid=", so callers append the id; for example, SHARE + "42" ends in
	 * disp_share.action?mid=42.
	 */
	public static String SHARE = COMMUNITY_LOGIC
			+ "inter_v1/disp_share.action?mid=";

	public static String CLICK_APP_URL = COMMUNITY_LOGIC
			+ "inter_v1/startUp_clickStatistic.action";

}

/*
 * Static helpers for the UI: padding numbers to fixed-width strings, grabbing a video frame,
 * reading cached permissions and categories from SharedPreferences, rendering smileys, shrinking a
 * Bitmap to about 100 KB, measuring the status bar, and throttling clicks. getPermissionUid
 * decodes each stored permission through newToBinaryString into a six-digit bit string.
 * isFastDoubleClick keeps one static timestamp shared by every caller.
 */
package com.bellanex.sdc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.bellanex.sdc.HomeActivity;
import com.bellanex.sdc.model.Category;
import com.bellanex.sdc.model.Permission;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.SmilerParse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PControler3 {
	/**
	 * 解析十进制为六位二进制
	 */
	public static String newToBinaryString(int number) {
		String newNumber = Integer.toBinaryString(number);
		// Example: 5 gives "101", three digits short, so three zeros are prepended for "000101".
		// 64 gives "1000000" (seven digits) and returns null, and so does any negative number,
		// whose binary form has 32 digits.
		if (newNumber.length() < 6 && newNumber.length() >= 0) {
			int length = 6 - newNumber.length();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < length; i++) {
				builder.append("0");
			}
			builder.append(newNumber);

			newNumber = builder.toString();
			return newNumber;
		} else if (newNumber.length() == 6) {
			return newNumber;
		} else {

			return null;
		}

	}


	/**
	 * Example: "7" becomes "007", "42" becomes "042", and "1234" returns null; the input must be
	 * non-null.
	 */
	public static String toThreebyte(String number) {
		StringBuilder builder = new StringBuilder();
		if (number.length() == 3) {
			return number;
		} else if (number != null && number.length() < 3) {
			int length = 3 - number.length();
			for (int i = 0; i < length; i++) {
				builder.append("0");
			}
			builder.append(number);
			number = builder.toString();
			return number;

		} else {

			return null;
		}

	}

	/**
	 * Returns null when the path cannot be opened or no frame can be extracted; the retriever is
	 * released on every path.
	 */
	@SuppressLint("NewApi")
	public static Bitmap getVideoThumbnail(String filePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) { // release() declares IOException since API 29
				ex.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * 拿到每个图标的权限
	 * ***/
	public static String getPermissionUid(Context context,String cId) throws JSONException {
		// Returns the six-digit permission of the entry whose cId matches, or cId unchanged if
		// none does or nothing is stored. cId must parse as an int. A permission over 63 yields null.
		ArrayList<Permission> permissionList = new ArrayList<Permission>(0);
		SharedPreferences permissionPrefs = context.getSharedPreferences(
				"permissions", Context.MODE_PRIVATE);
		String data = permissionPrefs.getString("permissions", "");
		if(!data.equals("")){
			// The stored JSON array is parsed again on every call; a malformed value throws
			// JSONException to the caller.
			permissionList = ResourceMaker.jsonPermission(new JSONArray(data));
			for(int i=0;i<permissionList.size();i++){
				if(permissionList.get(i).getcId()==Integer.parseInt(cId)){
					// Example: a stored permission of 5 replaces cId with "000101"; the loop stops
					// at the first matching entry.
					cId = PControler3.newToBinaryString(permissionList.get(i).getPermission());
					break;
				}
			}
		}
		
		return cId;
	}
	
	/**
	 * 拿到本地数据
	 * ***/
	public static ArrayList<Category> getCategorydata(Context context) throws JSONException{
		// The preferences file and the key inside it share the name HomeActivity.CategoryKey; it
		// holds the server's answer as HomeActivity stored it. With nothing stored the list is empty.
		ArrayList<Category> catelist = new ArrayList<Category>(0);
		SharedPreferences categoryPrefs = context.getSharedPreferences(
				HomeActivity.CategoryKey, Context.MODE_PRIVATE);
		String data = categoryPrefs.getString(HomeActivity.CategoryKey, "");
		if(!data.equals("")){
			catelist = ResourceMaker.jsonCategory(new JSONObject(data).optJSONArray("categories"));
		}
		return catelist;
	}

	public static CharSequence replayUrlandface(Context context,String comment){
		// init runs before getInstance on every call, so getInstance is never reached
		// uninitialised.
		SmilerParse.init(context);
		SmilerParse smilerParse=SmilerParse.getInstance();
		return smilerParse.strToSmiley(comment);

	}

	// 通过压缩减小图片的kb数,注意：会降低图片质量
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

		// Quality goes 100, 100, 90 … 10; after the pass at 10, options is 0 and the loop ends
		// even if the image is still over 100 KB.
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100
				&& options > 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10

		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		return bitmap;
	}


	public static int getStatusBarHeight(Context context){
		int result = 0;
		// getIdentifier returns 0 when the dimension is not defined, in which case the height
		// stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	/**
	 * Time of the last accepted click, shared by all callers of isFastDoubleClick.
	 */
	private static long lastClickTime=0;
	public static boolean isFastDoubleClick() {

		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A rejected click does not update lastClickTime, so the 2200 ms window counts from the
		// last accepted click: clicks at 0, 1000 and 2500 ms give false, true, false.
		if ( 0 <= timeD && timeD < 2200  ) {
			return true;
		}
		lastClickTime = time;
		return false;

	}
}

/*
 * Hosts a ContentCenterFragment as the whole window content and keeps the category, image and
 * video data it uses. The categories come once, in onCreate, from a Bundle nested in the launching
 * intent under HomeActivity.CategoryKey. The image list and video info arrive later through
 * onNewIntent and replace the fields only when the matching extra is present. View clicks reaching
 * onClicked are passed to the hosted fragment.
 */
package com.bellanex.sdc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bellanex.sdc.fragments.ContentCenterFragment;
import com.bellanex.sdc.model.Category;
import com.bellanex.sdc.model.ImageItem;
import com.bellanex.sdc.model.VideoInfo;

import java.util.ArrayList;

public class ContentcenterActivity extends FragmentActivity {
	//picture list
	public ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>(0);
	//video
	public VideoInfo videoInfo = new VideoInfo();
	//Category one class
	public ArrayList<Category> categories = new ArrayList<Category>(0);
	//fragment
	Fragment mFr;

	public ArrayList<ImageItem> getImageItems() {
		return imageItems;
	}

	public void setImageItems(ArrayList<ImageItem> imageItems) {
		this.imageItems = imageItems;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	public VideoInfo getVideoInfo() {
		return videoInfo;
	}
	
	public void setVideoInfo(VideoInfo videoinfo) {
		this.videoInfo = videoinfo;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The categories are read from the intent before the transaction is committed, so they are
		// already set when the fragment is attached.
		mFr=new ContentCenterFragment();
		if(this.getIntent().getBundleExtra(HomeActivity.CategoryKey)!=null){
			this.setCategories((ArrayList<Category>) this.getIntent().getBundleExtra(HomeActivity.CategoryKey).getSerializable(HomeActivity.CategoryKey));
		}

		// No layout is set; the fragment replaces android.R.id.content and so fills the activity.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content,mFr).commit();
		}

	public void onClicked(View v) {
		// Forwards the click only once onCreate has created the fragment.
		if(mFr!=null){
			((ContentCenterFragment) mFr).onClicked(v);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that getIntent below and any later caller read the new extras,
		// not the launching ones.
		this.setIntent(intent);
		// Extras missing from the new intent leave the current image list and video info
		// unchanged.
		if(getIntent().getSerializableExtra("image_list")!=null){
			this.setImageItems((ArrayList<ImageItem>) getIntent().getSerializableExtra("image_list"));
		}
		if(getIntent().getSerializableExtra("VIDEO")!=null){
			this.setVideoInfo((VideoInfo) getIntent().getSerializableExtra("VIDEO"));
		}			
		
	}

}

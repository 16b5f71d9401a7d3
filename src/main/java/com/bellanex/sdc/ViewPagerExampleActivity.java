/*
 * Shows a swipeable gallery of zoomable images with a current/total counter. onCreate picks one of
 * two sources from the launching Intent: a GetTieziFragment bundle of image URLs, or a PUBLISH
 * bundle of ImageItem objects whose sourcePath values are local files. Both end up as strings in
 * imageUrl, which TouchImageAdapter shares, and categoryImag tells the adapter whether to load
 * each string as a URL or as a File. Tapping any image goes back.
 */
package com.bellanex.sdc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellanex.sdc.model.ImageItem;
import com.bellanex.sdc.widgets.ExtendedViewPager;
import com.bellanex.sdc.widgets.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerExampleActivity extends Activity {
	private Bundle bundle;
	private int position;
	private TextView viewpager_textview;
	/**
	 * Shared by reference with TouchImageAdapter; the counter and the page count both read its
	 * size.
	 */
	private ArrayList<String> imageUrl = new ArrayList<>(0); 
	private List<ImageItem> mDataList = new ArrayList<>();//发表按钮gridview选定的本地图片
	private int width, height;
	private int categoryImag = 0;// 0默认，1.获取贴子，2.发表

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager_example);
		ExtendedViewPager mViewPager = (ExtendedViewPager)
				findViewById(R.id.view_pager);
		viewpager_textview = (TextView) findViewById(R.id.viewpager_textview);
		WindowManager manager = getWindowManager();
		DisplayMetrics metric = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metric);
		// Screen size in pixels; images are resized to the full width and two-thirds of this
		// height, so 1080 x 1920 gives 1080 x 1280.
		width = metric.widthPixels;
		height = metric.heightPixels;

		// The URL bundle wins; any Intent without it is read as carrying a PUBLISH bundle.
		if (getIntent().getBundleExtra("GetTieziFragment") != null) {
			categoryImag = 1;
			bundle = getIntent().getBundleExtra("GetTieziFragment");
			position = bundle.getInt("position");
			imageUrl = bundle.getStringArrayList("URL");
			// The counter is one-based: position 0 of 5 images shows 1/5.
			viewpager_textview.setText((position + 1) + "/" + imageUrl.size());
		} else {
			categoryImag = 2;
			bundle = getIntent().getBundleExtra("PUBLISH");
			mDataList = (List<ImageItem>) bundle
					.getSerializable("image_list");
			position = bundle.getInt("current_img_position");
			viewpager_textview.setText((position + 1) + "/" + mDataList.size());
			for (int i = 0; i < mDataList.size(); i++) {
				// Local paths are copied into imageUrl, so both modes feed the adapter the same
				// list of strings.
				imageUrl.add(mDataList.get(i).sourcePath);
			}

		}

		mViewPager.setAdapter(new TouchImageAdapter(imageUrl));
		// Setting the start page after the adapter opens the gallery on the requested image.
		mViewPager.setCurrentItem(position);

		mViewPager.setOnPageChangeListener((new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// This parameter shadows the field and holds the newly selected page; the field
				// keeps the start position.
				viewpager_textview.setText((position + 1) + "/" + imageUrl.size());
			}

		}));

	}

	class TouchImageAdapter extends PagerAdapter {
		private ArrayList<String> imageUrl;

		TouchImageAdapter(ArrayList<String> imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public int getCount() {

			return imageUrl.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			TouchImageView img = new TouchImageView(container.getContext());

			// Mode 1 loads the string as a URL; any other value loads it as a local File path.
			if (categoryImag == 1) {
				Picasso.with(ViewPagerExampleActivity.this)
						.load(imageUrl.get(position)).tag(ViewPagerExampleActivity.this)
						.resize(width, height * 2 / 3).centerCrop().into(img);
			} else {
				Picasso.with(ViewPagerExampleActivity.this)
						.load(new File(imageUrl.get(position))).tag(ViewPagerExampleActivity.this)
						.resize(width, height * 2 / 3).centerCrop().into(img);
			}
			// The page view is added here because destroyItem removes it again and
			// isViewFromObject compares it with the returned key.
			container.addView(img, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity check is
			// enough.
			return view == object;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Home is handled as Back followed by finish(), and the event is still passed on to the
		// superclass handler.
		case KeyEvent.KEYCODE_HOME:
			onBackPressed();
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}

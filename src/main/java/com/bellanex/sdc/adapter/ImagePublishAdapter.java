/*
 * Feeds a grid of images picked for a post, with an extra add tile at the end while the list holds
 * fewer than Urils.MAX_IMAGE_SIZE items. getCount decides whether that tile exists, and
 * isShowAddItem marks it as the cell whose position equals the list size. getView builds each cell
 * from that test. The constructor keeps the caller's list reference and edits it in place, so
 * deletes made here change the caller's list too.
 */
package com.bellanex.sdc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bellanex.sdc.R;
import com.bellanex.sdc.ViewPagerExampleActivity;
import com.bellanex.sdc.model.ImageItem;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.util.ImageDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImagePublishAdapter extends BaseAdapter{
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private Context mContext;

	public ImagePublishAdapter(Context mContext,List<ImageItem> mDataList){
		this.mContext = mContext;
		this.mDataList = mDataList;
	}

	@Override
	public int getCount() {
		// With a null list only the add tile shows, and a full list hides it; otherwise one cell
		// is added. For example, 3 images with a limit of 9 give 4 cells, and position 3 is the
		// add tile.
		int count = 1;
		if(mDataList == null){
			count = 1;
		}else if(mDataList.size() == Urils.MAX_IMAGE_SIZE){
			count = mDataList.size();
		}else{
			count = mDataList.size() + 1;
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		if(mDataList!=null&&mDataList.size()==Urils.MAX_IMAGE_SIZE){
			return mDataList.get(position);
		}else if(mDataList!=null&&position<mDataList.size()){
			return mDataList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("ViewHolder")
	public View getView(final int position, View mConvertView, ViewGroup mParent) {
		// A new view is inflated on every call and the convert view is ignored, so each listener
		// below captures this call's position.
		View view = View.inflate(mContext, R.layout.item_publish, null);
		final ImageView imageIv = (ImageView) view.findViewById(R.id.item_grid_image);
		ImageButton deleteButton=(ImageButton) view.findViewById(R.id.imag_dele);
		if(isShowAddItem(position)){
			deleteButton.setVisibility(View.GONE);
			imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageIv.setImageResource(R.drawable.btn_add_pic);
			imageIv.setBackgroundResource(R.color.me_bottom_bg);
		}else {
			final ImageItem item = mDataList.get(position);
			deleteButton.setVisibility(View.VISIBLE);
			ImageDisplayer.getInstance(mContext).displayBmp(imageIv, item.thumbnailPath, item.sourcePath);
		}
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Removes the image from the shared list and redraws, which shifts every later
				// image down one position.
				mDataList.remove(position);
				notifyDataSetChanged();
			}
		});
		if(view.getVisibility()==View.VISIBLE){
			// Only image tiles get the preview click; it passes the whole list and the tapped
			// index to the pager screen.
			if(position!=getDataSize()){
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Intent intent=new Intent(mContext, ViewPagerExampleActivity.class);
						 Bundle bundle=new Bundle();
						 bundle.putSerializable("image_list", (Serializable)mDataList);
						 bundle.putInt("current_img_position", position);
						 intent.putExtra("PUBLISH", bundle);
						 mContext.startActivity(intent);
					}
				});
			}
		
		}

		return view;
	}
	protected int getDataSize(){
		return mDataList == null ? 0 : mDataList.size();
	}
	private boolean isShowAddItem(int position){
		int size = mDataList == null ? 0 : mDataList.size();
		return position == size;
	}
}

/*
 * Reads every picture in the media store once, in onCreate, and groups them into albums for a
 * list. Tapping an album swaps the list for a grid of that album's pictures. Each tap in the grid
 * goes through toggle, which keeps the isSelected flag of each item and the mSelected list in step
 * and caps the number of picks. Done sends a copy of the picks to ContentcenterActivity and closes
 * this screen.
 */
package com.bellanex.sdc.fragments;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.fragment.BaseFragment;
import com.velreren.utils.PControler2;
import com.bellanex.sdc.ContentcenterActivity;
import com.bellanex.sdc.ModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.ImageBucket;
import com.bellanex.sdc.model.ImageItem;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.util.ImageDisplayer;
import com.bellanex.sdc.util.IntentConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's picture albums; an album opens as a grid in the same screen where up to the
 * allowed number of pictures (the int extra FRAGMENT_TITLE_DATA) are picked. Done hands the picks
 * to ContentcenterActivity under IntentConstants.EXTRA_IMAGE_LIST.
 */
public class ImageBucketChooseFragment extends BaseFragment {
	/**
	 * Albums in the order the media store first returned a picture of each; the BucketAdapter
	 * reads from this list.
	 */
	private List<ImageBucket> mBuckets = new ArrayList<ImageBucket>();
	/**
	 * The picked items in the order they were picked; each entry also has isSelected set.
	 */
	private ArrayList<ImageItem> mSelected = new ArrayList<ImageItem>();
	/**
	 * The shown album's own item list, not a copy, so selection flags set through the grid stay on
	 * the album's items.
	 */
	private List<ImageItem> mImages = new ArrayList<ImageItem>();
	/**
	 * Upper limit on picks, read from the launching intent.
	 */
	private int mMaxCount;
	private ImageDisplayer mDisplayer;

	private ListView mBucketList;
	private GridView mImageGrid;
	private Button mDoneButton;
	private ImageAdapter mImageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the intent has no such extra, Urils.MAX_IMAGE_SIZE is the limit.
		mMaxCount = getActivity().getIntent().getIntExtra(ModulesActivity.FRAGMENT_TITLE_DATA, Urils.MAX_IMAGE_SIZE);
		mDisplayer = ImageDisplayer.getInstance(getActivity());
		// Both media queries run here, synchronously, before any view exists.
		mBuckets = loadBuckets();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bucket_choose, container, false);
		mBucketList = (ListView) view.findViewById(R.id.bucket_list);
		mImageGrid = (GridView) view.findViewById(R.id.bucket_grid);
		mDoneButton = (Button) view.findViewById(R.id.bucket_done);
		// The empty view appears when loadBuckets found no pictures or the store could not be
		// read.
		mBucketList.setEmptyView(view.findViewById(R.id.bucket_empty));
		mBucketList.setAdapter(new BucketAdapter());
		mBucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes mBuckets, the same list BucketAdapter shows, so it picks
				// the tapped album.
				showBucket(mBuckets.get(position));
			}
		});
		mImageAdapter = new ImageAdapter();
		mImageGrid.setAdapter(mImageAdapter);
		mImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				toggle(mImages.get(position));
			}
		});
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		// Nothing is picked yet, so the button starts disabled and shows 0 of the limit.
		updateDoneButton();
		return view;
	}

	private void showBucket(ImageBucket bucket) {
		// mSelected is left as it is, so picks from an album opened earlier still count toward the
		// limit.
		mImages = bucket.imageList;
		mImageAdapter.notifyDataSetChanged();
		mBucketList.setVisibility(View.GONE);
		mImageGrid.setVisibility(View.VISIBLE);
	}

	private void toggle(ImageItem item) {
		// Unpicking is always allowed; picking is refused once the limit is reached, e.g. with a
		// limit of 9 and 9 picks the tenth tap only shows a toast and changes nothing.
		if (item.isSelected) {
			item.isSelected = false;
			mSelected.remove(item);
		} else if (mSelected.size() >= mMaxCount) {
			PControler2.makeToast(getActivity(), getString(R.string.bucket_max, mMaxCount),
					Toast.LENGTH_SHORT);
			return;
		} else {
			item.isSelected = true;
			mSelected.add(item);
		}
		mImageAdapter.notifyDataSetChanged();
		updateDoneButton();
	}

	private void updateDoneButton() {
		mDoneButton.setText(getString(R.string.bucket_done, mSelected.size(), mMaxCount));
		// Done is enabled only while at least one picture is picked.
		mDoneButton.setEnabled(mSelected.size() > 0);
	}

	private void done() {
		Intent intent = new Intent(getActivity(), ContentcenterActivity.class);
		// Passes a new list, so later changes to mSelected do not touch the extra.
		intent.putExtra(IntentConstants.EXTRA_IMAGE_LIST, new ArrayList<ImageItem>(mSelected));
		startActivity(intent);
		// Finishing here closes the picker, so back does not return to it.
		getActivity().finish();
	}

	/**
	 * Reads the pictures from MediaStore and groups them by album, keeping the store's order.
	 */
	private List<ImageBucket> loadBuckets() {
		ContentResolver resolver = getActivity().getContentResolver();
		// Maps an image id to its thumbnail file path. It stays empty when the thumbnail query
		// fails.
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Thumbnails.IMAGE_ID,
							MediaStore.Images.Thumbnails.DATA }, null, null, null);
			// A null cursor ends the loop at once, so no pictures are added.
			while (cursor != null && cursor.moveToNext()) {
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (RuntimeException e) {
			// no thumbnails: the pictures are decoded from their files
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The LinkedHashMap keeps albums in the order each name first appears.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.sourcePath = cursor.getString(1);
				// Null when the picture has no thumbnail; ImageDisplayer then decodes the source
				// file.
				item.thumbnailPath = thumbnails.get(item.imageId);
				String name = cursor.getString(2);
				// Pictures with no album name are grouped together under the empty string.
				if (name == null) {
					name = "";
				}
				ImageBucket bucket = buckets.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(name, bucket);
				}
				bucket.imageList.add(item);
				// count grows with every add, so it always equals imageList's size.
				bucket.count++;
			}
		} catch (RuntimeException e) {
			// no readable picture store: the list stays empty
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	class BucketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBuckets.size();
		}

		@Override
		public Object getItem(int position) {
			return mBuckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.bucket_item_album, parent, false);
			}
			ImageBucket bucket = mBuckets.get(position);
			((TextView) convertView.findViewById(R.id.bucket_name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.bucket_count)).setText(
					getString(R.string.bucket_count, bucket.count));
			// An album is made only when its first picture is added, so index 0 always exists.
			ImageItem first = bucket.imageList.get(0);
			mDisplayer.displayBmp((ImageView) convertView.findViewById(R.id.bucket_cover),
					first.thumbnailPath, first.sourcePath);
			return convertView;
		}
	}

	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.bucket_item_image, parent, false);
			}
			// A recycled cell is redrawn from scratch: new picture and the check mark matching
			// isSelected.
			ImageItem item = mImages.get(position);
			mDisplayer.displayBmp((ImageView) convertView.findViewById(R.id.bucket_image),
					item.thumbnailPath, item.sourcePath);
			((ImageView) convertView.findViewById(R.id.bucket_check)).setImageResource(
					item.isSelected ? R.drawable.check_box : R.drawable.check_box_white);
			return convertView;
		}
	}
}

/*
 * Lists the videos on external storage through MediaStore and can extract a frame from a video
 * file. One instance is created lazily by getInstance and keeps the first Context it was given.
 * getVideodata runs a MediaStore query, clears and refills the shared list, and closes the cursor.
 */
package com.bellanex.sdc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bellanex.sdc.model.VideoInfo;

import java.util.ArrayList;

public class VideoFetcher {
	private Cursor cursor;
	private static VideoFetcher instance;
	private ArrayList<VideoInfo> videoList = new ArrayList<VideoInfo>(0);
	private Context mcontext;

	private VideoFetcher() {
	};

	private VideoFetcher(Context context) {
		this.mcontext = context;
	};

	public static VideoFetcher getInstance(Context context) {
		if (instance == null) {
			synchronized (VideoFetcher.class) {
				// The context passed on the first call is kept for the life of the instance;
				// contexts passed on later calls are ignored.
				instance = new VideoFetcher(context);
			}
		}
		return instance;
	}

	/**
	 * Results refill the shared videoList field, which is itself returned, so callers keep one
	 * list object across calls. Only the path is set on each VideoInfo.
	 */
	public ArrayList<VideoInfo> getVideodata() {
		final String[] thumbColumns = new String[] {

		MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID

		};

		final String[] mediaColumns = new String[] {

		MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,

		MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DISPLAY_NAME

		};

		cursor = mcontext.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
				null, null, null);
		// A null cursor shows a toast and returns a fresh empty list, leaving the shared videoList
		// with its previous contents.
		if (cursor == null) {

			Toast.makeText(mcontext, "没有找到可播放视频文件", Toast.LENGTH_SHORT).show();
			return new ArrayList<VideoInfo>(0);
		} else {
			// Cleared before refilling, so any list a caller already holds changes with it.
			videoList.clear();
			if (cursor.moveToFirst()) {
				String filename;
				do {
					VideoInfo video = new VideoInfo();
					// The row id is used to query the thumbnail table for this video.
					int id = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Video.Media._ID));

					Cursor thumbCursor = mcontext.getContentResolver().query(
							MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
							thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID
									+ "=" + id, null, null);
					if (thumbCursor != null) {
						thumbCursor.close();
					}

					// getColumnIndexOrThrow throws IllegalArgumentException if DATA is missing
					// from the projection.
					filename = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					video.setPath(filename);

					videoList.add(video);

				} while (cursor.moveToNext());

			}

			cursor.close();
		}
		return videoList;
	}

	@SuppressLint("NewApi")
	public Bitmap getVideoThumbnail(String filePath) {
		// Returns null when the path cannot be opened or no frame can be decoded; the retriever is
		// released in every case.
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
}

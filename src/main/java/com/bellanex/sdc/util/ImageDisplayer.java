/*
 * One shared loader shows local pictures in ImageViews. displayBmp tags the view, serves a cached
 * bitmap at once, or else decodes on a two-thread pool and posts the bitmap back to the main
 * thread. The LRU cache is sized in kilobytes and shared by every caller.
 */
package com.bellanex.sdc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows picked local pictures: the thumbnail file when there is one, else the source file
 * decoded down to about the cell size. Decoding runs off the main thread; the bitmap is set only
 * if the ImageView still asks for the same picture (its tag).
 */
public class ImageDisplayer {
	private static ImageDisplayer instance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final LruCache<String, Bitmap> mCache;
	private final int mDefaultSize;

	private ImageDisplayer(Context context) {
		// Target size when the view is not laid out yet: a third of the screen width, e.g. 1080
		// pixels gives 360.
		mDefaultSize = context.getResources().getDisplayMetrics().widthPixels / 3;
		// The cache limit is a sixteenth of the maximum heap, in kilobytes; e.g. 256 MB gives
		// 16384.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts entries in kilobytes, at least 1, so even tiny bitmaps use up part of the
				// limit.
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public static synchronized ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps the singleton from pinning an activity.
			instance = new ImageDisplayer(context.getApplicationContext());
		}
		return instance;
	}

	public void displayBmp(final ImageView imageView, final String thumbnailPath,
			final String sourcePath) {
		// The source path is the key even when the thumbnail is decoded, so both paths share one
		// cache entry.
		final String key = sourcePath != null ? sourcePath : thumbnailPath;
		// The tag is set first, so an older decode still pending for a recycled view sees a
		// mismatch and is dropped.
		imageView.setTag(key);
		if (key == null) {
			imageView.setImageDrawable(null);
			return;
		}
		Bitmap cached = mCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Clears the old picture of a recycled view while the new one loads.
		imageView.setImageDrawable(null);
		final int size = imageView.getWidth() > 0 ? imageView.getWidth() : mDefaultSize;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// The thumbnail is tried only when its file exists; the source is the fallback
				// when it is missing or fails to decode.
				if (thumbnailPath != null && new File(thumbnailPath).isFile()) {
					bitmap = decode(thumbnailPath, size);
				}
				if (bitmap == null && sourcePath != null) {
					bitmap = decode(sourcePath, size);
				}
				if (bitmap == null) {
					// When neither file decodes, the view stays empty and nothing is cached.
					return;
				}
				mCache.put(key, bitmap);
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread; the view may have been rebound to another
						// picture meanwhile.
						if (key.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes with the largest power-of-two sample that keeps both sides at least size pixels.
	 */
	private static Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// For a 4000x3000 file and size 360, sample goes to 2, 4 and 8 (500x375); 16 would give
		// 250 wide, so 8 is kept.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

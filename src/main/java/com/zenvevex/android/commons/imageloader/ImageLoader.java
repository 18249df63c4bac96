package com.zenvevex.android.commons.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.zenvevex.android.commons.network.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.client.methods.HttpGet;

/**
 * Shows images from URLs in image views. Fetching (with the app's headers, through NetworkUtil)
 * and decoding run off the UI thread; decoded images stay in a memory cache shared by all
 * loaders. A view shows only the image of the URL it was last asked for, so a view that a list
 * reuses never ends up with an older row's image.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String aUrl, Bitmap aBitmap) {
			return aBitmap.getByteCount();
		}
	};

	private final Handler mHandler;
	/** The URL each view was last asked to show; only used on the UI thread. */
	private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context aContext) {
		mHandler = new Handler(aContext.getMainLooper());
	}

	public static void clearInMemoryCache() {
		sCache.evictAll();
	}

	/** Call on the UI thread. */
	public void displayImage(final ImageToLoad aImage) {
		final ImageView view = aImage.mImageView;
		// Recorded before the cache check, so a load still running for an earlier URL is not shown
		// here.
		mViewUrls.put(view, aImage.mUrl);
		Bitmap cached = sCache.get(aImage.mUrl);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// Shown at once so a reused view does not keep the previous row's image while this loads.
		view.setImageResource(aImage.mDefaultResId);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(aImage);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread, where mViewUrls is read; a view asked for another
						// URL meanwhile keeps that one.
						if (bitmap != null && aImage.mUrl.equals(mViewUrls.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Fetches and decodes the image and caches it; null when it cannot be had. */
	private static Bitmap load(ImageToLoad aImage) {
		byte[] data;
		try {
			data = (byte[]) NetworkUtil.executeRequest(new HttpGet(NetworkUtil.encodeUrl(aImage.mUrl)),
					new NetworkUtil.ResponseHandler() {
						@Override
						public Object handleResponse(String aUrl, InputStream aInputStream) {
							return NetworkUtil.inputStreamToBytes(aInputStream);
						}
					});
		} catch (IOException e) {
			Log.e(TAG, "Could not load image: " + aImage.mUrl, e);
			return null;
		}
		// No data means no image and nothing cached.
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 1 decodes at full size; down-sampling applies only with a fit width above zero.
		options.inSampleSize = 1;
		if (aImage.mFitWidth > 0) {
			// The bounds-only pass reads the size without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// Doubles until both sides fit: 1600×1200 into 400×400 goes 1, 2, 4, giving 400×300.
			while (options.outWidth / options.inSampleSize > aImage.mFitWidth
					|| options.outHeight / options.inSampleSize > aImage.mFitHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap != null) {
			// Keyed by URL alone, so the first decode's size serves every later request for that
			// URL, whatever its bounds.
			sCache.put(aImage.mUrl, bitmap);
		}
		return bitmap;
	}
}

package com.lorlavan.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads images off the main thread, keeping a copy on the external storage through
 * ImageOperations so that each URL is downloaded once.
 */
public class ImageDownloader {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The image view is tagged with the URL it waits for; a recycled row bound to another URL in
	 * the meantime is left alone when the late image arrives.
	 */
	public void download(String url, ImageView imageView) {
		imageView.setTag(url);
		// Cleared first, so a recycled row doesn't show its previous picture while the new one
		// loads.
		imageView.setImageDrawable(null);
		// Each call runs a task on the shared thread pool, so rows load in parallel. setContext
		// must have been called before the first download.
		new BitmapDownloaderTask(imageView, new ImageOperations(context))
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	private static class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		private final WeakReference<ImageView> imageViewReference;
		private final ImageOperations imageOperations;
		private String url;

		BitmapDownloaderTask(ImageView imageView, ImageOperations imageOperations) {
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.imageOperations = imageOperations;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			// The file name is the URL's hash code plus ".jpg", so the same URL always maps to the
			// same file.
			String imgName = url.hashCode() + ".jpg";
			boolean storage = imageOperations.hasExternalStorage();

			// Without external storage nothing is cached, and each call downloads again.
			Bitmap bitmap = storage ? imageOperations.loadExternalStoragePrivateImage(imgName) : null;
			if (bitmap == null) {
				bitmap = imageOperations.getBitmapFromURL(url);
				if (bitmap != null && storage) {
					imageOperations.saveExternalStoragePrivateImage(bitmap, imgName);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The weak reference keeps the task from holding a discarded view alive. A collected
			// view gets nothing.
			ImageView imageView = imageViewReference.get();
			// The tag check drops the image when the view has been bound to another URL since the
			// download started.
			if (bitmap != null && imageView != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}

/*
 * Fetches bitmaps over HTTP and saves, loads and deletes named images in the app's private
 * external files directory. Every file path is built from the context given at construction.
 * getExternalFilesDir returns null when that storage is unavailable, which hasExternalStorage
 * reports so callers can check before using the file methods.
 */
package com.lorlavan.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageOperations {

	Context context;
	static final String TAG = "ImageOperations";

	public ImageOperations(Context context) {
		this.context = context;
	}

	/**
	 * Blocking network read, so on Android it must run off the main thread. It returns null on any
	 * IOException, and also when BitmapFactory cannot decode the response.
	 */
	public Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * If the file cannot be opened, the error is logged and nothing is written. Otherwise the
	 * image is written as JPEG at quality 85.
	 */
	public void saveExternalStoragePrivateImage(Bitmap image, String imgName) {
		OutputStream fOut = null;
		File file = new File(context.getExternalFilesDir(null),
				imgName);
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			return;
		}

		image.compress(Bitmap.CompressFormat.JPEG, 85, fOut); // saving the Bitmap to a file as a JPEG with quality 85

		// Flush and close are in separate try blocks, so a failed flush still lets the stream
		// close.
		try {
			fOut.flush();
		} catch (IOException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		try {
			fOut.close();
		} catch (IOException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap loadExternalStoragePrivateImage(String imgName) {
		return BitmapFactory.decodeFile(context
				.getExternalFilesDir(null).getAbsolutePath()
				+ File.separator + imgName);
	}

	/**
	 * The result of delete is not checked, so a missing file is not reported.
	 */
	public void deleteExternalStoragePrivateImage(String imgName) {
		File file = new File(context.getExternalFilesDir(null),
				imgName);
		if (file != null)
			file.delete();
	}

	/**
	 * Reports true exactly when getExternalFilesDir(null) returns a directory.
	 */
	public boolean hasExternalStorage() {
		boolean result = false;
		File file = context.getExternalFilesDir(null);
		if (file != null)
			result = true;
		return result;
	}

}

package com.veltedor.lib.service;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Files of the band library, under btlinker_w.
 */
public class FileUtils {

	/**
	 * Set by the host. While it is null, createRootPath always picks external storage.
	 */
	public static Context mContext;

	/**
	 * Makes the library's root folder, on external storage when it is mounted, and returns its
	 * path.
	 */
	public static String createRootPath() {
		File root;
		if (mContext == null || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = new File(Environment.getExternalStorageDirectory(), "btlinker_w");
		} else {
			root = new File(mContext.getFilesDir(), "btlinker_w");
		}
		// The path is returned whether or not mkdirs succeeded; mkdirs also returns false when the
		// folder already exists.
		root.mkdirs();
		return root.getAbsolutePath();
	}
}

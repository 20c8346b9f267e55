package org.solsavia.components.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();

	private static final String ROOT_DATA_FOLDER = "Android/data/";

	private static File root;

	//================================================================================
	// The following path file methods base on /dir/path
	//================================================================================

	/**
	 * Get file directory according to the request directory.
	 * <p>
	 * This directory is <code>root/dir/</code>, where root is resolved by {@link #getRoot(Context)}.
	 */
	public static synchronized File getDir(Context context, String dir) {
		File destDir = null;
		try {
			File parentDir = getRoot(context);
			destDir = new File(parentDir, dir);
			if ((destDir != null) && (!(destDir.exists()))) {
				if (!destDir.mkdirs() || !(destDir.canWrite())) {
					Log.w(TAG, destDir + " mkdirs error");
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "Unable to get files directory " + dir);
		}
		return destDir;
	}

	/**
	 * Get file root directory according to context.
	 * <p>
	 * Uses <code>Android/data/&lt;package&gt;/</code> on the first SD card path, and falls back to
	 * {@link android.content.Context#getFilesDir()} when that directory can not be created.
	 */
	private static File getRoot(Context context) throws Exception {
		if (root == null) {
			try {
				String sdcard = SDUtil.getSDCardPath(context).get(0);
				Log.v(TAG, "sdCard: " + sdcard);
				root = new File(sdcard, ROOT_DATA_FOLDER + context.getPackageName() + "/");

				// The probe runs only when the directory is newly created; an existing directory
				// is accepted without a write test.
				if (root != null && !root.exists()) {
					if (!root.mkdirs()) {
						root = getInternalStorageDirectory(context);
					} else {
						File tempFile = new File(root, ".tmp");
						try {
							if (tempFile.createNewFile() == false) {
								root = getInternalStorageDirectory(context);
							}
						} catch (Exception ex) {
							// nothing to do!
						} finally {
							try {
								tempFile.delete();
								tempFile = null;
							} catch (Exception ex) {
								tempFile = null;
							}
						}
					}
				}
			} catch (Exception e) {
				root = getInternalStorageDirectory(context);
			}

			// Throws when the internal fallback also failed, since getInternalStorageDirectory
			// returns null in that case.
			if (root == null || !root.canWrite()) {
				throw new IllegalArgumentException(root + " mkdirs error");
			}
			Log.i(TAG, "root: " + root);
		}
		return root;
	}

	/**
	 * Get internal storage directory.
	 */
	private static File getInternalStorageDirectory(Context context) {
		File root = context.getFilesDir();
		if (root == null) {
			Log.w(TAG, "Failed to get files dir.");
			root = null;
		} else {
			File tempFile = new File(root, ".tmp");
			try {
				if (!tempFile.createNewFile()) {
					Log.w(TAG, "Failed to create temp file.");
					root = null;
				}
			} catch (Exception ex) {
				// nothing to do!
			} finally {
				try {
					tempFile.delete();
					tempFile = null;
				} catch (Exception ex) {
					tempFile = null;
				}
			}
		}
		return root;
	}

	/**
	 * Get cache directory.
	 * 
	 * @param context
	 * @return cache directory. If can not create cache directory, will return
	 *         null.
	 */
	public static File getCacheDir(Context context) {
		if (context == null) {
			return null;
		}
		if (SDUtil.isExternalStorageAvailable()) {
			return context.getExternalCacheDir();
		} else {
			return context.getCacheDir();
		}
	}

	/**
	 * Get file from which is under the dir path directory. The file is not
	 * created when it is not exists.
	 */
	public static File getFile(String path) {
		return getFile(null, path, false);
	}

	/**
	 * Get file from which is under the dir path directory. The file is not
	 * created when it is not exists.
	 */
	public static File getFile(File root, String path) {
		return getFile(root, path, false);
	}

	/**
	 * Get file from which is under the dir path directory. The file is
	 * created when it is not exists and auto is true.
	 */
	public synchronized static File getFile(File root, String path, boolean auto) {
		if (path == null) {
			return null;
		}

		File file = null;
		if (root != null && root.isDirectory()) {
			file = new File(root, path);
		} else if (root == null) {
			file = new File(path);
		}

		if (auto && (!createFile(file))) {
			file = null;
		}
		return file;
	}

	/**
	 * Create a file if the file is not exists.
	 */
	private static boolean createFile(File filename) {
		// Only logs on null; the call below then throws, and the exception is caught, so the
		// result is false.
		if (filename == null) {
			Log.w(TAG, "File path is null");
		}

		try {
			if ((!(filename.exists())) && (!(filename.createNewFile()))) {
				Log.w(TAG, "Create New File " + filename + " failed");
			} else {
				return true;
			}
		} catch (Exception e) {
			Log.v(TAG, "create file error: " + e);
		}
		return false;
	}

	/**
	 * Delete exist file or all files under the exist folder.
	 */
	public static void deleteFile(File filePath) {
		if ((filePath == null) || (!(filePath.exists()))) {
			return;
		}
		if (filePath.isFile()) {
			if (!(filePath.delete())) {
				Log.w(TAG, "Delete File " + filePath + " failed");
			}
		} else
			if (filePath.isDirectory()) {
				// listFiles can return null, which makes the loop throw.
				File[] filelist = filePath.listFiles();
				for (int i = 0; i < filelist.length; ++i) {
					deleteFile(filelist[i]);
				}
				filePath.delete();
			}
	}

	/**
	 * Write byte stream to the file filename under the folder of root.
	 */
	public static boolean writeStream(byte[] stream, File root, String filename, boolean append) {
		FileOutputStream fos = null;
		try {
			// When the file cannot be created getFile returns null and the stream constructor
			// throws; the error is logged, nothing is written and false is returned.
			fos = new FileOutputStream(getFile(root, filename, true), append);
			fos.write(stream);
			fos.flush();
			return true;
		} catch (Exception e) {
			Log.v(TAG, "write stream error: " + e);
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				Log.v(TAG, "write stream error: " + e);
			}
		}
		return false;
	}

	/**
	 * Write byte stream to the file filename under the folder of root.
	 */
	public static void writeStream(String stream, File root, String filename, boolean append) {
		writeStream(stream.getBytes(), root, filename, append);
	}

	/**
	 * Read byte stream from the a file.
	 */
	public static byte[] readStream(File filename) {
		byte[] data = null;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			// available() is treated as the file length, and a single read is expected to fill the
			// buffer.
			int len = fis.available();
			data = new byte[len];
			fis.read(data);
		} catch (Exception e) {
			Log.v(TAG, "read stream error: " + e);
			data = null;
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				Log.v(TAG, "read stream error: " + e);
			}
		}
		return data;
	}

	/**
	 * Read text from a file, joining its lines without separators.
	 */
	public static String readData(File filename) {
		FileInputStream fis = null;
		BufferedReader br = null;
		StringBuilder stringBuilder = new StringBuilder();
		String returnStr = null;

		try {
			fis = new FileInputStream(filename);
			br = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			// readLine drops the line terminators, so "a\nb" comes back as "ab".
			while ((line = br.readLine()) != null) {
				stringBuilder.append(line);
			}
			returnStr = stringBuilder.toString();
		} catch (Exception e) {
			Log.v(TAG, "read data error: " + e);
		} finally {
			try {
				// fis is closed before br; either one may be null after an early failure, which is
				// caught and logged.
				fis.close();
			} catch (Exception e) {
				Log.v(TAG, "read data error: " + e);
			}
			try {
				br.close();
			} catch (Exception e) {
				Log.v(TAG, "read data error: " + e);
			}
		}
		return returnStr;
	}
}

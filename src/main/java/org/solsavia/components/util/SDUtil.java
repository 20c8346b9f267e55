/*
 * Lists the storage paths that are currently mounted, and reports the free space under a path. On
 * KitKat and later, getSDCardPath first tries only the primary external storage directory. If that
 * gives nothing, it asks StorageManager by reflection for the volume paths and keeps the mounted
 * ones. When reflection throws, or below Gingerbread, it instead keeps the vold block-device
 * mounts in /proc/mounts that vold.fstab also lists as mount points.
 */
package org.solsavia.components.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.solsavia.components.logger.LogUtil;

public class SDUtil {
	/**
	 * Used only as the starting capacity of the list; it puts no limit on how many paths are
	 * returned.
	 */
	private static final int MAX_SDCARD_NUM = 4;
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static List<String> getSDCardPath(Context context) {
		
		List<String> pathList = new ArrayList<String>(MAX_SDCARD_NUM);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// This replaces the list and is empty when the primary storage isn't mounted, which
			// lets the next branch run.
			pathList = getExternalPath(context);
		}
		
		if (pathList.size() == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
				try {
					// getVolumePaths and getVolumeState are looked up by name. An exception in
					// either lookup or call drops any paths gathered so far. An empty volume list
					// does not reach the file-based fallback.
					Method getListMethod = StorageManager.class.getMethod("getVolumePaths");
					String[] volumeList = (String[])getListMethod.invoke(sm);
					if (volumeList != null) {
						for (int i = 0; i < volumeList.length; i++) {
							
							Method volumeMethod = StorageManager.class.getMethod("getVolumeState", String.class);
							String path = volumeList[i];
							String volumeState = (String)volumeMethod.invoke(sm, path);
							// Only the exact state "mounted" counts, and a path already in the
							// list is skipped.
							if ("mounted".equals(volumeState) && !pathList.contains(path)) {
								pathList.add(path);
							}
							
						}
					}
				} catch (Exception ne) {
					pathList = getExternalStorage();
				}
				
			} else {
				pathList = getExternalStorage();
			}
		}
		return pathList;
	}
	
	public static long getAvailableSpace(String path) {
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		// Both values are held as long, so the product is computed in long, for example 4096 ×
		// 1000 = 4,096,000 bytes.
		return blockSize * availableBlocks;
	}
	
	//for api19
	private static List<String> getExternalPath(Context context) {
		// Holds at most one path, the primary storage directory.
		List<String> externalPathList = new ArrayList<String>();
		if (isExternalStorageAvailable()) {
			String firstExternPath = android.os.Environment.getExternalStorageDirectory().getPath();
			externalPathList.add(firstExternPath);
		}
		return externalPathList;
	}
	
	public static boolean isExternalStorageAvailable() {
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}
	
	// keeps only the vold mounts that are also listed as mount points in vold.fstab
	private static List<String> getExternalStorage() {
		// The result keeps the order of /proc/mounts. It is empty if either file can't be opened,
		// because each reader then returns an empty list.
		List<String> procMountList = getProcMounts();
		List<String> mountPointList = getMountPoints();
		
		for (Iterator<String> it = procMountList.iterator(); it.hasNext();) {
			String value = it.next();
			if (!mountPointList.contains(value)) {
				it.remove();
			}
		}
		return procMountList;
	}
	
	private static List<String> getMountPoints() {
		List<String> mountPointList = new ArrayList<String>();
		
		Scanner scanner = null;
		File voldFstab = new File("/system/etc/vold.fstab");
		try {
			scanner = new Scanner(new FileInputStream(voldFstab));
			while (scanner.hasNextLine()) {
				String str = scanner.nextLine();
				// The third field, split on whitespace, is the mount point. Anything from its
				// first colon onward is cut, so "/mnt/sdcard:x" becomes "/mnt/sdcard".
				if (str.startsWith("dev_mount")||str.startsWith("fuse_mount")) {
					String[] items = str.split("\\s+");
					String mount_point = items[2];
					if (mount_point.contains(":"))
						mount_point = mount_point.substring(0, mount_point.indexOf(":"));
					
					mountPointList.add(mount_point);
				}
			}
		} catch (FileNotFoundException e) {
			LogUtil.v("getMountPoints error: " + e);
		} finally {
			if (scanner != null)
				scanner.close();
		}
		
		return mountPointList;
	}
	
	private static List<String> getProcMounts() {
		List<String> procMountList = new ArrayList<String>();
		Scanner scanner = null;
		File procMounts = new File("/proc/mounts");
		try {
			scanner = new Scanner(new FileInputStream(procMounts));
			while (scanner.hasNextLine()) {
				String str = scanner.nextLine();
				// Keeps vold block devices but skips any line containing "asec". The second field
				// is the mount point, and repeats are added once.
				if (str.startsWith("/dev/block/vold/") && !str.contains("asec")) {
					String procMount = str.split("\\s+")[1];
					if (!procMountList.contains(procMount)) {
						procMountList.add(procMount);
					}
				}
			}
		} catch (FileNotFoundException e) {
			LogUtil.v("getProcMounts error: " + e);
		} finally {
			if (scanner != null)
				scanner.close();
		}
		
		return procMountList;
	}
}

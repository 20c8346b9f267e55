package com.veltedor.lib.service;

import android.content.ComponentName;
import android.content.Intent;

import com.veltedor.lib.utils.LogPut;

import java.io.File;

/**
 * Keeps HostMonitor running: starts the app's native watchdog helper where the app ships one, and
 * the service itself.
 */
public class NativeRuntime {

	private static final NativeRuntime instance = new NativeRuntime();

	public static NativeRuntime getInstance() {
		return instance;
	}

	/**
	 * Runs the helper executable shipped as a library of the app, giving it the service to watch.
	 */
	public void RunExecutable(String packageName, String libName, String processName, String component) {
		// Without a context there is no library folder to look in, so nothing runs.
		if (FileUtils.mContext == null) {
			return;
		}
		File helper = new File(FileUtils.mContext.getApplicationInfo().nativeLibraryDir, libName);
		// The helper must already be an executable file in the app's native library folder;
		// packageName only appears in this message.
		if (!helper.canExecute()) {
			LogPut.xrzPrint("no " + libName + " in " + packageName);
			return;
		}
		try {
			// Returns at once. The helper gets processName and component as its two arguments and
			// is not waited on.
			new ProcessBuilder(helper.getAbsolutePath(), processName, component).start();
		} catch (Exception e) {
			LogPut.xrzPrint("run " + libName + " error: " + e);
		}
	}

	/**
	 * Starts the service named "package/class"; the root path is the library's working folder.
	 */
	public void startService(String component, String rootPath) {
		if (FileUtils.mContext == null) {
			return;
		}
		LogPut.xrzPrint("start " + component + " in " + rootPath);
		// The component string must have the form package/class; rootPath only goes to the log.
		FileUtils.mContext.startService(new Intent().setComponent(ComponentName.unflattenFromString(component)));
	}
}

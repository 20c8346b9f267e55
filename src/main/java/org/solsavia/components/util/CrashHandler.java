/*
 * Installs itself as the default uncaught exception handler and writes each crash's stack trace to
 * a file. The file goes in a crash folder named for the day of init and the package name. init
 * must run before any crash is caught. If the write succeeds, or no earlier handler exists, the
 * process is killed. If the write fails, the crash goes to the handler that was the default before
 * this one.
 */
package org.solsavia.components.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.solsavia.components.logger.LogUtil;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并将错误信息记录到文件.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * This is read during class initialization, which runs before init installs this handler, so
	 * it holds the handler that was the default before this one.
	 */
	private static final Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * 用于获取存储目录和包名
	 */
	private Context mContext;

	private File dir;

	/**
	 * 使用单例模式
	 */
	private static CrashHandler sHandler = new CrashHandler();

	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private DateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 获取CrashHandler实例
	 */
	public static CrashHandler getInstance() {
		return sHandler;
	}

	/**
	 * 初始化
	 * 
	 */
	public void init(Context context) {
		mContext = context;
		// The date is fixed when init runs, so a crash after midnight still goes into the folder
		// named for the day init ran.
		dir = FileUtil.getDir(mContext, "crash" + File.separator
				+ formatterDate.format(new Date()) + File.separator
				+ mContext.getPackageName() + File.separator);

		// 把新的UncaughtException处理类设置为默认处理类
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * UncaughtException处理类,当有未捕获异常时,会调用此方法
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e(ex);
		// Outcomes: the file is written, so the process is killed; the write fails and an earlier
		// handler exists, so the crash is delegated to it; the write fails and there is no earlier
		// handler, so the process is still killed.
		if (!handleException(ex) && sDefaultHandler != null) {
			sDefaultHandler.uncaughtException(thread, ex);
		}
		else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	
	/**
	 * 自定义错误处理,将错误信息保存到文件.
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false
	 */
	private boolean handleException(Throwable ex) {
	    // A null throwable counts as unhandled.
	    if (ex == null) {
	        return false;
	    }
	    
	    return saveCrashInfo2File(ex);//true为自己处理异常
	}
	
	private boolean saveCrashInfo2File(Throwable ex) {
		String fileName = null;
		
		if (ex != null) {
			fileName = "crash-" + formatter.format(new Date());

			String stackInfo = Log.getStackTraceString(ex);
			// The write does not append; a second crash within the same second replaces the file.
			// A crash that could not be written goes on to the previous handler.
			return FileUtil.writeStream(stackInfo.getBytes(), dir, fileName, false);
		}
		return false;
	}
}

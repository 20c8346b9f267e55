/*
 * Static logging front end: after init, calls such as d or e, with optional format arguments, are
 * tagged with a package-derived name plus the calling class. Each message is prefixed with the
 * calling method and sent to logcat, a debug file, or both. init must run first, because it sets
 * the tag and reads four switches from a config parser: debug, an isLoggable veto, writing to a
 * file, and exporting. In the main process init also resets both files, and for export it starts
 * LogServiceUtil on a new thread to copy all of logcat into the export file. Messages pass through
 * footPrint, logPrint and println, where the switches pick the destination.
 */
package org.solsavia.components.logger;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.solsavia.components.util.FileUtil;
import org.solsavia.components.util.Utils;
import org.solsavia.components.xml.ConfigXmlParser;

public class LogUtil {
	/**
	 * Shared by all threads, and only logToFile uses it; that method is synchronized, so format
	 * calls never overlap.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

	/**
	 * Stays null until init runs, and every log method passes it as the tag.
	 */
	private static String sTag;

	/**
	 * Master switch: when it is false, footPrint drops every levelled message, but wtf is not
	 * affected.
	 */
	private static boolean sDebug = false;
	private static boolean sLog2File = false;
	private static boolean sExportLog = false;
	/**
	 * When true, Log.isLoggable for the tag and level must also allow a message.
	 */
	private static boolean sShellProp = false;

	private static File sLogFile;
	private static String sLogFileName;
	private static File sExportLogFile;
	private static String sExportLogFileName;
	private static LogServiceUtil sLogServiceUtil;

	private static ConfigXmlParser sParser;

	private final static String LOG_DIR = "log/";

	public static void init(Context context) {

		// For a package a.b.MyApp the tag becomes myapp, giving the files myapp_debug.log and
		// myapp_export.log.
		sTag = context.getPackageName();
		int dot = sTag.lastIndexOf(".");
		if (dot > 0) {
			sTag = sTag.substring(dot + 1);
		}
		sTag = sTag.toLowerCase(Locale.getDefault());

		sLogFileName = sTag + "_debug.log";
		sExportLogFileName = sTag + "_export.log";

		// The parser is created once per process, so later init calls reuse it along with its
		// switches.
		if (sParser == null) {
			sParser = getConfigXmlParser(context);
		}

		if (sParser != null) {
			sDebug = sParser.isLogDebug();
			sShellProp = sParser.isLogShellProp();
			sLog2File = sParser.isLogToFile();
			sExportLog = sParser.isLogExport();
		}

		// The banner goes through d and i, so it only appears when sDebug is set.
		if (!sLog2File && !sExportLog) {
			d("\n\n\n\n\n\n\n");
			i("**********************************************************************************");
			i("*                                                                                *");
			i("*                                                                                *");
			i("*  >>>>>>>>>>>>>>>>>>>  Exampleco DEMOAPP App Start  <<<<<<<<<<<<<<<<<<<<<<<<<<  *");
			i("*                                                                                *");
			i("*                                                                                *");
			i("**********************************************************************************\n\n\n");
		}

		File dir = FileUtil.getDir(context, LOG_DIR);
		String currentProcessName = Utils.getCurProcessName(context);
		// Only the main process, whose name equals the package name, deletes and recreates the log
		// files and starts the collector. Secondary processes leave them alone and, with sLog2File
		// set, append to the same file.
		if (context.getPackageName().equals(currentProcessName)) {
			if (sLog2File) {
				FileUtil.deleteFile(FileUtil.getFile(dir, sLogFileName));
				sLogFile = FileUtil.getFile(dir, sLogFileName, true);
			} else {
				FileUtil.deleteFile(FileUtil.getFile(dir, sLogFileName));
			}
			// The export file is recreated before LogServiceUtil is built, and its constructor
			// kills other logcat readers and clears the buffer on this thread before the new
			// thread starts collecting.
			if (sExportLog) {
				FileUtil.deleteFile(FileUtil.getFile(dir, sExportLogFileName));
				sExportLogFile = FileUtil.getFile(dir, sExportLogFileName, true);
				sLogServiceUtil = new LogServiceUtil(context, sExportLogFile);
				new Thread(sLogServiceUtil).start();
			} else {
				FileUtil.deleteFile(FileUtil.getFile(dir, sExportLogFileName));
			}
		} else if (sLog2File) {
			// Nothing is deleted here, so this process's lines are appended after those of the
			// main process.
			sLogFile = FileUtil.getFile(dir, sLogFileName, true);
		}

	}

	/**
	 * Builds a parser from the context alone and keeps it if it already reports debug logging;
	 * otherwise it parses the config asset. If anything throws, the asset is opened and parsed
	 * once more, and a second failure is ignored, leaving whichever parser was assigned last.
	 */
	private static ConfigXmlParser getConfigXmlParser(Context context) {
		if (sParser == null) {
			InputStream is = null;
			sParser = new ConfigXmlParser(context);
			try {
				boolean inTest = sParser.isLogDebug();
				if (!inTest) {
					is = context.getResources().getAssets().open(ConfigXmlParser.FILENAME);
					sParser = new ConfigXmlParser(context, is);
					is.close();
				}
			} catch (Exception e) {
				try {
					is = context.getResources().getAssets().open(ConfigXmlParser.FILENAME);
					sParser = new ConfigXmlParser(context, is);
				} catch (Exception e1) {
				} finally {
					try {
						is.close();
					} catch (Exception e1) {
					}
				}
			}
		}
		return sParser;
	}

	private static int logPrint(int priority, String tag, String msg) {
		String className = "";
		String classNameOrigin = "";

		String methodName = "";

		// Index 6 skips the frames of getStackTrace itself, logPrint, footPrint, a level method
		// such as debug and a public method such as d. It therefore names the user's calling
		// frame, and it breaks if any call is added to or removed from that chain.
		int indexStack = 6;

		String childClassName = "";
		classNameOrigin = Thread.currentThread().getStackTrace()[indexStack].getClassName();

		int index = classNameOrigin.lastIndexOf(".");
		if (index > -1) {
			classNameOrigin = classNameOrigin.substring(index + 1);
		}

		className = classNameOrigin;

		// Since index must be above 0, a.b.Outer$Inner calling from run yields class Outer and
		// child Inner, giving tag myapp-Outer and message "Inner.run >>> text".
		index = classNameOrigin.indexOf("$");
		if (index > 0) {
			className = classNameOrigin.substring(0, index);
			childClassName = classNameOrigin.substring(index + 1);
		}

		methodName = "";
		methodName += (!TextUtils.isEmpty(childClassName) ? childClassName + "." : "") + Thread.currentThread().getStackTrace()[indexStack].getMethodName();

		String msgToPrint = "";
		msgToPrint += methodName;
		if (!TextUtils.isEmpty(msg)) {
			msgToPrint += " >>> " + msg;
		}

		return println(priority, tag + "-" + className, msgToPrint);
	}

	/**
	 * Returns -1 when the message is filtered out; otherwise it returns whatever println returns.
	 */
	private static int footPrint(int priority, String tag, String msg) {
		if (!sDebug) {
			return -1;
		}
		if (sShellProp) {
			if (!Log.isLoggable(tag, priority)) {
				return -1;
			}
		}
		return logPrint(priority, tag, msg);
	}

	/**
	 * Turns {"x","y"} into "[x, y]" and an empty array into "[]".
	 */
	private static synchronized String prettyArray(String[] array) {
		if (array.length != 0) {
			StringBuilder sb = new StringBuilder("[");
			int len = array.length - 1;
			for (int i = 0; i < len; i++) {
				sb.append(array[i]).append(", ");
			}
			sb.append(array[len]).append("]");
			return sb.toString();
		} else {
			return "[]";
		}
	}

	/**
	 * Any String[] argument is replaced inside the args array by its bracketed text before
	 * formatting, and a bad pattern or argument makes the result "n/a".
	 */
	private static synchronized String logFormat(String msg, Object... args) {
		String result = "n/a";
		try {
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof String[]) {
					args[i] = prettyArray((String[]) args[i]);
				}
			}
			result = String.format(msg, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	private static int verbose(String tag, String msg) {
		return footPrint(Log.VERBOSE, tag, msg);
	}

	private static int debug(String tag, String msg) {
		return footPrint(Log.DEBUG, tag, msg);
	}

	private static int info(String tag, String msg) {
		return footPrint(Log.INFO, tag, msg);
	}

	private static int warn(String tag, String msg) {
		return footPrint(Log.WARN, tag, msg);
	}

	private static int error(String tag, String msg) {
		return footPrint(Log.ERROR, tag, msg);
	}

	/**
	 * Logs the throwable's full stack trace as the message, at error level.
	 */
	private static int error(String tag, Throwable tr) {
		return footPrint(Log.ERROR, tag, getStackTraceString(tr));
	}

	public static void wtf(String msg) {
		wtf(msg, null);
	}

	/**
	 * Goes straight to Log.wtf, skipping the debug switch, the file and the caller prefix.
	 */
	public static void wtf(String msg, Throwable e) {
		Log.wtf(sTag, msg, e);
	}

	public static void v(String msg) {
		verbose(sTag, msg);
	}

	public static void v(String msg, Object... args) {
		verbose(sTag, logFormat(msg, args));
	}

	public static void d(String msg) {
		debug(sTag, msg);
	}

	public static void d(String msg, Object... args) {
		debug(sTag, logFormat(msg, args));
	}

	public static void i(String msg) {
		info(sTag, msg);
	}

	public static void i(String msg, Object... args) {
		info(sTag, logFormat(msg, args));
	}

	public static void w(String msg) {
		warn(sTag, msg);
	}

	public static void w(String msg, Object... args) {
		warn(sTag, logFormat(msg, args));
	}

	public static void e(String msg) {
		error(sTag, msg);
	}

	public static void e(Throwable e) {
		error(sTag, e);
	}

	private static int println(int priority, String tag, String msg) {
		// A null or empty message becomes an empty string.
		if (TextUtils.isEmpty(msg)) {
			msg = "";
		}
		// With export on, file messages also go to logcat so the collector copies them into the
		// export file; with export off, the file is the only destination and 0 is returned.
		if (sLog2File) {
			logToFile(priority, tag, msg);
			if (!sExportLog) {
				return 0;
			}
		}

		return android.util.Log.println(priority, tag, msg);
	}

	private static synchronized void logToFile(int priority, String tag, String msg) {
		FileOutputStream fos = null;
		try {
			// The file is opened in append mode on every call and closed in finally, so lines from
			// all processes sharing it build up in call order.
			fos = new FileOutputStream(sLogFile, true);
			char ta = 0;
			switch (priority) {
			case Log.ASSERT:
				// ASSERT gets char 0 as its letter, and any level not listed keeps that value too.
				ta = 0;
				break;
			case Log.DEBUG:
				ta = 'D';
				break;
			case Log.ERROR:
				ta = 'E';
				break;
			case Log.INFO:
				ta = 'I';
				break;
			case Log.VERBOSE:
				ta = 'V';
				break;
			case Log.WARN:
				ta = 'W';
				break;
			}

			String msgToPrint = "[" + android.os.Process.myPid() + ":" + android.os.Process.myTid() + "]";

			StringBuilder builder = new StringBuilder();
			// After the month-day time stamp, a line reads like "[1234:1240] D/myapp-Outer:
			// Inner.run >>> text", and getBytes encodes it with the platform default charset.
			builder.append(sdf.format(new Date())).append(" ").append(msgToPrint).append(" ").append(ta).append("/").append(tag).append(": ").append(msg).append("\n");
			fos.write(builder.toString().getBytes());

			fos.flush();
		} catch (Exception e) {
		} finally {
			// fos is still null here if opening failed, and the resulting exception is swallowed
			// along with any close failure.
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

}

/*
 * Replaces any running logcat reader with a new logcat whose output is copied into a given file.
 * The constructor runs on the caller's thread and lists processes by piping ps into grep. It
 * parses each listed line into a ProcessInfo, kills each matching logcat that shell does not own,
 * and then clears the log buffer with logcat -c. run is meant for its own thread: it starts logcat
 * and tee on the file and joins them with Piper. Command results are only printed to standard
 * output, and exceptions are caught and printed instead of being thrown.
 */
package org.solsavia.components.logger;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class LogServiceUtil implements Runnable {

	/**
	 * One Runtime is shared by every instance to spawn ps, grep, logcat and tee.
	 */
	private static final Runtime rt = Runtime.getRuntime();

	private Context context;
	private File logFile;

	LogServiceUtil(Context context, File logFile) {
		this.context = context;
		this.logFile = logFile;
		// Other readers are killed before the buffer is cleared, so the collector that run starts
		// later finds no older logcat reader and no lines left in the buffer.
		killProc("logcat");
		cleanLogCache();
	}

	@Override
	public void run() {
		createLogCollector();
	}

	/**
	 * kills running processes with the given name that are not owned by shell
	 */
	private void killProc(String cmd) {
		// Holds the raw ps lines that grep let through; the list is empty if either command fails.
		final List<String> orgProcessList = getAllProcess(cmd);
		final List<ProcessInfo> processInfoList = getProcessInfoList(orgProcessList);
		killLogcatProc(processInfoList, cmd);
	}

	private void cleanLogCache() {
		try {
			List<String> args = new ArrayList<String>();
			args.add("logcat");
			args.add("-c");
			SystemCommandExecutor commandExecutor = new SystemCommandExecutor(args);
			int result = commandExecutor.executeCommand();
			StringBuilder stdout = commandExecutor.getStandardOutputFromCommand();
			StringBuilder stderr = commandExecutor.getStandardErrorFromCommand();
			System.out.println("The numeric result of the command was: " + result);
			System.out.println("STDOUT: " + stdout);
			System.out.println("STDERR: " + stderr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * create the log collector
	 */
	private void createLogCollector() {
		try {
			Process p1 = rt.exec(new String[] { "logcat" });
			Process p2 = rt.exec(new String[] { "tee", logFile.getPath() });
			Piper.pipeNoWait(p1, p2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * kill the matching processes that are not owned by shell
	 */
	private void killLogcatProc(List<ProcessInfo> allProcList, String cmd) {
		for (ProcessInfo processInfo : allProcList) {
			try {
				// An exact, case-insensitive name match skips the grep process and any line that
				// only contains the word, and processes owned by shell are left running.
				if (processInfo.name.equalsIgnoreCase(cmd) && !processInfo.user.equalsIgnoreCase("shell")) {

					List<String> args = new ArrayList<String>();
					args.add("kill");
					args.add("-9");
					args.add(processInfo.pid);
					SystemCommandExecutor commandExecutor = new SystemCommandExecutor(args);
					int result = commandExecutor.executeCommand();
					StringBuilder stdout = commandExecutor.getStandardOutputFromCommand();
					StringBuilder stderr = commandExecutor.getStandardErrorFromCommand();
					System.out.println("The numeric result of the command was: " + result);
					System.out.println("STDOUT: " + stdout);
					System.out.println("STDERR: " + stderr);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * parse the lines of the process listing, which grep has left without the ps header
	 */
	private List<ProcessInfo> getProcessInfoList(List<String> orgProcessList) {
		final List<ProcessInfo> procInfoList = new ArrayList<ProcessInfo>();
		// Lines are split on spaces with empty pieces dropped.
		for (int i = 0; i < orgProcessList.size(); i++) {
			// Splitting on single spaces leaves empty pieces wherever columns are padded, so those
			// pieces are filtered out below.
			final String[] fields = orgProcessList.get(i).split(" ");
			final List<String> orgInfo = new ArrayList<String>();
			for (String field : fields) {
				if (!"".equals(field)) {
					orgInfo.add(field);
				}
			}
			// Only lines with exactly nine fields are parsed, and fields 0, 1, 2 and 8 become
			// user, pid, ppid and name, so "root 812 1 9000 1200 ffff 0000 S logcat" gives user
			// root, pid 812 and name logcat.
			if (orgInfo.size() == 9) {
				final ProcessInfo pInfo = new ProcessInfo();
				pInfo.user = orgInfo.get(0);
				pInfo.pid = orgInfo.get(1);
				pInfo.ppid = orgInfo.get(2);
				pInfo.name = orgInfo.get(8);

				procInfoList.add(pInfo);
			}
		}
		return procInfoList;
	}

	/**
	 * get the running processes matching the given name
	 */
	private List<String> getAllProcess(String cmd) {
		List<String> procList = new ArrayList<String>();
		try {
			final Process process1 = rt.exec("ps");

			// grep gets the name inside a single command string, so it matches it as a substring
			// of each ps line.
			final Process process2 = rt.exec("grep " + cmd);

			InputStream is = Piper.pipe(process1, process2);

			procList = getStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("call getAllProcess: " + procList);
		return procList;
	}

	private List<String> getStream(InputStream is) {
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			List<String> list = new ArrayList<String>();
			try {
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);

				String line = null;
				while ((line = br.readLine()) != null) {
					if (list != null) {
						list.add(line);
					}
				}
				return list;
			} catch (final Exception e) {
				e.printStackTrace();
			}
			// If reading fails partway, the lines gathered so far are returned.
			return list;
		} finally {
			// Each reader is closed in its own try, so a failure or null on one still lets the
			// other be closed.
			try {
				isr.close();
			} catch (Exception e) {
			}
			try {
				br.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Holds fields from one ps line as strings, and the pid is passed unchanged to kill -9.
	 */
	class ProcessInfo {
		public String pid;

		public String user;

		public String name;

		public String ppid;

		@Override
		public String toString() {
			String str = "user=" + user + " pid=" + pid + " ppid=" + ppid + " name=" + name;
			return str;
		}
	}

}

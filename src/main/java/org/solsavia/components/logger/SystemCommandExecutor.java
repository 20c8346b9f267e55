/*
 * Starts a command given as an argument list and closes its stdin. Two threads then drain stdout
 * and stderr into separate builders while the caller waits for the command to exit. The builders
 * are read afterwards through the getters.
 */
package org.solsavia.components.logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Runs one command and collects its standard output and error.
 */
class SystemCommandExecutor {

	private final List<String> commandInformation;
	private final StringBuilder stdout = new StringBuilder();
	private final StringBuilder stderr = new StringBuilder();

	SystemCommandExecutor(List<String> commandInformation) {
		this.commandInformation = commandInformation;
	}

	/**
	 * Returns the command's exit code once it has ended and both streams are read.
	 */
	int executeCommand() throws IOException, InterruptedException {
		Process process = new ProcessBuilder(commandInformation).start();
		// Closing stdin at once gives the command end-of-input, so a command that reads its input
		// does not wait forever.
		process.getOutputStream().close();
		// Both streams are drained at the same time. An unread pipe could fill and block the
		// child, and waitFor would then never return.
		Thread errReader = read(process.getErrorStream(), stderr);
		Thread outReader = read(process.getInputStream(), stdout);
		int exitValue = process.waitFor();
		// Joining after waitFor ensures the last lines are appended before the exit code is
		// returned and the builders are read.
		errReader.join();
		outReader.join();
		return exitValue;
	}

	private static Thread read(final InputStream is, final StringBuilder into) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String line;
					while ((line = br.readLine()) != null) {
						synchronized (into) {
							into.append(line).append('\n');
						}
					}
					br.close();
				} catch (IOException e) {
				}
			}
		});
		thread.start();
		return thread;
	}

	StringBuilder getStandardOutputFromCommand() {
		return stdout;
	}

	StringBuilder getStandardErrorFromCommand() {
		return stderr;
	}
}

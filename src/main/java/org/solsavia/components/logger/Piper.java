package org.solsavia.components.logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Feeds the output of one process into the input of another, as a shell pipe does.
 */
class Piper implements Runnable {

	private final InputStream input;
	private final OutputStream output;

	private Piper(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	@Override
	public void run() {
		try {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
				// Flushing each chunk lets the second process see data as soon as it arrives.
				output.flush();
			}
		} catch (Exception e) {
		} finally {
			try {
				// Closing gives the second process end of input once the first one ends. Read
				// errors end the copy silently.
				output.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Starts the pipe and returns at once; both processes go on running.
	 */
	static InputStream pipeNoWait(Process first, Process second) {
		new Thread(new Piper(first.getInputStream(), second.getOutputStream())).start();
		// The caller must drain this stream, or the second process can stall on a full pipe.
		return second.getInputStream();
	}

	/**
	 * Pipes first into second, waits for second to end and returns its output.
	 */
	static InputStream pipe(Process first, Process second) throws InterruptedException {
		Thread thread = new Thread(new Piper(first.getInputStream(), second.getOutputStream()));
		thread.start();
		// The reader is its own output's only consumer: buffer it before waiting.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream result = second.getInputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = result.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (Exception e) {
		}
		second.waitFor();
		thread.join();
		return new ByteArrayInputStream(out.toByteArray());
	}
}

/*
 * Runs queued commands one at a time, in queue order, on a single daemon thread; any thread may
 * call execute, which only enqueues the command.
 */
package co.brivalix.sdkthread;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One worker thread that runs queued commands in the order they were queued.
 */
public class SDKThread extends Thread {
	/**
	 * Unbounded queue, so execute never blocks the caller.
	 */
	private final LinkedBlockingQueue<SDKThreadCommand> commands = new LinkedBlockingQueue<SDKThreadCommand>();

	public SDKThread() {
		super("BrivalixSDKThread");
		// A daemon thread does not keep the process alive when other threads end.
		setDaemon(true);
	}

	public void execute(SDKThreadCommand command) {
		commands.add(command);
	}

	@Override
	public void run() {
		while (true) {
			SDKThreadCommand command;
			try {
				// Blocks until a command is queued; an interrupt ends the thread.
				command = commands.take();
			} catch (InterruptedException e) {
				return;
			}
			try {
				command.run();
			} catch (Throwable t) {
				// A failing command is logged, and later commands still run.
				t.printStackTrace();
			}
		}
	}
}

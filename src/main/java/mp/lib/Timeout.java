package mp.lib;

/**
 * A clock of running time that await() waits on. pause() stops it and resume() restarts it; after
 * cancel() await() returns at once.
 */
public class Timeout {

	private long deadline;
	private long left;
	private boolean paused;
	private boolean cancelled;

	public Timeout(long ms) {
		deadline = System.currentTimeMillis() + ms;
	}

	public synchronized void await() throws InterruptedException {
		while (!cancelled) {
			long rest = deadline - System.currentTimeMillis();
			if (!paused && rest <= 0) {
				return;
			}
			wait(paused ? 0 : rest);
		}
	}

	public synchronized void pause() {
		if (!paused) {
			left = deadline - System.currentTimeMillis();
			paused = true;
		}
	}

	public synchronized void resume() {
		if (paused) {
			deadline = System.currentTimeMillis() + left;
			paused = false;
			notifyAll();
		}
	}

	public synchronized void cancel() {
		cancelled = true;
		notifyAll();
	}
}

/*
 * Runs the subclass's run() once on the constructing thread's looper, either at once or after a
 * delay in milliseconds. start() replaces any pending run, cancel() drops it, and isRun() reports
 * whether one is pending.
 */
package sdk.fenberex.utils;

import android.os.Handler;

public abstract class Tick implements Runnable {
	private Handler handler = new Handler();
	private Run run;
	private int delay;

	public Tick() {
	}

	public Tick(int time) {
		start(time);
	}

	public final void start(int time) {
		this.delay = time;
		start();
	}

	public final void start() {
		cancel();
		run = new Run(this);
		if (delay > 0) {
			handler.postDelayed(run, delay);
		} else {
			handler.post(run);
		}
	}

	public void cancel() {
		if (run != null) {
			run.cancel();
			run = null;
		}
	}

	public boolean isRun() {
		return run != null;
	}

	// Posted wrapper; detaching it from the tick turns a pending post into a no-op.
	class Run implements Runnable {
		Tick imple;

		public Run(Tick imple) {
			this.imple = imple;
		}

		@Override
		public void run() {
			if (imple != null) {
				imple.run();
			}
			// Checked again because run() may restart the tick, which detaches this wrapper;
			// skipping cancel then keeps the new post pending.
			if (imple != null) {
				imple.cancel();
			}
		}

		public void cancel() {
			imple = null;
		}
	}
}

/*
 * A thread that, every 500 ms until interrupted, reads a ProgressSource and reports elapsed time
 * and speed to a ProxyServer.Listener. Speed is the bytes since the previous sample divided by the
 * seconds between samples, so 250000 bytes over 0.5 s gives 500000 per second.
 */
package com.evvavo.proxy.monitor;

import com.evvavo.proxy.server.ProxyServer;

public class SpeedSampler extends Thread {
	public interface ProgressSource {
		long getByteCount();

		long[] getTimeRange();
	}

	private ProxyServer.Listener session = null;
	private ProgressSource source = null;
	private static final String NAME = SpeedSampler.class.getSimpleName();

	public SpeedSampler(ProxyServer.Listener session) {
		super(NAME);
		this.session = session;
	}

	public void setSource(ProgressSource source) {
		this.source = source;
	}

	@Override
	public void run() {
		long previousCount = 0;
		long previousTick = 0;
		long speed = 0;
		while (!isInterrupted()) {
			if (source != null) {
				long currentCount = source.getByteCount();
				long currentTick = System.currentTimeMillis();
				// The first sample has no previous tick, so it reports the speed as 0.
				if (previousTick > 0) {
					double sec = (currentTick - previousTick) / 1000.0;
					if (sec > 0) {
						speed = (long) ((currentCount - previousCount) / sec);
					}
				}
				long timespan = 0;
				// A start of 0 means not started and gives a timespan of 0. An end of 0 means
				// still running, so the timespan is measured up to now.
				long[] timeRange = source.getTimeRange();
				long start = timeRange[0], end = timeRange[1];
				if (start > 0) {
					if (end > 0) {
						timespan = end - start;
					} else {
						timespan = System.currentTimeMillis() - start;
					}
				}
				session.onProgress(timespan, speed);
				previousCount = currentCount;
				previousTick = currentTick;
			}
			try {
				sleep(500);
			} catch (InterruptedException e) {
				break;
			}
		}
		// The references are dropped once the thread ends.
		source = null;
		session = null;
	}
}

/*
 * Keeps one process-wide running byte total, created by the holder class on the first getInstance
 * call. addBytes is atomic, so threads can add concurrently and each gets back the new total.
 */
package com.evvavo.proxy.monitor;

import java.util.concurrent.atomic.AtomicLong;

public class ByteCounter {

	private static class InstanceHolder {
		private static final ByteCounter INSTANCE = new ByteCounter();

	}

	public static ByteCounter getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private AtomicLong count = new AtomicLong();

	private ByteCounter() {

	}

	public long addBytes(long bytes) {
		return count.addAndGet(bytes);
	}

	public long getCount() {
		return count.get();
	}
}

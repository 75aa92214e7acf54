/*
 * Wraps the JDK default thread factory so each created thread is named with the given prefix plus
 * a counter, e.g. prefix "io" yields "io-1", then "io-2".
 */
package app.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory  implements ThreadFactory {
	
	public final ThreadFactory defaultFactory;
	public final AtomicInteger threadNumber;
	public final String namePrefix;
	
	public NamedThreadFactory(String name) {
		defaultFactory = Executors.defaultThreadFactory();
		threadNumber = new AtomicInteger(1);
		namePrefix = name;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread t = defaultFactory.newThread(runnable);
		// getAndIncrement is atomic, so concurrent callers still get distinct numbers.
		t.setName(namePrefix + "-" + threadNumber.getAndIncrement());
		return t;
	}

}

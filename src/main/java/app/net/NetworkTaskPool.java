/*
 * Builds one executor for network work from a single size argument and creates three empty keyed
 * stores beside it, typed for HTTP connections, plain values and futures. Its threads are daemons,
 * so they never keep the JVM alive, and are named NetThread followed by a counter from 0.
 */
package app.net;

import app.util.KeyedStore;

import java.net.HttpURLConnection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool used in network communication.
 */
public class NetworkTaskPool {
    private final ThreadPoolExecutor executor;
	final KeyedStore<Object, HttpURLConnection> connections;
	final KeyedStore<Object, Object> cache;
	final KeyedStore<Object, Future<?>> futures;

    public NetworkTaskPool(int maxThreads) {
        // Integer.MAX_VALUE selects an on-demand pool: a SynchronousQueue hands each task straight
        // to a thread, core size is 0, and idle threads exit after 60 seconds.
        boolean unlimited = maxThreads == Integer.MAX_VALUE;

		BlockingQueue<Runnable> queue;
		if (unlimited) {
			queue = new SynchronousQueue<Runnable>();
		} else {
			queue = new LinkedBlockingQueue<Runnable>();
		}

		ThreadFactory factory = new ThreadFactory() {
		    AtomicInteger threadCounter = new AtomicInteger();

		    @Override
		    public Thread newThread(Runnable r) {
		        Thread thread = new Thread(r, "NetThread" + threadCounter.getAndIncrement());
		        thread.setDaemon(true);
		        return thread;
		    }
		};

		// Otherwise core equals max with an unbounded queue, so at most maxThreads tasks run at
		// once and the rest wait. Zero or below makes the constructor throw
		// IllegalArgumentException.
		int threadLimit = unlimited ? 0 : maxThreads;
		executor = new ThreadPoolExecutor(threadLimit, maxThreads, 60L, TimeUnit.SECONDS, queue, factory);
		executor.allowCoreThreadTimeOut(!unlimited);

		connections = new KeyedStore<Object, HttpURLConnection>();
		cache = new KeyedStore<Object, Object>();
		futures = new KeyedStore<Object, Future<?>>();
    }
}

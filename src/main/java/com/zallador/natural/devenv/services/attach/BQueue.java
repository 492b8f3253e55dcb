/*
 * Wraps an ArrayBlockingQueue of fixed capacity, with blocking put and take and a poll that gives
 * up after a timeout.
 */
package com.zallador.natural.devenv.services.attach;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A bounded queue: put waits while it is full, take while it is empty.
 *
 * @param <T> the element type
 */
public class BQueue<T> {

	private final BlockingQueue<T> queue;

	/**
	 * @param capacity the number of elements the queue holds
	 */
	public BQueue(int capacity) {
		// ArrayBlockingQueue rejects a capacity below 1 and null elements.
		queue = new ArrayBlockingQueue<T>(capacity);
	}

	public void put(T element) throws InterruptedException {
		queue.put(element);
	}

	public T take() throws InterruptedException {
		return queue.take();
	}

	/**
	 * @param millis how long to wait for an element
	 * @return the next element, or null when none arrived in that time
	 */
	public T poll(long millis) throws InterruptedException {
		// Because null means a timeout, a null element could never be told apart, which is why the
		// queue rejects nulls.
		return queue.poll(millis, TimeUnit.MILLISECONDS);
	}
}

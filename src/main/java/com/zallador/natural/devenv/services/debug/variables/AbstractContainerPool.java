/*
 * Keeps one container per key and finds it by equals, so a freshly made lookup key stands for the
 * container already pooled. Keys with no match are returned as they are and are not added.
 */
package com.zallador.natural.devenv.services.debug.variables;

import java.util.ArrayList;
import java.util.List;

/**
 * The variable containers of a debug session, one for each container key.
 */
public abstract class AbstractContainerPool {

	protected final List<AbstractContainer> pool;

	/** The index of the container last found by {@link #get(AbstractContainer)}. */
	protected int index = -1;

	/**
	 * @param containers the containers to start with
	 */
	public AbstractContainerPool(List<? extends AbstractContainer> containers) {
		// The pool gets its own copy, so later changes to the caller's list do not affect it.
		pool = new ArrayList<AbstractContainer>(containers);
	}

	/**
	 * @param key a container equal to the one looked for
	 * @return the pooled container equal to the key, or the key if none is pooled
	 */
	public AbstractContainer get(AbstractContainer key) {
		// indexOf compares by equals; index stays -1 after a miss.
		index = pool.indexOf(key);
		return index == -1 ? key : pool.get(index);
	}

	/**
	 * @return the pooled containers
	 */
	public List<AbstractContainer> getContainers() {
		// Returns a copy, so callers cannot add to or remove from the pool.
		return new ArrayList<AbstractContainer>(pool);
	}
}

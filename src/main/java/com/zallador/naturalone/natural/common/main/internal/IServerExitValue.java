package com.zallador.naturalone.natural.common.main.internal;

/**
 * CallBack to determine shutdown exit value
 */
public interface IServerExitValue {

	/**
	 * Set the exit value
	 * 
	 * @param value
	 *            exit value
	 */
	public void set(int value);

	/**
	 * Get the exit value
	 * 
	 * @return exit value
	 */
	public int get();
}

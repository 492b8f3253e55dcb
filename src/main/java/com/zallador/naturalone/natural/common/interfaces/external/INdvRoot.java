/*
 * Adds to the server root node a settable flag read through hasFddm.
 */
package com.zallador.naturalone.natural.common.interfaces.external;

/**
 * The root node of a server in the Natural server view.
 */
public interface INdvRoot extends INdvBase {

	boolean hasFddm();
	void setFddm(boolean value);
}

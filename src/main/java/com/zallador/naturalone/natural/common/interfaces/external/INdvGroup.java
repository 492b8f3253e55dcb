/*
 * Adds the library, numeric object type and filter extension that pick a group's objects, plus a
 * linked DDM flag.
 */
package com.zallador.naturalone.natural.common.interfaces.external;

/**
 * A group node of the Natural server view: the objects of one type in a library.
 */
public interface INdvGroup extends INdvBase {

	String getLibrary();
	int getType();
	String getFilterExtension();
	boolean isLinkedDdm();
}

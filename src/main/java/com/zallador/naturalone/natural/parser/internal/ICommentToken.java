/*
 * Extends editor tokens with an object array that setObjects replaces as a whole.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * A comment token. It can carry objects that readers attach to it, such as the task tags found in
 * it.
 */
public interface ICommentToken extends ITokenForEditor {

	Object[] getObjects();

	void setObjects(Object[] objects);
}

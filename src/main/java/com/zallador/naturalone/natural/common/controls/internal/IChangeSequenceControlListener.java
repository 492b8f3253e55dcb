/*
 * Receives a call each time ChangeSequenceControl moves an item.
 */
package com.zallador.naturalone.natural.common.controls.internal;

public interface IChangeSequenceControlListener
{
	void sequenceModified();
}

/*
 * Notifies its observers of a suspend, with an optional argument; setChanged must precede
 * notifyObservers for the notification to take effect.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import java.util.Observable;

public class SuspendTeller extends Observable {
	public void tellSuspend() {
		setChanged();
		notifyObservers();
	}
	public void tellSuspend(Object obj) {
		setChanged();
		notifyObservers(obj);
	}
}

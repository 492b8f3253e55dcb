package com.zallador.naturalone.natural.databrowser;

import java.util.Observable;

import org.eclipse.swt.widgets.Display;

/**
 *  A subclass of Observable where set changed and notify is called from a separate GUI thread 
 */
public class MyObservable extends Observable
{
	/**
	 * Notifiy's all observers from a GUI thread.
	 * 
	 * @param key sent from the Observable to the Observer.
	 */
	protected void fireValueChanged(final String key)
    {
        // Returns at once. Observers run later on the UI thread, in the order the calls were
        // posted.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                // Observable notifies only after setChanged. Both run in one runnable, so the flag
                // is set on the thread that notifies.
                setChanged();
                notifyObservers(key);
            }
        });
    }
}

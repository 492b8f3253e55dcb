package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import com.zallador.naturalone.natural.ide.permanentconnection.external.IActiveEnvironmentChangedEvent;
import com.zallador.naturalone.natural.ide.permanentconnection.external.PermanentConnection;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;

/**
 * This class extends AbstractHandler and represents a command to activate the command console.
 *
 */
public class CommandConsoleHandler extends AbstractHandler implements Observer {

  /**
   * a flag which is "true" if the command handler is enabled.
   */
  private boolean isEnabled = true;

  /**
   * Creates instance and register as listener for active environment property change
   */
  public CommandConsoleHandler() {
    // Every instance registers with the shared observable so it can follow active-environment
    // changes.
    PermanentConnection.INSTANCE.getObservable().addObserver(this);
  }

  /**
   * Changes the ability of the corresponding handler to be enabled or disabled and fires this event
   * to the listener. This can, for example, change the visibility of UI-elements.
   * 
   * @param enabled true, if the command handler shall be enabled.
   */
  protected void changeEnabled(boolean enabled) {
    // The handler-changed event is fired only on a real state change. Its arguments report that
    // enablement changed and handledness did not.
    if (enabled != isEnabled) {
      isEnabled = enabled;
      HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
      fireHandlerChanged(handlerEvent);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
   */
  public boolean isEnabled() {
    return isEnabled;
  }

  /**
   * Does nothing; subclasses such as CommandConsoleHistoryHandler override it.
   */
  public Object execute(ExecutionEvent event) throws ExecutionException {
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
   */
  public void update(Observable o, Object arg) {
    // Disabled while an active-environment change executes and re-enabled when it finishes. Other
    // observables and events, and events that are neither executing nor finished, leave the state
    // as it is.
    if ((o instanceof PermanentConnection.PermanentConnectionObservable)
        && arg instanceof IActiveEnvironmentChangedEvent) {
      IActiveEnvironmentChangedEvent changedEvent = (IActiveEnvironmentChangedEvent) arg;
      if (changedEvent.isExecuting()) {
        changeEnabled(false);
      } else if (changedEvent.isExecutionFinished()) {
        changeEnabled(true);
      }
    }

  }

}

package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.permanentconnection.external.IActiveEnvironmentChangedEvent;
import com.zallador.naturalone.natural.ide.permanentconnection.external.PermanentConnection;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.console.actions.CloseConsoleAction;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.part.IPageBookViewPage;

public class CommandConsolePageParticipant implements IConsolePageParticipant, Observer {

  public static final String CLOSE_COMMAND_CONSOLE = "CloseNaturalCommandConsole"; //$NON-NLS-1$

  public static final String ID_SELECT_ENVIRONMENT = "com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.toolbar.SelectEnvironment"; //$NON-NLS-1$

  public static final String CMD_SELECT_ENVIRONMENT = "com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.SelectEnvironment"; //$NON-NLS-1$

  public static final String LABEL_SELECT_ENVIRONMENT = "Set Selected Environment";   //$NON-NLS-1$
  
  public static final String ID_COMMAND_HISTORY = "com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.toolbar.CommandHistory"; //$NON-NLS-1$

  public static final String CMD_COMMAND_HISTORY = "com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.CommandHistory"; //$NON-NLS-1$

  public static final String LABEL_COMMAND_HISTORY = "Natural Command History";


  private CommandConsole naturalCommandConsole;
  private CommandIOConsole ioConsole;
  /**
   * -1 means an unlimited buffer. A positive value enables trimming, and any other value leaves
   * the console's own limits unchanged.
   */
  private int bufferSize = -1;
  private CloseConsoleAction closeAction;

  /**
   * @return the naturalCommandConsole
   */
  public CommandConsole getNaturalCommandConsole() {
    return naturalCommandConsole;
  }

  /**
   * Return ioConsole
   * 
   * @return CommandIOConsole as IOConsole
   */
  public CommandIOConsole getIOConsole() {
    return ioConsole;
  }

  public Object getAdapter(Class adapter) {
    return null;
  }

  public void init(IPageBookViewPage page, IConsole console) {
    // If init returns here, the console fields stay null and dispose has no console job to stop.
    if (console == null || page == null) {
      return;
    }
    // The console must be a CommandIOConsole, or this cast fails.
    ioConsole = (CommandIOConsole) console;
    // Assign naturalCommandConsole
    naturalCommandConsole = ((CommandIOConsole) console).getNaturalCommandConsole();

    // The page control is then cast to StyledText, so this participant only works with text-based
    // console pages.
    setConsoleLimits();

    // Assign the console text
    getIOConsole().setConsoleText((StyledText) page.getControl());

    // Add command history listener
    naturalCommandConsole.addCommandHistoryListener();
    // Dispatch commands to the server
    naturalCommandConsole.dispatch();

    addConsoleActions(page);

    // Registered last, after addConsoleActions has created closeAction, so update() never sees it
    // null.
    PermanentConnection.INSTANCE.getObservable().addObserver(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.console.IConsolePageParticipant#dispose()
   */
  public void dispose() {
    PermanentConnection.INSTANCE.getObservable().deleteObserver(this);
    // The console job is stopped first and then cancelled, the same order the close action uses.
    if (getNaturalCommandConsole() != null) {
      getNaturalCommandConsole().stopConsoleJob();
      getNaturalCommandConsole().cancelConsoleJob();

    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.console.IConsolePageParticipant#activated()
   */
  public void activated() {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.console.IConsolePageParticipant#deactivated()
   */
  public void deactivated() {
  }

  /*
   * Set the console limits following the bufferSize parameter set
   */
  private void setConsoleLimits() {
    if (getIOConsole() != null) {
      // Example: bufferSize 80000 gives water marks 79999 and 80000; once the text passes 80000
      // characters, the console trims it back to 79999.
      if (bufferSize == -1) {
        // set water marks for unlimited buffer
        getIOConsole().setWaterMarks(-1, -1);
      } else if (bufferSize > 0) {
        // set water marks to enable the buffer mechanism
        getIOConsole().setWaterMarks(bufferSize - 1, bufferSize);
      }
    }
  }

  /**
   * Adds the toolbar actions to the CommandConsole.
   * 
   * @param page The display page of the CommandConsole.
   */
  private void addConsoleActions(IPageBookViewPage page) {
    CommandContributionItem commandContribItem;

    IActionBars actionBars = page.getSite().getActionBars();
    IToolBarManager toolBarManager = actionBars.getToolBarManager();
    
    // Each prepend goes to the front of the launch group, so the final left-to-right order is
    // close, history, then environment.
    commandContribItem =
      addConsoleContributionItem(actionBars, ID_SELECT_ENVIRONMENT, CMD_SELECT_ENVIRONMENT,
          "CONNECTIONLIST", LABEL_SELECT_ENVIRONMENT, //$NON-NLS-1$
          CommandContributionItem.STYLE_PULLDOWN);
    toolBarManager.prependToGroup(IConsoleConstants.LAUNCH_GROUP, commandContribItem);

    commandContribItem =
        addConsoleContributionItem(actionBars, ID_COMMAND_HISTORY, CMD_COMMAND_HISTORY,
            "NATCOMMANDLIST", LABEL_COMMAND_HISTORY, //$NON-NLS-1$
            CommandContributionItem.STYLE_PULLDOWN);
    toolBarManager.prependToGroup(IConsoleConstants.LAUNCH_GROUP, commandContribItem);

    // Closing resets the shared command history and stops and cancels the job before closing the
    // console. It does nothing when there is no command console.
    closeAction = new CloseConsoleAction(ioConsole) {
      @Override
      public void run() {
        if (getNaturalCommandConsole() != null) {
          CommandConsole.getCommandHistory().reset();

          getNaturalCommandConsole().stopConsoleJob();
          getNaturalCommandConsole().cancelConsoleJob();

          super.run();
        }
      }
    };
    closeAction.setId(CLOSE_COMMAND_CONSOLE);
    toolBarManager.prependToGroup(IConsoleConstants.LAUNCH_GROUP, closeAction);

    // Enabled at first; update() switches it off while an active-environment change executes.
    closeAction.setEnabled(true);

    actionBars.updateActionBars();

    page.setActionBars(actionBars);
  }

  /**
   * A help method for adding drop down actions to the CommandConsole.
   * 
   * @param actionBars 
   *        IActionBars
   * @param id   
   *        ID_SELECT_ENVIRONMENT or ID_COMMAND_HISTORY
   * @param commandId
   *        CMD_SELECT_ENVIRONMENT or CMD_COMMAND_HISTORY
   * @param iconName 
   *        Name of Icon
   * @param label 
   *        LABEL_SELECT_ENVIRONMENT or LABEL_COMMAND_HISTORY
   * @param style 
   *        The requested style; the item is always created as drop down
   * @return CommandContributionItem
   */
  CommandContributionItem addConsoleContributionItem(
      IActionBars actionBars, String id, String commandId, 
      String iconName, String label, int style) {

    CommandContributionItemParameter parm = new CommandContributionItemParameter(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow(), id ,
        commandId, CommandContributionItem.STYLE_PULLDOWN);

    // The icon name is an image registry key; an unregistered key yields a null descriptor.
    ImageRegistry imageRregistry = NaturalIdePlugin.getDefault().getImageRegistry();

    // Separate icons for Environment/History
    parm.icon = imageRregistry.getDescriptor(iconName);
    parm.label = label;

    return new CommandContributionItem(parm);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
   */
  public void update(Observable o, Object arg) {
    // The close action is disabled during an active-environment change and enabled again when it
    // finishes.
    if ((o instanceof PermanentConnection.PermanentConnectionObservable)
        && arg instanceof IActiveEnvironmentChangedEvent) {
      IActiveEnvironmentChangedEvent changedEvent = (IActiveEnvironmentChangedEvent) arg;
      if (changedEvent.isExecuting()) {
        closeAction.setEnabled(false);
      } else if (changedEvent.isExecutionFinished()) {
        closeAction.setEnabled(true);
      }
    }
  }
}

package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * This class manages server, environment and library.
 * 
 */
public class CommandConsoleEnvironment {
  /**
   * Constant string for RADIO_STATE_ID.
   */
  public static final String RADIO_STATE_ID = "org.eclipse.ui.commands.radioState"; //$NON-NLS-1$

  /**
   * The line separator.
   */
  public static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

  /**
   * The string constant for the command console required.
   */
  public static final String STR_COMMANDCONSOLE_SPACE = " "; //$NON-NLS-1$

  /**
   * The string constant for the command console required.
   */
  public static final String STR_COMMANDCONSOLE_LEFT = " ["; //$NON-NLS-1$

  /**
   * The string constant for the command console required.
   */
  public static final String STR_COMMANDCONSOLE_RIGHT = "] "; //$NON-NLS-1$

  /**
   * The string constant for the command console required.
   */
  public static final String STR_COMMANDCONSOLE_PROMPT = ">> "; //$NON-NLS-1$

  /**
   * The string constant for the command console required.
   */
  public static final String STR_COMMANDCONSOLE_LIBRARY = " - Library: "; //$NON-NLS-1$

  /**
   * The string constant for the command console required.
   */
  public static final String STR_COMMANDCONSOLE_UNKNOWN = "Unknown command: "; //$NON-NLS-1$

  /**
   * Null until a server is set; the getter returns null until then.
   */
  private INaturalServer currentServer = null;

  /**
   * The current environment name of the command console.
   */
  private String environment = ""; //$NON-NLS-1$

  /**
   * An empty library leaves the library part out of both the prompt and the header.
   */
  private String library = ""; //$NON-NLS-1$

  /**
   * Holds the prompt last built by getNextInputPrompt, which isUpdatePromptRequired compares
   * against.
   */
  private String currentInputPrompt = ""; //$NON-NLS-1$

  /**
   * Constructs one CommandConsoleEnvironment-Object.
   */
  public CommandConsoleEnvironment() {
    super();

    this.currentServer = null;
    this.library = ""; //$NON-NLS-1$
    this.environment = ""; //$NON-NLS-1$
  }

  /**
   * Returns the currentEnvironment.
   * 
   * @return The currentEnvironment.
   */
  public String getEnvironment() {
    return this.environment;
  }

  /**
   * Sets the currentEnvironment.
   * 
   * @param newEnvironment
   *          The currentEnvironment that is to be set.
   */
  public void setEnvironment(String newEnvironment) {
    this.environment = newEnvironment;
  }

  /**
   * Returns the currentLibrary.
   * 
   * @return The currentLibrary.
   */
  public String getLibrary() {
    return this.library;
  }

  /**
   * Sets the currentLibrary.
   * 
   * @param library
   *          The currentLibrary that is to be set.
   */
  public void setLibrary(String library) {
    this.library = library;
  }

  /**
   * This method returns the currently used server.
   * 
   * @return the currently used server
   */
  public INaturalServer getCurrentServer() {
    return this.currentServer;
  }

  /**
   * This method sets the currently used server.
   * 
   * @param currentServer
   *          the server that is set as currently used server
   */
  public void setCurrentServer(INaturalServer currentServer) {
    this.currentServer = currentServer;
  }

  /**
   * This method updates the currently used server and its environment.
   * 
   * @param server
   *          the currently used server
   * @param environment
   *          the environment in of the currently used server
   */
  public void updateServerEnvironment(INaturalServer server, String environment) {
    setCurrentServer(server);
    setEnvironment(environment);
    // Runs after the environment is stored, because the posted runnable reads getEnvironment()
    // when it runs.
    markConnectionAsActive();
  }

  /**
   * Returns the currentInputPrompt.
   * 
   * @return The currentInputPrompt.
   */
  public String getCurrentInputPrompt() {
    return this.currentInputPrompt;
  }

  /**
   * Sets the currentInputPrompt.
   * 
   * @param currentInputPrompt
   *          The currentInputPrompt that is to be set.
   */
  public void setCurrentInputPrompt(String currentInputPrompt) {
    this.currentInputPrompt = currentInputPrompt;
  }

  /**
   * Returns the next input prompt.
   * 
   * @return The next input prompt.
   */
  public String getNextInputPrompt() {
    // Example: library "mylib" and environment "ENV1" give "MYLIB [ENV1] >> ". Both empty give ">>
    // ". With no library, STR_COMMANDCONSOLE_LEFT's leading space makes it " [ENV1] >> ".
    StringBuffer newInputPrompt = new StringBuffer();
    if (getLibrary().length() > 0) {
      newInputPrompt.append(getLibrary().toUpperCase());
    }
    if (getEnvironment().length() > 0) {
      newInputPrompt.append(STR_COMMANDCONSOLE_LEFT);
      newInputPrompt.append(getEnvironment());
      newInputPrompt.append(STR_COMMANDCONSOLE_RIGHT);
    }
    newInputPrompt.append(STR_COMMANDCONSOLE_PROMPT);
    // Side effect: the result becomes the current prompt, so a later isUpdatePromptRequired
    // compares against this value.
    setCurrentInputPrompt(newInputPrompt.toString());

    return newInputPrompt.toString();
  }

  /**
   * Indicates if an update of the prompt is required.
   * 
   * @return "true" if the current prompt not equals the next possible computable prompt.
   */
  public boolean isUpdatePromptRequired() {
    // The old prompt must be read first, since getNextInputPrompt overwrites it. A second call
    // therefore returns false until the library or environment changes.
    String oldInputPrompt = getCurrentInputPrompt();
    String newInputPrompt = getNextInputPrompt();

    return !(oldInputPrompt.equals(newInputPrompt));
  }

  /**
   * Returns the header that is to be displayed after initializing the commandConsole.
   * 
   * @return The commandConsoleHeader.
   */
  public String getHeader() {
    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append("Natural Command Console for Mainframes"); //$NON-NLS-1$

    // Unlike the prompt, the header shows the library as stored, without upper-casing. The
    // environment brackets are always appended, giving " [] " for an empty environment.
    if (this.library.length() > 0) {
      stringBuffer.append(STR_COMMANDCONSOLE_LIBRARY);
      stringBuffer.append(this.library);
    }

    stringBuffer.append(STR_COMMANDCONSOLE_LEFT);
    stringBuffer.append(this.environment);
    stringBuffer.append(STR_COMMANDCONSOLE_RIGHT);

    return stringBuffer.toString();
  }

  /**
   * Marks the connection as active for the console toolbar
   */
  public void markConnectionAsActive() {
    IWorkbench workbench = PlatformUI.getWorkbench();
    // asyncExec lets callers on any thread post the update without waiting; it runs later on the
    // UI thread.
    workbench.getDisplay().asyncExec(new Runnable() {

      public void run() {

        final ICommandService service = PlatformUI.getWorkbench().getService(
            ICommandService.class);

        final Command command = service.getCommand(CommandConsolePageParticipant.CMD_SELECT_ENVIRONMENT);
        // A new State is registered under the radio state ID on each call. Its value is the
        // environment name as read when the runnable runs.
        final State activeConnectionState = new State();
        command.addState(CommandConsoleEnvironment.RADIO_STATE_ID, activeConnectionState);
        activeConnectionState.setValue(CommandConsoleEnvironment.this.getEnvironment());
      }
    });
  }
}

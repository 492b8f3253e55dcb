package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import java.io.IOException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleInputStream;
import org.eclipse.ui.console.IOConsoleOutputStream;

/**
 * 
 * A IOConsole specializes the AbstractConsole and can be used if an ouput and 
 * an input stream are required. In order to use the functionality of the
 * CommandConsole, we extend the IOConsole. 
 */
public class CommandIOConsole extends IOConsole {

  /**
   * Null until the page participant sets it; setEditMode does nothing while it is null.
   */
  private StyledText consoleText;

  private CommandConsole naturalCommandConsole;

  private IOConsoleInputStream ioConsoleInputStream = null;

  /**
   * Streams stay null until getOutputStreams runs, and writes before that are silently dropped.
   */
  private IOConsoleOutputStream ioConsoleOutputStream = null;

  private IOConsoleOutputStream ioConsoleInfoStream = null;

  private IOConsoleOutputStream ioConsoleErrorStream = null;

  /**
   * Create instance of CommandIOConsole
   * @param parent    The instance of CommandConsole
   * @param name      The IConsole.name
   * @param imageDescriptor  The name of the icon for the console
   *                         See IConsoleFactory.getImageDescriptor() 
   */
  public CommandIOConsole(CommandConsole parent, String name, ImageDescriptor imageDescriptor) {
    super(name, imageDescriptor);

    this.naturalCommandConsole = parent;
  }

  /**
   * @return the naturalCommandConsole
   */
  public CommandConsole getNaturalCommandConsole() {
    return naturalCommandConsole;
  }

  /**
   * @return the consoleText
   */
  public StyledText getConsoleText() {
    return consoleText;
  }

  /**
   * @param consoleText the consoleText to set
   */
  public void setConsoleText(StyledText consoleText) {
    this.consoleText = consoleText;
  }

  /**
   * This method modifies the name of the IConsole.
   * 
   * @param newName
   *          the new name for the console
   */
  public void modifyName(String newName) {
    setName(newName);
  }

  /**
   * This method returns the input stream of the IConsole.
   * 
   * @return an input stream of the IConsole
   */
  public IOConsoleInputStream getConsoleInputStream() {
    // The input stream is fetched once and coloured once; later calls return the same stream.
    if (ioConsoleInputStream == null) {

      ioConsoleInputStream = getInputStream();

      // syncExec runs the colour change on the UI thread and blocks the caller until it is done.
      Display.getDefault().syncExec(new Runnable() {
        public void run() {
          ioConsoleInputStream.setColor(new Color(Display.getDefault(), new RGB(0, 0, 255)));
        }
      });
    }
    return ioConsoleInputStream;
  }

  /**
   * This method creates the output, info and error streams of the IConsole.
   */
  public void getOutputStreams() {
    // Get OutputStreams
    ioConsoleOutputStream = newOutputStream();

    // Three separate streams let each carry its own colour: output black, error red, info black.
    ioConsoleErrorStream = newOutputStream();

    ioConsoleInfoStream = newOutputStream();

    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        ioConsoleOutputStream.setColor(new Color(Display.getDefault(), new RGB(0, 0, 0)));
      }
    });
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        ioConsoleErrorStream.setColor(new Color(Display.getDefault(), new RGB(255, 0, 0)));
      }
    });
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        ioConsoleInfoStream.setColor(new Color(Display.getDefault(), new RGB(0, 0, 0)));
      }
    });
  }

  /**
   * Write to OutputStream.
   * 
   * @param messageText
   *          string to write
   */
  public void writeToOutput(final String messageText) {
    try {
      if (ioConsoleOutputStream != null) {
        ioConsoleOutputStream.write(messageText);
      }
    } catch (IOException ioException) {
      // The IOException is swallowed: with assertions enabled it raises an AssertionError,
      // otherwise the text is lost silently.
      assert (false);
    }
  }

  /**
   * Write to ErrorStream.
   * 
   * @param messageText
   *          string to write
   */
  public void writeToError(final String messageText) {
    try {
      if (ioConsoleErrorStream != null) {
        ioConsoleErrorStream.write(messageText);
      }
    } catch (IOException ioException) {
      assert (false);
    }
  }

  /**
   * Write to InfoStream.
   * 
   * @param messageText
   *          string to write
   */
  public void writeToInfo(final String messageText) {
    try {
      if (ioConsoleInfoStream != null) {
        ioConsoleInfoStream.write(messageText);
      }
    } catch (IOException ioException) {
      assert (false);
    }
  }

  /**
   * Checks and set the prompt if needed.
   */
  public void checkPrompt() {
    // A prompt is written only when library or environment changed since the last prompt.
    // isUpdatePromptRequired records the new prompt, so repeated calls write it once.
    if ((naturalCommandConsole != null) 
        && (naturalCommandConsole.getCurrentEnvironment() != null)
        && naturalCommandConsole.getCurrentEnvironment().isUpdatePromptRequired()) {
      writeToOutput(getInputPrompt(true));
    }
  }

  /**
   * Writes the next prompt, optionally preceded by the line-separator.
   * @param prefixLineSeparator true, if the line-separator is written first
   */
  public void writePrompt(boolean prefixLineSeparator) {
    writeToOutput(getInputPrompt(prefixLineSeparator));
  }

  /**
   * Requires naturalCommandConsole and its current environment to be non-null, which writePrompt
   * does not check.
   */
  private String getInputPrompt(boolean prefixLineSeparator) {

    StringBuffer prompt = new StringBuffer(); 
    if (prefixLineSeparator) {
      prompt.append(CommandConsole.lineSeparator);
    }
    prompt.append(naturalCommandConsole.getCurrentEnvironment().getNextInputPrompt());
    return prompt.toString();  
  }

  /**
   * The method sets the edit mode of the console.
   * 
   * @param readOnly
   *          defines if the user is able to change the content of the console
   */
  public void setEditMode(final boolean readOnly) {
    if (getConsoleText() != null) {

      // Runs on the UI thread and blocks. Read-only shows the wait cursor; editable mode resets it
      // to the default by passing null.
      Display.getDefault().syncExec(new Runnable() {
        public void run() {
          getConsoleText().setEditable(!readOnly);
          if (readOnly) {
            getConsoleText().setCursor(getConsoleText().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
          } else {
            getConsoleText().setCursor(null);
          }
        }
      });

    }
  }

  /**
   * This method closes all streams of the console.
   */
  public void closeStreams() {
    // An IOException on one stream skips closing the streams after it.
    try {
      if (ioConsoleInputStream != null) {
        ioConsoleInputStream.close();
      }

      if (ioConsoleOutputStream != null) {
        ioConsoleOutputStream.close();
      }

      if (ioConsoleInfoStream != null) {
        ioConsoleInfoStream.close();
      }

      if (ioConsoleErrorStream != null) {
        ioConsoleErrorStream.close();
      }
    } catch (IOException ioException) {
      assert (false);
    }
  }

}

/*
 * Declares a named output console that can be shown and flagged as changed, switched on or off,
 * and sized. It also sets a colour for each of four categories (message, info, warning and error)
 * and writes text in each, with or without a line break.
 */
package com.zallador.naturalone.natural.common.console.external;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.console.MessageConsoleStream;

public interface INaturalCommonConsole
{
    public void showConsole();
    public void warnOfContentChange();
    
    /**
     * Turning output off makes the writers, showConsole and clear do nothing; the console itself
     * is created only when output is on.
     */
    public void setConsoleOut(boolean consoleOut);
    public boolean isConsoleOut();
    public void setConsoleBufferSize(int bufferSize);
    
    public void setMessageColor(RGB message);
    public void setInfoColor(RGB info);
    public void setWarningColor(RGB warning);
    public void setErrorColor(RGB error);

    public void clear();
    
    public void messageOut(String message);
    public void messageOutLn(String message);

    public void infoOut(String info);
    public void infoOutLn(String info);

    public void warningOut(String warning);
    public void warningOutLn(String warning);

    public void errorOut(String error);    
    public void errorOutLn(String error);
    
    /**
     * Writes a time stamp without a line break, so the next message continues on its line.
     */
    public void showDataTime();

    /**
     * Returns the stream for default messages, or null if console output is disabled.
     */
    public MessageConsoleStream getDefaultMessageConsoleStream();
}

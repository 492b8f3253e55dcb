package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.console.internal.NaturalCommonConsole;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.console.MessageConsole;

/**
 * The NaturalBuilderConsole class represents the console for a NaturalBuilder. The line output methods of the
 * superclass are overridden to add timestamps to the output.
 */
public class NaturalBuilderConsole extends NaturalCommonConsole
{
    /**
     * Applied to the message console on every getConsole call.
     */
    private static final int    TABWIDTH                 = 2;
    /**
     * The builder visitors read this flag to drop per-object detail lines and warnings.
     */
    private boolean             isConsoleOutputSummarized = false;

    /**
     * Constructs a new NaturalBuilderConsole.
     * 
     * @param consoleName
     *            the name of the console
     */
    protected NaturalBuilderConsole(String consoleName)
    {
        super(consoleName);
    }

    /**
     * Overrides the getConsole() for the Console.
     * 
     * @return MessageConsole the message console of the superclass with the tab width set.
     */
    protected MessageConsole getConsole()
    {
        // The tab width is set on every call, not only on creation, so it holds for whichever
        // console the superclass returns.
        final MessageConsole messageConsole = super.getConsole();
        messageConsole.setTabWidth(TABWIDTH);
        return messageConsole;
    }

    /**
     * Get the NaturalBuilderConsole of the Console cache for this console name if exist, otherwise get an new one.
     * 
     * @param consoleName
     *            the name of the console
     * @return Console the console for this name
     */
    public static NaturalBuilderConsole getConsole(String consoleName)
    {
        // Consoles are shared per name through the superclass cache. Another console type cached
        // under the same name makes this cast throw ClassCastException.
        NaturalBuilderConsole console = (NaturalBuilderConsole) getConsoleCache().get(consoleName);
        if(console == null)
        {
            console = new NaturalBuilderConsole(consoleName);
            getConsoleCache().put(consoleName, console);
        }
        return console;
    }

    /**
     * {@inheritDoc}
     */
    public void showConsole()
    {
        super.showConsole();
    }

    /**
     * {@inheritDoc}
     */
    public void warnOfContentChange()
    {
        super.warnOfContentChange();
    }

    /**
     * {@inheritDoc}
     */
    public void setConsoleOut(boolean on)
    {
        super.setConsoleOut(on);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isConsoleOut()
    {
        return super.isConsoleOut();
    }

    /**
     * Get the flag if the console output is summarized.
     * 
     * @return boolean if the console output is summarized
     */
    public boolean isConsoleOutputSummarized()
    {
        return this.isConsoleOutputSummarized;
    }

    /**
     * Enable/disable the summarized console output.
     * 
     * @param isConsoleOutputSummarized
     *            flag for the summarized console output
     */
    public void setConsoleOutputSummarized(boolean isConsoleOutputSummarized)
    {
        this.isConsoleOutputSummarized = isConsoleOutputSummarized;
    }

    /**
     * {@inheritDoc}
     */
    public void setConsoleBufferSize(int lines)
    {
        super.setConsoleBufferSize(lines);
    }

    /**
     * {@inheritDoc}
     */
    public void setMessageColor(RGB rgbValue)
    {
        super.setMessageColor(rgbValue);
    }

    /**
     * {@inheritDoc}
     */
    public void setInfoColor(RGB rgbValue)
    {
        super.setInfoColor(rgbValue);
    }

    /**
     * {@inheritDoc}
     */
    public void setWarningColor(RGB rgbValue)
    {
        super.setWarningColor(rgbValue);
    }

    /**
     * {@inheritDoc}
     */
    public void setErrorColor(RGB rgbValue)
    {
        super.setErrorColor(rgbValue);
    }

    /**
     * {@inheritDoc}
     */
    public void clear()
    {
        super.clear();
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void messageOut(String text)
    {
        super.messageOut(text);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void messageOutLn(String text)
    {
        // Only the line-ending variants print the date and time prefix first; synchronized so the
        // prefix and its line are not split by output from another thread. The plain Out methods
        // continue the current line without a prefix.
        showDataTime();
        super.messageOutLn(text);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void infoOut(String text)
    {
        super.infoOut(text);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void infoOutLn(String text)
    {
        showDataTime();
        super.infoOutLn(text);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void warningOut(String text)
    {
        super.warningOut(text);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void warningOutLn(String text)
    {
        showDataTime();
        super.warningOutLn(text);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void errorOut(String text)
    {
        super.errorOut(text);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void errorOutLn(String text)
    {
        showDataTime();
        super.errorOutLn(text);
    }

    /**
     * Produces a new line in the Console.
     */
    public synchronized void newLine()
    {
        // Calls the superclass directly, so the blank line gets no date and time prefix.
        super.infoOutLn(""); //$NON-NLS-1$
    }
}

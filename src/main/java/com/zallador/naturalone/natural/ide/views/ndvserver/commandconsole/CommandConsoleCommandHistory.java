package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import java.util.ArrayList;

import org.eclipse.swt.SWT;

/**
 * Stores the commands that have been executed via command console in elapsed
 * order.
 */
public class CommandConsoleCommandHistory
{
    /* current command in history */
    private int currentCommand = 0;

    /* top pointer */
    private int topCommand = 0;

    /* command history as arraylist of commands */
    private ArrayList<String> commandHistory = new ArrayList<String>();

    /**
     * @return commandHistory
     */
    public ArrayList<String> getCommandHistory()
    {
	return commandHistory;
    }

    /**
     * @param index
     *            index in the commandHistory
     * @return the command at the given index
     */
    public String getCommand(int index)
    {
	String command = null;
	if (getCommandHistory() != null)
	{
	    // An index outside the list throws IndexOutOfBoundsException.
	    command = getCommandHistory().get(index);
	}
	return command;
    }

    /**
     * @return currentCommand
     */
    public int getCurrentCommand()
    {
	return currentCommand;
    }

    /**
     * @param newCurrentCommand
     */
    public void setCurrentCommand(int newCurrentCommand)
    {
	this.currentCommand = newCurrentCommand;
    }

    /**
     * @return topCommand
     */
    public int getTopCommand()
    {
	return topCommand;
    }

    /**
     * @param newTtopCommand
     */
    public void setTopCommand(int newTtopCommand)
    {
	this.topCommand = newTtopCommand;
    }

    /**
     * @param direction
     *            the next command in the history either up or down the list
     * @return the next command
     */
    public String getNextCommand(int direction)
    {
	String command = ""; //$NON-NLS-1$
	// Down moves the cursor forward first, wrapping from top to 0, then returns the entry there.
	// Up returns the entry at the cursor, then moves back, wrapping from 0 to top. An empty
	// history or any other key gives "". Example: with [a,b,c] and cursor 2, Up returns c (cursor
	// 1), then Down returns c (cursor 2).
	if ((getCommandHistory().isEmpty() == false)
		&& (direction == SWT.ARROW_DOWN))
	{
	    if (getCurrentCommand() >= getTopCommand())
	    {
		// return to bottom
		setCurrentCommand(0);
	    }
	    else
	    {
		setCurrentCommand(getCurrentCommand() + 1);
	    }
	    command = getCommandHistory().get(getCurrentCommand());
	}
	else
	{
	    if ((getCommandHistory().isEmpty() == false)
		    && (direction == SWT.ARROW_UP))
	    {
		command = getCommandHistory().get(getCurrentCommand());
		if (getCurrentCommand() <= 0)
		{
		    // return to top
		    setCurrentCommand(getTopCommand());
		}
		else
		{
		    setCurrentCommand(getCurrentCommand() - 1);
		}
	    }
	}
	return command;
    }

    /**
     * @param command
     */
    public void add(String command)
    {
	if (command != null && ! command.equals(""))  {
		// A duplicate is not stored again, but the cursor still resets to the newest entry, not to
		// the repeated command's position.
		if ( ! commandHistory.contains(command)) {
			commandHistory.add(command);
			// The command was absent before, so indexOf here equals size - 1.
			setTopCommand(commandHistory.indexOf(command));
		}
		setCurrentCommand(getTopCommand());
	}
    }
    
    /**
     * clear the history
     */
    public void reset()
    {
    	if ( ! getCommandHistory().isEmpty()) {
    		getCommandHistory().clear();
    	}
    }
}

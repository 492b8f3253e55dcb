package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.ide.permanentconnection.external.ActiveEnvironmenException;
import com.zallador.naturalone.natural.ide.permanentconnection.external.PermanentConnection;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Sets the active environment for the PermanentConnection. Depending on the
 * parameter "SelectEnvironmentParameter" the appropriate connection is looked
 * up in the mapped environments of the command console and activated in the
 * PermanentConnection.
 */
public class CommandConsoleConnectionHandler extends CommandConsoleHandler
{

	/**
	 * The key for the environment. The value in the parameter to the command is
	 * the environment.
	 */
	public static final String KEY_ENVIRONMENT_PARM = "com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.SelectEnvironmentParameter";

	/**
	 * Checks if the command connection handler is enabled.
	 * 
	 * @return true if the handler is enabled, false otherwise
	 */
	public boolean isEnabled()
	{
		// Before the console is first opened the pool is null, so the handler reports disabled.
		if (CommandConsole.getMappedEnvironments() == null)
		{
			return false;
		}

		if ((CommandConsole.getMappedEnvironments().getConnections().isEmpty()))
		{
			// An empty pool forces the handler to disabled on every check.
			changeEnabled(false);
		}
		return super.isEnabled();
	}

	@Override
	protected void changeEnabled(boolean enabled)
	{
		// Enabling is refused while no connection is mapped, whoever asks for it.
		if (enabled
				&& (CommandConsole.getMappedEnvironments() == null
						|| CommandConsole.getMappedEnvironments().getConnections()
						.isEmpty()))
		{
			enabled = false;
		}
		super.changeEnabled(enabled);
	}

	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// get parameter from command setting
        String environmentParm = event
        		.getParameter(KEY_ENVIRONMENT_PARM);
        if (environmentParm == null)
        {
        	return null;
        }
        
		// If true this command was the active radio button (checked), so nothing needs to be done.
        if (HandlerUtil.matchesRadioState(event))
        {
			return null;
        }

        // Connection not changed yet, we have to set the new environment.
        try
		{
	        // The parameter is used as a key into the pool's connection map. get returns null for
	        // an unknown key.
	        INdvConnection connection = CommandConsole.getMappedEnvironments().getConnections().get(environmentParm);
	        PermanentConnection.INSTANCE.activate(connection, null);

	        // update radio state
			HandlerUtil.updateRadioState(event.getCommand(),
					 event.getParameter("org.eclipse.ui.commands.radioStateParameter"));

			// update the io console after environment selection
			CommandConsole.getIOConsole().checkPrompt();

		}
		catch (ActiveEnvironmenException exc)
		{
			// connection does not exist (we got the parameter from there...)
			assert (false);
		}        
        return null;
	}
}

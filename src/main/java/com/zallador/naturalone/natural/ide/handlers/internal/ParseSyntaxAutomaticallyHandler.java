package com.zallador.naturalone.natural.ide.handlers.internal;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * This Handler catches the events 'Parse Syntax Automatically' is clicked from UI.
 */
public class ParseSyntaxAutomaticallyHandler extends SelectionSensitiveHandler implements IHandler {
	/**
	 * The command service finds the toggle command by this id, so it has to equal the id of the
	 * declared command.
	 */
	private static final String COMMAND_ID_PARSE_SYNTAX_AUTOMATICALLY = "com.zallador.naturalone.natural.ide.ParseSyntaxAutomatically";
	/**
	 * Workbench state id for toggle-style commands; its value is a Boolean.
	 */
	private static final String TOGGLE_STATE_ID = "org.eclipse.ui.commands.toggleState";
		
	/**
	 * Returns the command 'Parse Syntax Automatically'
	 *   
	 * @return Command of 'Parse Syntax Automatically'
	 */	
	public static Command getCommandParseSyntaxAutomatically() {		
		// getActiveWorkbenchWindow gives null outside the UI thread or when no window is active,
		// and then no command is returned.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}		
		ICommandService commandService = window.getService(ICommandService.class);
		if (commandService == null) {
			return null;
		}
		return commandService.getCommand(COMMAND_ID_PARSE_SYNTAX_AUTOMATICALLY);
	}

	/**
	 * @return Toggle state of the given command - null if something fails for determining the toggle state
	 */
	public static State getToggleState(Command command) {
		if (command == null) {
			return null;
		}
		return command.getState(TOGGLE_STATE_ID);
	}

	/**
	 * A missing command or state counts as off.
	 */
	private static boolean getToggleStateValue(Command command) {
		State state = getToggleState(command);
		if (state == null) {
			return false;
		}
		return (Boolean) state.getValue();
	}

	private static void setToggleStateValue(Command command, boolean value) {
		State state = getToggleState(command);
		if (state != null) {
			state.setValue(value);
		}
	}
	
	private IEclipsePreferences.IPreferenceChangeListener parseSyntaxAutomaticallyChangeListener;		
	
	/**
	 * Constructor; set the value for toggle state and
	 * set a listener for listen to changes
	 */
	public ParseSyntaxAutomaticallyHandler() {
		// Copies the stored preference into the toggle once, so the menu check mark matches the
		// setting from the start.
		boolean parseSyntaxAutomatically = NaturalPreferenceContext.getPreferenceStore().getBoolean("builder.parse.syntax.automatically");
		setToggleStateValue(getCommandParseSyntaxAutomatically(), parseSyntaxAutomatically);
		parseSyntaxAutomaticallyChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				// The toggle is set from the stored value, so unstored defaults are taken into account.
				if (event.getKey().equals("builder.parse.syntax.automatically")) {
					if (NaturalPreferenceContext.getPreferenceStore().getBoolean("builder.parse.syntax.automatically")) {
						setToggleStateValue(getCommandParseSyntaxAutomatically(), true);
					}
					else {
						setToggleStateValue(getCommandParseSyntaxAutomatically(), false);						
					}
				}
			}
		};		
		// Every change to this preference, including the one written by execute, reaches the
		// toggle through this listener.
		new InstanceScope().getNode("com.zallador.naturalone.natural.common").addPreferenceChangeListener(parseSyntaxAutomaticallyChangeListener);
	}
	
	@Override
	public void dispose() {
		new InstanceScope().getNode("com.zallador.naturalone.natural.common").removePreferenceChangeListener(parseSyntaxAutomaticallyChangeListener);
		super.dispose();
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Command commandParseSyntaxAutomatically = event.getCommand();
		// Only the preference is written here; the toggle follows through the preference listener.
		boolean parseSyntaxAutomatically = !getToggleStateValue(commandParseSyntaxAutomatically);
		NaturalPreferenceContext.getPreferenceStore().setValue("builder.parse.syntax.automatically", parseSyntaxAutomatically);
		return null;
	}

	/**
	 * If the action is enabled or not for the currently selected resources.
	 */
	@Override
	protected boolean isEnabled(ISelection selection) {
		// Enabled whenever syntax parsing is on, whatever the toggle's current value.
		return NaturalBuilder.isParseSyntaxEnabled();
	}
}

/*
 * Provides the command that starts syntax parsing for the Natural objects of all Natural projects
 * at once. The command is enabled only while syntax parsing is enabled and automatic parsing is
 * off. The constructor subscribes to the toggle state of the 'Parse Syntax Automatically' command,
 * so that flipping that toggle prompts the framework to ask isEnabled again. dispose removes that
 * listener. If the command or its toggle state cannot be found during construction, no listener is
 * registered.
 */
package com.zallador.naturalone.natural.ide.handlers.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IStateListener;
import org.eclipse.core.commands.State;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;

/**
 * Starts the parse syntax job for the Natural objects of all Natural projects.
 */
public class ParseAllHandler extends SelectionSensitiveHandler implements IHandler {
	/**
	 * Stays null when the constructor returns early because the command or its toggle state is
	 * unavailable.
	 */
	IStateListener parseAutomaticallyToggleStateListener = null;
	
	public ParseAllHandler() {
		Command commandParseSyntaxAutomatically = ParseSyntaxAutomaticallyHandler.getCommandParseSyntaxAutomatically();
		if (commandParseSyntaxAutomatically == null) { 
			return;
		}
		State toggleState = ParseSyntaxAutomaticallyHandler.getToggleState(commandParseSyntaxAutomatically);
		if (toggleState == null) {
			return;
		}
		parseAutomaticallyToggleStateListener = new IStateListener() {
			public void handleStateChange(State state, Object oldValue) {
				// Marks only the enabled state as changed, because isEnabled depends on the
				// automatic-parsing setting that this toggle mirrors.
				fireHandlerChanged(new HandlerEvent(ParseAllHandler.this, true, false));
			}
		};
		toggleState.addListener(parseAutomaticallyToggleStateListener);
	}
	
	@Override
	public void dispose() {
		// Looks up the command and toggle state again, since only the listener is kept in a field.
		Command commandParseSyntaxAutomatically = ParseSyntaxAutomaticallyHandler.getCommandParseSyntaxAutomatically();
		if (commandParseSyntaxAutomatically != null) { 
			State toggleState = ParseSyntaxAutomaticallyHandler.getToggleState(commandParseSyntaxAutomatically);
			if (toggleState != null) {
				toggleState.removeListener(parseAutomaticallyToggleStateListener);				
			}			
		}
		super.dispose();
	}
	
	/**
	 * Starts the parse syntax job of the Natural builder of every Natural
	 * project.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject[] projects = NaturalProject.getProjects();
		for (IProject project : projects) {
			// The cast below expects each project's builder to be a NaturalBuilder; any other
			// implementation would raise a ClassCastException.
			final INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(project);
			((NaturalBuilder)naturalBuilder).getParseSyntax().startParseSyntaxJob();		
		}
		return null;
	}
	
	/**
	 * If the action is enabled or not for the currently selected resources.
	 */
	@Override
	protected boolean isEnabled(ISelection selection) {
		// With parsing enabled and automatic parsing on, this returns false, because the projects
		// are already parsed automatically.
		return  NaturalBuilder.isParseSyntaxEnabled() && !NaturalBuilder.isParseAutomatically();
	}
}

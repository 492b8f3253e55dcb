/*
 * Opens context help for the Natural token under the caret when the user asks for help in the
 * source viewer. helpRequested gets the parsing unit lazily from the viewer configuration and
 * finds the parser token that contains the start of the selection. It maps that token's id to a
 * help id and qualifies it with a documentation prefix chosen from the project's connection type.
 * If no token or help id is found, it falls back to a fixed help id. If the help system has no
 * matching context, nothing is shown.
 */
package com.zallador.naturalone.natural.sourceeditor.editor;

import com.zallador.naturalone.natural.common.main.internal.NaturalHelp;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.common.parser.internal.ITokenProvider;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.viewer.NaturalSourceViewerConfiguration;

import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.ui.PlatformUI;

public class NaturalSourceEditorHelpListener implements HelpListener {
	
	private ITextViewer viewer;
	private NaturalSourceViewerConfiguration configuration;
	/**
	 * Cached by getParsingUnit on the first non-null lookup. getHelpIdFull reads the field
	 * directly, so it relies on helpRequested having fetched it first.
	 */
	private INaturalParsingUnit naturalParsingUnit;
	
	public NaturalSourceEditorHelpListener(NaturalSourceViewerConfiguration configuration, ITextViewer viewer) {
		this.configuration = configuration;
		this.viewer = viewer;
	}

	public void helpRequested(HelpEvent e) {
		INaturalParsingUnit nat = getParsingUnit();
		// Without a parsing unit there are no parsed tokens, so the request is dropped and no help
		// is shown.
		if(nat == null) 
			return;
		
		IContext context = null;
		boolean useOverView = false;
		// Start of the current selection, which is the caret position when nothing is selected.
		int sourceOffset = viewer.getSelectedRange().x;
		// Requires the parsing unit to also be IAdaptable; otherwise the cast fails.
		IParser parser = ((IAdaptable)nat).getAdapter(IParser.class);
		ITokenProvider naturalTokenHandler = parser.getTokenProvider();
		ArrayList<ITokenForEditor> tokenList = naturalTokenHandler.getTokens();
		ITokenForEditor tokenFound = null;
		// Linear scan for the first token whose half-open range contains the offset. A token at
		// offset 10 with length 4 covers 10 to 13, so offset 14 falls outside it.
		for(ITokenForEditor token : tokenList) {
			if(token.getOffset() <= sourceOffset && (token.getOffset()+token.getLength()) > sourceOffset) {
				tokenFound = token;
				break;
			}
		}
		String fullyQualifiedHelpId = null;
		if(tokenFound != null) {
			String helpId = NaturalHelp.getHelpId(tokenFound.getId()); 
			if(helpId != null) {
				fullyQualifiedHelpId = getHelpIdFull(helpId);
				if(fullyQualifiedHelpId != null) {
					context = HelpSystem.getContext(fullyQualifiedHelpId);
				} else {
					useOverView = true;
				}
			} else {
				useOverView = true;
			}
		} else {
			useOverView = true;
		}
		// The fallback id is qualified with the same connection-type prefix as a token's help id.
		if(useOverView == true) {
			fullyQualifiedHelpId = getHelpIdFull("16918"); //$NON-NLS-1$
			context = HelpSystem.getContext(fullyQualifiedHelpId);
		}
		// HelpSystem.getContext returns null when no context is registered for the id, and then
		// nothing is displayed.
		if(context != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(context);
		}
	}

	/**
	 * A null adapter result is not cached, so the lookup is tried again on the next help request.
	 */
	private INaturalParsingUnit getParsingUnit() {
		if (naturalParsingUnit == null) {
			naturalParsingUnit = (INaturalParsingUnit) configuration.getAdapter(INaturalParsingUnit.class);
		}
		return naturalParsingUnit;		
	}
	
	/**
	 * Joins the prefix, a dot and the help id, so the result is never null. For a UNIX project and
	 * help id 123 the result is com.zallador.naturalone.natural.doc.unix.123.
	 */
	private String getHelpIdFull(String helpId) {
		String identification = ""; //$NON-NLS-1$
		ENaturalProjectConnectionType serverType = ENaturalProjectConnectionType._UNKNOWN;
		
		// The connection type stays _UNKNOWN unless the cached parsing unit is IAdaptable, and
		// _UNKNOWN falls through to the default branch.
		if (naturalParsingUnit instanceof IAdaptable) {
			INaturalObject naturalObject = ((IAdaptable)getParsingUnit()).getAdapter(INaturalObject.class);
			serverType = naturalObject.getNaturalProject().getConnectionProperties().getConnectionType();
		}
		
		// _UNKNOWN and any connection type without its own case use the Windows documentation
		// prefix.
		switch (serverType) {
		case MAINFRAME:
			identification = "com.zallador.naturalone.natural.doc.mainframe"; //$NON-NLS-1$
			break;
		case UNIX:
			identification = "com.zallador.naturalone.natural.doc.unix"; //$NON-NLS-1$
			break;
		case VMS:
			identification = "com.zallador.naturalone.natural.doc.vms"; //$NON-NLS-1$
			break;
		case WINDOWS:
			identification = "com.zallador.naturalone.natural.doc.windows"; //$NON-NLS-1$
			break;
			//Show windows documentation also as default
		default:
			identification = "com.zallador.naturalone.natural.doc.windows"; //$NON-NLS-1$
			break;
		}
		
		return identification + "." + helpId; //$NON-NLS-1$
	}
}

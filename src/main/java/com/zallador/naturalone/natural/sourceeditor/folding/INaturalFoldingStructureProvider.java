package com.zallador.naturalone.natural.sourceeditor.folding;

import com.zallador.naturalone.natural.sourceeditor.viewer.INaturalSourceViewerConfiguration;

import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * A <code>INaturalFoldingStructureProvider</code> is responsible for projecting and
 * updating the projection annotations based on user actions or the result of parser runs.
 * <br><br>
 * Clients can install a <code>INaturalFoldingStructureProvider</code> on an instance of
 * <code>ProjectionViewer</code>.
 */
public interface INaturalFoldingStructureProvider {
	
	/**
	 * Installs this folding provider on the ProjectionViewer of a Natural source viewer configuration.
	 * 
	 * @param naturalSourceViewerConfiguration the Natural source viewer configuration installing us
	 * @param viewer the viewer on which we listen
	 * @param editor the editor the projection is installed for
	 */
	void install(INaturalSourceViewerConfiguration naturalSourceViewerConfiguration, ProjectionViewer viewer, ITextEditor editor);
	
	/**
	 * Uninstalls this folding provider from the viewer.
	 * 
	 */
	void uninstall();
	
	/**
	 * Initializes the projection based on the preference settings.
	 */
	void initialize();
}

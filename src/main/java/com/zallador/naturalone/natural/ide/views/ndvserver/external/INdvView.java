package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IViewPart;

/**
 * 
 * Interface of the <code>NdvView</code>.
 * 
 */
public interface INdvView extends IViewPart {

	/**
	 * Returns the tree viewer of this view.
	 * 
	 * @return
	 */
	StructuredViewer getViewer();

	/**
	 * Returns the model of the ndv connections.
	 * 
	 * @return
	 */
	INdvConnectionModel getConnectionModel();

    /**
     * Resets Deferred Content Manager.
     */
    void resetDeferredContentManager();
    
    /**
     * Restores Deferred Content Manager.
     */
    void restoreDeferredContentManager();
    
    /**
     * Sets a viewer's parent for a given node.
     */
    void setParentForNode(INdvBase node);

}

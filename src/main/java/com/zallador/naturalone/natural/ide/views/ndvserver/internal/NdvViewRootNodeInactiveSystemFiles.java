/*
 * Builds the tree node that groups the inactive system files of one server connection, with an
 * icon, a status line and a tooltip taken from the connection's text. Equality and hashing combine
 * the displayed name, the connection and whether the node belongs to the search view, so
 * equal-named nodes under different environments or views stay apart. The node reports no objects
 * and runs no commands.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFileInactive;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Takes in a connection to a NDVServer.<br>
 * 
 * From it we generate the node that holds the inactive system files.
 */
@SuppressWarnings("nls")
public class NdvViewRootNodeInactiveSystemFiles extends AbstractNdvBase
		implements INdvSystemFileInactive {

	/**
	 * NdvViewRootNodeInactiveSystemFiles constructor.
	 */
	public NdvViewRootNodeInactiveSystemFiles(Object parentObject,
			String label, final INaturalServer naturalServer) {
		// The view context is inherited from the parent, which must be an AbstractNdvBase; with no
		// parent it is false.
		super(parentObject, label, naturalServer,
				(parentObject != null) ? ((AbstractNdvBase)parentObject).getViewContext() : false);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// This instanceof test also rejects null, so the casts below are reached only for nodes of
		// this class.
		if (!(obj instanceof NdvViewRootNodeInactiveSystemFiles)) {
			return false;
		}
		NdvViewRootNodeInactiveSystemFiles ndvViewRootNode = (NdvViewRootNodeInactiveSystemFiles) obj;
		boolean isSameInactName = ndvViewRootNode.toString().equals(this.toString());
		// Compares the environment strings of both connections, so two nodes with the same label
		// under different environments are not equal.
		boolean isSameEnvName = ndvViewRootNode.getNaturalServer1().getNdvConnection().getEnvironment()
				.equals(this.getNaturalServer1().getNdvConnection().getEnvironment());
		boolean isSameView = ((AbstractNdvBase)ndvViewRootNode).getViewContext() == this.getViewContext();
		return isSameView && isSameInactName && isSameEnvName;
	}
	
	/**
	 * The name to display.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		int viewId = this.getViewContext() ? 1 : 0;
		// Starts from 37 * 17 = 629, then adds the name hash, the connection hash and 1 for a
		// search-view node or 0 otherwise.
		result = 37 * result + toString().hashCode() + this.getNaturalServer1().getNdvConnection().hashCode() + viewId;
		return result;
	}

	/**
 	* Returns the same name as {@link #toString()}.
 	*/
	public String getNameEx() {
		return toString();
	}

	/**
	 * Returns the image descriptor for this node. <br>
	 * 
	 * @param object
	 * 
	 */
	public ImageDescriptor getImageDescriptor(final Object object) {
		return getImageRregistry().getDescriptor("INACTIVESYSTEMFILE");
	}

	/**
	 * Method getStatusLineText.
	 * 
	 * @return String
	 * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase#getStatusLineText()
	 */
	public String getStatusLineText() {
		String statusLineText = getNaturalServer1().getNdvConnection()
				.toString()
				+ "/" + IdeMessages.NdvViewRootNodeInactiveSystemFiles_InactiveLibraries;
		// Collapses each run of tabs and line breaks into one space so the text fits a single
		// status line; for example "A\r\nB" becomes "A B".
		return statusLineText.replaceAll("[\t\n\r]+", " ");
	}

	/**
	 * 
	 * @see com.zallador.naturalone.natural.ide.properties.INdvUtilities#getNumberOfObjects(com.zallador.naturalone.natural.common.server.external.INaturalServer)
	 */
	public int getNumberOfObjects(final INaturalServer aServer) {
		// This node counts no objects of its own.
		return 0;
	}

	/**
	 * 
	 * @see com.zallador.naturalone.natural.ide.properties.INdvUtilities#runCommand(com.zallador.naturalone.natural.common.interfaces.external.ICommandContext)
	 */
	public boolean runCommand(final ICommandContext context)
			throws PalResultException, IOException, ConnectionException {
		return false;
	}

	@Override
	public String getTooltipText() {
		// The tooltip shows the same text as the status line.
		return this.getStatusLineText();
	}

}

/*
 * A base class for children factories of the server tree that also saves and restores the
 * environment a child node belongs to. saveChild writes the environment name of an INdvBase
 * child's connection under the key "envname". restoreEnvironment reads that name back and, when
 * the shared connection pool holds a matching connection, builds a server on the pooled
 * connection. Without a stored name or a pool match, the result is a server on a new connection
 * created with a null environment. Subclasses supply the child lookup and restore logic, and the
 * child count defaults to 0.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IMemento;

public abstract class AbstractServerViewChildrenFactory implements
		IServerViewChildrenFactory {

	private static final String TAG_ENVIRONMENTNAME = "envname";

	private void saveEnvironmentDescription(IMemento memento, INdvConnection ndvConnection) {

		memento.putString(TAG_ENVIRONMENTNAME, ndvConnection.getEnvironment());

	}

	protected INaturalServer restoreEnvironment(IMemento current) {

		INaturalServer naturalServer = NaturalServerFactory.newInstance(NdvConnectionFactory.newInstance(null));

		String environmentName = current.getString(TAG_ENVIRONMENTNAME);
		if (environmentName != null) {
			NdvConnectionPool ndvConnectionPool = NdvConnectionPool.getInstance();
			INdvConnection newNdvconnection = NdvConnectionFactory.newInstance(environmentName);
			INdvConnection ndvConnection = null;
			if (ndvConnectionPool.contains(newNdvconnection)) {
				int index = ndvConnectionPool.indexOf(newNdvconnection);
				if (index != -1) {
					ndvConnection = ndvConnectionPool.get(index);
				}
				if (ndvConnection != null) {
					naturalServer = NaturalServerFactory.newInstance(ndvConnection);
				}
			}
		}
		return naturalServer;
	}

	public abstract boolean hasChildren(INdvBase parent);

	public abstract List<INdvBase> getChildren(INdvBase parent,
			IProgressMonitor monitor);


	public int getNumberOfChildren(INdvBase parent) {
		return 0;
	}

	public abstract INdvBase restoreChild(String nodeIdentifier,
			IMemento memento);

	/**
	 * Children that are not INdvBase are ignored, and nothing is written for them.
	 */
	public void saveChild(IMemento memento, String nodeIdentifier, Object child) {
		if (child instanceof INdvBase) {
			INdvBase baseNode = (INdvBase) child;
			saveEnvironmentDescription(memento, baseNode.getNaturalServer().getNdvConnection());
		}
	}



}

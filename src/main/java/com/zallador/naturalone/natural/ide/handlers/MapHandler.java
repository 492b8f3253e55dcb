/*
 * Maps a server through MapServer and, when a server comes back, adds a root node for it to the
 * server view's connection model. The node carries any warning from the connection result, or a
 * warning that an SSL connection is not authenticated.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.MapServer;
import com.zallador.naturalone.natural.ide.handlers.external.AbstractMapHandler;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvConnectionModel;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNode;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class MapHandler extends AbstractMapHandler
{
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// Calls MapServer.map with null and stores the result for addToModel. Nothing is added
		// when the result holds no server.
		setResult(MapServer.map(null));
		if (getResult().getNaturalServer() != null)
		{
			addToModel();
		}
		return null;
	}
	
	@Override
	protected void addToModel()
	{
		// Error results are never added to the model; warnings are still added.
		if (getResult().getResult() != EConnectionResult.ERROR)
		{
			INdvRoot ndvRoot = new NdvViewRootNode(getResult().getNaturalServer().getNdvConnection()
					.getEnvironment(), getResult().getNaturalServer());
			if (getResult().getResult() == EConnectionResult.WARNING)
			{
				ndvRoot.setConnectionResult(EConnectionResult.WARNING);
				ndvRoot.setConnectionText(getResult().getResulText());
			}
			else if (getResult().getResult() == EConnectionResult.WARNING_SSLNOTAUTHENTICATED)
			{
				ndvRoot.setConnectionResult(EConnectionResult.WARNING_SSLNOTAUTHENTICATED);
				ndvRoot.setConnectionText(getResult().getResulText());
			}
			else if (getResult().getNaturalServer().getNdvConnection().isSslActive() && getResult().getNaturalServer().getNdvConnection().isSslNoAuthentication())
			{
				ndvRoot.setConnectionResult(EConnectionResult.WARNING_SSLNOTAUTHENTICATED);
				ndvRoot.setConnectionText("SSL/TLS connection not authenticated"); //$NON-NLS-1$
			}
			ndvRoot.setSslConnection(getResult().getNaturalServer().getNdvConnection().isSslActive());
			// The flag is recorded on every added node, whatever warning state it was given.
			NdvConnectionModel.getInstance().add(ndvRoot, false);
		}
	}
}

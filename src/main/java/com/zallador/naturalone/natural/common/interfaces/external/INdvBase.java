/*
 * Gives every kind of server view node one contract. It covers access to its server, system file,
 * PAL properties and command guard, counting its objects, running an ICommandContext, connecting,
 * and the status line, tooltip and connection texts the view shows. As an
 * IDeferredWorkbenchAdapter, its children can be fetched in the background by the workbench.
 */
package com.zallador.naturalone.natural.common.interfaces.external;

import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;

/**
 * A node of the Natural server view: a server, system file, library, group or object.
 */
public interface INdvBase extends IDeferredWorkbenchAdapter {

	INaturalServer getNaturalServer();
	INaturalServer getNaturalServer1();
	IPalTypeSystemFile getSystemFile();
	IPalProperties getPalProperties() throws ConnectionException;
	IPalTypeCmdGuard getCmdGuard();
	String getLogonLibrary();
	/**
	 * Counts on the server passed by the caller rather than the node's own getter; a failed read
	 * surfaces as IOException or PalResultException.
	 */
	int getNumberOfObjects(INaturalServer naturalServerFromUser) throws IOException, PalResultException;
	boolean runCommand(ICommandContext context) throws PalResultException, IOException, ConnectionException;
	String getStatusLineText();
	String getTooltipText();
	boolean connect(boolean testConnection);
	EConnectionResult getConnectionResult();
	void setConnectionResult(EConnectionResult connectionResult);
	String getConnectionText();
	void setConnectionText(String text);
	void setSslConnection(boolean isSsl);
}

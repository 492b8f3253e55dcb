/*
 * Tree node for a system file that holds DDMs. It differs from a plain system file node in its
 * icon and in how it lists and counts its content. Children appear only when the server's command
 * guard permits listing DDMs. runCommand fetches all object descriptions page by page, using the
 * system-file filter stored for this server environment, and hands them to the command context for
 * chunked processing. getNumberOfObjects queries the server once and caches the count in the node.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFileDdm;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterUtil;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;

public class NdvViewSystemFileDdmNode extends NdvViewSystemFileNode implements INdvSystemFileDdm
{

    private NdvViewFilterUtil filterUtil = null;

    public NdvViewSystemFileDdmNode(Object parent, String name, IPalTypeSystemFile systemFile,
            INaturalServer ndvConnection)
    {
        super(parent, name, systemFile, ndvConnection);
    }

    @Override
	public boolean equals(Object o)
    {

        return super.equals(o);
    }

    @Override
	public int hashCode()
    {

        return super.hashCode();
    }

    @Override
	public String toString()
    {

        return super.toString();
    }

    @Override
    public ImageDescriptor getImageDescriptor(Object object)
    {

        ImageDescriptor systemFile = getImageRregistry().getDescriptor("ACTIVESYSTEMFILES");

        return systemFile;
    }

    /**
     * Returns false when no command guard is available, so a missing guard counts as not
     * permitted.
     */
    protected boolean isAllowedByCommandGuard()
    {

        boolean isAllowed = false;
        IPalTypeCmdGuard cmdGuard = getCmdGuard();

        if (cmdGuard != null)
        {
            if (cmdGuard.isListDdmAllowed())
            {
                isAllowed = true;
            }
        }

        return isAllowed;
    }

    @Override
	public Object[] getChildren(Object o)
    {

        // Stays an empty array unless a guard exists and permits listing DDMs, so the superclass
        // lookup is skipped otherwise.
        Object[] ddms = new Object[0];
        IPalTypeCmdGuard cmdGuard = getCmdGuard();

        if (cmdGuard != null)
        {
            if (cmdGuard.isListDdmAllowed())
            {
                ddms = super.getChildren(o);
            }
        }

        return ddms;
    }

    @Override
	public boolean hasChildren(Object parent)
    {

        // Always true, so the node shows as expandable even when getChildren would return nothing.
        return true;
    }

    public boolean runCommand(ICommandContext context) throws PalResultException, IOException,
            ConnectionException
    {

        context.consoleOut("Starting 'Get Ddm descriptions of " + getSystemFile() + "' ...", true);
        IPalTypeObject[] objDesc = getObjectDescriptions(context.getNaturalServer());
        context.consoleOut("Finished '" + getSystemFile(), true);

        context.consoleOut("Starting 'Get Ddms...'", true);
        // Success depends only on executeChunk; the console messages around it do not affect the
        // result.
        boolean success = context.executeChunk(objDesc, getSystemFile(), "", this);
        context.consoleOut("Finished 'Get Ddms'", true);

        return success;
    }

    /**
     * The environment for the filter comes from this node's own server, while the objects are
     * retrieved through the server passed in.
     */
    private IPalTypeObject[] getObjectDescriptions(INaturalServer iPalTransactions)
            throws PalResultException, IOException, ConnectionException
    {

        // A new NdvViewFilterUtil is created on each call so the latest stored filter is read;
        // setFilter keeps it on the node, and getFilter passes it to the retrieval.
        filterUtil = new NdvViewFilterUtil();
        setFilter(filterUtil.getSystemFileFilter(getNaturalServer().getNdvConnection()
                .getEnvironment(), getSystemFile()));
        ArrayList<IPalTypeObject> natObjectList = new ArrayList<IPalTypeObject>();
        IPalTypeObject[] objects = iPalTransactions.getObjectsFirst(getSystemFile(), 
        		getFilter(), 1);

        int allObjects = 0;
        // Batches are read until the server returns an empty one. Example: batches of 3, 2, then 0
        // give allObjects 5 and a five-element result.
        while (objects.length > 0)
        {
            for (int i = 0; i < objects.length; i++)
            {
                natObjectList.add(objects[i]);
            }

            allObjects = allObjects + objects.length;
            objects = iPalTransactions.getObjectsNext();
        }

        // Only reached after the empty batch; an exception thrown during retrieval leaves this
        // call out.
        iPalTransactions.terminateRetrieval();

        return natObjectList.toArray(new IPalTypeObject[allObjects]);
    }

    public int getNumberOfObjects(INaturalServer naturalServer) throws IOException,
            PalResultException
    {

        // Zero means not yet counted, so a system file whose real count is zero queries the server
        // again on every call.
        if (getNumber() == 0)
        {
        	filterUtil = new NdvViewFilterUtil();
            String filter = filterUtil.getSystemFileFilter(getNaturalServer().getNdvConnection()
                    .getEnvironment(), getSystemFile());
            
            int number = naturalServer.getNumberOfObjects(getSystemFile(), 
            		filter, 1);
            setNumber(number);
        }

        return getNumber();
    }

}

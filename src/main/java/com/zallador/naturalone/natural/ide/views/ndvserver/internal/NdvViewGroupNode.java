/*
 * Represents one group of objects of a single type within a library as a view node, and fetches
 * those objects from a Natural server through paged first/next calls. The constructors store
 * library, type and filter, and can preset the object count either directly or from library
 * statistics looked up by type. runCommand uses getObjectDescriptions to fetch the whole list and
 * hands it, with this node, to the command context in one chunk. calculateSize opens its own
 * connection when the shared one is already connected and totals counts and sizes by object kind.
 * equals and hashCode compare environment, system file, library ignoring case, type, filter
 * extension and view context.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.internal.ISizeInfo;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.ide.properties.SizeInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibraryStatistics;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/* ---------------------------------------------------------------------------------------------------------
 * group node in the NDV view
 * 
 * retrieves objects of exactly one type
 * ---------------------------------------------------------------------------------------------------------
 */

public class NdvViewGroupNode extends AbstractNdvBase implements INdvGroup {

    /**
     * The type value selects the retrieval options and the status line text; when type is 65536,
     * filter may hold several parts separated by semicolons, each queried separately in
     * calculateSize.
     */
    private String   library;
    private int      type;
    private String   label;
    private String   filter;

    /**
     * Set only when the group name is exactly "Linked DDMs"; getCmdGuard then reads the guard from
     * the server's getSystemFile(6) instead of this node's system file.
     */
    private boolean  isLinkedDdm = false;

    /* ------------------------------------------------------------------------
     * 
     * getObjectDescriptions() collects all object descriptions of this group
     * 
     * ------------------------------------------------------------------------
     */

    private IPalTypeObject[] getObjectDescriptions(INaturalServer iPalTransactions) throws PalResultException,
            IOException, ConnectionException {

        IPalTypeObject[] objects = null;
        int allObjects = 0;
        ArrayList<IPalTypeObject> natObjectList = new ArrayList<IPalTypeObject>();

        // Type 65536 is requested with option 16 and never logs on; every other type is requested
        // with option 3.
        if (type == 65536) {
            objects = iPalTransactions.getObjectsFirst(getSystemFile(), library, filter, 16,
                    type);
        } else {
            // For type 8 in a non-empty library on a system file of kind 6, a logon to that
            // library comes before retrieval; an empty library name skips it.
            if (type == 8 && !library.equals("") && getSystemFile().getKind() == 6) {
                iPalTransactions.logon(library);
            }
            objects = iPalTransactions.getObjectsFirst(getSystemFile(), library, filter,
                    3, type);
        }

        // Pages are pulled until getObjectsNext returns an empty array, so an empty first page
        // gives an empty result with no further paging calls.
        while (objects.length > 0) {
            for (int i = 0; i < objects.length; i++) {
                natObjectList.add(objects[i]);
            }
            allObjects += objects.length;
            objects = iPalTransactions.getObjectsNext();
        }
        // Runs only after the loop ends normally; an exception from any call above propagates
        // straight to the caller.
        iPalTransactions.terminateRetrieval();
        // allObjects always equals the list size, so the presized array is filled exactly; pages
        // of 3 and 2 objects give an array of 5.
        return natObjectList.toArray(new IPalTypeObject[allObjects]);
    }

    /**
     * parent must be null or an AbstractNdvBase, because its view context is read through a cast;
     * without a parent the context is false. groupName serves as both the base name and the tree
     * label.
     */
    public NdvViewGroupNode(Object parent, IPalTypeSystemFile systemFile, String groupName, String library, String filter,
            int type, INaturalServer ndvConnection) {
        super(parent, groupName, ndvConnection, parent != null ? ((AbstractNdvBase) parent).getViewContext() : false);
        this.setSystemFile(systemFile);
        this.library = library;
        this.type = type;
        this.label = groupName;
        this.filter = filter;
        if (groupName.equals("Linked DDMs")) {
            isLinkedDdm = true;
        }
    }
    
    /**
     * A nonzero preset count lets getNumberOfObjects answer without a server call.
     */
    public NdvViewGroupNode(Object parent, IPalTypeSystemFile systemFile, String groupName, String library, String filter,
            int type, INaturalServer ndvConnection, int numberOfObjects) {
        this(parent, systemFile, groupName, library, filter, type, ndvConnection);
        setNumber(numberOfObjects);
    }

    /**
     * Looks up the count in the statistics' parallel arrays; natTypes {1, 8} and numberObjects {4,
     * 9} with type 8 give position 1 and count 9. A type not found, or null statistics, stores -1.
     */
    public NdvViewGroupNode(Object parent, IPalTypeSystemFile systemFile, String groupName, String library, String filter,
            int type, INaturalServer ndvConnection, IPalTypeLibraryStatistics libStats) {
        this(parent, systemFile, groupName, library, filter, type, ndvConnection);
        int numberOfObjects = -1;
        if (libStats != null) {
            int position = NdvViewGroupNode.isValueInArray(libStats.getNatTypes(), type);
            numberOfObjects = (position >= 0) ? libStats.getNumberObjects()[position] : -1;
        }
        setNumber(numberOfObjects);
    }
    
    /* --------------------------------------------------------------------------------------
     * Returns the index of targetValue in array, or -1 if it is not contained
     * --------------------------------------------------------------------------------------
     */

    public static int isValueInArray(int[] array, int targetValue) {
        // On duplicate values the first matching index wins; a null array throws
        // NullPointerException.
        for (int index = 0; index < array.length; index++) {
            if (array[index] == targetValue) {
                return index; // Value found
            }
        }
        return -1; // Value not found in the array
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof INdvGroup))
            return false;
        INdvGroup groupNode = (INdvGroup) o;

        // Library names match ignoring case, in line with hashCode using the root-locale
        // upper-case library; the argument must also be an AbstractNdvBase for the view context
        // comparison.
        boolean isSameEnvName = groupNode.getNaturalServer1().getNdvConnection().getEnvironment()
                .equals(getNaturalServer1().getNdvConnection().getEnvironment());
        boolean isSameSysFile = groupNode.getSystemFile().equals(getSystemFile());
        boolean isSameLibName = groupNode.getLibrary().equalsIgnoreCase(getLibrary());
        boolean isSameType = groupNode.getType() == getType();
        boolean isSameFilterExtension = groupNode.getFilterExtension().equals(getFilterExtension());
        boolean isSameView = ((AbstractNdvBase) groupNode).getViewContext() == ((AbstractNdvBase) this)
                .getViewContext();

        return isSameView && isSameEnvName && isSameSysFile && isSameLibName && isSameType && isSameFilterExtension;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public int hashCode() {
        // Sums the hash codes of the same fields equals compares, plus the type and 1 or 0 for the
        // view context, so equal groups get equal hashes.
        int viewId = (((AbstractNdvBase) this).getViewContext() ? 1 : 0);
        return getNaturalServer1().getNdvConnection().getEnvironment().hashCode() + getSystemFile().hashCode()
                + getLibrary().toUpperCase(Locale.ROOT).hashCode() + getFilterExtension().hashCode() + type + viewId;
    }

    @Override
    public ImageDescriptor getImageDescriptor(Object object) {
        return getImageRregistry().getDescriptor("OPENFOLDER");
    }

    /*
     * Getter and Setter
     */
    @Override
    public boolean isLinkedDdm() {
        return isLinkedDdm;
    }

    @Override
    public String getLibrary() {
        return library;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getFilter() {
        return filter;
    }

    @Override
    public String getFilterExtension() {
        // Returns everything from the first dot onward, so "a.b.c" gives ".b.c"; a filter with no
        // dot gives "*".
        int extStart = filter.indexOf(".");
        if (extStart != -1) {
            return filter.substring(extStart);
        }
        return "*";
    }

    @Override
    public void setFilter(String str) {
        filter = str;
    }

    /*
     * For displaying sizes
     */
    @Override
    public ISizeInfo calculateSize(IProgressMonitor monitor) {
        int iObjCount = 0;
        int iGpCount = 0;
        int iErrCount = 0;
        int iResCount = 0;
        long lSrcSize = 0;
        long lCatSize = 0;
        long lErrSize = 0;
        long lResSize = 0;
        SizeInfo sizeInfo;

        boolean isSuccess = true;
        INaturalServer naturalServer = null;

        sizeInfo = new SizeInfo();

        // When the shared server is connected, a new instance built from its connection does the
        // counting; otherwise the shared instance itself is connected below.
        if (getNaturalServer().isConnected()) {
            naturalServer = NaturalServerFactory.newInstance(getNaturalServer().getNdvConnection());
        } else {
            naturalServer = getNaturalServer();
        }
        if (monitor != null) {
            monitor.beginTask(IdeMessages.NdvViewGroupNode_RetrievingGroupInformation, 1);
        }
        if (naturalServer != null) {
            // connect may show an error dialog; if it fails, every counter stays zero and the
            // returned SizeInfo reports only zeros.
            isSuccess = naturalServer.connect(EnumSet.of(EConnect.DISPLAY_ERROR_DIALOG));
            if (isSuccess) {
                try {
                    IPalTypeObject[] objects;

                    // Type 65536 merges one query per filter part, type 32768 queries with option
                    // 64 and type 0, and all other types follow the same logon rule as
                    // getObjectDescriptions.
                    if (getType() == 65536) {

                        objects = getResourceObjects(naturalServer);

                    } else if (getType() == 32768) {
                        objects = naturalServer.getObjectsFirst(getSystemFile(), getLibrary(), getFilter(),
                                64, 0);
                    } else {
                        if (type == 8 && !library.equals("") && getSystemFile().getKind() == 6) {
                            naturalServer.logon(library);
                        }
                        objects = naturalServer.getObjectsFirst(getSystemFile(), getLibrary(), getFilter(),
                                3, getType());
                    }
                    while (objects.length > 0) {
                        for (int i = 0; i < objects.length; i++) {
                            // The kind bits 1 and 2 are tested independently, while kinds 64 and
                            // 16 must match exactly; kind 3 with source size 100 and GP size 40
                            // adds 1 to both counts, 100 to the source size and 40 to the catalog
                            // size.
                            if ((objects[i].getKind() & 1) == 1) {
                                iObjCount += 1;
                                lSrcSize = lSrcSize + objects[i].getSourceSize();
                            }
                            if ((objects[i].getKind() & 2) == 2) {
                                iGpCount += 1;
                                lCatSize = lCatSize + objects[i].getGpSize();
                            }
                            if (objects[i].getKind() == 64) {
                                iErrCount += 1;
                                lErrSize = lErrSize + objects[i].getSourceSize();
                            }
                            if (objects[i].getKind() == 16) {
                                iResCount += 1;
                                lResSize = lResSize + objects[i].getSourceSize();
                            }
                        }
                        objects = naturalServer.getObjectsNext();
                    }
                    // Closing happens only on this path, after the last page has been read.
                    naturalServer.close();

                }
                catch (IOException e1) {
                    NaturalLog.logError(e1);
                    e1.printStackTrace();
                }
                catch (PalResultException e1) {
                    NaturalLog.logError(e1);
                }
            }
        }
        sizeInfo.setObjectCount(iObjCount);
        sizeInfo.setGpCount(iGpCount);
        sizeInfo.setErrorMessageCount(iErrCount);
        sizeInfo.setResourceCount(iResCount);

        sizeInfo.setSourceSize(lSrcSize);
        sizeInfo.setCatalogSize(lCatSize);
        sizeInfo.setErrorMessageSize(lErrSize);
        sizeInfo.setResourceSize(lResSize);

        // Overall figures add the four categories, so an object with both kind bits 1 and 2 counts
        // twice in the overall count.
        sizeInfo.setOverallCount(iObjCount + iGpCount + iErrCount + iResCount);
        sizeInfo.setOverallSize(lSrcSize + lCatSize + lErrSize + lResSize);
        if (monitor != null) {
            monitor.done();
        }
        return sizeInfo;
    }

    private IPalTypeObject[] getResourceObjects(INaturalServer naturalServer) throws IOException, PalResultException {
        // Each semicolon-separated part gets its own getObjectsFirst call, and the results are
        // joined in filter order with no duplicate removal; only that first page of each part is
        // collected here.
        String[] filterParts = getFilter().split(";");
        List<IPalTypeObject> objectList = new ArrayList<>();

        for (String subFilter : filterParts) {
            objectList.addAll(Arrays.asList(naturalServer.getObjectsFirst(getSystemFile(), getLibrary(), subFilter,
                    16, getType())));
        }

        return objectList.toArray(IPalTypeObject[]::new);
    }

    @Override
    protected String getCustomStatusLineText() {
        String charType;

        // For types other than 32768 and 65536, the first two characters of the extension are
        // replaced by the type label.
        charType = ObjectType.getInstanceIdExtension().get(getType());

        if (getType() == 32768 || getType() == 65536) {
            // extension is shown unchanged
        } else {
            charType = IdeMessages.NdvViewGroupNode_Type + charType.substring(2);
        }
        // Joins the connection, system file, library and type text with slashes.
        return getNaturalServer1().getNdvConnection().toString() + "/" + getSystemFile().toString() + "/" + getLibrary()
                + "/" + charType;
    }

    @Override
    public int getNumberOfObjects(INaturalServer iPalTransactions) throws IOException, PalResultException {

        // Zero means not yet counted, so the server is queried once and the result is cached; -1
        // from missing statistics is returned as it is, without a query. Type 65536 counts with
        // option 16 and all other types with option 1.
        if (getNumber() == 0) {
            if (type == 65536) {
                setNumber(iPalTransactions.getNumberOfObjects(getSystemFile(), library, filter,
                        16, type));
            } else {
                setNumber(iPalTransactions.getNumberOfObjects(getSystemFile(), library, filter, 1, type));
            }
        }

        return getNumber();
    }

    /* --------------------------------------------------------------------------------
     * ICommandContext API
     * 
     * runCommand: command handling
     * --------------------------------------------------------------------------------
     */

    @Override
    public boolean runCommand(ICommandContext iCmdMaker) throws PalResultException, IOException, ConnectionException {
        // Writes each phase to the console, fetches all descriptions on the command context's
        // server, then returns the result of executeChunk; a retrieval exception propagates before
        // executeChunk runs.
        IPalTypeObject[] objDesc;

        String typeName = ObjectType.getInstanceIdName().get(getType());

        iCmdMaker.consoleOut("Starting 'Get object descriptions of type " + typeName + "' ...", true);
        objDesc = getObjectDescriptions(iCmdMaker.getNaturalServer());
        iCmdMaker.consoleOut("...done", true);

        iCmdMaker.consoleOut("Starting 'Get objects of type " + typeName + "' ...", true);
        boolean success = iCmdMaker.executeChunk(objDesc, getSystemFile(), library, this);

        iCmdMaker.consoleOut("Finished '" + typeName + "'", true);
        return success;

    }

    @Override
    public IPalTypeCmdGuard getCmdGuard() {
        // A linked-DDM group fetches its guard once and caches it in cmdGuard, reading it from the
        // server's getSystemFile(6) for this library; IO and PAL failures are logged, and the
        // current cmdGuard, possibly null, is returned.
        if (isLinkedDdm()) {
            if (cmdGuard == null) {
                try {
                    retrieveCmdGuard(getNaturalServer1().getSystemFile(6), library);
                }
                catch (IOException e) {
                    NaturalLog.logError(e);
                }
                catch (PalResultException e) {
                    NaturalLog.logError(e);
                }

            }
            return cmdGuard;
        }
        // A type 8 group on a kind-6 system file also caches its own guard; every other group
        // delegates to its parent's guard, or returns null when it has no parent.
        if (getType() == 8 && getSystemFile().getKind() == 6) {
            if (cmdGuard == null) {
                retrieveCmdGuard(getSystemFile(), library);
            }
            return cmdGuard;
        }
        Object parent = getParent(this);

        return parent != null ? ((AbstractNdvBase) parent).getCmdGuard() : null;
    }

    public String getTreeNodeLabel() {
        // Always the group name given at construction; setFilter does not change it.
        return label;
    }

    @Override
    public String getLogonLibrary() {
        return getLibrary();
    }
}

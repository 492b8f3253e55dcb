/*
 * Represents one object in a server view tree and derives its icon, label, status-line text and
 * tooltip from the stored type value, kind bits, library, names and search flags. Nodes are made
 * through the nested Builder, whose values the private constructor copies into the fields. The
 * static getObject method looks up the library holding an object on a server and builds a node for
 * it. It opens and closes a connection only when the server was not already connected. When search
 * error flags are set, the icon becomes a marker and toString appends an error text. equals and
 * hashCode combine view context, environment, system file, library, name and type, and equals also
 * compares search flags.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.IListDir;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.properties.INdvObjectUtilities;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewResourceUtil;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.pal.external.PalTypeSystemFileFactory;
import com.zallador.naturalone.natural.paltransactions.external.EObjectKind;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.internal.ui.Messages;
import org.eclipse.ui.progress.IElementCollector;

/**
 * The node class for an object in NDV Server View.
 * <p />
 * This class holds the Natural object data
 * 
 * 
 */
public class NdvViewObjectNode extends AbstractNdvBase implements INdvObject, INdvObjectUtilities {
    /**
     * Single type value that getImageDescriptor switches on: 1 GDA, 8 DDM, 16 program, 128 copy
     * code, 4096 text, 32768 error message, 65536 resource, and others as listed there.
     */
    private int type;

    /**
     * Bit set tested by mask: bit 1 is read by isSource and bit 2 by isGp, and 0x10 by isResource.
     * The icon helpers compare the whole value, so only exactly 1, 2 or 3 select an icon.
     */
    private int kind;

    /**
     * Library name, empty unless the builder set it. It feeds the linked-DDM icon check, the
     * status line, hashCode and equals.
     */
    private String library;

    /**
     * Short name, empty by default. getLabel and getObjectName return it for most types, so an
     * empty value gives an empty label.
     */
    private String shortName;

    /**
     * Copied from the builder's ddmDbId and left at 0 when the builder never set it.
     */
    private int dbid = 0;

    /**
     * Copied from the builder's ddmFnr and left at 0 when not set.
     */
    private int fnr = 0;

    private boolean isStructured;

    /**
     * When true, getImageDespriptorDdm picks the linked (_LNK) icon variant regardless of library
     * or system file kind.
     */
    private boolean isLinkedDdm;

    /**
     * Held only for callers through the setter and getter; no logic in this class reads it.
     */
    private INaturalObject naturalObject;

    private boolean isSearchMatchUpdated;

    /**
     * Stored and returned by setSearchLongNames and isSearchLongNames; nothing else in this class
     * reads it.
     */
    private boolean isSearchLonNames;

    /**
     * Package-visible and null until setResultException is called; nothing in this class reads it.
     */
    PalResultException resultException = null;

    /**
     * Result flags from a search. Bits 1, 2, 4, 8 and 0x10 count as problems in isSearchProblem,
     * and the whole value takes part in equals.
     */
    private int searchFlags;

    /**
     * Types whose label is the long name instead of the short name; by the switch comments these
     * are error message, DDM, subroutine, class and function. contains(type) autoboxes the int
     * field.
     */
    private static final Set<Integer> validLongTypes = Set.of(Integer.valueOf(32768), Integer.valueOf(8),
            Integer.valueOf(256), Integer.valueOf(1024), Integer.valueOf(524288));

    /**
     * Format string double place holders
     */
    private static final String fgErrorFormat = " ({0}: {1})"; //$NON-NLS-1$
    
    /**
     * Returns a node for the named object, or null when the server finds no library holding it as
     * a source. Connection, logon and lookup errors propagate, but errors from closing are only
     * logged.
     */
    public static INdvObject getObject(INaturalServer naturalServer, IPalTypeLibId libId, String object)
            throws PalResultException, IOException {
        INdvObject ndvObject = null;
        // Records whether this call opened the connection, so that finally closes only a
        // connection opened here and leaves a caller's open one in place.
        boolean justConnected = false;
        try {
            if (!naturalServer.isConnected()) {
                naturalServer.connect(EnumSet.of(EConnect.DISPLAY_ERROR_DIALOG));
                justConnected = true;
            }
            // Logon runs on every call, also when the server was already connected.
            naturalServer.logon(libId.getLibrary());
            // The lookup is limited to source objects; a null result leaves ndvObject null, and
            // that null is returned.
            IPalTypeLibId resultLibId = naturalServer.getLibraryOfObject(libId, object, EnumSet.of(EObjectKind.SOURCE));
            if (resultLibId != null) {
                IPalTypeSystemFile systemFile = naturalServer.getPalTypeSystemFile(resultLibId.getLibrary(),
                        resultLibId.getDatabaseId(), resultLibId.getFileNumber(), false);
                // When the server has no system file for the found library, one is created from
                // the requested libId's database id and file number rather than the result's, with
                // 3 as the last argument.
                if (systemFile == null) {
                    systemFile = PalTypeSystemFileFactory.newInstance(libId.getDatabaseId(), libId.getFileNumber(), 3);
                }
                // The object string serves as both long and short name, and the library is the one
                // found, which may differ from libId's. Type 131072 has no case in
                // getImageDescriptor, so such a node gets no icon unless search flags are set
                // later.
                ndvObject = new Builder(systemFile, object, 131072, 0, naturalServer).//
                        library(resultLibId.getLibrary()).//
                        shortName(object).build();
            }
        }
        finally {
            // Close failures are logged instead of thrown, so they neither hide an exception from
            // the try block nor lose the node already built.
            if (justConnected) {
                try {
                    naturalServer.close();
                }
                catch (PalResultException e) {
                    NaturalLog.logError(e);
                }
                catch (IOException e) {
                    NaturalLog.logError(e);
                }
            }
        }
        return ndvObject;
    }

    /**
     * The object node has no children, so this deferred fetch adds nothing to the collector.
     */
    @Override
    public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
    }

    /**
     * Builder.
     */
    public static class Builder {

        /**
         * Required values come in through the constructor; the optional ones below keep their
         * defaults unless their chained setter is called.
         */
        private IPalTypeSystemFile systemFile;

        private String name;

        private int type;

        private int kind;

        private INaturalServer ndvConnection;

        /**
         * Defaults to an empty string rather than null, so length() in getStatusLineText and
         * lastIndexOf in getLabel work without a setter call.
         */
        private String shortName = "";

        /**
         * Empty by default; getImageDespriptorDdm then treats the node as not linked unless
         * linkedDdm(true) was set.
         */
        private String library = "";

        /**
         * Null means no parent: the node's view context becomes false and getCmdGuard returns
         * null.
         */
        private Object parent = null;

        /**
         * Becomes the node's dbid; 0 when unset.
         */
        private int ddmDbId = 0;

        private int ddmFnr = 0;

        private boolean isStructured;

        private boolean isLinkedDdm;

        /**
         * Only these five values are needed for a usable node; each chained setter returns this,
         * so calls read as new Builder(...).library(l).shortName(s).build().
         */
        public Builder(IPalTypeSystemFile systemFile, String name, int type, int kind, INaturalServer ndvConnection) {
            this.systemFile = systemFile;
            this.name = name;
            this.type = type;
            this.kind = kind;
            this.ndvConnection = ndvConnection;
        }

        public Builder shortName(String val) {
            shortName = val;
            return this;
        }

        public Builder parent(Object val) {
            parent = val;
            return this;
        }

        public Builder library(String val) {
            library = val;
            return this;
        }

        public Builder ddmDbId(int val) {
            ddmDbId = val;
            return this;
        }

        public Builder ddmFnr(int val) {
            ddmFnr = val;
            return this;
        }

        public Builder structuredMode(boolean val) {
            isStructured = val;
            return this;
        }

        public Builder linkedDdm(boolean val) {
            isLinkedDdm = val;
            return this;
        }

        /**
         * @return a new node built from the values of this builder
         */
        public NdvViewObjectNode build() {
            // Each call creates a new node from the builder's current values, so one builder can
            // produce several nodes.
            return new NdvViewObjectNode(this);
        }
    }

    /**
     * C'tor
     * 
     * @param builder
     *            builder holding the node data
     */
    private NdvViewObjectNode(Builder builder) {
        // A non-null parent must extend AbstractNdvBase, because it is cast to read the view
        // context the child inherits; without a parent the context is false.
        super(builder.parent, builder.name, builder.ndvConnection, builder.parent != null ? ((AbstractNdvBase) builder.parent).getViewContext()
                : false);

        // The system file is set on the base, which the DDM icon check, status line, hashCode and
        // equals later read through getSystemFile.
        setSystemFile(builder.systemFile);

        shortName = builder.shortName;
        type = builder.type;
        kind = builder.kind;
        // The builder's ddmDbId and ddmFnr land in dbid and fnr, the values getDbid and getFnr
        // return.
        dbid = builder.ddmDbId;
        fnr = builder.ddmFnr;
        library = builder.library;
        isStructured = builder.isStructured;
        isLinkedDdm = builder.isLinkedDdm;
    }

    /**
     * Get the image descriptor for an Adapter entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorAdapter() {
        ImageDescriptor imageDescriptor = null;
        // Kind 3 picks the plain key, 1 the SRC key and 2 the GP key. Any other kind, such as 0 or
        // a value with 0x10 set, returns null. The helpers below follow the same pattern.
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJ8"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRC8"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGP8"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for an Adapt view entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorAdaptView() {
        ImageDescriptor imageDescriptor = null;
        // Uses the same "7" keys as getImageDespriptorFunction, so these two types look alike in
        // the tree.
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJ7"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRC7"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGP7"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for a class entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorClass() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJ4"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRC4"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGP4"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for an copy code entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorCopyCode() {
        // Copy code has one icon whatever the kind bits are.
        return getImageRregistry().getDescriptor("NATOBJSRCC"); //$NON-NLS-1$
    }

    /**
     * Get the image descriptor for a DDM entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorDdm() {
        ImageDescriptor imageDescriptor = null;
        boolean useLinkedImage = false;
        // A linked icon is used when the builder flagged a linked DDM, or when the library is
        // non-empty and the system file kind is 6. For example, library "" with isLinkedDdm false
        // gives the plain icon.
        if (isLinkedDdm() || (library != null && !library.isEmpty() && getSystemFile().getKind() == 6)) {
            useLinkedImage = true;
        }
        if (kind == 3) {
            if (useLinkedImage) {
                imageDescriptor = getImageRregistry().getDescriptor("NATIMG_NATOBJD_LNK"); //$NON-NLS-1$
            }
            else {
                imageDescriptor = getImageRregistry().getDescriptor("NATOBJD"); //$NON-NLS-1$
            }
        }
        else if (kind == 1) {
            if (useLinkedImage) {
                imageDescriptor = getImageRregistry().getDescriptor("NATIMG_NATOBJSRCD_LNK"); //$NON-NLS-1$
            }
            else {
                imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRCD"); //$NON-NLS-1$
            }
        }
        else if (kind == 2) {
            if (useLinkedImage) {
                imageDescriptor = getImageRregistry().getDescriptor("NATIMG_NATOBJGPD_LNK"); //$NON-NLS-1$
            }
            else {
                imageDescriptor = getImageRregistry().getDescriptor("NATOBJGPD"); //$NON-NLS-1$
            }
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for a dialog entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorDialog() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJ3"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRC3"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGP3"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for an error message entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorErrMsg() {
        // Error messages share a single icon regardless of kind.
        return getImageRregistry().getDescriptor("NATOBJERR"); //$NON-NLS-1$
    }
    
    /**
     * Get the image descriptor for a function entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorFunction() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJ7"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRC7"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGP7"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for a GDA entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorGda() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJG"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRCG"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGPG"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for a help routine entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorHelproutine() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJH"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRCH"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGPH"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for a LDA entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorLda() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJL"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRCL"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGPL"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for a map entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorMap() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJM"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRCM"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGPM"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for an NCP entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorNcp() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJ6"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRC6"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGP6"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for a PDA entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorPda() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJA"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRCA"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGPA"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for a program entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorProgram() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJP"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRCP"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGPP"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for a resource entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorResource() {
        // A resource under a group node takes its icon from that group's filter. Any other parent,
        // or none, gets the generic RESOURCES icon.
        Object parent = getParent(this);
        if (parent instanceof INdvGroup) {
            INdvGroup grpNode = (INdvGroup) parent;
            // The group is cast to AbstractNdvBase to reach getFilter, so the group must extend
            // that class.
            return NdvViewResourceUtil.getResourceImage(((AbstractNdvBase) grpNode).getFilter());
        }
        return getImageRregistry().getDescriptor("RESOURCES"); //$NON-NLS-1$
    }

    /**
     * Get the image descriptor for an subprogram.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorSubProgram() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJN"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRCN"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGPN"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for an subroutine entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorSubRoutine() {
        ImageDescriptor imageDescriptor = null;
        if (kind == 3) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJS"); //$NON-NLS-1$
        }
        else if (kind == 1) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJSRCS"); //$NON-NLS-1$
        }
        else if (kind == 2) {
            imageDescriptor = getImageRregistry().getDescriptor("NATOBJGPS"); //$NON-NLS-1$
        }
        return imageDescriptor;
    }

    /**
     * Get the image descriptor for an text entry.
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getImageDespriptorText() {
        // Text objects have one icon regardless of kind.
        return getImageRregistry().getDescriptor("NATOBJSRCT"); //$NON-NLS-1$
    }

    public boolean isStructured() {
        return isStructured;
    }

    /**
     * Get the dbid.
     * 
     * @return integer value of dbid
     */
    public int getDbid() {
        return dbid;
    }

    /**
     * Get the file number.
     * 
     * @return integer value of file number
     */
    public int getFnr() {
        return fnr;
    }

    /**
     * Get the object type.
     * 
     * @return integer value of the object type
     */
    public int getType() {
        return type;
    }

    /**
     * Get the library name.
     * 
     * @return library name
     */
    public String getLibrary() {
        return library;
    }

    /**
     * Get the object kind for the given node mask.
     * 
     * @return integer value of the object kind
     */
    public int getKind(int nodesMask) {
        // The first mask branch that matches decides the result. If the mask has NATURALANYSOURCE,
        // kind 3 gives NATURALANYSOURCE and kind 2 gives 0. With neither source mask bit, kind 3
        // gives NATURALSOURCEANDGP, kind 2 gives NATURALGP and kind 1 gives NATURALSOURCE.
        int retKind = 0;
        if ((nodesMask & NdvViewId.NATURALANYSOURCE) != 0) {
            if ((kind & 1) == 1) {
                retKind = NdvViewId.NATURALANYSOURCE;
            }
        }
        else if ((nodesMask & NdvViewId.NATURALCOMPILESOURCE) != 0) {
            // For library system files only compilable sources get a value (32)
            if ((kind & 1) != 0) {
                // Types 128 and 4096, copy code and text by the image switch, are excluded, the
                // same rule isCompileSource applies; a copy code source therefore yields 0.
                if ((type != 128) && (type != 4096)) {
                    retKind = NdvViewId.NATURALCOMPILESOURCE;
                }
            }
        }
        else if ((kind & 1) == 1 && (kind & 2) == 2) {
            retKind = NdvViewId.NATURALSOURCEANDGP;
        }
        else if ((kind & 2) == 2) {
            retKind = NdvViewId.NATURALGP;
        }
        else if ((kind & 1) == 1) {
            retKind = NdvViewId.NATURALSOURCE;
        }
        return (retKind);
    }

    /**
     * Get the object kind.
     * 
     * @return integer value of the object kind
     */
    public int getKind() {
        return kind;
    }

    /**
     * Get a string to be displayed in a status line.
     * 
     * @return status line text
     */
    public String getStatusLineText() {
        String statusLineText = null;
        String libAndType = ""; //$NON-NLS-1$
        // For system files of kind 6 the library and type parts are left out, and the text goes
        // straight from system file to object name.
        if (getSystemFile().getKind() != 6) {
            // The type text comes from the ObjectType map keyed by the type value.
            String charType = ObjectType.getInstanceIdExtension().get(getType());
            libAndType = getLibrary() + "/"; //$NON-NLS-1$
            // For all types except 32768 and 65536, the first two characters of the mapped text
            // are dropped and the type message is put in front.
            if ((getType() != 32768) && (getType() != 65536)) {
                charType = IdeMessages.NdvViewObjectNode_Type + charType.substring(2);
            }
            libAndType = libAndType + charType + "/"; //$NON-NLS-1$
        }
        String objectName = getName();
        // DDMs, subroutines, functions and classes show the short name when one is set; otherwise,
        // and for all other types, the long name is shown.
        if (getType() == 8 || getType() == 524288
                || getType() == 256 || getType() == 1024) {
            if (shortName.length() > 0) {
                objectName = shortName;
            }
        }
        // Joins the parts with slashes: connection, system file, then library and type when
        // present, then the object name.
        statusLineText = getNaturalServer1().getNdvConnection().toString() + "/" + getSystemFile().toString() + "/" + libAndType + objectName; //$NON-NLS-1$ //$NON-NLS-2$
        // Each run of tabs, newlines or carriage returns becomes one space, so "A\r\nB" becomes "A
        // B" and the text stays on one line.
        return statusLineText.replaceAll("[\t\n\r]+", " "); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Get the number of objects represented by this node.
     * 
     * @return always 1
     */
    public int getNumberOfObjects(INaturalServer naturalServer) throws IOException, PalResultException {
        // One node always stands for exactly one object, so the server argument is not consulted.
        return (1);
    }

    /**
     * run the object.
     * 
     * @param context
     *            command context
     * @return true, if successful
     * @throws ConnectionException 
     */
    public boolean runCommand(ICommandContext context) throws PalResultException, IOException, ConnectionException {
        // The description is fetched with getObjectName, which is the long name for DDMs and the
        // short name otherwise, along with the node's type and the server's ndv type.
        IPalTypeObject[] objDesc = AbstractNdvBase.getObjectDescription(context.getNaturalServer(), getSystemFile(), library,
                getObjectName(), type, context.getNaturalServer().getPalProperties().getNdvType());
        // The result of executeChunk is returned as is, and this node is passed along with the
        // description.
        return (context.executeChunk(objDesc, getSystemFile(), library, this));
    }

    public String getObjectLongName() {
        return getName();
    }

    /**
     * Get the object name.
     * 
     * @return object short name
     */
    public String getObjectName() {
        // Only type 8 returns the long name; every other type returns shortName, which is empty
        // when the builder never set it.
        return (getType() == 8) ? getName() : shortName;
    }

    public String getObjectShortName() {
        return shortName;
    }

    public String getTooltipText() {
        return (getStatusLineText());
    }

    public IPalTypeCmdGuard getCmdGuard() {
        // The command guard belongs to the parent, and a node without a parent returns null.
        Object parent = getParent(this);
        return (parent != null) ? ((AbstractNdvBase) parent).getCmdGuard() : null;
    }

    public boolean isGp() {
        return ((kind & 2) == 2);
    }

    public boolean isSource() {
        return ((kind & 1) == 1);
    }

    public boolean isCompileSource() {
        // A source whose type is neither 128 nor 4096, the same test getKind applies for
        // NATURALCOMPILESOURCE.
        return ((kind & 1) == 1 && (type != 128) && (type != 4096));
    }

    public boolean isResource() {
        // Resource status comes from bit 0x10 of kind, not from type 65536, which drives the
        // resource icon and label.
        return (kind & 0x10) == 16;
    }

    public boolean isExecutable() {
        // Only programs (type 16) whose kind is exactly 3 or 2, meaning they have the GP bit,
        // count as executable; kind 1 or any value with 0x10 set does not.
        return ((getType() == 16) && ((kind == 3) || (kind == 2)));
    }

    public boolean isProfilerResource() {
        if (isResource()) {
            String name = getObjectName();
            // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, the
            // substring starts at 0 and the whole name is used, so "TRACE.NPRF" and "NPRF" both
            // match.
            String ext = name.substring(name.lastIndexOf('.') + 1);
            if (ext.equalsIgnoreCase("NPRF") || ext.equalsIgnoreCase("NPRC")) {
                return true;
            }
        }
        return false;
    }

    public boolean isCoverageResource() {
        if (isResource()) {
            String name = getObjectName();
            // The same extension rule applies here, ignoring case: "RUN.ncvf" matches.
            String ext = name.substring(name.lastIndexOf('.') + 1);
            if (ext.equalsIgnoreCase("NCVF")) {
                return true;
            }
        }
        return false;
    }

    public boolean isErrorMessage() {
        // Tests the 0x8000 bit instead of comparing the type as a whole, unlike isDdm.
        return ((type & 0x8000) == 32768);
    }

    public PalResultException getResultException() {
        return resultException;
    }

    public void setResultException(PalResultException palResultException) {
        resultException = palResultException;
    }

    /**
     * Is this object a DDM ?
     * 
     * @return true, if is ddm
     */
    public boolean isDdm() {
        // Exact comparison with 8, the DDM case in getImageDescriptor.
        return (type == 8);
    }

    /**
     * Is this object a linked DDM ?
     * 
     * @return true, if is ldd,
     */
    public boolean isLinkedDdm() {
        return (isLinkedDdm);
    }

    /**
     * get the label
     */
    @Override
    public String getLabel(Object o) {
        int index;
        // A resource's label is its short name without the last extension: "DATA.TXT" gives "DATA"
        // and "A.B.C" gives "A.B"; a name with no dot is returned whole.
        if (type == 65536) {
            index = shortName.lastIndexOf('.');
            if (index != -1) {
                return shortName.substring(0, index);
            }
            return shortName;
        }
        // Types in validLongTypes show the long name, and all others show the short name.
        return (validLongTypes.contains(type)) ? getName() : shortName;
    }

    public String getLogonLibrary() {
        return getLibrary();
    }

    /**
     * Get the directory listing which handles the given node.
     * 
     * @param ndvObject
     *            node whose directory should be returned
     * @return directory listing of the node
     */
    public IListDir getListDir(INdvObject ndvObject) {
        // Delegates to the server with the given node, not necessarily this one.
        return getNaturalServer().getListDir(ndvObject);
    }

    public void setNaturalObject(INaturalObject naturalObject) {
        this.naturalObject = naturalObject;
    }

    public INaturalObject getNaturalObject() {
        return naturalObject;
    }

    public boolean isSearchMatchUpdated() {
        return isSearchMatchUpdated;
    }

    public void setSearchMatchUpdated(boolean isUpdated){
        isSearchMatchUpdated = isUpdated;
    }
    
    public void setSearchLongNames(boolean isSearchLonNames){
        this.isSearchLonNames = isSearchLonNames;
    }
    
    public boolean isSearchLongNames(){
        return(isSearchLonNames);
    }

    @Override
    public void setSearchFlags(int flags) {
        searchFlags = flags;
    }

    @Override
    public int getSearchFlags() {
       return searchFlags;
    }

    /**
     * @return true if search flags has search errors
     */
    private boolean isSearchProblem(){
        boolean isProblem = false;
        // A zero value returns at once. Only bits 1, 2, 4, 8 and 0x10 mark a problem, so 0x20
        // alone gives false and 0x21 gives true.
        if( searchFlags == 0){
            return isProblem;
        }
        // check whether any of the search error flags is set
        if( (searchFlags & 2) == 2 || 
                (searchFlags & 1) == 1 || 
                (searchFlags & 4) == 4 ||
                (searchFlags & 8) == 8 ||
                (searchFlags & 0x10) == 16 ){
            isProblem = true;    
        }
        return isProblem;
    }

    /**
     * @return searchFlags text for tooltip and for labelProvider 
     */
    private String getSearchProblemText(){
        String str = "";
        // check the WRONG_TYPE flag
        if( (searchFlags & 2) == 2 ){
            // Only the first set bit in the order 2, 1, 4, 8, 0x10 supplies the text. For example,
            // flags 3 yields only the wrong-type text, formatted as " (prefix: message)".
            str= Messages.format( fgErrorFormat, 
                    new String[] { IdeMessages.NdvSearch_Prefix, IdeMessages.NdvSearch_WrongType }); 
        } else if ( (searchFlags & 1) == 1){
            str= Messages.format( fgErrorFormat, 
                new String[] { IdeMessages.NdvSearch_Prefix, IdeMessages.NdvSearch_Locked }); 
        } else if ( (searchFlags & 4) == 4){
            str= Messages.format( fgErrorFormat, 
                new String[] { IdeMessages.NdvSearch_Prefix, IdeMessages.NdvSearch_ScanRecjected }); 
        } else if ( (searchFlags & 8) == 8){
            str= Messages.format( fgErrorFormat, 
                new String[] { IdeMessages.NdvSearch_Prefix, IdeMessages.NdvSearch_SysfError }); 
        } else if ( (searchFlags & 0x10) == 16){
            str= Messages.format( fgErrorFormat, 
                new String[] { IdeMessages.NdvSearch_Prefix, IdeMessages.NdvSearch_ObjectInvalid }); 
        }
        
        // Stays empty when none of the checked bits is set.
        return str;
    }
    
    /**
     * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor(Object object) {
        ImageDescriptor imageDescriptor = null;
        // A search problem overrides the type icon, so a flagged node shows the marker whatever
        // its type.
        if(isSearchProblem()){
            return getImageRregistry().getDescriptor("LASTMSG_MARKER");
        }
        // A type value without a case, such as 131072 from getObject, falls through and leaves the
        // descriptor null.
        switch (type){
        case 1: //GDA
            imageDescriptor = getImageDespriptorGda();
            break;
        case 2: //LDA
            imageDescriptor = getImageDespriptorLda();
            break;
        case 4: //PDA
            imageDescriptor = getImageDespriptorPda();
            break;
        case 8: //ddm;
            imageDescriptor = getImageDespriptorDdm();
            break;
        case 16: //program
            imageDescriptor = getImageDespriptorProgram();
            break;
        case 32: // subprogram
            imageDescriptor = getImageDespriptorSubProgram();
            break;
        case 64: // map
            imageDescriptor = getImageDespriptorMap();
            break;
        case 128: //copy code
            imageDescriptor = getImageDespriptorCopyCode();
            break;
        case 256: //subroutine
            imageDescriptor = getImageDespriptorSubRoutine();
            break;
        case 512: //helproutine
            imageDescriptor = getImageDespriptorHelproutine();
            break;
        case 1024: //class
            imageDescriptor = getImageDespriptorClass();
            break;
        case 2048: //dialog
            imageDescriptor = getImageDespriptorDialog();
            break;
        case 4096: // text
            imageDescriptor = getImageDespriptorText();
            break;
        case 8192: //NCP
            imageDescriptor = getImageDespriptorNcp();
            break;
        case 16384: //adapt view
            imageDescriptor = getImageDespriptorAdaptView();
            break;
        case 32768: // error message
            imageDescriptor = getImageDespriptorErrMsg();
            break;
        case 65536: // resource
            imageDescriptor = getImageDespriptorResource();
            break;
        case 524288: // function
            imageDescriptor = getImageDespriptorFunction();
            break;
        case 2097152: // adapter
            imageDescriptor = getImageDespriptorAdapter();
            break;
        }
        return (imageDescriptor);
    }

    /**
     * Puts out the ndv object in the form: <name>{ + <errortext>}.
     */
    @Override
    public String toString(){
        // The error text is appended to the long name only when isSearchProblem is true, for
        // example "NAME (prefix: message)".
        if(isSearchProblem()){
            return getName()+getSearchProblemText();
        } 
        else{
            return getName();
        }
    }
    
    @Override
    public int hashCode() {
        // The view context adds 1 or 0, so the same object in two view contexts usually hashes
        // differently, matching the view check in equals.
        int viewId = getViewContext() ? 1 : 0;
        // Sums the hashes of environment, system file, library and name, then adds type and view
        // id. Search flags are left out, and equal nodes still hash alike because equals requires
        // equal flags.
        return getNaturalServer1().getNdvConnection().getEnvironment().hashCode() + getSystemFile().hashCode() + getLibrary().hashCode()
                + getName().hashCode() + type + viewId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        // Any INdvObject passes this check, but the cast below requires it to extend
        // AbstractNdvBase as well.
        if (!(o instanceof INdvObject)) {
            return false;
        }

        final INdvObject objectNode = (INdvObject) o;

        // Nodes from different view contexts are never equal, even for the same server object.
        boolean isSameView = ((AbstractNdvBase) objectNode).getViewContext() == getViewContext() ? true : false;
        if (!isSameView) {
            return false;
        }

        // The checks run in order: environment, system file, library and long name (the last two
        // ignoring case), then type and search flags; the first mismatch makes the result false.
        boolean isEnvironment = objectNode.getNaturalServer1().getNdvConnection().getEnvironment()
                .equals(getNaturalServer1().getNdvConnection().getEnvironment()) ? true : false;
        if (isEnvironment) {
            boolean isSystemFile = objectNode.getSystemFile().equals(getSystemFile()) ? true : false;
            if (isSystemFile) {
                boolean isLibrary = objectNode.getLibrary().equalsIgnoreCase(getLibrary()) ? true : false;
                if (isLibrary) {
                    boolean isObject = objectNode.getObjectLongName().equalsIgnoreCase(getObjectLongName()) ? true : false;
                    if (isObject) {
                        if (objectNode.getType() != getType()) {
                            return false;
                        }

                        // Search flags are part of identity, so the same object with different
                        // search results compares unequal.
                        return objectNode.getSearchFlags() == getSearchFlags() ? true : false;
                    }
                }
            }
        }
        return false;
    }
}

/*
 * Computes, from a JFace structured selection of Natural Development View nodes, the boolean
 * answers that decide whether view actions apply: whether nodes are of given kinds, whether they
 * share a connection, system file or filter, and whether a command is permitted. Most checks walk
 * the selection iterator once and stop at the first element that decides the answer. For that
 * reason an empty selection yields true for the "all" checks and false for the "any selected"
 * checks. Command permission comes from each node's command guard through checkCommand. The
 * project load check climbs parent links to the library, root or Ddm system file whose guard
 * applies. A single lazily created Clipboard is kept in a static field and returned to every
 * caller.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFileDdm;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFileInactive;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterUtil;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;

/**
 * Utility class for the Natural Development View. Selection state calculation.
 */
public class NdvViewSelectionUtil {

    /**
     * Set on the first getClipBoard call and then reused; nothing in this class ever clears it.
     */
    private static Clipboard clipboard;

    /**
     * Prevent instance creation
     */
    private NdvViewSelectionUtil() {
    }

    /**
     * Returns true only if every element is an INdvBase whose kind matches the mask according to
     * ndvViewNodeIsType. Any element that is not a node gives false, and an empty selection gives
     * true.
     */
    static boolean allNdvViewNodesAreOfType(IStructuredSelection iss, int nodesMask) {
        Iterator iterator = iss.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (!(object instanceof INdvBase)) {
                return false;
            } else if (!ndvViewNodeIsType((INdvBase) object, nodesMask)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Indicates if all selected nodes are not of a specified type (negation of allNdvViewNodesAreOfType(..)) Mask
     *
     * @param iss
     *            selected nodes
     * @param nodesMask
     *            node mask, the selected nodes shall not be of
     * @return true if all nodes are not of a specified type
     * @see #allNdvViewNodesAreOfType(org.eclipse.jface.viewers.IStructuredSelection, int)
     */
    public static boolean allNdvViewNodesAreNotOfType(IStructuredSelection iss, int nodesMask) {
        Iterator iterator = iss.iterator();

        while (iterator.hasNext()) {
            Object object = iterator.next();

            // A non-node element makes the result false here as well, so this is not the exact
            // negation of allNdvViewNodesAreOfType: a selection containing a foreign object is
            // false for both.
            if (!(object instanceof INdvBase)) {
                return false;
            } else if (ndvViewNodeIsType((INdvBase) object, nodesMask)) {
                return false;
            }
        }
        // Also reached for an empty selection, which therefore counts as true.
        return true;
    }

    /**
     * Indicates if a inactive system file is selected.
     *
     * @param iss
     *            selected nodes
     * @return true if a inactive system file is selected
     */
    public static boolean inactRootSelected(IStructuredSelection iss) {
        Iterator iterator = iss.iterator();

        while (iterator.hasNext()) {
            Object ndvViewNode = iterator.next();
            if (ndvViewNode instanceof INdvSystemFileInactive) {
                return true;
            }
        }
        // Reached only when no element is an inactive system file, including the empty case.
        return false;
    }

    /**
     * Returns true as soon as one element implements none of the six node interfaces tested below,
     * for example a plain object mixed into the selection; an empty selection gives false.
     */
    static boolean unknownNodesSelected(IStructuredSelection iss) {
        Iterator iterator = iss.iterator();

        while (iterator.hasNext()) {
            Object ndvViewNode = iterator.next();
            if (!((ndvViewNode instanceof INdvSystemFile) || (ndvViewNode instanceof INdvSystemFileInactive)
                    || (ndvViewNode instanceof INdvLibrary) || (ndvViewNode instanceof INdvGroup) || (ndvViewNode instanceof INdvRoot) || (ndvViewNode instanceof INdvObject))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates if a system file node is selected (except Ddms).
     *
     * @param iss
     *            selected nodes
     * @return true if a system file node is selected
     */
    public static boolean sysFileSelected(IStructuredSelection iss) {
        Iterator iterator = iss.iterator();
        while (iterator.hasNext()) {
            Object ndvViewNode = iterator.next();
            // Ddm system files are left to sysFileDdmSelected, so a selection containing only Ddm
            // nodes gives false here.
            if (ndvViewNode instanceof INdvSystemFile && !(ndvViewNode instanceof INdvSystemFileDdm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates if a Ddm system file node is selected.
     *
     * @param iss
     *            selected nodes
     * @return true if a Ddm system file node is selected
     */
    static boolean sysFileDdmSelected(IStructuredSelection iss) {
        // Stops at the first Ddm system file; an empty selection gives false.
        Iterator iterator = iss.iterator();

        while (iterator.hasNext()) {
            Object ndvViewNode = iterator.next();
            if (ndvViewNode instanceof INdvSystemFileDdm) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates if all selected nodes are of the same class.
     *
     * @param iss
     *            selected nodes
     * @return true if the selected nodes are of the same type
     */
    static boolean siblingsSelected(IStructuredSelection iss) {
        Iterator iterator = iss.iterator();
        boolean first = true;
        Object firstObject = null;
        while (iterator.hasNext()) {
            Object nob = iterator.next();
            if (first) {
                first = false;
                firstObject = nob;
            } else {
                // Compares runtime classes exactly, so two nodes of different classes count as
                // different even if they implement the same node interface. A single-element or
                // empty selection gives true.
                if (nob.getClass() != firstObject.getClass()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Indicates if a selected group is present.
     *
     * @param iss
     *            selected nodes
     * @return true if a group is selected
     * @see com.zallador.naturalone.natural.common.interfaces.external.INdvGroup
     */
    public static boolean metaNodeSelected(IStructuredSelection iss) {
        // Stops at the first INdvGroup; an empty selection gives false.
        Iterator iterator = iss.iterator();
        while (iterator.hasNext()) {
            Object ndvViewNode = iterator.next();
            if (ndvViewNode instanceof INdvGroup) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any element is an INdvObject, stopping at the first one; an empty selection
     * gives false.
     */
    static boolean objectNodeSelected(IStructuredSelection iss) {
        Iterator iterator = iss.iterator();
        while (iterator.hasNext()) {
            Object ndvViewNode = iterator.next();
            if (ndvViewNode instanceof INdvObject) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any element is an INdvLibrary, stopping at the first one; an empty selection
     * gives false.
     */
    static boolean libraryNodeSelected(IStructuredSelection iss) {
        Iterator iterator = iss.iterator();
        while (iterator.hasNext()) {
            Object ndvViewNode = iterator.next();
            if (ndvViewNode instanceof INdvLibrary) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates if all selected nodes belong to the same Ndv connection.
     */
    public static boolean allNdvViewNodesAreOfSameEnv(IStructuredSelection iss) {
        // An empty or single-node selection gives true, and any non-node element gives false.
        Iterator iterator = iss.iterator();
        boolean fstNode = true;
        INdvConnection ndv1stConnection = null;

        while (iterator.hasNext()) {
            Object object = iterator.next();
            INdvBase node;
            if (object instanceof INdvBase) {
                node = (INdvBase) object;
            } else {
                return false;
            }

            if (fstNode) {
                fstNode = false;
                // The first node's connection becomes the reference, and every later node's
                // connection is compared with it using equals.
                ndv1stConnection = node.getNaturalServer1().getNdvConnection();
            } else {
                if (!ndv1stConnection.equals(node.getNaturalServer1().getNdvConnection())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Indicates if all selected nodes are on same machine together with the same SystemFile of this machine. If only one node is selected returns always
     * true.
     */
    public static boolean allNdvViewNodesAreOfSameSysFile(IStructuredSelection iss) {
        // An empty or single-node selection gives true, and any non-node element gives false.
        Iterator iterator = iss.iterator();
        boolean fstNode = true;
        INdvConnection ndv1stConnection = null;
        IPalTypeSystemFile sysFile1 = null;

        while (iterator.hasNext()) {
            Object object = iterator.next();
            INdvBase node;
            if (object instanceof INdvBase) {
                node = (INdvBase) object;
            } else {
                return false;
            }

            if (fstNode) {
                fstNode = false;
                ndv1stConnection = node.getNaturalServer1().getNdvConnection();
                sysFile1 = node.getSystemFile();
            } else {
                // If the first node's connection or system file is null, that part of the
                // comparison is skipped for every later node, so only non-null reference values
                // are enforced.
                if (ndv1stConnection != null) {
                    if (!ndv1stConnection.equals(node.getNaturalServer().getNdvConnection())) {
                        return false;
                    }
                }
                if (sysFile1 != null) {
                    if (!sysFile1.equals(node.getSystemFile())) {
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Indicates if project load operation can be applied to all selected nodes.
     */
    public static boolean projectLoadAllowedForSelection(IStructuredSelection iss) {
        // Stops at the first element that fails projectLoadAllowedForObject; an empty selection
        // keeps the initial true.
        Iterator iterator = iss.iterator();
        boolean isAllowed = true;
        Object ndvviewnode;

        while (iterator.hasNext()) {
            ndvviewnode = iterator.next();
            isAllowed = projectLoadAllowedForObject(ndvviewnode);
            if (!isAllowed) {
                break;
            }
        }
        return isAllowed;
    }

    /**
     * Chooses, by node kind, the command guard that governs loading. A library uses its own guard,
     * a group climbs to its enclosing library, and an object climbs to its library or Ddm system
     * file. System file nodes use their own guard. Unmatched element types, and groups or objects
     * without such an ancestor, fall through to true. The Ddm branch is tested before the plain
     * system file branch, so a node implementing both follows the Ddm rules.
     */
    static boolean projectLoadAllowedForObject(Object obj) {
        IPalTypeCmdGuard cmdGuard = null;
        Object parentSearchObj;
        if (obj instanceof INdvLibrary) {
            INdvLibrary libNode = (INdvLibrary) obj;

            INdvRoot systemFileNode = null;
            // fddmNode starts true and becomes false only when the enclosing root reports hasFddm.
            // If the server or its PAL properties are missing, the root search is skipped and
            // systemFileNode stays null.
            boolean fddmNode = true;
            if (libNode != null && libNode.getNaturalServer() != null && libNode.getNaturalServer().getPalProperties() != null) {
                parentSearchObj = libNode.getParent(libNode);
                // Climbs parents until it reaches an INdvRoot or null. Each intermediate parent is
                // cast to INdvBase, so every ancestor below the root must be a node.
                while (parentSearchObj != null && !(parentSearchObj instanceof INdvRoot)) {
                    parentSearchObj = ((INdvBase) parentSearchObj).getParent(parentSearchObj);
                }
                if (parentSearchObj != null) {
                    systemFileNode = (INdvRoot) parentSearchObj;
                    // The root is cast to the concrete NdvViewRootNode to read hasFddm.
                    if (((NdvViewRootNode) systemFileNode).hasFddm()) {
                        fddmNode = false;
                    }
                }
            }

            // A library named exactly SYSTEM in a system file of kind 1 never allows project load;
            // this test runs even when the root search was skipped.
            if (isFnatSystemLibrary(libNode)) {
                return false;
            }
            // The guard checks run in this order and the first refusal returns false: list, edit
            // for all with the fddmNode flag, copy, then a private guard refuses.
            cmdGuard = ((NdvViewLibraryNode) libNode).getCmdGuard();
            if (cmdGuard == null) {
                return false;
            }
            if (!cmdGuard.isListAllowed()) {
                return false;
            }
            if (!cmdGuard.isEditForAllAllowed(fddmNode)) {
                return false;
            }
            if (!cmdGuard.isCopyAllowed()) {
                return false;
            }
            if (cmdGuard.isPrivate()) {
                return false;
            }

            // Only when a root was found and it reports no Fddm must the guard also allow listing
            // Ddms.
            if (systemFileNode != null && !(((NdvViewRootNode) systemFileNode).hasFddm())) {
                if (!cmdGuard.isListDdmAllowed()) {
                    return false;
                }
            }

        } else if (obj instanceof INdvGroup) {
            INdvGroup grpNode = (INdvGroup) obj;
            // Searches upward for the enclosing library; a group with no library ancestor is
            // allowed.
            parentSearchObj = grpNode.getParent(grpNode);
            while (parentSearchObj != null && !(parentSearchObj instanceof INdvLibrary)) {
                parentSearchObj = ((INdvBase) parentSearchObj).getParent(parentSearchObj);
            }
            if (parentSearchObj != null) {
                INdvLibrary libNode = (INdvLibrary) parentSearchObj;
                if (isFnatSystemLibrary(libNode)) {
                    return false;
                }
                cmdGuard = ((NdvViewLibraryNode) libNode).getCmdGuard();
                if (cmdGuard == null) {
                    return false;
                }
                // Edit permission is checked for the group's own type, and a group of type 8
                // additionally needs Ddm listing.
                if (!cmdGuard.isEditAllowed(grpNode.getType())) {
                    return false;
                }
                if (!cmdGuard.isCopyAllowed()) {
                    return false;
                }
                if (grpNode.getType() == 8) {
                    if (!cmdGuard.isListDdmAllowed()) {
                        return false;
                    }
                }
                if (cmdGuard.isPrivate()) {
                    return false;
                }
            }

        } else if (obj instanceof INdvSystemFileDdm) {
            INdvSystemFileDdm systemFileDdmNode = (INdvSystemFileDdm) obj;
            // A Ddm system file needs Ddm listing and edit permission for type 8, the same type
            // the group branch routes to the Ddm listing check.
            cmdGuard = ((NdvViewSystemFileNode) systemFileDdmNode).getCmdGuard();
            if (cmdGuard == null) {
                return false;
            }
            if (!cmdGuard.isListDdmAllowed()) {
                return false;
            }
            if (!cmdGuard.isEditAllowed(8)) {
                return false;
            }

        } else if (obj instanceof INdvSystemFile) {
            INdvSystemFile systemFileNode = (INdvSystemFile) obj;
            cmdGuard = ((NdvViewSystemFileNode) systemFileNode).getCmdGuard();
            if (cmdGuard == null) {
                return false;
            }
            // A plain system file is refused when its guard reports NSC as installed and is
            // otherwise allowed.
            if (((NdvViewSystemFileNode) systemFileNode).getCmdGuard().isNSCInstalled()) {
                return false;
            }

        } else if (obj instanceof INdvObject) {
            INdvObject objNode = (INdvObject) obj;
            parentSearchObj = objNode.getParent(objNode);
            // Stops at whichever ancestor comes first, a library or a Ddm system file, and the
            // object is judged by that ancestor's guard.
            while (parentSearchObj != null && !(parentSearchObj instanceof INdvLibrary) && !(parentSearchObj instanceof INdvSystemFileDdm)) {
                parentSearchObj = ((INdvBase) parentSearchObj).getParent(parentSearchObj);
            }
            if (parentSearchObj != null) {
                if (parentSearchObj instanceof INdvLibrary) {
                    INdvLibrary libNode = (INdvLibrary) parentSearchObj;
                    if (isFnatSystemLibrary(libNode)) {
                        return false;
                    }
                    cmdGuard = ((NdvViewLibraryNode) libNode).getCmdGuard();
                    if (cmdGuard == null) {
                        return false;
                    }
                    if (!cmdGuard.isEditAllowed(objNode.getType())) {
                        return false;
                    }
                    if (!cmdGuard.isCopyAllowed()) {
                        return false;
                    }
                    if (cmdGuard.isPrivate()) {
                        return false;
                    }
                } else if (parentSearchObj instanceof INdvSystemFileDdm) {
                    INdvSystemFileDdm systemFileDdmNode = (INdvSystemFileDdm) parentSearchObj;
                    cmdGuard = ((NdvViewSystemFileNode) systemFileDdmNode).getCmdGuard();
                    if (cmdGuard == null) {
                        return false;
                    }
                    // Under a Ddm system file, only edit permission for type 8 is checked, not
                    // copy or privacy.
                    if (!cmdGuard.isEditAllowed(8)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * True only for a library named exactly SYSTEM (case-sensitive) whose system file has kind 1.
     * getLibrary and getSystemFile are dereferenced without a null test.
     */
    private static boolean isFnatSystemLibrary(INdvLibrary libNode) {
        if (libNode.getLibrary().equals("SYSTEM") && libNode.getSystemFile().getKind() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Indicates if action setFilter can be applied to ndvViewNodes. This method checkes if the filterValues of the selected nodes are each the same.
     * @param iss
     * @return true if the nodes forming the selection have the same filter value
     */
    @SuppressWarnings("unchecked")
    static boolean setFilterAllowedForSelection(IStructuredSelection iss) {
        // Libraries, Ddm system files and plain system files each yield a filter key from their
        // environment and system file, with the library name added for libraries. The selection
        // qualifies only if all keys are equal. Any other element, such as a group or object,
        // refuses at once, and an empty selection returns true.
        Iterator iterator = iss.iterator();
        boolean isAllowed = true;
        Object ndvviewnode;
        NdvViewFilterUtil filterUtil = new NdvViewFilterUtil();
        // Null means no key is recorded yet. If the first node's key is null, the next node's key
        // becomes the reference instead.
        String oldFilterKey = null;
        String filterKey;

        // check if each node has the same filter
        while (iterator.hasNext()) {
            ndvviewnode = iterator.next();
            if (ndvviewnode instanceof INdvLibrary) {
                INdvLibrary library = (INdvLibrary) ndvviewnode;
                isAllowed = true;
                filterKey = filterUtil.getLibraryFilter(library.getNaturalServer().getNdvConnection().getEnvironment(), library.getSystemFile(), library
                        .getLibrary());
                if (oldFilterKey == null) {
                    oldFilterKey = filterKey;
                } else {
                    if (!oldFilterKey.equals(filterKey)) {
                        isAllowed = false;
                        break;
                    }
                }
            } else if (ndvviewnode instanceof INdvSystemFileDdm) {
                // Tested before INdvSystemFile, so a node implementing both gets a Ddm system file
                // key.
                INdvSystemFileDdm ddmNode = (INdvSystemFileDdm) ndvviewnode;
                isAllowed = true;

                filterKey = filterUtil.getSystemFileFilter(ddmNode.getNaturalServer().getNdvConnection().getEnvironment(), ddmNode.getSystemFile());
                if (oldFilterKey == null) {
                    oldFilterKey = filterKey;
                } else {
                    if (!oldFilterKey.equals(filterKey)) {
                        isAllowed = false;
                        break;
                    }
                }
            } else if (ndvviewnode instanceof INdvSystemFile) {
                INdvSystemFile systemFile = (INdvSystemFile) ndvviewnode;
                isAllowed = true;

                filterKey = filterUtil.getSystemFileFilter(systemFile.getNaturalServer().getNdvConnection().getEnvironment(), systemFile.getSystemFile());
                if (oldFilterKey == null) {
                    oldFilterKey = filterKey;
                } else {
                    if (!oldFilterKey.equals(filterKey)) {
                        isAllowed = false;
                        break;
                    }
                }
            } else {
                isAllowed = false;
                break;
            }
        }// while
        return isAllowed;
    }

    /**
     * Indicates if a specified operation can be applied on all selected nodes. Method checks the command guard of each node.
     */
    public static boolean commandAllowedForSelection(String command, IStructuredSelection iss) {
        Iterator iterator = iss.iterator();
        boolean isAllowed = true;
        Object ndvviewnode;

        // The loop condition ends the walk at the first refusal.
        while (iterator.hasNext() && isAllowed) {
            ndvviewnode = iterator.next();
            // Elements that are not nodes are skipped and leave the result unchanged, unlike in
            // the type checks above.
            if (ndvviewnode instanceof INdvBase) {
                // Type and name stay 0 and empty for nodes that are neither objects nor groups,
                // such as libraries. checkCommand treats type 0 as the library case for Rename and
                // Delete.
                int type = 0;
                String name = "";
                if (ndvviewnode instanceof INdvObject) {
                    type = ((INdvObject) ndvviewnode).getType();
                    name = ((INdvObject) ndvviewnode).getObjectName();
                } else if (ndvviewnode instanceof INdvGroup) {
                    type = ((INdvGroup) ndvviewnode).getType();
                }

                isAllowed = checkCommand((INdvBase) ndvviewnode, command, type, name);
            }
        }
        return isAllowed;
    }

    /**
     * Indicates if an operation is applied on a selected object.
     */
    static boolean commandAllowedForNode(final String command, Object object) {
        // Mirrors one step of commandAllowedForSelection but always passes an empty name, so the
        // private-guard exception for List never matches. A non-node object is allowed.
        boolean isAllowed = true;
        if (object instanceof INdvBase) {
            int type = 0;
            if (object instanceof INdvObject) {
                type = ((INdvObject) object).getType();
            } else if (object instanceof INdvGroup) {
                type = ((INdvGroup) object).getType();
            }
            isAllowed = checkCommand((INdvBase) object, command, type, "");
        }
        return isAllowed;
    }

    static boolean ndvViewNodeIsType(INdvBase ndvViewBaseNode, int nodesMask) {
        if (ndvViewBaseNode instanceof AbstractNdvBase) {
            // Tests for any shared bit, so a mask combining several kind bits matches a node of
            // any of them. Example: mask 6 and kind 4 give 4 & 6 = 4, which is non-zero, so the
            // result is true. Nodes that do not extend AbstractNdvBase never match.
            return (((AbstractNdvBase) ndvViewBaseNode).getKind(nodesMask) & nodesMask) != 0;
        }
        return false;
    }

   /**
    * Root nodes are always allowed, and a non-root node without a command guard is always refused.
    * A private guard refuses everything except List on a type 4096 object named 0PRIVATE or 0LSO.
    * Otherwise the command string selects the guard permission, using the Ddm variant when the
    * node's system file has kind 6 or the type is 8. Unrecognised commands leave the result true.
    */
   public static boolean checkCommand(INdvBase node, final String command, int type, String name) {
        boolean isAllowed = true;
        boolean isFddmNode = false;
        INdvBase baseNode;
        IPalTypeCmdGuard cmdGuard;

        if (!(node instanceof INdvRoot)) {
            baseNode = node;

            if (node.getSystemFile() != null) {
                // A node without a system file is never treated as Fddm.
                isFddmNode = (node.getSystemFile().getKind() == 6);
            }

            cmdGuard = baseNode.getCmdGuard();

            if (cmdGuard != null) {
                if (baseNode.getCmdGuard().isPrivate()) {
                    // Example: List with type 4096 and name 0LSO on a private guard gives true,
                    // while Catalog on the same node gives false.
                    if (command.equals("List") && type == 4096 && (name.equals("0PRIVATE") || name.equals("0LSO"))) {
                        isAllowed = true;
                    } else {
                        isAllowed = false;
                    }
                } else if (command.equals("Catalog")) {
                    if (isFddmNode || type == 8) {
                        if (!baseNode.getCmdGuard().isCatalogDdmAllowed()) {
                            isAllowed = false;
                        }
                    } else {
                        if (!baseNode.getCmdGuard().isCatalogAllowed()) {
                            isAllowed = false;
                        }
                    }
                } else if (command.equals("Check")) {
                    if (!baseNode.getCmdGuard().isCheckAllowed()) {
                        isAllowed = false;
                    }
                } else if (command.equals("Stow")) {
                    if (isFddmNode || type == 8) {
                        if (!baseNode.getCmdGuard().isStowDdmAllowed()) {
                            isAllowed = false;
                        }
                    } else {
                        if (!baseNode.getCmdGuard().isStowAllowed()) {
                            isAllowed = false;
                        }
                    }
                } else if (command.equals("Edit")) {
                    // Edit requires edit permission for the type and copy permission, and is
                    // refused when private mode is mandatory; all three checks run, and any one of
                    // them can clear the flag.
                    if (!baseNode.getCmdGuard().isEditAllowed(type)) {
                        isAllowed = false;
                    }
                    if (!baseNode.getCmdGuard().isCopyAllowed()) {
                        isAllowed = false;
                    }
                    if (baseNode.getCmdGuard().isPrivateModeMandatory()) {
                        isAllowed = false;
                    }
                } else if (command.equals("List")) {
                    if (isFddmNode || type == 8) {
                        if (!baseNode.getCmdGuard().isListDdmAllowed()) {
                            isAllowed = false;
                        }
                    } else {
                        if (!baseNode.getCmdGuard().isListAllowed()) {
                            isAllowed = false;
                        }
                    }
                    // List also needs copy permission in both the Ddm and the non-Ddm case.
                    if (!baseNode.getCmdGuard().isCopyAllowed()) {
                        isAllowed = false;
                    }
                } else if (command.equals("Copy")) {
                    if (isFddmNode || type == 8) {
                        if (!baseNode.getCmdGuard().isCopyDdmAllowed()) {
                            isAllowed = false;
                        }
                    } else {
                        if (!baseNode.getCmdGuard().isCopyAllowed()) {
                            isAllowed = false;
                        }
                    }
                } else if (command.equals("Move")) {
                    if (isFddmNode || type == 8) {
                        if (!baseNode.getCmdGuard().isCutDdmAllowed()) {
                            isAllowed = false;
                        }
                    } else {
                        if (!baseNode.getCmdGuard().isCutAllowed()) {
                            isAllowed = false;
                        }
                    }
                } else if (command.equals("Paste")) {
                    if (isFddmNode || type == 8) {
                        if (!baseNode.getCmdGuard().isPasteDdmAllowed()) {
                            isAllowed = false;
                        }
                    } else {
                        if (!baseNode.getCmdGuard().isPasteAllowed()) {
                            isAllowed = false;
                        }
                    }
                } else if (command.equals("Rename")) {
                    // Type 0 is tested before the Ddm condition, so a node with type 0 uses the
                    // library rename permission even when its system file has kind 6.
                    if (type == 0) {
                        if (!baseNode.getCmdGuard().isRenameLibraryAllowed()) {
                            isAllowed = false;
                        }
                    } else if (isFddmNode || type == 8) {
                        if (!baseNode.getCmdGuard().isRenameDdmAllowed()) {
                            isAllowed = false;
                        }
                    } else {
                        if (!baseNode.getCmdGuard().isRenameAllowed()) {
                            isAllowed = false;
                        }
                    }
                } else if (command.equals("Delete")) {
                    // Same order as Rename: type 0 first, then the Ddm case, then the general
                    // delete permission.
                    if (type == 0) {
                        if (!baseNode.getCmdGuard().isDeleteLibraryAllowed()) {
                            isAllowed = false;
                        }
                    } else if (isFddmNode || type == 8) {
                        if (!baseNode.getCmdGuard().isDeleteDdmAllowed()) {
                            isAllowed = false;
                        }
                    } else {
                        if (!baseNode.getCmdGuard().isDeleteAllowed()) {
                            isAllowed = false;
                        }
                    }
                } else if (command.equals("Unlock")) {
                    // Unlock needs both the unlock permission and FDIC reported as installed.
                    if (!baseNode.getCmdGuard().isUnlockAllowed()) {
                        isAllowed = false;
                    } else if (!baseNode.getCmdGuard().isFDICInstalled()) {
                        isAllowed = false;
                    }
                }
            } else {
                isAllowed = false;
            }
        }
        return isAllowed;
    }

    /**
     * Returns the one Clipboard held in the static field and creates it for the given display only
     * on the first call; a display passed on later calls is not used.
     */
    public static Clipboard getClipBoard(Display display) {
        if (clipboard == null) {
            clipboard = new Clipboard(display);
        }
        return clipboard;
    }
}

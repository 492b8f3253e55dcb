/*
 * Supplies the children, child counts and memento save and restore for the nodes of a Natural
 * server tree view. getChildren and getNumberOfChildren dispatch on the parent's interface. The
 * root yields system-file nodes, a system file yields libraries, and a library yields object
 * groups built from its library statistics. A group yields objects or, for the top-level
 * "Resources" group, resource sub-groups. Library and object listings run a first/next retrieval
 * on the parent's INaturalServer, report to an optional progress monitor and then call
 * terminateRetrieval. saveChild writes a node-type tag plus system-file, library, group or object
 * keys into an IMemento, and restoreChild rebuilds nodes without a parent from the same keys.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFileDdm;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFileInactive;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractServerViewChildrenFactory;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewObjectNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewGroupNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewLibraryNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNodeInactiveSystemFiles;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSystemFileDdmNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSystemFileInactiveNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSystemFileNode;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibrary;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibraryStatistics;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.pal.external.PalTypeSystemFileFactory;
import com.zallador.naturalone.natural.paltransactions.external.ELibraryStatisticsOption;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IMemento;

/**
 * The Class NaturalServerViewChildrenFactory.
 */
public class NaturalServerViewChildrenFactory extends AbstractServerViewChildrenFactory {

	/** The Constant TAG_SYSFILEINACTNAME. */
	private static final String TAG_SYSFILEINACTNAME = "inactsysfilename";
	/** The Constant TAG_DBID. */
	private static final String TAG_DBID = "dbid";
	/** The Constant TAG_FNR. */
	private static final String TAG_FNR = "fnr";
	/** The Constant TAG_PWD. */
	private static final String TAG_PWD = "pwd";
	/** The Constant TAG_CIPH. */
	private static final String TAG_CIPH = "ciph";
	/** The Constant TAG_SYSFILEKIND. */
	private static final String TAG_SYSFILEKIND = "sysfilekind";
	/** The Constant TAG_LIBRARYNAME. */
	private static final String TAG_LIBRARYNAME = "libname";
	/** The Constant TAG_OBJECTNAME. */
	private static final String TAG_OBJECTNAME = "objname";
	/** The Constant TAG_OBJECTKIND. */
	private static final String TAG_OBJECTKIND = "objkind";
	/** The Constant TAG_FILTER. */
	private static final String TAG_FILTER = "filter";
	/** The Constant TAG_OBJTYPE. */
	private static final String TAG_OBJTYPE = "objtype";
	/** The Constant TAG_NODETYPE_ROOT. */
	public static final String TAG_NODETYPE_ROOT = "root";
	/** The Constant TAG_NODETYPE_ROOTINACTIVE. */
	private static final String TAG_NODETYPE_ROOTINACTIVE = "inactiveroot";
	/** The Constant TAG_NODETYPE_SYSFILE. */
	private static final String TAG_NODETYPE_SYSFILE = "sysfile";
	/** The Constant TAG_NODETYPE_LIBRARY. */
	private static final String TAG_NODETYPE_LIBRARY = "library";
	/** The Constant TAG_NODETYPE_GROUP. */
	private static final String TAG_NODETYPE_GROUP = "group";
	/** The Constant TAG_NODETYPE_OBJECT. */
	private static final String TAG_NODETYPE_OBJECT = "object";

	/**
	 * Gets the libraries.
	 * 
	 * @param parent
	 *            the parent
	 * @param monitor
	 *            the monitor
	 * @return the libraries
	 */
	private List<INdvBase> getLibraries(INdvSystemFile parent, IProgressMonitor monitor) {
		// Library nodes are collected here; on an IOException or PalResultException the error is
		// only logged and the nodes gathered so far are returned.
		ArrayList<INdvBase> elems = new ArrayList<INdvBase>();
		INaturalServer naturalServer = parent.getNaturalServer();
		IPalTypeSystemFile systemFile = parent.getSystemFile();
		// The filter is derived from the connection environment and stored on the node before
		// getLibrariesFirst, which reads it back from the node; getNumberOfLibraries sets the same
		// filter.
		try {
			((NdvViewSystemFileNode) parent).setFilter(new NdvViewFilterUtil().getSystemFileFilter(naturalServer.getNdvConnection()
					.getEnvironment(), systemFile));

			IPalTypeLibrary[] libraries = naturalServer.getLibrariesFirst(systemFile, ((AbstractNdvBase) parent).getFilter());
			boolean isCanceled = false;
			// Libraries arrive in batches: getLibrariesFirst starts the retrieval,
			// getLibrariesNext returns the following batch, and an empty array ends the loop.
			while (libraries.length > 0) {
				for (IPalTypeLibrary current : libraries) {

					// Kind 2 hides the SYS* libraries except SYSTEM, kind 1 shows only the SYS* libraries.
					boolean skipLibrary = false;
					// Worked cases for kind 2: "SYSLIB" is skipped, "SYSTEM" and "MYLIB" are kept,
					// and a two-letter name such as "AB" is kept because the length check fails
					// before substring is reached.
					if (parent.getSystemFile().getKind() == 2) {
						if ((current.getLibrary().length() >= 3) && (current.getLibrary().substring(0, 3).equals("SYS"))
								&& (!current.getLibrary().equals("SYSTEM"))) {
							skipLibrary = true;
						}
					} else if (parent.getSystemFile().getKind() == 1) {
						// For kind 1 the length test comes first so substring(0, 3) never throws:
						// "AB" and "MYLIB" are skipped, while "SYSLIB" and "SYSTEM" are kept. Any
						// other kind keeps every library.
						if (current.getLibrary().length() < 3 || !current.getLibrary().substring(0, 3).equals("SYS"))
							skipLibrary = true;
					}
					if (!skipLibrary) {
						NdvViewLibraryNode libNode = new NdvViewLibraryNode(parent, systemFile, current.getLibrary(), naturalServer);
						elems.add(libNode);
					}

					// Progress advances by one per retrieved library, skipped ones included, so
					// the monitor counts server entries rather than visible nodes.
					if (monitor != null) {
						monitor.subTask("Library " + current.getLibrary());
						monitor.worked(1);
					}
					// A cancel is noticed after the current library is handled; the flag lets the
					// outer loop stop too, so getLibrariesNext is not called again.
					if (monitor != null && monitor.isCanceled()) {
						isCanceled = true;
						break;
					}
				}
				if (isCanceled) {
					break;
				}
				libraries = naturalServer.getLibrariesNext();
			}
			// terminateRetrieval runs after a normal end and after a cancel; an exception thrown
			// inside the loop skips it and goes straight to the catch blocks.
			naturalServer.terminateRetrieval();
			// For an NDV type other than 1, each library node gets its command-guard info in a
			// separate server call; the casts hold because elems only ever holds the
			// NdvViewLibraryNode instances built above.
			if (naturalServer.getPalProperties().getNdvType() != 1) {
				for (int i = 0; i < elems.size(); i++) {
					INdvLibrary library = (INdvLibrary) elems.get(i);
					((NdvViewLibraryNode) library).setCmdGuard(naturalServer.getCmdGuardInfo(0, library.getSystemFile(),
					        library.getLibrary()));
				}
			}
		} catch (IOException e) {
			NaturalLog.logError(e);
		} catch (PalResultException e) {
			NaturalLog.logError(e.getShortText(), e);
		}
		return elems;
	}

	/**
	 * Gets the system files.
	 * 
	 * @param parent
	 *            the parent
	 * @param monitor
	 *            the monitor
	 * @return the system files
	 */
	private List<INdvBase> getSystemFiles(INdvRoot parent, IProgressMonitor monitor) {
		// Children of the root are built in a fixed order: the first kind-2 system file, the first
		// kind-1 system file, the first kind-6 system file as a DDM node, then one grouping node
		// for inactive system files.
		ArrayList<INdvBase> elems = new ArrayList<INdvBase>();
		INaturalServer naturalServer = parent.getNaturalServer();
		try {
			// getSystemFiles is called once and the same array is scanned four times, one pass per
			// wanted kind; each pass stops at its first match, so further entries of the same kind
			// add no nodes.
			IPalTypeSystemFile[] systemFiles = naturalServer.getSystemFiles();
			if (monitor != null) {
				monitor.worked(1);
			}
			String alias = "";
			String name = "";
			for (IPalTypeSystemFile current : systemFiles) {
				if (current.getKind() == 2) {
					alias = current.getAlias();
					// An empty alias falls back to a message label: alias "" gives the
					// user-libraries label, while alias "PROD" is shown as "PROD".
					name = alias.length() > 0 ? alias : IdeMessages.NdvViewRootNode_UserLibraries;
					elems.add(new NdvViewSystemFileNode(parent, name, current, naturalServer));
					break;
				}
			}
			for (IPalTypeSystemFile current : systemFiles) {
				if (current.getKind() == 1) {
					alias = current.getAlias();
					name = alias.length() > 0 ? alias : IdeMessages.NdvViewRootNode_SystemLibraries;
					elems.add(new NdvViewSystemFileNode(parent, name, current, naturalServer));
					break;
				}
			}
			// alias and name are computed for every entry but only used when the entry is kind 6.
			for (IPalTypeSystemFile current : systemFiles) {
				alias = current.getAlias();
				name = alias.length() > 0 ? alias : IdeMessages.NdvViewRootNode_DDMs;
				if (current.getKind() == 6) {
					// The root is flagged as having a DDM system file even when the node below is
					// not added; hasFddm reads this flag later when a library's groups are built.
					parent.setFddm(true);
					// Show the DDM node when NSC is not installed or the available DDMs are not displayed per library
					IPalTypeCmdGuard cmdGuard = parent.getCmdGuard();
					// By Java precedence the condition groups as (guard present and NSC not
					// installed) or (preference off), so the DDM node is shown whenever the
					// "display available DDMs" preference is false.
					if (cmdGuard != null
							&& !cmdGuard.isNSCInstalled()
							|| !NaturalPreferenceContext.getPreferenceStore().getBoolean(
							        "ndv.server.display.available.ddms")) {
						elems.add(new NdvViewSystemFileDdmNode(parent, name, current, naturalServer));
					}
					break;
				}
			}
			// Any number of kind-3 entries produce a single grouping node; its own children are
			// listed by getSystemFilesInactive.
			for (IPalTypeSystemFile current : systemFiles) {
				if (current.getKind() == 3) {
					elems.add(new NdvViewRootNodeInactiveSystemFiles(parent, IdeMessages.NdvViewRootNode_InactiveLibraries,
					        naturalServer));
					break;
				}
			}
		} catch (IOException e) {
			NaturalLog.logError(e);
		} catch (PalResultException e) {
			NaturalLog.logError(e.getShortText(), e);
		}
		return elems;
	}

	/**
	 * Checks for fddm.
	 * 
	 * @param node
	 *            the node
	 * @return true, if successful
	 */
	private boolean hasFddm(Object node) {
		// Walks up the parent chain until an INdvRoot is reached and returns its hasFddm flag; a
		// node that is not an AbstractNdvBase, or whose chain ends without a root, gives false.
		boolean hasFddm = false;
		Object parent = null;
		if (node instanceof AbstractNdvBase) {
			AbstractNdvBase ndvNode = (AbstractNdvBase) node;
			parent = ndvNode.getParent(ndvNode);
			while (parent != null && !(parent instanceof INdvRoot)) {
				// Each ancestor is cast to AbstractNdvBase, so every intermediate parent must be
				// of that type.
				parent = ((AbstractNdvBase) parent).getParent(parent);
			}
			if (parent != null) {
				hasFddm = ((INdvRoot) parent).hasFddm();
			}
		}
		return hasFddm;
	}

	/**
	 * Gets the groups.
	 * 
	 * @param parent
	 *            the parent
	 * @param monitor
	 *            the monitor
	 * @return the groups
	 */
	private List<INdvBase> getGroups(INdvLibrary parent, IProgressMonitor monitor) {
		// These two messages title the error dialog shown when retrieval fails; unlike the other
		// listing methods, this one reports failures to the user as well as logging them.
		String NATURAL_GROUPS_FAILED_TO_RETRIEVE = IdeMessages.NdvViewLibraryNode_NaturalGroupsFailedToRetrieve;
		String NATURAL_GROUPS = IdeMessages.NdvViewLibraryNode_NaturalGroups;
		ArrayList<INdvBase> elems = new ArrayList<INdvBase>();
		// Looked up once before the server calls; it decides both the statistics options and
		// whether the DDM group is labelled as linked.
		boolean hasFddm = hasFddm(parent);
		boolean showAvailableDDMs = false;
		try {
			INaturalServer naturalServer = parent.getNaturalServer();
			String library = parent.getLibrary();
			IPalTypeSystemFile systemFile = parent.getSystemFile();
			((NdvViewLibraryNode) parent).setFilter(new NdvViewFilterUtil().getLibraryFilter(naturalServer.getNdvConnection()
					.getEnvironment(), systemFile, library));
			String filter = ((AbstractNdvBase) parent).getFilter();

			// Raw statistics are the default. A pending rebuild request swaps in the rebuild
			// option and clears the flag, so only the next expansion after the request rebuilds,
			// and later ones read raw statistics again.
			Set<ELibraryStatisticsOption> options = EnumSet.of(ELibraryStatisticsOption.RAW_STATISTICS_RECORD);
			if (parent.getLibraryStatisticsRebuild() == true) {
				options = EnumSet.of(ELibraryStatisticsOption.REBUILD_STATISTICS_RECORD);
				parent.setLibraryStatisticsRebuild(false);

			}

			// with an FDDM and NSC installed, the preference decides between linked and available DDMs
			if (hasFddm && parent.getCmdGuard().isNSCInstalled()) {
				// getCmdGuard is reached only when hasFddm is true, by short-circuit. With the
				// preference off, linked DDMs are requested with the statistics (EnumSet.of
				// returns a mutable set, so add works); with it on, the available-DDM group is
				// built below instead.
				if (!NaturalPreferenceContext.getPreferenceStore().getBoolean(
				        "ndv.server.display.available.ddms")) {
					// show linked DDMs
					options.add(ELibraryStatisticsOption.GET_LINKED_DDMS);
				} else {
					// show the available DDMs of the DDM system file
					showAvailableDDMs = true;
				}
			}

			// A null statistics result yields an empty group list. Each has-check below adds one
			// group node with a fixed label and a type number that getObjects and
			// getNumberOfObjects later read back from the group; groups appear in the order of
			// these checks.
			IPalTypeLibraryStatistics libStat = naturalServer.getLibraryStatistics(options, systemFile, library);
			if (libStat != null) {
				if (libStat.hasAdapter()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Adapters", library, filter, 2097152,
							naturalServer, libStat));
				}
				if (libStat.hasAdaptView()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Adapt Views", library, filter,
							16384, naturalServer, libStat));
				}
				if (libStat.hasClass()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Classes", library, filter, 1024,
							naturalServer, libStat));
				}
				if (libStat.hasCopyCode()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Copycodes", library, filter, 128,
							naturalServer, libStat));
				}
				// build regular DDM node
				if (libStat.hasDdm()) {
					// With a DDM system file the library's own DDMs are labelled "Linked DDMs",
					// otherwise plain "DDMs"; both use type 8.
					if (hasFddm) {
						elems.add(new NdvViewGroupNode(parent, systemFile, "Linked DDMs", library, filter, 8,
								naturalServer, libStat));
					} else {
						elems.add(new NdvViewGroupNode(parent, systemFile, "DDMs", library, filter, 8,
								naturalServer, libStat));
					}
				}
				// no linked DDMs found and the preference is to display all available DDMs
				// get all DDMs
				else if (showAvailableDDMs) {
					// Reached only when the library reports no DDMs and the preference asks for
					// available DDMs: the group points at the server's kind-6 system file instead
					// of the library's, so getObjects lists that file's DDMs.
					elems.add(new NdvViewGroupNode(parent, naturalServer.getSystemFile(6), "DDMs",
					        library, filter, 8, naturalServer, libStat));
				}

				if (libStat.hasDialog()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Dialogs", library, filter, 2048,
							naturalServer, libStat));
				}
				if (libStat.hasErrorMessage()) {
					// A plain "*" filter is narrowed to "*.MSG" for the error-message group; any
					// other filter is passed on unchanged, so "A*" stays "A*".
					elems.add(new NdvViewGroupNode(parent, systemFile, "Error Messages", library, (filter.equals("*")) ? "*.MSG"
					        : filter, 32768, naturalServer, libStat));
				}
				if (libStat.hasFunction()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Functions", library, filter, 524288,
							naturalServer, libStat));
				}
				if (libStat.hasGda()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Global Data Areas", library, filter, 1,
							naturalServer, libStat));
				}
				if (libStat.hasHelpRoutine()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Helproutines", library, filter,
							512, naturalServer, libStat));
				}
				if (libStat.hasLda()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Local Data Areas", library, filter, 2,
							naturalServer, libStat));
				}
				if (libStat.hasMap()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Maps", library, filter, 64,
							naturalServer, libStat));
				}
				if (libStat.hasNaturalCommandProcessor()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Command Processors", library, filter,
							8192, naturalServer, libStat));
				}
				if (libStat.hasPda()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Parameter Data Areas", library, filter, 4,
							naturalServer, libStat));
				}
				if (libStat.hasProgram()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Programs", library, filter, 16,
							naturalServer, libStat));
				}
				if (libStat.hasResource()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Resources", library, filter, 65536,
							naturalServer, libStat));
				}
				if (libStat.hasSubProgram()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Subprograms", library, filter,
							32, naturalServer, libStat));
				}
				if (libStat.hasSubRoutine()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Subroutines", library, filter,
							256, naturalServer, libStat));
				}
				if (libStat.hasText()) {
					elems.add(new NdvViewGroupNode(parent, systemFile, "Texts", library, filter, 4096,
							naturalServer, libStat));
				}
			}
		} catch (IOException e) {
			NaturalLog.logError(e);
			// The dialog gets the exception message through an error status; the groups built
			// before the failure are still returned.
			FeedBack.displayError(NATURAL_GROUPS, NATURAL_GROUPS_FAILED_TO_RETRIEVE, FeedBack.getErrorStatus(e.getMessage(), e));
		} catch (PalResultException e) {
			NaturalLog.logError(e.getShortText(), e);
			FeedBack.displayError(NATURAL_GROUPS, NATURAL_GROUPS_FAILED_TO_RETRIEVE, FeedBack.getErrorStatus(e.getMessage(), e));
		}
		return elems;
	}

	/**
	 * Gets the objects.
	 * 
	 * @param parent
	 *            the parent
	 * @param monitor
	 *            the monitor
	 * @return the objects
	 */
	private List<INdvBase> getObjects(INdvGroup parent, IProgressMonitor monitor) {
		// Lists the objects of one group. The group's filter may hold several patterns joined by
		// ";", as getResourceGroups builds them, and each pattern gets its own first/next
		// retrieval, with all results landing in one list.
		ArrayList<INdvBase> elems = new ArrayList<INdvBase>();
		try {
			INaturalServer naturalServer = parent.getNaturalServer();
			IPalTypeSystemFile systemFile = parent.getSystemFile();
			String library = parent.getLibrary();
			String filter = ((AbstractNdvBase) parent).getFilter();




			String tempLibrary = null;
			int type = parent.getType();
			int kind = 0;
			String objectName = "Object ";
			String tmpFilter = filter;
			// String.split drops trailing empty strings, so "A*;B*;" gives two entries. The loop
			// ends at an empty entry or when the index runs past the array, which is caught below;
			// for "A*;B*" the third test throws after both patterns were queried.
			String filterArray[] = filter.split(";");
			int cnt = 0;
			try {
				while (!filterArray[cnt].isEmpty()) {
					tmpFilter = filterArray[cnt];
					cnt++;
					// Type 32768 replaces only a whole-filter "*" with "*.MSG" and leaves kind at
					// its previous value, 0 on the first pass; type 65536 uses kind 16 and all
					// other types kind 3. objectName only labels the monitor sub-task.
					if (type == 32768) {
						if (filter.equals("*")) {
							tmpFilter = "*.MSG";
						}
						objectName = "Error message ";
					} else if (type == 65536) {
						kind = 16;
						objectName = "Resource ";
					} else {
						kind = 3;
						objectName = "Object ";
					}
					// For a DDM group of a named library on a kind-6 system file, the server is
					// logged on to that library for the query, and the previous logon library is
					// kept in tempLibrary so the finally block can switch back.
					if (type == 8 // DDM group
					        && !library.equals("") // library given
					        && systemFile.getKind() == 6) { // DDM system file
						tempLibrary = naturalServer.getLogonLibrary();
						naturalServer.logon(library);
					}


					// Batches come from getObjectsFirst and then getObjectsNext until an empty
					// array is returned; 64 is passed as given.
					IPalTypeObject[] objects = naturalServer.getObjectsFirst(systemFile, library, tmpFilter, kind, type,
							64);

					boolean isCanceled = false;
					while (objects.length > 0 && !isCanceled) {
						for (IPalTypeObject current : objects) {
							int objKind = current.getKind();
							// On a mainframe server every object in a DDM group gets kind 1,
							// whatever kind the server reported.
							if (type == 8 && naturalServer.isMainframeServer()) {
								objKind = 1;
							}
							// Each object becomes a node carrying the group as parent, the DDM
							// database id and file number, short and long name, library,
							// structured-mode flag and the group's linked-DDM flag.
							elems.add(new NdvViewObjectNode.Builder(systemFile, current.getLongName(), type, objKind, naturalServer)
									.parent(parent).ddmDbId(current.getDatabaseId()).ddmFnr(current.getFileNumber())
									.shortName(current.getName()).library(library).structuredMode(current.isStructured())
									.linkedDdm(parent.isLinkedDdm()).build());
							if (monitor != null) {
								monitor.subTask(objectName + current.getName());
								monitor.worked(1);
								// Cancel is checked only when a monitor exists; it ends the
								// current batch and the retrieval loop of the current pattern.
								if (monitor.isCanceled()) {
									isCanceled = true;
									break;
								}
							}
						}
						if (isCanceled) {
							break;
						}
						objects = naturalServer.getObjectsNext();
					}
				}
			} catch (ArrayIndexOutOfBoundsException oob) {
				// end of the filter list reached
			} finally {
				// The nested finally makes the logon restore run even if terminateRetrieval
				// throws; tempLibrary is non-null only when the DDM logon switch above happened.
				try {
					naturalServer.terminateRetrieval();
				} finally {
					if (tempLibrary != null) {
						naturalServer.logon(tempLibrary);
					}
				}
			}

			// Subroutine (256) and error-message (32768) groups are sorted by long name with
			// case-sensitive String.compareTo, so "B" precedes "a"; other types keep server order,
			// apart from resources below.
			if (type == 256 || type == 32768) {
				Collections.sort(elems, new Comparator() {
					public int compare(Object o1, Object o2) {
						String name1 = ((NdvViewObjectNode) o1).getObjectLongName();
						String name2 = ((NdvViewObjectNode) o2).getObjectLongName();
						return name1.compareTo(name2);
					}
				});
			}

			// Resource groups sort on upper-cased names, so "a" and "B" come out as "a", "B"
			// rather than the case-sensitive "B", "a".
			if (type == 65536) {
				Collections.sort(elems, new Comparator() {
					public int compare(Object o1, Object o2) {
						String name1 = ((NdvViewObjectNode) o1).getObjectLongName().toUpperCase();
						String name2 = ((NdvViewObjectNode) o2).getObjectLongName().toUpperCase();
						return name1.compareTo(name2);
					}
				});
			}
		} catch (IOException e) {
			NaturalLog.logError(e);
		} catch (PalResultException e) {
			NaturalLog.logError(e.getShortText(), e);
		}
		return elems;
	}

	/**
	 * Gets the resource groups, one group per resource description.
	 * 
	 * @param parent
	 *            the parent
	 * @param monitor
	 *            the monitor
	 * @return the resource groups
	 */
	private List<INdvBase> getResourceGroups(INdvGroup parent, IProgressMonitor monitor) {
		// Builds one sub-group per resource description under the "Resources" group. All resources
		// are fetched with kind 16 and type 131072, each name's extension is mapped to a
		// description, and resources sharing a description are merged into one group whose filter
		// and number grow.
		ArrayList<INdvBase> elems = new ArrayList<INdvBase>();
		try {
			INaturalServer naturalServer = parent.getNaturalServer();
			IPalTypeSystemFile systemFile = parent.getSystemFile();
			String library = parent.getLibrary();
			String filter = ((AbstractNdvBase) parent).getFilter();
			IPalTypeObject[] objects = naturalServer.getObjectsFirst(systemFile, library, filter, 16,
					131072);
			boolean isCanceled = false;
			while (objects.length > 0 && !isCanceled) {
				for (IPalTypeObject current : objects) {
					// The name is upper-cased before the extension is taken, so differently cased
					// extensions map to the same description.
					String extension = NdvViewResourceUtil.getExtensionFromName(current.getName().toUpperCase());
					String resDescription = NdvViewResourceUtil.getResourceDescription(extension);

					boolean groupExists = false;
					// Groups are matched by comparing their toString value with the description;
					// the linear search covers only groups created so far in this call.
					for (int j = 0; j < elems.size(); j++) {
						if (resDescription.equals(elems.get(j).toString())) {
							groupExists = true;

							String oldFilter = ((NdvViewGroupNode) elems.get(j)).getFilter();

							// preserve the wildcard
							int extInd = filter.indexOf('.');
							// The new pattern keeps the part of the parent's filter before the
							// first dot and appends the extension: filter "AB*.*" keeps "AB*" and
							// adds the extension, and a filter without a dot such as "AB*" gets
							// the extension appended directly.
							String newFilter = null;
							if (extInd != -1) {
								newFilter = filter.substring(0, extInd) + extension;
							} else {
								newFilter = filter + extension;
							}

							// A pattern not yet contained in the group's filter is appended after
							// ";" and the group's number rises by one; getObjects later queries
							// each ";"-separated pattern separately.
							if (!oldFilter.contains(newFilter)) {
								newFilter = oldFilter + ";" + newFilter;
								((NdvViewGroupNode) elems.get(j)).setFilter(newFilter);
								((NdvViewGroupNode) elems.get(j)).setNumber(((NdvViewGroupNode) elems.get(j)).getNumber() + 1);
							} else {
								// contains can also match inside a longer pattern, so when the
								// lengths differ the filter is split and searched for an exact
								// entry; equal lengths with containment mean the filter is exactly
								// this pattern, so only the number rises.
								if (oldFilter.length() != newFilter.length()) {
									// look for an exact entry in the filter list
									String filterArray[] = oldFilter.split(";");
									int cnt = 0;
									try {
										while (!filterArray[cnt].isEmpty()) {
											if (filterArray[cnt].equals(newFilter)) {
												// cnt is reset to 0 to mark an exact match;
												// otherwise it is at least 1 after the first
												// non-matching entry, and the append branch below is
												// taken.
												cnt = 0;
												break;
											}
											cnt++;
										}
									} catch (ArrayIndexOutOfBoundsException oob) {
										// end of the filter list reached
									}
									// Whether or not a pattern is appended, the group's number
									// rises by one for every resource that falls into it, so it
									// counts resources rather than patterns.
									if (cnt != 0) {
										newFilter = oldFilter + ";" + newFilter;
										((NdvViewGroupNode) elems.get(j)).setFilter(newFilter);
										((NdvViewGroupNode) elems.get(j))
												.setNumber(((NdvViewGroupNode) elems.get(j)).getNumber() + 1);
									} else {
										((NdvViewGroupNode) elems.get(j)).setNumber(((NdvViewGroupNode) elems.get(j)).getNumber() + 1);
									}
								} else {
									((NdvViewGroupNode) elems.get(j)).setNumber(((NdvViewGroupNode) elems.get(j)).getNumber() + 1);
								}
							}
							break;
						}
					}
					// The first resource with a given description creates its group with type
					// 65536 and a count argument of 1, using the same prefix-plus-extension
					// pattern as above.
					if (!groupExists) {
						// preserve the wildcard
						int extInd = filter.indexOf('.');
						String newFilter = null;
						if (extInd != -1) {
							newFilter = filter.substring(0, extInd) + extension;
						} else {
							newFilter = filter + extension;
						}

						elems.add(new NdvViewGroupNode(parent, systemFile, resDescription, library, newFilter,
								65536, naturalServer, 1));
					}

					// The monitor shows each resource name; a cancel ends both loops, and
					// terminateRetrieval still runs after the loop.
					if (monitor != null) {
						monitor.subTask(current.getName());
						monitor.worked(1);
						if (monitor.isCanceled()) {
							isCanceled = true;
							break;
						}
					}
				}
				if (isCanceled) {
					break;
				}
				objects = naturalServer.getObjectsNext();
			}
			naturalServer.terminateRetrieval();
		} catch (IOException e) {
			NaturalLog.logError(e);
		} catch (PalResultException e) {
			NaturalLog.logError(e.getShortText(), e);
		}
		return elems;
	}

	/**
	 * Gets the system files inactive.
	 * 
	 * @param parent
	 *            the parent
	 * @param monitor
	 *            the monitor
	 * @return the system files inactive
	 */
	private List<INdvBase> getSystemFilesInactive(INdvSystemFileInactive parent, IProgressMonitor monitor) {
		// Lists every kind-3 system file as an inactive system-file node, unlike getSystemFiles,
		// which keeps only the first match per kind.
		ArrayList<INdvBase> elems = new ArrayList<INdvBase>();
		IPalTypeSystemFile[] systemFiles = null;
		try {
			INaturalServer naturalServer = parent.getNaturalServer();
			systemFiles = naturalServer.getSystemFiles();
			if (monitor != null) {
				monitor.worked(1);
			}

			for (IPalTypeSystemFile current : systemFiles) {
				if (current.getKind() == 3) {
					int dbId = current.getDatabaseId();
					int fnr = current.getFileNumber();
					String alias = current.getAlias();
					// Without an alias, the label is built by formatting the message with the
					// database id and file number, in that order.
					String name = alias.length() > 0 ? alias : String.format(
							IdeMessages.NdvViewRootNodeInactiveSystemFiles_Libraries, dbId, fnr);
					elems.add(new NdvViewSystemFileInactiveNode(parent, name, current, naturalServer));
				}
			}
		} catch (IOException e) {
			NaturalLog.logError(e);
		} catch (PalResultException e) {
			NaturalLog.logError(e.getShortText(), e);
		}
		return elems;
	}

	/**
	 * Gets the system file ddm.
	 * 
	 * @param parent
	 *            the parent
	 * @param monitor
	 *            the monitor
	 * @return the system file ddm
	 */
	private List<INdvBase> getSystemFileDdm(INdvSystemFileDdm parent, IProgressMonitor monitor) {
		// Lists the DDMs of a DDM system file: the query uses an empty library, kind 1 and type 8,
		// and every result becomes an object node of type 8 and kind 1.
		ArrayList<INdvBase> elems = new ArrayList<INdvBase>();
		try {
			INaturalServer naturalServer = parent.getNaturalServer();
			IPalTypeSystemFile systemFile = parent.getSystemFile();
			String filter = ((AbstractNdvBase) parent).getFilter();
			// The value read from the node is replaced here, so the listing follows the
			// environment's system-file filter, as getNumberOfDdms does.
			filter = new NdvViewFilterUtil().getSystemFileFilter(naturalServer.getNdvConnection().getEnvironment(), systemFile);
			IPalTypeObject[] objects = naturalServer.getObjectsFirst(systemFile, "", filter, 1,
					8);
			boolean isCanceled = false;
			while (objects.length > 0 && !isCanceled) {
				for (IPalTypeObject current : objects) {
					elems.add(new NdvViewObjectNode.Builder(systemFile, current.getLongName(), 8,
							1, naturalServer).parent(parent).ddmDbId(current.getDatabaseId())
							.ddmFnr(current.getFileNumber()).shortName(current.getName()).build());
					// Here the monitor advances before the sub-task label changes, and the label
					// uses the long name.
					if (monitor != null) {
						monitor.worked(1);
						monitor.subTask("Ddm " + current.getLongName());
						if (monitor.isCanceled()) {
							isCanceled = true;
							break;
						}
					}
				}
				if (isCanceled) {
					break;
				}
				objects = naturalServer.getObjectsNext();
			}
			naturalServer.terminateRetrieval();
		} catch (IOException e) {
			NaturalLog.logError(e);
		} catch (PalResultException e) {
			NaturalLog.logError(e.getShortText(), e);
		}
		return elems;
	}

	/**
	 * Save root node.
	 * 
	 * @param rootMem
	 *            the root mem
	 * @param nodeKey
	 *            the node key
	 * @param current
	 *            the current
	 */
	private void saveRootNode(IMemento rootMem, String nodeKey, Object current) {
		// A root is identified by its type tag alone; restoreRootNode rebuilds it from the
		// server's connection environment.
		rootMem.putString(nodeKey, TAG_NODETYPE_ROOT);
	}

	/**
	 * Save root node inactive system files.
	 * 
	 * @param rootMem
	 *            the root mem
	 * @param nodeKey
	 *            the node key
	 * @param current
	 *            the current
	 */
	private void saveRootNodeInactiveSystemFiles(IMemento rootMem, String nodeKey, Object current) {
		// Only the display name is stored for the inactive-files grouping node, and
		// restoreRootNodeInactive passes it back as the name.
		rootMem.putString(nodeKey, TAG_NODETYPE_ROOTINACTIVE);
		NdvViewRootNodeInactiveSystemFiles ndvViewRootNode = (NdvViewRootNodeInactiveSystemFiles) current;
		saveEnvDescInactive(rootMem, ndvViewRootNode.getName());
	}

	/**
	 * Save sys file node.
	 * 
	 * @param rootMem
	 *            the root mem
	 * @param nodeKey
	 *            the node key
	 * @param current
	 *            the current
	 */
	private void saveSysFileNode(IMemento rootMem, String nodeKey, Object current) {
		// The system file is stored as database id, file number, password, cipher and kind, the
		// fields restoreSysFile needs to recreate it.
		rootMem.putString(nodeKey, TAG_NODETYPE_SYSFILE);
		INdvSystemFile ndvViewSystemFileNode = (INdvSystemFile) current;
		saveSysFileDesc(rootMem, ndvViewSystemFileNode.getSystemFile());
	}

	/**
	 * Save library node.
	 * 
	 * @param rootMem
	 *            the root mem
	 * @param nodeKey
	 *            the node key
	 * @param current
	 *            the current
	 */
	private void saveLibraryNode(IMemento rootMem, String nodeKey, Object current) {
		// Library nodes store their system file plus library name; group and object nodes add
		// their own keys on top of these.
		rootMem.putString(nodeKey, TAG_NODETYPE_LIBRARY);
		INdvLibrary libraryNode = (INdvLibrary) current;
		saveSysFileDesc(rootMem, libraryNode.getSystemFile());
		saveLibraryDesc(rootMem, libraryNode.getLibrary());
	}

	/**
	 * Save group node.
	 * 
	 * @param rootMem
	 *            the root mem
	 * @param nodeKey
	 *            the node key
	 * @param current
	 *            the current
	 */
	private void saveGroupNode(IMemento rootMem, String nodeKey, Object current) {
		// The cast to NdvViewGroupNode means only that class's instances can be saved as groups;
		// filter and type are stored so restoreGroupNode can rebuild the group's query.
		INdvGroup groupNode = (NdvViewGroupNode) current;
		rootMem.putString(nodeKey, TAG_NODETYPE_GROUP);
		saveSysFileDesc(rootMem, groupNode.getSystemFile());
		saveLibraryDesc(rootMem, groupNode.getLibrary());
		saveGroupDesc(rootMem, groupNode.getType(), ((AbstractNdvBase) groupNode).getFilter());
	}

	/**
	 * Save object node.
	 * 
	 * @param rootMem
	 *            the root mem
	 * @param nodeKey
	 *            the node key
	 * @param current
	 *            the current
	 */
	private void saveObjectNode(IMemento rootMem, String nodeKey, Object current) {
		// Object nodes store type, long name and kind; the kind comes through the
		// NdvViewObjectNode cast, so other INdvObject implementations cannot be saved here.
		INdvObject objectNode = (INdvObject) current;
		rootMem.putString(nodeKey, TAG_NODETYPE_OBJECT);
		saveSysFileDesc(rootMem, objectNode.getSystemFile());
		saveLibraryDesc(rootMem, objectNode.getLibrary());
		saveObjectDesc(rootMem, objectNode.getObjectLongName(), objectNode.getType(),
		        ((NdvViewObjectNode) objectNode).getKind());
	}

	/**
	 * Save group desc.
	 * 
	 * @param memento
	 *            the memento
	 * @param type
	 *            the type
	 * @param filter
	 *            the filter
	 */
	private void saveGroupDesc(IMemento memento, int type, String filter) {

		// Groups and objects share the TAG_OBJTYPE key, which is why restoreObjectType serves both
		// node kinds.
		memento.putString(TAG_FILTER, filter);
		memento.putInteger(TAG_OBJTYPE, type);
	}

	/**
	 * Save library desc.
	 * 
	 * @param memento
	 *            the memento
	 * @param name
	 *            the name
	 */
	private void saveLibraryDesc(IMemento memento, String name) {
		memento.putString(TAG_LIBRARYNAME, name);
	}

	/**
	 * Save object desc.
	 * 
	 * @param memento
	 *            the memento
	 * @param object
	 *            the object
	 * @param type
	 *            the type
	 * @param kind
	 *            the kind
	 */
	private void saveObjectDesc(IMemento memento, String object, int type, int kind) {
		memento.putInteger(TAG_OBJTYPE, type);
		memento.putString(TAG_OBJECTNAME, object);
		memento.putInteger(TAG_OBJECTKIND, kind);
	}

	/**
	 * Save env desc inactive.
	 * 
	 * @param memento
	 *            the memento
	 * @param name
	 *            the name
	 */
	private void saveEnvDescInactive(IMemento memento, String name) {
		memento.putString(TAG_SYSFILEINACTNAME, name);
	}

	/**
	 * Save sys file desc.
	 * 
	 * @param memento
	 *            the memento
	 * @param palTypeSystemFile
	 *            the pal type system file
	 */
	private void saveSysFileDesc(IMemento memento, IPalTypeSystemFile palTypeSystemFile) {
		// Password and cipher are written as strings under their own keys and read back by
		// restoreSysFile with the same keys.
		memento.putInteger(TAG_DBID, palTypeSystemFile.getDatabaseId());
		memento.putInteger(TAG_FNR, palTypeSystemFile.getFileNumber());
		memento.putString(TAG_PWD, palTypeSystemFile.getPassword());
		memento.putString(TAG_CIPH, palTypeSystemFile.getCipher());
		memento.putInteger(TAG_SYSFILEKIND, palTypeSystemFile.getKind());
	}

	/**
	 * Restore root node.
	 * 
	 * @param current
	 *            the current
	 * @param naturalServer
	 *            the natural server
	 * @return the INdv base
	 */
	private INdvBase restoreRootNode(IMemento current, INaturalServer naturalServer) {
		// The memento content is not read; the root is rebuilt only from the restored server's
		// environment.
		return new NdvViewRootNode(naturalServer.getNdvConnection().getEnvironment(), naturalServer);
	}

	/**
	 * Restore root node inactive.
	 * 
	 * @param current
	 *            the current
	 * @param naturalServer
	 *            the natural server
	 * @return the INdv base
	 */
	private INdvBase restoreRootNodeInactive(IMemento current, INaturalServer naturalServer) {
		// The rebuilt grouping node has no parent; its name is the one
		// saveRootNodeInactiveSystemFiles stored.
		return new NdvViewRootNodeInactiveSystemFiles(null, restoreInactRoot(current), naturalServer);
	}

	/**
	 * Restore sys file node.
	 * 
	 * @param current
	 *            the current
	 * @param naturalServer
	 *            the natural server
	 * @return the INdv base
	 */
	private INdvBase restoreSysFileNode(IMemento current, INaturalServer naturalServer) {
		IPalTypeSystemFile palTypeSystemFile = restoreSysFile(current);
		// Saved kinds 6 and 5 come back as DDM system-file nodes and all other kinds as ordinary
		// system-file nodes; the label is derived from the system file by NdvViewId rather than
		// read from the memento.
		if (current.getInteger(TAG_SYSFILEKIND).intValue() == 6
		        || current.getInteger(TAG_SYSFILEKIND).intValue() == 5) {
			return new NdvViewSystemFileDdmNode(null, NdvViewId.getSysFileString(palTypeSystemFile),
			        palTypeSystemFile, naturalServer);
		}
		return new NdvViewSystemFileNode(null, NdvViewId.getSysFileString(palTypeSystemFile), palTypeSystemFile, naturalServer);
	}

	/**
	 * Restore library node.
	 * 
	 * @param current
	 *            the current
	 * @param naturalServer
	 *            the natural server
	 * @return the INdv base
	 */
	private INdvBase restoreLibraryNode(IMemento current, INaturalServer naturalServer) {
		// The restored library node is built with a null parent.
		return new NdvViewLibraryNode(null, restoreSysFile(current), restoreLibrary(current), naturalServer);
	}

	/**
	 * Restore group node.
	 * 
	 * @param current
	 *            the current
	 * @param naturalServer
	 *            the natural server
	 * @return the INdv base
	 */
	private INdvBase restoreGroupNode(IMemento current, INaturalServer naturalServer) {
		// The label is looked up by type in ObjectType's name table, except for a resource group
		// (65536) whose filter is not "*.*": such a sub-group from getResourceGroups is named by
		// the resource description derived here from the stored filter.
		int groupType = restoreObjectType(current);
		String groupFilter = restoreFilter(current);
		String groupName = ObjectType.getInstanceIdName().get(groupType);

		// a resource group with a specific filter is named after its resource description
		if (groupType == 65536 && !groupFilter.equals("*.*")) {
			groupName = NdvViewResourceUtil.getResourceDescription(groupFilter);
		}
		// The statistics argument is null, since no library statistics are fetched on restore.
		return new NdvViewGroupNode(null, restoreSysFile(current), groupName, restoreLibrary(current), restoreFilter(current),
				restoreObjectType(current), naturalServer, null);
	}

	/**
	 * Restore object node.
	 * 
	 * @param current
	 *            the current
	 * @param naturalServer
	 *            the natural server
	 * @return the INdv base
	 */
	private INdvBase restoreObjectNode(IMemento current, INaturalServer naturalServer) {
		// Restored objects carry system file, long name, type, kind and library, but no parent,
		// DDM ids or short name.
		return new NdvViewObjectNode.Builder(restoreSysFile(current), restoreObject(current), restoreObjectType(current),
				restoreObjectKind(current), naturalServer).library(restoreLibrary(current)).build();
	}

	/**
	 * Restore library.
	 * 
	 * @param current
	 *            the current
	 * @return the string
	 */
	private String restoreLibrary(IMemento current) {
		return current.getString(TAG_LIBRARYNAME);
	}

	/**
	 * Restore object type.
	 * 
	 * @param current
	 *            the current
	 * @return the int
	 */
	private int restoreObjectType(IMemento current) {
		// The key must be present, since the Integer from getInteger is unboxed to int.
		return current.getInteger(TAG_OBJTYPE);
	}

	/**
	 * Restore filter.
	 * 
	 * @param current
	 *            the current
	 * @return the string
	 */
	private String restoreFilter(IMemento current) {
		return current.getString(TAG_FILTER);
	}

	/**
	 * Restore inact root.
	 * 
	 * @param current
	 *            the current
	 * @return the string
	 */
	private String restoreInactRoot(IMemento current) {
		return current.getString(TAG_SYSFILEINACTNAME);
	}

	/**
	 * Restore object.
	 * 
	 * @param current
	 *            the current
	 * @return the string
	 */
	private String restoreObject(IMemento current) {
		return current.getString(TAG_OBJECTNAME);
	}

	/**
	 * Restore object kind.
	 * 
	 * @param current
	 *            the current
	 * @return the int
	 */
	private int restoreObjectKind(IMemento current) {
		return current.getInteger(TAG_OBJECTKIND);
	}

	/**
	 * Restore sys file.
	 * 
	 * @param current
	 *            the current
	 * @return the pal type system file
	 */
	private IPalTypeSystemFile restoreSysFile(IMemento current) {
		// Each integer key must be present for the unboxing to int to succeed. The factory creates
		// the system file from id, number and kind, and password and cipher are set on it
		// afterwards.
		int dbId = current.getInteger(TAG_DBID);
		int fnr = current.getInteger(TAG_FNR);
		int kind = current.getInteger(TAG_SYSFILEKIND);
		String pwd = current.getString(TAG_PWD);
		String ciph = current.getString(TAG_CIPH);
		IPalTypeSystemFile palTypeSystemFile = PalTypeSystemFileFactory.newInstance(dbId, fnr, kind);
		palTypeSystemFile.setPassword(pwd);
		palTypeSystemFile.setCipher(ciph);
		return palTypeSystemFile;
	}

	/**
	 * Gets the number of objects.
	 * 
	 * @param parent
	 *            the parent
	 * @return the number of objects
	 */
	private int getNumberOfObjects(INdvGroup parent) {
		// Returns the group's stored number when it is zero or more; only a negative number
		// triggers a server count with the same filter and kind rules that getObjects applies to a
		// single pattern.
		INaturalServer naturalServer = parent.getNaturalServer();
		IPalTypeSystemFile systemFile = parent.getSystemFile();
		String library = parent.getLibrary();
		String filter = ((AbstractNdvBase) parent).getFilter();
		int type = parent.getType();
		int number = ((AbstractNdvBase) parent).getNumber();
		int kind = 0;
		String tmpFilter = filter;
		// Type 32768 keeps kind 0 and narrows "*" to "*.MSG", 65536 uses kind 16, and other types
		// use kind 3; a Programs group (16) is counted with kind 3.
		if (type == 32768) {
			// special handling for error messages.
			if (filter.equals("*")) {
				// the default for error messages.
				tmpFilter = "*.MSG";
			}
		} else if (type == 65536) {
			kind = 16;
		} else {
			kind = 3;
		}
		// When the server call fails, the error is logged and the negative number is returned
		// unchanged.
		if (number < 0) {
			try {
				number = naturalServer.getNumberOfObjects(systemFile, library, tmpFilter, kind, type);
			} catch (IOException e) {
				NaturalLog.logError(e);
			} catch (PalResultException e) {
				NaturalLog.logError(e.getShortText(), e);
			}
		}
		return number;
	}

	/**
	 * Gets the number of resource groups.
	 * 
	 * @param parent
	 *            the parent
	 * @return the number of resource groups
	 */
	private int getNumberOfResourceGroups(INdvGroup parent) {

		// Counts resources for the top-level Resources group with the same kind 16 and type 131072
		// that getResourceGroups queries, unless the node already holds a non-negative number.
		INaturalServer naturalServer = parent.getNaturalServer();
		IPalTypeSystemFile systemFile = parent.getSystemFile();
		String library = parent.getLibrary();

		String filter = ((AbstractNdvBase) parent).getFilter();
		int number = ((AbstractNdvBase) parent).getNumber();

		if (number < 0) {
			try {
				number = naturalServer.getNumberOfObjects(systemFile, library, filter, 16,
						131072);
			} catch (IOException e) {
				NaturalLog.logError(e);
			} catch (PalResultException e) {
				NaturalLog.logError(e.getShortText(), e);
			}
		}
		return number;
	}

	/**
	 * Gets the number of groups.
	 * 
	 * @param parent
	 *            the parent
	 * @return the number of groups
	 */
	private int getNumberOfGroups(INdvLibrary parent) {
		// Returns 1 without a server call; the actual groups come from getGroups, which derives
		// them from the library statistics.
		return 1;
	}

	/**
	 * Gets the number of libraries.
	 * 
	 * @param parent
	 *            the parent
	 * @return the number of libraries
	 */
	private int getNumberOfLibraries(INdvSystemFile parent) {
		// Sets the environment filter on the node as a side effect, the same one getLibraries
		// sets, then asks the server for a count; 0 is returned on failure.
		INaturalServer naturalServer = parent.getNaturalServer();
		IPalTypeSystemFile systemFile = parent.getSystemFile();
		int number = 0;
		((AbstractNdvBase) parent).setFilter(new NdvViewFilterUtil().getSystemFileFilter(naturalServer.getNdvConnection()
				.getEnvironment(), parent.getSystemFile()));
		try {
			number = naturalServer.getNumberOfLibraries(systemFile, ((AbstractNdvBase) parent).getFilter());
		} catch (IOException e) {
			NaturalLog.logError(e);
		} catch (PalResultException e) {
			NaturalLog.logError(e.getShortText(), e);
		}
		return number;
	}

	/**
	 * Gets the number of system files inactive.
	 * 
	 * @param parent
	 *            the parent
	 * @return the number of system files inactive
	 */
	private int getNumberOfSystemFilesInactive(INdvSystemFileInactive parent) {
		// Returns a constant 1 without asking the server; getSystemFilesInactive supplies the real
		// list.
		return 1;
	}

	/**
	 * Gets the number of ddms.
	 * 
	 * @param parent
	 *            the parent
	 * @return the number of ddms
	 */
	private int getNumberOfDdms(INdvSystemFileDdm parent) {
		// Counts DDMs with the environment's system-file filter, replacing the node's own filter
		// as getSystemFileDdm does; 0 is returned on failure.
		INaturalServer naturalServer = parent.getNaturalServer();
		IPalTypeSystemFile systemFile = parent.getSystemFile();
		int number = 0;
		String filter = ((AbstractNdvBase) parent).getFilter();
		filter = new NdvViewFilterUtil().getSystemFileFilter(naturalServer.getNdvConnection().getEnvironment(), systemFile);
		try {
			number = naturalServer.getNumberOfObjects(systemFile, filter, 1);
		} catch (IOException e) {
			NaturalLog.logError(e);
		} catch (PalResultException e) {
			NaturalLog.logError(e.getShortText(), e);
		}
		return number;
	}

	/**
	 * Gets the number of system files.
	 * 
	 * @param parent
	 *            the parent
	 * @return the number of system files
	 */
	private int getNumberOfSystemFiles(INdvRoot parent) {
		// Returns a constant 1; the root's children are built by getSystemFiles.
		return 1;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractServerViewChildrenFactory#hasChildren(com.zallador
	 *      .naturalone.natural.common.interfaces.external.INdvBase)
	 */
	@Override
	public boolean hasChildren(INdvBase parent) {
		// Any non-null parent is cast to AbstractNdvBase. Libraries and DDM system-file nodes with
		// the hide-children flag report no children; otherwise root, system-file, inactive,
		// library and group nodes report children without asking the server, and any other node,
		// such as an object, reports none.
		if (parent instanceof INdvBase) {
			AbstractNdvBase ndvBase = (AbstractNdvBase) parent;
			if (ndvBase.isHideChildren() && (parent instanceof INdvLibrary || parent instanceof INdvSystemFileDdm)) {
				return false;
			}
			if (parent instanceof INdvRoot) {
				return true;
			} else if (parent instanceof INdvSystemFile) {
				return true;
			} else if (parent instanceof INdvSystemFileInactive) {
				return true;
			} else if (parent instanceof INdvLibrary) {
				return true;
			} else if (parent instanceof INdvGroup) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractServerViewChildrenFactory#getNumberOfChildren(com.
	 *      zallador.naturalone.natural.common.interfaces.external.INdvBase)
	 */
	@Override
	public int getNumberOfChildren(INdvBase parent) {
		// The INdvSystemFileDdm and INdvSystemFileInactive checks come before INdvSystemFile, so a
		// node implementing both is routed to the more specific method; getChildren uses the same
		// order.
		if (parent instanceof INdvRoot) {
			return getNumberOfSystemFiles((INdvRoot) parent);
		} else if (parent instanceof INdvSystemFileDdm) {
			return getNumberOfDdms((INdvSystemFileDdm) parent);
		} else if (parent instanceof INdvSystemFileInactive) {
			return getNumberOfSystemFilesInactive((INdvSystemFileInactive) parent);
		} else if (parent instanceof INdvSystemFile) {
			return getNumberOfLibraries((INdvSystemFile) parent);
		} else if (parent instanceof INdvLibrary) {
			return getNumberOfGroups((INdvLibrary) parent);
		} else if (parent instanceof INdvGroup) {
			INdvGroup group = (INdvGroup) parent;

			// A resource group is told apart by its toString: the node labelled "Resources" counts
			// resource sub-groups, while a sub-group named after a resource description counts its
			// objects.
			if (group.getType() == 65536) {

				// the top-level "Resources" node holds the resource groups
				if (parent.toString().equals("Resources")) {
					return getNumberOfResourceGroups(group);
				} else {
					return getNumberOfObjects(group);
				}
			} else {
				return getNumberOfObjects(group);
			}
		}
		// Nodes of no listed kind fall back to the superclass count.
		return super.getNumberOfChildren(parent);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractServerViewChildrenFactory#getChildren(com.zallador
	 *      .naturalone.natural.common.interfaces.external.INdvBase, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public List<INdvBase> getChildren(INdvBase parent, IProgressMonitor monitor) {
		// Dispatches to the listing method for the parent's kind, in the same order as
		// getNumberOfChildren; an unknown parent gets a new empty list.
		if (parent instanceof INdvRoot) {
			return getSystemFiles((INdvRoot) parent, monitor);
		} else if (parent instanceof INdvSystemFileDdm) {
			return getSystemFileDdm((INdvSystemFileDdm) parent, monitor);
		} else if (parent instanceof INdvSystemFileInactive) {
			return getSystemFilesInactive((INdvSystemFileInactive) parent, monitor);
		} else if (parent instanceof INdvSystemFile) {
			return getLibraries((INdvSystemFile) parent, monitor);
		} else if (parent instanceof INdvLibrary) {
			return getGroups((INdvLibrary) parent, monitor);
		} else if (parent instanceof INdvGroup) {
			INdvGroup group = (INdvGroup) parent;
			// Only the top-level "Resources" group lists resource sub-groups; every other group,
			// resource sub-groups included, lists objects through getObjects.
			if (group.getType() == 65536) {
				if (parent.toString().equals("Resources")) {
					return getResourceGroups(group, monitor);
				} else {
					return getObjects(group, monitor);
				}
			}
			return getObjects(group, monitor);
		}
		return new ArrayList<INdvBase>();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractServerViewChildrenFactory#restoreChild(java.lang.String,
	 *      org.eclipse.ui.IMemento)
	 */
	@Override
	public INdvBase restoreChild(String nodeType, IMemento memento) {
		// Only the six node-type tags written by saveChild are handled; any other or null type
		// returns null without reading the memento.
		INdvBase element = null;
		if (nodeType != null
		        && (nodeType.equals(TAG_NODETYPE_ROOT) || nodeType.equals(TAG_NODETYPE_ROOTINACTIVE)
		                || nodeType.equals(TAG_NODETYPE_SYSFILE) || nodeType.equals(TAG_NODETYPE_LIBRARY)
		                || nodeType.equals(TAG_NODETYPE_GROUP) || nodeType.equals(TAG_NODETYPE_OBJECT))) {
			// If restoreEnvironment yields no server, null is returned for every node type.
			INaturalServer naturalServer = restoreEnvironment(memento);
			if (naturalServer != null) {
				if (nodeType.equals(TAG_NODETYPE_ROOT)) {
					element = restoreRootNode(memento, naturalServer);
				} else if (nodeType.equals(TAG_NODETYPE_ROOTINACTIVE)) {
					element = restoreRootNodeInactive(memento, naturalServer);
				} else if (nodeType.equals(TAG_NODETYPE_SYSFILE)) {
					element = restoreSysFileNode(memento, naturalServer);
				} else if (nodeType.equals(TAG_NODETYPE_LIBRARY)) {
					element = restoreLibraryNode(memento, naturalServer);
				} else if (nodeType.equals(TAG_NODETYPE_GROUP)) {
					element = restoreGroupNode(memento, naturalServer);
				} else if (nodeType.equals(TAG_NODETYPE_OBJECT)) {
					element = restoreObjectNode(memento, naturalServer);
				}
			}
		}
		return element;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractServerViewChildrenFactory#saveChild(org.eclipse.ui.IMemento,
	 *      java.lang.String, java.lang.Object)
	 */
	@Override
	public void saveChild(IMemento memento, String nodeKey, Object child) {
		// The superclass writes its part first, then the first matching node kind adds its type
		// tag and keys; INdvRoot is tested before NdvViewRootNodeInactiveSystemFiles, and
		// INdvSystemFile before library, group and object, so a node matching two tests is saved
		// under the earlier one.
		super.saveChild(memento, nodeKey, child);
		if (child instanceof INdvRoot) {
			saveRootNode(memento, nodeKey, child);
		} else if (child instanceof NdvViewRootNodeInactiveSystemFiles) {
			saveRootNodeInactiveSystemFiles(memento, nodeKey, child);
		} else if (child instanceof INdvSystemFile) {
			saveSysFileNode(memento, nodeKey, child);
		} else if (child instanceof INdvLibrary) {
			saveLibraryNode(memento, nodeKey, child);
		} else if (child instanceof INdvGroup) {
			saveGroupNode(memento, nodeKey, child);
		} else if (child instanceof INdvObject) {
			saveObjectNode(memento, nodeKey, child);
		}
	}
}

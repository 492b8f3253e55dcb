/*
 * Represents one system file of a server connection as a tree node, with equality and hashing
 * based on environment, system file and view context. The node reads the system file's libraries
 * page by page (first, then next until an empty page, then terminateRetrieval) and keeps only
 * those whose names pass a rule that depends on the system file kind. getNumberOfObjects and
 * runCommand hand the per-library work to NdvViewLibraryNode instances that are built on the fly.
 * calculateSize uses its own server instance and sums library statistics, or, for DDM nodes on a
 * type 1 server, object sizes.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.interfaces.internal.ISizeInfo;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.ide.properties.SizeInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterUtil;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibrary;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibraryStatistics;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.ELibraryStatisticsOption;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * System file node
 */
public class NdvViewSystemFileNode extends AbstractNdvBase implements
		INdvSystemFile {

	/**
	 * Replaced with a new instance on each getNumberOfObjects call, and read only there to build
	 * the filter.
	 */
	private NdvViewFilterUtil filterUtil = null;
	/**
	 * Only stored here and handed back through the getter and setter; nothing in this class reads
	 * it.
	 */
	private boolean libraryStatisticsRebuild = false;
    /**
     * Written by calculateSize after a successful connect, so it stays false until a size
     * calculation has run.
     */
    private boolean isMfDDms;
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object object) {
		// The other object is cast to AbstractNdvBase below, so any INdvSystemFile compared here
		// must also extend it. The boolean view contexts are compared with ==.
		if (object == this)
			return true;
		if (!(object instanceof INdvSystemFile))
			return false;
		INdvSystemFile ndvViewSystemFileNode = (INdvSystemFile) object;
		boolean isSameEnvName = ndvViewSystemFileNode.getNaturalServer1()
				.getNdvConnection().getEnvironment()
				.equals(getNaturalServer1().getNdvConnection().getEnvironment());
		boolean isSameSysFile = getSystemFile().equals(
				ndvViewSystemFileNode.getSystemFile());
		boolean isSameView = ((AbstractNdvBase) ndvViewSystemFileNode)
				.getViewContext() == ((AbstractNdvBase) this).getViewContext();
		return isSameEnvName && isSameSysFile && isSameView;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Uses the same three fields as equals, with the view context mapped to 0 or 1, so equal
		// nodes always give equal hashes.
		int viewId = ((AbstractNdvBase) this).getViewContext() ? 1 : 0;
		return getNaturalServer1().getNdvConnection().getEnvironment()
				.hashCode()
				+ getSystemFile().hashCode() + viewId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Creates a new system file node.
	 * 
	 * @param parent
	 *            the parent
	 * @param name
	 *            name
	 * @param systemFile
	 *            name of the system file
	 * @param ndvConnection
	 *            connection
	 */
	public NdvViewSystemFileNode(Object parent, String name,
			IPalTypeSystemFile systemFile, INaturalServer ndvConnection) {
		// A non-null parent must be an AbstractNdvBase, and the node takes its view context; a
		// null parent gives false.
		super(parent, name, ndvConnection, parent != null ? ((AbstractNdvBase) parent)
				.getViewContext() : false);
		setSystemFile(systemFile);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return getImageRregistry().getDescriptor(
				"ACTIVESYSTEMFILES"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IPalTypeCmdGuard getCmdGuard() {
		// Passes an empty library name because the guard applies to the system file as a whole
		// rather than to one library.
		return retrieveCmdGuard(getSystemFile(), ""); //$NON-NLS-1$
	}

	/**
	 * Always true, without asking the server, so the tree offers expansion even when the system
	 * file has no libraries.
	 */
	public boolean hasChildren(Object parent) {
		return true;
	}

	@Override
	protected String getCustomStatusLineText() {
		// The bracketed suffix is added only when the location is not empty: location "L" gives "
		// [L]", and an empty one gives nothing.
		String location = getSystemFile().getLocation().length() > 0 ? " [" + getSystemFile().getLocation() + "]" : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return getNaturalServer1().getNdvConnection().toString()
																	+ "/" + //$NON-NLS-1$
				getSystemFile().toString() + location;
	}

	/**
	 * Examples: for kind 2, "SYSABC" is rejected while "SYSTEM" and "AB" pass. For kind 1, only
	 * "SYSABC" passes, because "SYSTEM" is excluded and "AB" is shorter than three characters. Any
	 * other kind accepts every name.
	 */
	boolean isValidLibraryName(IPalTypeLibrary library) {
		boolean isValid = true;

		// kind 2 excludes SYS* libraries except SYSTEM, kind 1 keeps only those
		if (getSystemFile().getKind() == 2) {
			if (library.getLibrary().length() >= 3) {
				if (((library.getLibrary()).substring(0, 3)
						.equals("SYS")) //$NON-NLS-1$
						&& !library.getLibrary().equals(
								"SYSTEM")) { //$NON-NLS-1$
					isValid = false;
				}
			}
		} else {
			if (getSystemFile().getKind() == 1) {
				if (library.getLibrary().length() < 3
						|| !((library.getLibrary()).substring(0, 3)
								.equals("SYS")) //$NON-NLS-1$
						|| library.getLibrary().equals(
								"SYSTEM")) { //$NON-NLS-1$
					isValid = false;
				}
			}
		}
		return isValid;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNumberOfObjects(INaturalServer naturalServer)
			throws IOException, PalResultException {

		// The filter depends on the environment and the system file and is stored through
		// setFilter, so runCommand later reads the same value through getFilter.
		filterUtil = new NdvViewFilterUtil();

		setFilter(filterUtil.getSystemFileFilter(getNaturalServer()
				.getNdvConnection().getEnvironment(), getSystemFile()));

		// A stored count of zero is treated as not yet computed, so a system file that really
		// holds no objects is counted again on every call.
		int number = getNumber();

		if (number == 0) {
			final ArrayList<IPalTypeLibrary> libraryList = new ArrayList<IPalTypeLibrary>();
			NdvViewLibraryNode library = null;
			IPalTypeLibrary[] libraries = null;

			// Each call to getLibrariesNext returns the next page, and an empty page ends the
			// loop.
			libraries = naturalServer.getLibrariesFirst(getSystemFile(),
					getFilter());

			while (libraries.length > 0) {
				for (IPalTypeLibrary current : libraries) {
					if (isValidLibraryName(current)) {
						libraryList.add(current);
					}
				}
				libraries = naturalServer.getLibrariesNext();
			}

			// Ends the paged library retrieval before any per-library requests go out on the same
			// server.
			naturalServer.terminateRetrieval();

			libraries = libraryList.toArray(new IPalTypeLibrary[0]);

			for (IPalTypeLibrary current : libraries) {

				// Each library node is temporary and has no parent; its count is added to the
				// total, so libraries with 3 and 5 objects give 8.
				library = new NdvViewLibraryNode(null, getSystemFile(),
						current.getLibrary(), naturalServer);
				number += library.getNumberOfObjects(naturalServer);
			}

			// Stores the sum so later calls return it without going back to the server.
			setNumber(number);
		}
		return number;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean runCommand(ICommandContext context)
			throws PalResultException, IOException, ConnectionException {

		INdvLibrary library = null;
		final ArrayList<IPalTypeLibrary> libraryList = new ArrayList<IPalTypeLibrary>();
		IPalTypeLibrary[] libraries = null;
		boolean isCanceled = false;

		context.consoleOut("Starting '" + 
				"Get libraries of systemfile " + //$NON-NLS-1$ 
		getSystemFile() + "' ...", true); //$NON-NLS-1$
		
		// Uses the context's server rather than the node's own, with the filter stored by
		// setFilter.
		libraries = context.getNaturalServer().getLibrariesFirst(
				getSystemFile(),
				getFilter());

		while (libraries.length > 0) {
			for (IPalTypeLibrary current : libraries) {
				if (isValidLibraryName(current)) {
					libraryList.add(current);
				}
			}
			libraries = context.getNaturalServer().getLibrariesNext();
		}

		context.getNaturalServer().terminateRetrieval();
		context.consoleOut(
				"Finished " + getSystemFile(), true); //$NON-NLS-1$

		libraries = libraryList.toArray(new IPalTypeLibrary[0]);

		for (IPalTypeLibrary current : libraries) {
			library = new NdvViewLibraryNode(null, getSystemFile(), current
					.getLibrary(), context.getNaturalServer());
			// Libraries whose guard is private are skipped. The first library run that reports
			// cancellation stops the loop and returns true.
			if (!((NdvViewLibraryNode) library).getCmdGuard().isPrivate()) {
				isCanceled = ((NdvViewLibraryNode) library)
						.runCommand(context);
				if (isCanceled) {
					return isCanceled;
				}
			}
		}
		return isCanceled;
	}

	/**
	 * A system file node stands above libraries, so it reports an empty library name.
	 */
	public String getLibrary() {
		return ""; //$NON-NLS-1$
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public ISizeInfo calculateSize(IProgressMonitor monitor) {

		ArrayList<String> libs = new ArrayList<String>();
		int iObjCount = 0;
		int iGpCount = 0;
		int iErrCount = 0;
		int iResCount = 0;
		long lSrcSize = 0;
		long lCatSize = 0;
		long lErrSize = 0;
		long lResSize = 0;
		SizeInfo sizeInfo = new SizeInfo();
		
		boolean isSuccess = true;
		INaturalServer naturalServer = null;

		// When the node's server is already connected, a separate instance is built from the same
		// connection, so the close in finally does not shut the node's open server.
		if (getNaturalServer().isConnected()) {
			naturalServer = NaturalServerFactory.newInstance(getNaturalServer()
					.getNdvConnection());
		} else {
			naturalServer = getNaturalServer();
		}
		if (naturalServer != null) {
			// If connect fails, every counter stays zero and an all-zero SizeInfo is returned.
			isSuccess = naturalServer.connect(EnumSet
					.of(EConnect.DISPLAY_ERROR_DIALOG));
			if (isSuccess) {
				try {
					// For a type 1 server and a DDM node, objects are summed directly instead of
					// library statistics, so the library count stays 0 and only GP count and
					// catalog size grow.
					isMfDDms = naturalServer.getPalProperties().getNdvType() == 1 
							&& this instanceof NdvViewSystemFileDdmNode;
					if (isMfDDms) {
						IPalTypeObject[] objects = naturalServer.getObjectsFirst(
								getSystemFile(), "", "*", 1, //$NON-NLS-1$ //$NON-NLS-2$
								8);
						while (objects.length > 0) {
							for (IPalTypeObject current : objects) {
								iGpCount++;
								lCatSize += current.getSourceSize();
							}
							objects = naturalServer.getObjectsNext();
						}
					} else {
						IPalTypeLibrary[] libraries = naturalServer.getLibrariesFirst(
								getSystemFile(), "*"); //$NON-NLS-1$
						while (libraries.length > 0) {
							for (int i = 0; i < libraries.length; i++) {
								libs.add(libraries[i].getLibrary());
							}
							libraries = naturalServer.getLibrariesNext();
						}
						// The monitor is optional; the task gets one unit of work per collected
						// library.
						if (monitor != null) {
							monitor.beginTask(IdeMessages.NdvViewSystemFileNode_RetrievingLibraryInformation, libs.size());
						}
						for (int i = 0; i < libs.size(); i++) {
							IPalTypeLibraryStatistics libInfo = naturalServer
									.getLibraryStatistics(
											EnumSet
													.of(ELibraryStatisticsOption.RAW_STATISTICS_RECORD),
											getSystemFile(), libs.get(i));
							// Each statistic is added to its running total. Sources and GPs feed
							// both the object counts and the source and catalog sizes.
							iObjCount += libInfo.getNumberSources();
							iGpCount += libInfo.getNumberGPs();
							iErrCount += libInfo.getNumberErrorMessages();
							iResCount += libInfo.getNumberResources();
							lSrcSize += libInfo.getSizeSources();
							lCatSize += libInfo.getSizeGPs();
							lErrSize += libInfo.getSizeErrorMessages();
							lResSize += libInfo.getSizeResources();
							if (monitor != null) {
								monitor.worked(1);
								// Cancelling stops the loop early, and the totals gathered so far
								// are still returned.
								if (monitor.isCanceled()) {
									break;
								}
							}
						}
					}
				} catch (IOException e) {
					// Server errors are only logged, so the caller receives whatever totals were
					// reached before the failure.
					NaturalLog.logError(e);
				} catch (PalResultException e) {
					NaturalLog.logError(e);
				} finally {
				    // The server instance is closed whether the retrieval succeeded or failed, and
				    // errors from close are only logged.
				    try {
			            naturalServer.close();
			        } catch (PalResultException e) {
			            NaturalLog.logError(e);
			        } catch (IOException e) {
			            NaturalLog.logError(e);
                    }
				}
				if (monitor != null) {
					monitor.done();
				}
			}
		}
		// The overall values add up the four categories: for example, 10 sources, 2 GPs, 1 error
		// message and 0 resources give an overall count of 13.
		sizeInfo.setLibraryCount(libs.size());
		sizeInfo.setObjectCount(iObjCount);
		sizeInfo.setGpCount(iGpCount);
		sizeInfo.setErrorMessageCount(iErrCount);
		sizeInfo.setResourceCount(iResCount);
		sizeInfo.setSourceSize(lSrcSize);
		sizeInfo.setCatalogSize(lCatSize);
		sizeInfo.setErrorMessageSize(lErrSize);
		sizeInfo.setResourceSize(lResSize);
		sizeInfo.setOverallCount(iObjCount + iGpCount + iErrCount + iResCount);
		sizeInfo.setOverallSize(lSrcSize + lCatSize + lErrSize + lResSize);
		
		return sizeInfo;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getLibraryStatisticsRebuild() {
		return libraryStatisticsRebuild;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLibraryStatisticsRebuild(boolean libraryStatisticsRebuild) {
		this.libraryStatisticsRebuild = libraryStatisticsRebuild;
	}

    /**
     * Returns whether the last size calculation counted mainframe DDMs.
     */
	public boolean isMainFrameDdms() {
	    // Reflects only the most recent calculateSize call that connected successfully.
	    return isMfDDms;
	}
}

/*
 * Represents one library of a Natural system file as a node in the NDV server tree. It derives the
 * library's object filter and queries the server to count the objects and to fetch their
 * descriptions. The command guard decides whether children are listed, and the identity keys come
 * from environment, system file, library and view context. Commands run in two phases: object
 * descriptions are fetched, then handed to the command context as one chunk. Size statistics are
 * read on a connection opened and closed just for that call, and the statistics-rebuild flag is
 * inherited from a system-file parent when the node is built.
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
import com.zallador.naturalone.natural.pal.external.IPalTypeLibraryStatistics;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.ELibraryStatisticsOption;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Library view tree node.
 */
public class NdvViewLibraryNode extends AbstractNdvBase implements INdvLibrary {

	/**
	 * Library name as given to the constructor; it is also the label passed to the base class.
	 */
	private String library;
	/**
	 * Recreated on every object count and description fetch, so filter settings are re-read each
	 * time.
	 */
	private NdvViewFilterUtil filterUtil = null;
	/**
	 * Copied from the parent system file at construction; stays false for any other kind of
	 * parent.
	 */
	private boolean libraryStatisticsRebuild = false;

	/**
	 * Constructor
	 * 
	 * @param parent        the parent
	 * @param systemfile    the system file
	 * @param library       the library
	 * @param naturalServer natural server
	 */
	public NdvViewLibraryNode(final Object parent, final IPalTypeSystemFile systemfile, final String library,
			final INaturalServer naturalServer) {
		// A non-null parent must be an AbstractNdvBase, because its view context is copied; a null
		// parent gives a view context of false.
		super(parent, library, naturalServer, parent != null ? ((AbstractNdvBase) parent).getViewContext() : false);
		setSystemFile(systemfile);
		this.library = library;
		// Only a system-file parent hands down its rebuild flag.
		if (parent != null && parent instanceof INdvSystemFile) {
			setLibraryStatisticsRebuild(((INdvSystemFile) parent).getLibraryStatisticsRebuild());
		}
	}

	/**
	 * Two library nodes are equal when environment, system file, view context and library name
	 * match, with the name compared ignoring case.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof INdvLibrary)) {
			return false;
		}
		final INdvLibrary ndvViewLibraryNode = (INdvLibrary) o;
		// Environment names are reached through each node's server connection, so both nodes need
		// a server with a connection.
		final boolean isSameEnvName = ndvViewLibraryNode.getNaturalServer1().getNdvConnection().getEnvironment()
				.equals(getNaturalServer1().getNdvConnection().getEnvironment());
		final boolean isSameSysFile = ndvViewLibraryNode.getSystemFile().equals(getSystemFile());
		final boolean isSameLibName = ndvViewLibraryNode.getLibrary().equalsIgnoreCase(getLibrary());
		// The other library must also be an AbstractNdvBase, or this cast throws.
		final boolean isSameView = ((AbstractNdvBase) ndvViewLibraryNode).getViewContext() == getViewContext();
		return isSameEnvName && isSameSysFile && isSameLibName && isSameView;
	}

	@Override
	public int hashCode() {
		// The view context adds 1 or 0 to the hash.
		final int viewId = getViewContext() ? 1 : 0;
		return getNaturalServer1().getNdvConnection().getEnvironment().hashCode() + getSystemFile().hashCode()
				+ getLibrary().hashCode() + viewId;
	}

	/*
	 * The library is its String representation
	 */
	@Override
	public String toString() {
		return getLibrary();
	}

	@Override
	protected boolean isAllowedByCommandGuard() {
		// A missing guard counts as not allowed.
		boolean isAllowed = false;
		final IPalTypeCmdGuard locCmdGuard = getCmdGuard();
		if (locCmdGuard != null && locCmdGuard.isListAllowed()) {
			isAllowed = true;
		}
		return isAllowed;
	}

	@Override
	public ImageDescriptor getImageDescriptor(final Object object) {
		return getImageRregistry().getDescriptor("OPENFOLDER");
	}

	@Override
	public int getNumberOfObjects(final INaturalServer naturalServer) throws IOException, PalResultException {
		// The filter is rebuilt before counting, so getFilter below reflects the current filter
		// for this environment, system file and library.
		filterUtil = new NdvViewFilterUtil();
		setFilter(filterUtil.getLibraryFilter(getNaturalServer1().getNdvConnection().getEnvironment(), getSystemFile(),
				getLibrary()));
		// A nonzero count is cached and returned without a server call; a library whose count is
		// zero is queried again on every call.
		if (getNumber() == 0) {
			// This first query runs whenever counting happens; the queries below add to it only
			// when the NDV type is not 1.
			setNumber(naturalServer.getNumberOfObjects(getSystemFile(), library, getFilter(), 1, 0x20000));
			try {
				if (naturalServer.getPalProperties().getNdvType() != 1) {
					setNumber(getNumber() + naturalServer.getNumberOfObjects(getSystemFile(), library, getFilter(),
							16, 0x10000));
					String tmpFilter;
					// A filter of exactly "*" is narrowed for the third query only; any other
					// filter is used unchanged.
					if (getFilter().equals("*")) {
						/*
						 * special case to get the number of error messages
						 */
						tmpFilter = "*.MSG";
					} else {
						tmpFilter = getFilter();
					}
					setNumber(getNumber() + naturalServer.getNumberOfObjects(getSystemFile(), library, tmpFilter,
							0, 0x8000));
				}
			} catch (final ConnectionException e) {
				// ignored
			}
		}
		return getNumber();
	}

	@Override
	public IPalTypeCmdGuard getCmdGuard() {
		return retrieveCmdGuard(getSystemFile(), library);
	}

	@Override
	public Object[] getChildren(final Object o) {
		// Empty unless the guard exists and allows listing.
		Object[] groups = new Object[] {};
		final IPalTypeCmdGuard palTypeCmdGuard = getCmdGuard();
		if (palTypeCmdGuard != null && palTypeCmdGuard.isListAllowed()) {
			groups = super.getChildren(o);
		}
		return groups;
	}

	@Override
	public String getLibrary() {
		return library;
	}

	@Override
	protected String getCustomStatusLineText() {
		// Produces connection/systemfile/library, with each part's toString.
		return getNaturalServer1().getNdvConnection().toString() + "/" + getSystemFile().toString() + "/"
				+ this.toString();
	}

	@Override
	public boolean runCommand(final ICommandContext context) throws PalResultException, IOException, ConnectionException {
		// Failures in the description fetch propagate before the second phase starts, so
		// executeChunk is not reached.
		context.consoleOut("Starting 'Get object descriptions of library " + getLibrary() + "' ...", true);
		IPalTypeObject[] objDesc = getObjectDescriptions(context.getNaturalServer());
		context.consoleOut("Finished '" + getLibrary() + "'", true);

		context.consoleOut("Starting 'Get objects of library " + getLibrary() + "' ...", true);
		// The context performs the actual work on the descriptions; its result is this method's
		// result.
		boolean success = context.executeChunk(objDesc, getSystemFile(), library, this);
		context.consoleOut("Finished '" + getLibrary() + "'", true);
		return success;
	}

	/**
	 * Uses the context's server for the query, but reads the environment for the filter from this
	 * node's own server.
	 */
	private IPalTypeObject[] getObjectDescriptions(final INaturalServer naturalServer) throws PalResultException, IOException, ConnectionException {
		filterUtil = new NdvViewFilterUtil();
		setFilter(filterUtil.getLibraryFilter(getNaturalServer().getNdvConnection().getEnvironment(), getSystemFile(),
				getLibrary()));
		return naturalServer.getLibraryObjects(getSystemFile(), library, getFilter());
	}

	@Override
	public ISizeInfo calculateSize(final IProgressMonitor monitor) {
		int iObjCount = 0;
		int iGpCount = 0;
		int iErrCount = 0;
		int iResCount = 0;
		long lSrcSize = 0;
		long lCatSize = 0;
		long lErrSize = 0;
		long lResSize = 0;
		IPalTypeLibraryStatistics libInfo;
		SizeInfo sizeInfo = new SizeInfo();
		boolean isSuccess = true;

		// A connected node server is not reused: a new instance is built from its connection.
		// Otherwise the node's own server is connected and later closed by this method.
		INaturalServer thisPalTansactions = null;
		if (getNaturalServer().isConnected()) {
			thisPalTansactions = NaturalServerFactory.newInstance(getNaturalServer().getNdvConnection());
		} else {
			thisPalTansactions = getNaturalServer();
		}
		if (monitor != null) {
			monitor.beginTask(IdeMessages.NdvViewLibraryNode_RetrievingLibraryInformation, 1);
		}
		if (thisPalTansactions != null) {
			// If connecting fails, all counts and sizes stay zero and a zero SizeInfo is still
			// returned.
			isSuccess = thisPalTansactions.connect(EnumSet.of(EConnect.DISPLAY_ERROR_DIALOG));
			if (isSuccess) {
				try {
					// Raw statistics are requested for just this library; adding to zero simply
					// copies each value.
					libInfo = thisPalTansactions.getLibraryStatistics(
							EnumSet.of(ELibraryStatisticsOption.RAW_STATISTICS_RECORD), getSystemFile(), getLibrary());
					iObjCount += libInfo.getNumberSources();
					iGpCount += libInfo.getNumberGPs();
					iErrCount += libInfo.getNumberErrorMessages();
					iResCount += libInfo.getNumberResources();
					lSrcSize += libInfo.getSizeSources();
					lCatSize += libInfo.getSizeGPs();
					lErrSize += libInfo.getSizeErrorMessages();
					lResSize += libInfo.getSizeResources();
				} catch (final IOException e) {
					NaturalLog.logError(e);
				} catch (final PalResultException e) {
					NaturalLog.logError(e);
				} finally {
					// Close runs after any successful connect, whether or not the statistics read
					// worked.
					try {
						thisPalTansactions.close();
					} catch (final PalResultException e) {
						NaturalLog.logError(e);
					} catch (final IOException e) {
						NaturalLog.logError(e);
					}
				}
			}
		}
		// The SizeInfo is filled in every case, including the zero result after a failure.
		sizeInfo.setObjectCount(iObjCount);
		sizeInfo.setGpCount(iGpCount);
		sizeInfo.setErrorMessageCount(iErrCount);
		sizeInfo.setResourceCount(iResCount);

		sizeInfo.setSourceSize(lSrcSize);
		sizeInfo.setCatalogSize(lCatSize);
		sizeInfo.setErrorMessageSize(lErrSize);
		sizeInfo.setResourceSize(lResSize);

		// Totals are plain sums, e.g. 10 sources, 2 GPs, 3 messages and 1 resource give an overall
		// count of 16.
		sizeInfo.setOverallCount(iObjCount + iGpCount + iErrCount + iResCount);
		sizeInfo.setOverallSize(lSrcSize + lCatSize + lErrSize + lResSize);

		if (monitor != null) {
			monitor.done();
		}
		return sizeInfo;
	}

	@Override
	public void setLibraryStatisticsRebuild(final boolean rebuild) {
		// Only stored here; this class itself never reads the flag.
		libraryStatisticsRebuild = rebuild;
	}

	@Override
	public boolean getLibraryStatisticsRebuild() {
		return libraryStatisticsRebuild;
	}

	@Override
	public String getLogonLibrary() {
		// The logon library is the node's own library.
		return getLibrary();
	}
}

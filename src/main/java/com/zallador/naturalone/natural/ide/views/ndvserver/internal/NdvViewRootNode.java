package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.auxiliary.tools.encoding.NDVClientEncoding;
import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.ISysFile;
import com.zallador.naturalone.natural.common.server.external.ISysProd;
import com.zallador.naturalone.natural.common.server.external.ISysProf;
import com.zallador.naturalone.natural.ide.properties.INdvUtilities;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.pal.external.IPalTypeCP;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.PalTypeSystemFileFactory;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Takes in a connection to a NDVServer.<br>
 * 
 * From it we generate the top node of the view.
 */
@SuppressWarnings("nls")
public class NdvViewRootNode extends AbstractNdvBase implements
		INdvUtilities, INdvRoot {

	/**
	 * NdvViewRootNode constructor.
	 */
	public NdvViewRootNode(String label, final INaturalServer naturalServer) {
		// This node belongs to the normal view, not the search view.
		super(null, label, naturalServer,false);
	}
	
	public NdvViewRootNode(String label, final INaturalServer naturalServer, boolean isSearchViewContext) {
        super(null, label, naturalServer, isSearchViewContext);
    }
	
	/**
	 * Returns hash code <br>
	 * 
	 * @return hashCode
	 */
	@Override
	public int hashCode() {
		// This uses the same two values that equals compares: the environment string and the view
		// context. Equal nodes therefore hash alike. For example, with a string hash of 100 and
		// the search view flag set, 37 * 17 + 100 + 1 = 730.
		int result = 17;
		int viewId = this.getViewContext() ? 1 : 0;
		result = 37 * result + toString().hashCode() + viewId;
		return result;
	}

	/**
	 * overridden equals method for objects of type {@link NdvViewRootNode}
	 * 
	 * @param obj
	 *            Object to compare with
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		// Any INdvRoot with the same environment and view matches, not only this class. The object
		// must still extend AbstractNdvBase, or the next cast throws ClassCastException.
		if (obj instanceof INdvRoot) {
			final INdvRoot ndvViewRootNode = (INdvRoot) obj;
			boolean isSameView = ((AbstractNdvBase)ndvViewRootNode).getViewContext() == this.getViewContext();
			return (ndvViewRootNode.toString().equals(toString())) && isSameView;
		}
		return false;
	}
	
	/**
	 * Returns environment information that is connected to this root node.
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Return String of environment
		return getEnvironmentString();
	}

	/**
	 * 
	 * @see com.zallador.naturalone.natural.ide.properties.INdvUtilities#getLabel(Object)
	 */
	public String getLabel(final Object o) {
		return getEnvironmentString();
	}

	/**
	 * 
	 * @see com.zallador.naturalone.natural.ide.properties.INdvUtilities#getParent(Object)
	 */
	public Object getParent(final Object o) {
		// The root has no parent in the tree.
		return null;
	}


	
	/**
	 * Returns the root node kind.
	 * 
	 * @see com.zallador.naturalone.natural.ide.properties.INdvUtilities#getKind(int)
	 */
	public int getKind(final int parentKind) {
		return NdvViewId.NATURALROOT;
	}

	/**
	 * 
	 * @see com.zallador.naturalone.natural.ide.properties.INdvUtilities#getNumberOfObjects(com.zallador.naturalone.natural.common.server.external.INaturalServer)
	 */
	public int getNumberOfObjects(final INaturalServer aServer) {
		return 0;
	}

	/**
	 * 
	 * @see com.zallador.naturalone.natural.ide.properties.INdvUtilities#runCommand(com.zallador.naturalone.natural.common.interfaces.external.ICommandContext)
	 */
	public boolean runCommand(final ICommandContext context)
			throws PalResultException, IOException, ConnectionException {
		return false;
	}

	/**
     * 
     * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#fetchDeferredChildren(java.lang.Object, org.eclipse.ui.progress.IElementCollector, org.eclipse.core.runtime.IProgressMonitor)
     */
	@Override
    public void fetchDeferredChildren(final Object object, final IElementCollector collector, final IProgressMonitor monitor) {
        super.fetchDeferredChildren(object, collector, monitor);
        // The object passed in must implement INdvBase, or this cast throws.
        INdvBase ndvBase = (INdvBase) object;

        // If an earlier connect ended in ERROR, it is not retried here, and the default code page
        // is left unchanged.
        if (ndvBase.getConnectionResult() != EConnectionResult.ERROR) {
            final boolean isSuccess = getNaturalServer().connect(EnumSet.of(EConnect.DEFAULT));
            if (isSuccess) {
                // The code page is read while connected, then the connection is closed. Close
                // failures are only logged, so the code page stays set and no exception reaches
                // the caller.
                setDefaultCodePage(getNaturalServer().getPalProperties().getDefaultCodePage());
                try {
                    getNaturalServer().close();
                } catch (PalResultException e) {
                	NaturalLog.logError(e);
                } catch (IOException e) {
                	NaturalLog.logError(e);
                }
            }

        }   
    }
    
	/**
	 * Returns the image descriptor for this root node. <br>
	 * SSL connections get their own image.
	 * 
	 * @param object
	 * 
	 */
	public ImageDescriptor getImageDescriptor(final Object object) {
		if (isSslConnection()) {
			return getImageRregistry().getDescriptor("RMTENVSSL");
		}
		return getImageRregistry().getDescriptor("RMTENV");
	}

	/**
	 * get the SystemFileProd for this root node.
	 * 
	 * @return ISysProd
	 */
	public ISysProd getSysProd() {
		return getNaturalServer().getSysProd();
	}

	/**
	 * get the SystemFileProf for this root node.
	 * 
	 * @return ISysProf
	 */
	public ISysProf getSysProf() {
		return getNaturalServer().getSysProf();
	}

	/**
	 * get the SystemFileType for this root node.
	 * 
	 * @return ISysFile
	 */
	public ISysFile getSysFile() {
		return getNaturalServer().getSysFile();
	}

	/**
	 * Does nothing; the server is set at construction.
	 */
	public void setNaturalServer(INaturalServer aSrv) {
	}

	/**
	 * 
	 * @see com.zallador.naturalone.natural.ide.properties.INdvUtilities#getChildren(Object)
	 */
	public Object[] getChildren(final Object o) {
		final Object[] systemFiles = super.getChildren(o);

		// With the pool active, no connect or close happens here. The code page is only taken when
		// the pool reports no ERROR for this connection.
		if (NdvViewConnectedServerPool.getInstance().isPoolActive()) {
			// Connection pool is active
			if (NdvViewConnectedServerPool.getInstance().getConnectionResult(getNaturalServer().getNdvConnection()) != 
					EConnectionResult.ERROR) {
				// No error, initialize default CP
				setDefaultCodePage(getNaturalServer().getPalProperties().getDefaultCodePage());
			}
		}
		else {
			// Connection pool is not active, initialize default CP
			final boolean isSuccess = getNaturalServer().connect(EnumSet.of(EConnect.DEFAULT));
			// If connect fails, the default code page is not set, but the children are still
			// returned.
			if (isSuccess) {
				setDefaultCodePage(getNaturalServer().getPalProperties().getDefaultCodePage());
				try {
					getNaturalServer().close();
				} catch (PalResultException e) {
					NaturalLog.logError(e);
				} catch (IOException e) {
					NaturalLog.logError(e);
				}
			}
		}
		return systemFiles;
	}

	/** codepage info if this backend supports it. */
	private IPalTypeCP[] codePages;

	/**
	 * @see com.zallador.naturalone.natural.common.interfaces.external.INdvBase#getCmdGuard()
	 */
	public IPalTypeCmdGuard getCmdGuard() {
		return retrieveCmdGuard(PalTypeSystemFileFactory.newInstance(),"");
    }

	/**
	 * Returns a copy of the code pages of the server, loading them on first use.
	 */
	public IPalTypeCP[] getCodePages() {
		try {
			// The result is cached after the first successful load. A failed connect leaves the
			// field null, so the next call tries again. Errors are only logged, and the caller
			// gets null or the cached array.
			if (this.codePages == null) {
				boolean isSuccess = getNaturalServer().connect(EnumSet.of(EConnect.DISPLAY_ERROR_DIALOG));
				if (isSuccess) {
					this.codePages = getNaturalServer().getCodePages();
					getNaturalServer().close();
				}
			}
		} catch (IOException e1) {
			NaturalLog.logError(e1);
		} catch (PalResultException e1) { // Fixme: is it ok to catch and treat exception in this way?
			NaturalLog.logError(e1);
		}
		// A copy of the array is returned, so callers cannot replace entries in the cache.
		return this.codePages != null ? this.codePages.clone() : null;
	}    
	/**
	 * Holds information about DDM availability.
	 */
	private boolean hasFddm = false;

	/**
	 * 
	 * @see com.zallador.naturalone.natural.common.interfaces.external.INdvRoot#setFddm(boolean)
	 */
	@Override
	public void setFddm(boolean value){
		hasFddm = value;
	}

	/**
	 * 
	 * @see com.zallador.naturalone.natural.common.interfaces.external.INdvRoot#hasFddm()
	 */
	@Override
	public boolean hasFddm() {
		return hasFddm;
	}

	/**
	 * @return label used in the remote environment tree view
	 */
	private String getEnvironmentString() {
		return getNaturalServer1().getNdvConnection().getEnvironment();
	}

    @Override
    protected String getCustomStatusLineText() {
        INdvConnection ndvConnection = getNaturalServer1().getNdvConnection();
        String statusLineText = ndvConnection.toString();
        String encodingStatus = NDVClientEncoding.getStatus();
        // The encoding status is appended only when it is non-empty, giving for example
        // "connection -- status -- ".
        if (!encodingStatus.isEmpty()) {
            statusLineText += " -- "+encodingStatus+" -- ";
        }
        return statusLineText;
    }

}

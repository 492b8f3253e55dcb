/*
 * Base class for the nodes of the server tree view. Each node keeps its own server instance,
 * copied from the one passed in, and records the outcome of its last connection attempt as a
 * result code plus a message; the status line and tooltip texts are built from these. Children are
 * fetched by connecting, then asking the cached tree or the registered children factories for
 * nodes. The connection is closed again afterwards unless the shared pool of connected servers is
 * active, in which case the pool's server is used instead of the node's own. Filter changes go to
 * listeners held in one static list shared by all nodes.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.internal.ISizeInfo;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewFilterListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.NaturalServerViewChildrenConfiguration;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewCachedTreeNodes;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewConnectedServerPool;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNode;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.progress.IElementCollector;

public abstract class AbstractNdvBase implements INdvBase {

	/**
	 * Holds the message of the last connection attempt. setConnectionText turns null into the
	 * empty string, so readers never get null.
	 */
	private String connectionText = ""; //$NON-NLS-1$

	/**
	 * Starts as OK, so a node that never connected shows no warning or error text.
	 */
	private EConnectionResult connectionResult = EConnectionResult.OK;
	private boolean isSslConnection;

	private String name = null;
	/**
	 * A private copy made in the constructor. While the pool is active, getNaturalServer returns
	 * the pool's server instead of this one.
	 */
	private INaturalServer naturalServer = null;

	private IPalTypeSystemFile systemFile;
	private String defaultCodePage;
	private IPalProperties    palProperties = null;
	private INdvBase          parent;
	private int               number;
	private ConnectionException connectionWarningException;
	private boolean           hideChildren;
	/**
	 * Filled lazily by retrieveCmdGuard and reused afterwards. Once it is set, no further server
	 * round trip is made for it.
	 */
	protected IPalTypeCmdGuard cmdGuard     = null;
	/**
	 * Starts as "*". setFilter resets number only when the value actually changes.
	 */
	private String filter = "*";
	

	private static final String TAG_ENVIRONMENTNAME = "envname";
	/**
	 * Static, so every node shares one list, and filterSettingChanged on any node notifies every
	 * registered listener.
	 */
	private static ArrayList<INdvViewFilterListener> filterListener = new ArrayList<INdvViewFilterListener>();

	/**
	 * The pool singleton, captured once per node. Its active flag is checked on each server
	 * lookup, connect and child fetch.
	 */
	private NdvViewConnectedServerPool serverPoolCache = NdvViewConnectedServerPool
			.getInstance();

	private boolean isSearchViewContext;

	/**
	 * Writes the environment name under the key "envname", which
	 * AbstractServerViewChildrenFactory.restoreEnvironment reads back. A null memento is skipped.
	 */
	protected void saveEnvDesc(IMemento memento) {

		if (memento != null) {
			memento.putString(TAG_ENVIRONMENTNAME, getNaturalServer()
					.getNdvConnection().getEnvironment());
		}

	}

	/**
	 * Fetches the command guard through a separate server instance built on the same connection,
	 * so the node's own server session is not touched. A prior ERROR result skips the fetch
	 * entirely. A failed connect marks the node as ERROR with the failure message. IO or PAL
	 * failures during the fetch are only logged and leave cmdGuard null, so a later call tries
	 * again.
	 */
	protected IPalTypeCmdGuard retrieveCmdGuard(IPalTypeSystemFile systemFileKey, String library) {

	    boolean isSuccess = true;

		if (cmdGuard == null) {
			if (getConnectionResult() != EConnectionResult.ERROR) {
				INaturalServer palCopy = NaturalServerFactory.newInstance(getNaturalServer().getNdvConnection());
					try {
						isSuccess = palCopy.connect(EnumSet.of(EConnect.THROW_ERROR_EXCEPTION));
					} catch (ConnectionException e) {
						isSuccess = false;
						setConnectionResult(EConnectionResult.ERROR);
						
						// When the exception has a cause, the cause's message replaces the
						// exception's own text.
						String text = e.getMessage();
						Throwable throwable = e.getCause();
						if (throwable != null ) {
							text = throwable.getMessage();
						}
						else {
							text = e.getMessage();
						}
						
						setConnectionText(text);
					}
				if ( isSuccess ) {
					try {
						cmdGuard = palCopy.getCmdGuardInfo(systemFileKey.getKind(), systemFileKey, library);
					} catch (IOException e) {
						NaturalLog.logError(e);
					} catch (PalResultException e) {
						NaturalLog.logError(e.getShortText(), e);
					}
					// The close is attempted even after a failed fetch, because both fetch
					// exceptions are caught above.
					try {
						palCopy.close();
					} catch (PalResultException e) {
						NaturalLog.logError(e);
					} catch (IOException e) {
						NaturalLog.logError(e);
					}
				}
			}
		}
		return cmdGuard;
	}

	/**
	 * @return the image registry of this bundle.
	 */
	protected ImageRegistry getImageRregistry() {
		return NaturalCommonPlugin.getDefault().getImageRegistry();
	}

	protected String getCustomStatusLineText() {
		return ""; //$NON-NLS-1$
	}

	protected void setDefaultCodePage(String defaultCodePage) {
		this.defaultCodePage = defaultCodePage;
	}

	protected void setSystemFile(IPalTypeSystemFile systemFile) {
		this.systemFile = systemFile;
	}

	public AbstractNdvBase() {
	}

	/**
	 * Builds a fresh server from the given server's init data and copies its mainframe navigation
	 * flag, so this node never shares the caller's server object. parent must be an INdvBase or
	 * null, or the cast throws ClassCastException.
	 */
	public AbstractNdvBase(Object parent, String name,
						   INaturalServer naturalServer,
						   boolean isSearchViewContext) {
		this();

		this.naturalServer = NaturalServerFactory
				.newInstance(naturalServer.getNaturalServerInitData());
		this.naturalServer.setMFNavigationAvailable(naturalServer
				.isMFNavigationAvailable());
		this.parent = (INdvBase) parent;

		this.name = name;
		this.isSearchViewContext = isSearchViewContext;
	}

	/**
	 * For WARNING, WARNING_SSLNOTAUTHENTICATED and ERROR results, appends a label and the
	 * connection message to the subclass's custom text. Runs of tabs, newlines and carriage
	 * returns collapse to one space, so "conn\r\nfailed" becomes "conn failed".
	 */
	public String getStatusLineText() {
		String statusLineText = null;

		if (getConnectionResult() == EConnectionResult.WARNING || 
			getConnectionResult() == EConnectionResult.WARNING_SSLNOTAUTHENTICATED) {
				statusLineText = getCustomStatusLineText()
						+ IdeMessages.NdvViewRootNode_Warning
						+ getConnectionText();
		} 
		else if (getConnectionResult() == EConnectionResult.ERROR) {
			statusLineText = getCustomStatusLineText()
					+ IdeMessages.NdvViewRootNode_Error + getConnectionText();
		} 
		else {
			statusLineText = getCustomStatusLineText();
		}

		statusLineText = statusLineText.replaceAll("[\t\n\r]+", " ");
		return statusLineText;
	}

	/**
	 * Starts from getStatusLineText, which already holds the label and message for warning and
	 * error results, and appends the label and message once more for those results.
	 */
	public String getTooltipText() {
		String tooltipText = null;
		if (getConnectionResult() == EConnectionResult.WARNING || 
			getConnectionResult() == EConnectionResult.WARNING_SSLNOTAUTHENTICATED) {
			tooltipText = getStatusLineText() + IdeMessages.NdvViewRootNode_Warning + getConnectionText();
		} 
		else if (getConnectionResult() == EConnectionResult.ERROR) {
			tooltipText = getStatusLineText() + IdeMessages.NdvViewRootNode_Error
					+ getConnectionText();
		} else {
			tooltipText = getStatusLineText();
		}
		
		return tooltipText;
	}

	public abstract ImageDescriptor getImageDescriptor(Object element);

	public String toString() {
		return getName();
	}

	public String getLabel(Object element) {
		return toString();
	}

	public Object getParent(Object element) {
		return parent;
	}

	/**
	 * With the pool active, returns the pool's server for this node's connection; otherwise it
	 * returns the node's own instance. The object returned can therefore change when the pool
	 * state changes.
	 */
	public INaturalServer getNaturalServer() {
		if (serverPoolCache.isPoolActive()) {
					return serverPoolCache.getServer(naturalServer
							.getNdvConnection());
		} 
		else {
			return naturalServer;
		}
	}

	/**
	 * Always returns the node's own field and bypasses the pool.
	 */
	public INaturalServer getNaturalServer1() {
		return naturalServer;
	}

	public IPalTypeSystemFile getSystemFile() {
		return this.systemFile;
	}

	public boolean getViewContext() {
		return isSearchViewContext;
	}

  /**
   * Returns true as soon as any configured children factory reports children for this node. Null
   * factories are skipped.
   */
  public boolean isContainer() {
    boolean result = false;
    NaturalServerViewChildrenConfiguration[] configurations =
        NdvView.getNaturalServerViewChildrenConfigurations();
    for (NaturalServerViewChildrenConfiguration current : configurations) {
      IServerViewChildrenFactory factory = current.getChildrenFactory();
      if (factory != null) {
        result = factory.hasChildren(this);
        if (result) {
          return result;
        }
      }
    }
    return result;
  }

	public ISchedulingRule getRule(Object element) { return null; }
	
	/**
	 * Passes the collector and monitor through, so the children are pushed to the collector once
	 * they are fetched.
	 */
	public void fetchDeferredChildren(Object inParent, IElementCollector collector, IProgressMonitor monitor) {
	  getChildrenAndUpdateParent(inParent, collector, monitor);
  }
	
	/**
	 * The synchronous variant: without a collector or monitor, the children are only returned.
	 */
	public Object[] getChildren(Object inParent) {
	  return getChildrenAndUpdateParent(inParent, null, null);
	}
	
	/**
	 * Connects (not as a test) and returns the factory children only when the connect succeeded
	 * and the command guard allows it; otherwise it returns an empty array. Without an active
	 * pool, the connection is closed right after fetching, so each expansion opens and closes its
	 * own session. A collector, when given, receives the result and is marked done even when the
	 * result is empty.
	 */
	private Object[] getChildrenAndUpdateParent(Object inParent, IElementCollector collector, IProgressMonitor monitor) {
		boolean isSuccess = connect(false);
		
		INdvBase[] children = new INdvBase[0];
		// The model is updated before the success check, so it sees the connection result whether
		// or not children follow.
		NdvConnectionModel.getInstance().update(this);
		if (isSuccess && isAllowedByCommandGuard()) {
			children = obtainChildrenFromFactories((INdvBase) inParent, monitor);
			if ( !serverPoolCache.isPoolActive() ) {
				try {
					getNaturalServer().close();
				} catch (PalResultException e) {
					NaturalLog.logError(e);
				} catch (IOException e) {
					NaturalLog.logError(e);
				}
			}
		}
		if(null!=collector){
			collector.add(children, monitor);
			collector.done();
		}
		return children;
	}
	

	/**
	 * A hook for subclasses to block child listing. The base class always allows it.
	 */
	protected boolean isAllowedByCommandGuard() {
		return true;	
	}

	public void setPalProperties (IPalProperties palProperties){
		this.palProperties = palProperties;
	}
	
	/**
	 * Read lazily from the node's own server field, not the pool's, and cached. After an ERROR
	 * result nothing is fetched, and the cached value, possibly null, is returned.
	 */
	public IPalProperties getPalProperties()  throws ConnectionException{
		if (palProperties == null) {
			if (getConnectionResult() != EConnectionResult.ERROR) {
				this.palProperties = naturalServer.getPalProperties();
			} 
		}
		return palProperties;
	}

	public IPalTypeCmdGuard getCmdGuard (){
		return cmdGuard;
	}
	
	public void filterSettingChanged(){
		for (INdvViewFilterListener l : filterListener){
			l.filterSettingChanged(this);
		}
	}
	
	/**
	 * The number is reset to 0 only when the filter text differs, so setting the same filter again
	 * keeps the current number.
	 */
	public void setFilter(String filter){
		if (!this.filter.equals(filter)){
			this.filter = filter;
			this.setNumber(0);
		}
	}
	
	public String getFilter(){
		return this.filter;
	}
	
	public void hideChildren(boolean inHideChildren){
	  this.hideChildren = inHideChildren;
	}
	
	public boolean isHideChildren(){
	  return this.hideChildren;
	}

	public void setCmdGuard(IPalTypeCmdGuard cmdGuard){
		this.cmdGuard = cmdGuard;
	  }
	
	public void setParent(INdvBase parent) {
		this.parent = parent;
	}

	public int getNumber() {
		return this.number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	
	public boolean runCommand(ICommandContext ctx) throws PalResultException,IOException, ConnectionException{
		return false;
	}
	
	
	public int getNumberOfObjects (INaturalServer naturalServerFromUser) throws IOException, PalResultException{
		return 0;
	}
	
	public ISizeInfo calculateSize(IProgressMonitor progressMonitor) {
		return null;
	}
	
	public int getKind(int Kind){
		return 0;
	}

	public final String getName() {
        return name;
    }
	
	
	
	public static void addFilterListener(INdvViewFilterListener l){
		filterListener.add(l);
	}
	
	public static void removeFilterListener(INdvViewFilterListener l){
		filterListener.remove(l);
	}
	
	/**
	 * Reads the first batch of objects that match the name, choosing the fourth argument by type.
	 * Type 65536 passes 16. Type 32768 passes 0 and converts the name with
	 * ObjectType.langToFileName unless serverType is 1. Any other type passes 3, after first
	 * logging on to the library when the system file kind is 6 and the library is non-empty. An
	 * exception from logon or retrieval propagates before terminateRetrieval is reached.
	 */
	static public IPalTypeObject[] getObjectDescription
								 ( INaturalServer           naturalServer
								 , IPalTypeSystemFile           systemFile
								 , String                       library
								 , String                       object
								 , int                          type
								 , int serverType
				 				 )throws PalResultException
								 	    , IOException
								 	    , ConnectionException
	{
		IPalTypeObject[]        objects = new IPalTypeObject[0];


		if (type == 65536) {

			objects = naturalServer.getObjectsFirst(
								    systemFile
								  , library
								  , object
								  , 16
								  , type);
		}
		else if (type == 32768) {

			if (serverType == 1){
				objects = naturalServer.getObjectsFirst(
								    systemFile
								  , library
								  , object
								  , 0
								  , type);
			}
			else {
				objects = naturalServer.getObjectsFirst(
						    systemFile
						  , library
						  , ObjectType.langToFileName(object, true)
						  , 0
						  , type);
			}

		}
		else {

			if ( systemFile.getKind() == 6 &&
					!library.equals("") ) {
				naturalServer.logon(library);
			}
			objects = naturalServer.getObjectsFirst(
							    systemFile
							  , library
							  , object
							  , 3
							  , type);
		}

		naturalServer.terminateRetrieval();


		return objects;
	}
	
	public ConnectionException getConnectionWarningException() {
		return connectionWarningException;
				
	}

	
	/**
	 * When a monitor is given, the child counts of all factories are summed first so the task can
	 * begin with a total, and the task is marked done at the end. Children come from the cached
	 * tree nodes when that cache is in use, and from the factories otherwise.
	 */
	private INdvBase[] obtainChildrenFromFactories(INdvBase inParent,
												   IProgressMonitor monitor) {

		List<INdvBase> masterChildren = new ArrayList<INdvBase>();
		NaturalServerViewChildrenConfiguration[] configurations = NdvView
				.getNaturalServerViewChildrenConfigurations();

		int numberOfChildren = 0;
		if (monitor != null) {
			for (NaturalServerViewChildrenConfiguration current : configurations) {
				IServerViewChildrenFactory factory = current
						.getChildrenFactory();
				if (factory != null) {
					numberOfChildren += factory.getNumberOfChildren(inParent);
				}
			}
			monitor.beginTask(IdeMessages.NdvViewPopulating, numberOfChildren);
		}

		if (NdvViewCachedTreeNodes.getInstance().isUsed()) {
			masterChildren = NdvViewCachedTreeNodes.getInstance().getChildren(
					inParent);
		} else {
			masterChildren = getChildrenWithoutCache(inParent, monitor);
		}

		if (monitor != null) {
			monitor.done();
		}
		return masterChildren.toArray(new INdvBase[masterChildren.size()]);
	}

	/**
	 * Only the first configuration from the com.zallador.naturalone.natural.ide contributor
	 * supplies the base list.
	 */
	private List<INdvBase> getChildrenWithoutCache(INdvBase inParent,
			IProgressMonitor monitor) {
		List<INdvBase> masterChildren = null;
		NaturalServerViewChildrenConfiguration[] configurations = NdvView
				.getNaturalServerViewChildrenConfigurations();

		// The first configuration whose contributor name matches, ignoring case, supplies the base
		// list. The loop stops there even when that configuration's factory is null.
		for (NaturalServerViewChildrenConfiguration current : configurations) {
			if (current.getContributorName().equalsIgnoreCase(
					"com.zallador.naturalone.natural.ide")) {
				IServerViewChildrenFactory factory = current
						.getChildrenFactory();
				if (factory != null) {
					masterChildren = factory.getChildren(inParent, monitor);
				}
				break;
			}
		}
		// Lists from other contributors are merged in configuration order. TOP, or a missing
		// insertion order, prepends the whole list; BOTTOM appends it; any other value drops it.
		// Each prepend goes to index 0, so with TOP contributors A then B the result begins with
		// B's nodes, then A's, then the base list.
		List<INdvBase> children = new ArrayList<INdvBase>();
		for (NaturalServerViewChildrenConfiguration current : configurations) {
			if (!current.getContributorName().equalsIgnoreCase(
					"com.zallador.naturalone.natural.ide")) {
				IServerViewChildrenFactory factory = current
						.getChildrenFactory();
				if (factory != null) {
					children = factory.getChildren(inParent, monitor);
					if (children != null) {
						String insertionOrder = current.getInsertionOrder();
						if (insertionOrder != null) {
							if (insertionOrder
									.equalsIgnoreCase("TOP")) {
								masterChildren.addAll(0, children);
							} else if (insertionOrder
									.equalsIgnoreCase("BOTTOM")) {
								masterChildren.addAll(children);
							}

						} else {
							masterChildren.addAll(0, children);
						}
					}
				}
			}
		}
		return masterChildren;
	}


	public void setConnectionResult(EConnectionResult connectionResult) {
		this.connectionResult = connectionResult;
	}

	public EConnectionResult getConnectionResult() {
		return this.connectionResult;
	}

	public void setConnectionText(String text) {
		this.connectionText = text;
		if (this.connectionText == null) {
			this.connectionText = ""; //$NON-NLS-1$
		}
	}

	public String getConnectionText() {
		return connectionText;
	}

	/**
	 * If 'testConnection' is true then this method tries to connect to
	 * the server for testing purpose only; the connection is closed again
	 * afterwards.
	 * 
	 * @return true if the connection was successful and false otherwise
	 */
	public boolean connect(boolean testConnection) {

		boolean isSuccess = false;

		// Pool path: no connection is opened here. The node's server field is replaced by the
		// pool's server, the node takes over the pool's result and message, and the call succeeds
		// unless the pool recorded ERROR. testConnection has no effect on this path.
		if (serverPoolCache.isPoolActive()) {
			NdvViewConnectedServerPool pool = serverPoolCache;
			naturalServer = pool.getServer(getNaturalServer()
					.getNdvConnection());
			setConnectionResult(pool.getConnectionResult(getNaturalServer()
					.getNdvConnection()));
			setConnectionText(pool.getErrorMessage(getNaturalServer()
					.getNdvConnection()));
			if (pool.getConnectionResult(getNaturalServer().getNdvConnection()) != EConnectionResult.ERROR) {
				isSuccess = true;
				
				// Only root nodes check SSL. An active SSL connection without authentication
				// downgrades the result to WARNING_SSLNOTAUTHENTICATED with a fixed message, and
				// the call still counts as success.
				if (this instanceof NdvViewRootNode){
					if (getNaturalServer().getNdvConnection().isSslActive() && 
							getNaturalServer().getNdvConnection().isSslNoAuthentication()){
						setConnectionResult(EConnectionResult.WARNING_SSLNOTAUTHENTICATED);
						setConnectionText("SSL/TLS connection not authenticated");									
					}
				}
			}
		} 
		else {
			try {
				// Asks for exceptions on both errors and warnings, plus preloading, so failed
				// connects reach the catch block below together with their message.
				Set<EConnect> enumset = EnumSet.of(EConnect.THROW_ERROR_EXCEPTION,EConnect.THROW_WARNING_EXCEPTION, EConnect.PRE_LOAD);
				isSuccess = getNaturalServer().connect(enumset);
				
				// For root nodes the SSL no-authentication check takes precedence and is applied
				// even when connect returned false. Otherwise the result is OK or ERROR, following
				// the return value.
				if (this instanceof NdvViewRootNode){
					if (getNaturalServer().getNdvConnection().isSslActive() && 
							getNaturalServer().getNdvConnection().isSslNoAuthentication()){
						setConnectionResult(EConnectionResult.WARNING_SSLNOTAUTHENTICATED);
						setConnectionText("SSL/TLS connection not authenticated");
					}
					else if (isSuccess) {
						setConnectionResult(EConnectionResult.OK);
					}
					else {
						setConnectionResult(EConnectionResult.ERROR);
					}
				}
				else {
					if (isSuccess) {
						setConnectionResult(EConnectionResult.OK);
					}
					else {
						setConnectionResult(EConnectionResult.ERROR);
					}
				}
			} catch (ConnectionException e) {
				
				String text = e.getMessage();
				Throwable throwable = e.getCause();
				if (throwable != null ) {
					text = throwable.getMessage();
				}
				else {
					text = e.getMessage();
				}
				// A warning exception still counts as success and leaves the node usable with a
				// WARNING result. Only a non-warning exception yields false. The cause's message,
				// if there is one, replaces the exception's own.
				isSuccess = e.isWarning();
				if (e.isWarning()) {
					setConnectionResult(EConnectionResult.WARNING);
					setConnectionText(text);
				} else {
					setConnectionResult(EConnectionResult.ERROR);
					setConnectionText(text);
				}
			}
			  finally {
				// Closes only a successful test connection. A normal connect stays open for the
				// caller to use.
				if (isSuccess) {
					if (testConnection) {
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
		}
		return isSuccess;
	}
	
	/**
	 * Reads the logon library from the PAL properties of the server returned by getNaturalServer,
	 * so it follows the pool. Falls back to the empty string when the server or its properties are
	 * null.
	 */
	public String getLogonLibrary() {
		
		String logonLibrary = "";
		INaturalServer locNaturalServer = getNaturalServer();
		if (locNaturalServer != null ) {
			IPalProperties locPalProperties = locNaturalServer.getPalProperties();
			if (locPalProperties != null) {
				logonLibrary = locPalProperties.getLogonLibrary();
			}
		}
		return logonLibrary;
	}
	
	public boolean isSslConnection() {
		return isSslConnection;
	}
	
	public void setSslConnection(boolean isSsl) {
		isSslConnection = isSsl;
	}
}

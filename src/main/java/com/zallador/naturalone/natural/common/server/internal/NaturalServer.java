/*
 * Adapts one server connection to the INaturalServer interface: most methods forward straight to
 * an IPalTransactions object, while this class handles connecting, passwords and OIDC tokens, and
 * caches server data. doConnect builds the logon parameters from the INdvConnection, retries after
 * password dialogs, stores a working password in secure storage and maps failures to
 * ConnectionException according to the EConnect flags. System files, code pages, SYSPROD, SYSPROF
 * and SYSFILE data and product versions are read once and kept; several of these readers connect
 * on demand and close again afterwards. logonSecurity swaps palTransactions and systemFiles for
 * the connection chosen for a library, so later forwarded calls use that connection.
 */
package com.zallador.naturalone.natural.common.server.internal;

import com.zallador.natural.oidc.OIDCProvider;
import com.zallador.natural.oidc.OIDCTokenType;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiArabicReshaping;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiArabicShaping;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiArabicUnshaping;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.natsec.internal.NatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.common.server.ListDir;
import com.zallador.naturalone.natural.common.server.Natr0002;
import com.zallador.naturalone.natural.common.server.ProcessUtilityTrace;
import com.zallador.naturalone.natural.common.server.SysFile;
import com.zallador.naturalone.natural.common.server.SysProd;
import com.zallador.naturalone.natural.common.server.SysProf;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.IAiv;
import com.zallador.naturalone.natural.common.server.external.IListDir;
import com.zallador.naturalone.natural.common.server.external.ILogonCounter;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INaturalServerInitData;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.IObjectHeader;
import com.zallador.naturalone.natural.common.server.external.ISysFile;
import com.zallador.naturalone.natural.common.server.external.ISysProd;
import com.zallador.naturalone.natural.common.server.external.ISysProf;
import com.zallador.naturalone.natural.common.server.external.MapServer;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.pal.PalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IFileProperties;
import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTimeoutHandler;
import com.zallador.naturalone.natural.pal.external.IPalTimeoutResultListener;
import com.zallador.naturalone.natural.pal.external.IPalTypeCP;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSpy;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarValue;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgaRecord;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibrary;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibraryStatistics;
import com.zallador.naturalone.natural.pal.external.IPalTypeObjDesc2;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchInfo;
import com.zallador.naturalone.natural.pal.external.IPalTypeSysVar;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.pal.external.PalDate;
import com.zallador.naturalone.natural.pal.external.PalTools;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgVarContainerFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgVarDescFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeSystemFileFactory;
import com.zallador.naturalone.natural.paltransactions.external.EDownLoadOption;
import com.zallador.naturalone.natural.paltransactions.external.ELibraryStatisticsOption;
import com.zallador.naturalone.natural.paltransactions.external.EObjectKind;
import com.zallador.naturalone.natural.paltransactions.external.EReadOption;
import com.zallador.naturalone.natural.paltransactions.external.EStepLibFormat;
import com.zallador.naturalone.natural.paltransactions.external.EUploadOption;
import com.zallador.naturalone.natural.paltransactions.external.IDebugAttachWaitCallBack;
import com.zallador.naturalone.natural.paltransactions.external.IDownloadResult;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsg;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgCallBack;
import com.zallador.naturalone.natural.paltransactions.external.ILibraryInfo;
import com.zallador.naturalone.natural.paltransactions.external.INatParm;
import com.zallador.naturalone.natural.paltransactions.external.IPalArabicShaping;
import com.zallador.naturalone.natural.paltransactions.external.IPalExecutionContext;
import com.zallador.naturalone.natural.paltransactions.external.IPalPreferences;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.IPalSQLIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.ISearchReplyCallback;
import com.zallador.naturalone.natural.paltransactions.external.IServerConfiguration;
import com.zallador.naturalone.natural.paltransactions.external.ISourceLookupResult;
import com.zallador.naturalone.natural.paltransactions.external.ISuspendResult;
import com.zallador.naturalone.natural.paltransactions.external.ITransactionContext;
import com.zallador.naturalone.natural.paltransactions.external.More;
import com.zallador.naturalone.natural.paltransactions.external.ObjectProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalCompileResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalConnectResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalConnectionAdministration;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTransactions;
import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;

/**
 * Implementation of {@link INaturalServer}.
 */
public class NaturalServer implements INaturalServer
{

  /**
   * Filled lazily by getSysProd or taken from init data; once set it is never reread, so a later
   * change on the server is not seen by this instance.
   */
  private ISysProd       sysProd         = null;
  /**
   * Filled on the first getSysProf call and reused for the lifetime of the object.
   */
  private ISysProf       sysProf         = null;
  /**
   * Filled on the first getSysFile call and reused afterwards.
   */
  private ISysFile       sysFile         = null;
  /**
   * Cache of product versions keyed by product code, filled by doGetProductVersion. Only non-null
   * versions are stored, so a product the server does not report is queried again on each call.
   * The synchronized wrapper guards single get and put calls; the init-data constructor may
   * replace it with another server's map, which both servers then share.
   */
  private Map<String, String> addOnProducts  = Collections.synchronizedMap(new HashMap<String, String>());
  /**
   * Cached by getSystemFiles and possibly extended there with an extra kind-4 entry; logonSecurity
   * replaces it with the system files of the library's connection, and getPalTypeSystemFile
   * searches whatever array is current.
   */
  private IPalTypeSystemFile[]       systemFiles     = null;
  /**
   * Filled on the first getCodePages call and returned unchanged afterwards.
   */
  private IPalTypeCP[]               codepages       = null;
  /**
   * Target of nearly every forwarded call. It is not final: logonSecurity replaces it with a
   * connection from palConnectionAdministration, and isConnected, close and all delegates then act
   * on the new object.
   */
  private IPalTransactions           palTransactions = null;
  private INdvConnection             ndvConnection   = null;
  /**
   * Refreshed from palTransactions after each connect attempt, whether it succeeds or ends in a
   * PalConnectResultException; isMainframeServer dereferences it, so it has to be set before that
   * call.
   */
  private IPalProperties             palProperties   = null;
  /**
   * Secure storage node opened under the name "Server" by the main constructor; doConnect reads
   * and writes passwords in it under keys built by getPasswordKey.
   */
  private ISecurePreferences         prefNode        = null;
  /**
   * Becomes true only through setMFNavigationAvailable, which doConnect calls during PRE_LOAD when
   * the navigation object is found; this class never sets it back to false.
   */
  private boolean                    isMFNavigationAvailable = false;
  /**
   * Copy of the parameter map sent on the last attempt in doConnect; logonSecurity hands it to
   * PalConnectionAdministration so that further connections log on with the same data.
   */
  private Map<String,String>  lastConnectParms;
  /**
   * Null until logonSecurity creates it; while set, close, disconnect and getProjectSystemFiles go
   * through it instead of palTransactions.
   */
  private PalConnectionAdministration palConnectionAdministration;
  
  /**
   * Shared by all servers. Each new server hands the value current at construction time to its
   * palTransactions, so a later setPreferenceProvider call does not reach transactions that
   * already exist; translateIOException and doConnect read the field live to decide SSL and
   * authentication handling.
   */
  private static IPalPreferences     preferenceProvider = null;
  private static int natErrorfreeNaturalONE = 7744;
  /**
   * Held per server, so only this server's setNdvToken replaces it.
   */
  private char[] ndvToken = null; // ndvToken from OIDC authentication will be stored here
  /**
   * Held per server like ndvToken. It is set by doConnect without OIDC and read by logonSecurity.
   */
  private String ndvPassword;
  
  /**
   * Removes the first utilitytrace entry from a session parameter string.
   * 
   * @param sessionParameter
   *          original string
   * @return session parameter with removed utilitytrace entry
   */

  private String extractSessionParameter(String sessionParameter)
  {
    // Group 2 matches the keyword, an equals sign with optional blanks or tabs around it, and a
    // run of digits, letters or '|' characters, letters in either case because of
    // CASE_INSENSITIVE; groups 1 and 3 capture the text before and after it, and trailing CR or LF
    // characters are matched outside any group. Example: "ABC UTILITYTRACE = ON DEF" gives group 1
    // "ABC " and group 3 " DEF".
    Pattern pattern = Pattern.compile("(^[ \t]*.*)(utilitytrace[ \t]*[=][ \t]*[0-9|a-z]*)(.*)[\n\r]*$", Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(sessionParameter);
    if (matcher.find())
    {
      // Joins the text around the entry and drops the entry itself together with any trailing line
      // breaks; the example above becomes "ABC  DEF" with two blanks, which doConnect then sends
      // as session parameters.
      return matcher.group(1) + matcher.group(3);
    }
    // Without a match the string is returned untouched, trailing line breaks included.
    return sessionParameter;
  }

  /**
   * Copies the value strings of one symbol-table entry into a plain array; when values is null, as
   * for an x-array whose indices are not materialized in getAivs, the Aiv gets an empty array
   * rather than null.
   */
  private IAiv createAiv(final IPalTypeDbgSyt sytEntry, final IPalTypeDbgVarValue[] values)
  {
    ArrayList<String> stringList = new ArrayList<String>();
    if (values != null)
    {
      for (IPalTypeDbgVarValue current : values)
      {
        stringList.add(current.getValue());
      }
    }
    return new Aiv(sytEntry, stringList.toArray(new String[stringList.size()]));
  }

  /**
   * Runs the utility trace check only when the connection names a trace user; an empty user name
   * yields 0 without contacting the server. Callers ignore the returned value and call this right
   * before reading utility data.
   */
  private int checkUtilityTraceUser()
  {
    if (!ndvConnection.getUtilityTraceUser().equals(""))
    {
      ProcessUtilityTrace processUtilityTrace = new ProcessUtilityTrace();
      return processUtilityTrace.checkAndSetTraceValue(ndvConnection.getUtilityTraceUser(), palTransactions);
    }
    return 0;
  }

  /**
   * Wraps any exception as an error ConnectionException; the short text falls back to "connect
   * failed" when the exception carries no message, while the status is built from the original
   * message.
   */
  private ConnectionException translateException(Exception e)
  {
    IStatus status = FeedBack.getErrorStatus(e.getMessage(), e);
    return new ConnectionException(e.getMessage() != null ? e.getMessage() : "connect failed", e, status);
  }

  /**
   * Builds an error for network failures with a fixed status, code 42. An SSLHandshakeException
   * gets the exception name prefixed to its text; any other exception keeps its own message, or
   * the fixed header text when it has none or is null itself.
   */
  private ConnectionException translateIOException(Exception e, String host, int port)
  {
    int errorId = 7000;
    final int code = 42;
    final String pluginId = NaturalCommonPlugin.getDefault().getBundle().getSymbolicName();
    String text = "";
    final String hdr = "Unable to process request. Communication with NDV server failed.";
    ConnectionException ce = null;
    // The status wraps a synthetic PalConnectResultException with id 7000 rather than the caught
    // exception, which stays reachable as the cause of the ConnectionException.
    PalConnectResultException e1 = new PalConnectResultException(errorId, null, 3, 0);
    IStatus status = new Status(IStatus.ERROR, pluginId, code, "network problems encountered", e1); //$NON-NLS-1$

    if (e != null && e instanceof SSLHandshakeException)
    {
      text = "SSLHandshakeException: " + e.getMessage();
      ce = new ConnectionException(text, e, status);
      // The SSL warning flag is set only when a preference provider exists and says authentication
      // is not required; with no provider installed it stays unset.
      if (preferenceProvider != null && !preferenceProvider.isAuthenticationRequired())
        ce.setsslWarning(true);
    }
    else
    {
      if (e != null)
      {
        text = e.getMessage() != null ? e.getMessage() : hdr;
      }
      else
      {
        text = hdr;
      }
      ce = new ConnectionException(text, e, status);
    }
    return ce;
  }

  /**
   * Reports a refused port. The short text names the port passed in, so port 2700 gives "The
   * specified port **2700** is not accessible (" followed by the exception message and "). ",
   * while the status text reads the port from ndvConnection at the time of the call.
   */
  private ConnectionException translateConnectException(Exception e, int port)
  {
    int errorId = 7000;
    String shortText = "The specified port **" + port + "** is not accessible (" + e.getMessage() + ").";
    PalConnectResultException e1 = new PalConnectResultException(errorId, null, 3, 0);
    IStatus status = FeedBack.getErrorStatus(
        "Connection failed at port " + ndvConnection.getPort() + " (" + e.getMessage() + ").", e1);
    return new ConnectionException(shortText, e, status);
  }

  /**
   * Turns a server warning into a ConnectionException marked as a warning, which doConnect neither
   * logs nor shows in an error dialog and throws only when THROW_WARNING_EXCEPTION is requested;
   * isSslConnect additionally sets the SSL warning flag.
   */
  private ConnectionException translatePalConnectResultExceptionWarning(PalConnectResultException e,
      boolean isSslConnect)
  {
    IStatus status = FeedBack.getWarningStatus(e.getShortText(), e);
    ConnectionException connectionException = new ConnectionException(e.getShortText(), e, status);
    connectionException.setWarning(true);
    if (isSslConnect)
      connectionException.setsslWarning(true);
    return connectionException;
  }

  /**
   * Error variant for server rejections: the short text names the target, for example "connection
   * to host1 2700 failed.", while the status keeps the server's own short text.
   */
  private ConnectionException translatePalConnectResultException(PalConnectResultException e, String host, int port)
  {
    String shortText = "connection to " + host + " " + port + " failed.";
    IStatus status = FeedBack.getErrorStatus(e.getShortText(), e);
    return new ConnectionException(shortText, e, status);
  }

  /**
   * Used when the host name cannot be resolved; the short text marks the host with ** on both
   * sides and the status wraps a synthetic error with id 7000.
   */
  private ConnectionException translateUnknownHostException(Exception e, String host)
  {
    int errorId = 7000;
    String shortText = "The specified host **" + host + "** is not accessible.";
    PalConnectResultException e1 = new PalConnectResultException(errorId, null, 3, 0);
    IStatus status = FeedBack.getErrorStatus("Host " + host + " not accessible", e1);
    return new ConnectionException(shortText, e, status);
  }

  /**
   * Leaves every field at its default, including palTransactions and prefNode, and passes no
   * preference provider on.
   */
  protected NaturalServer()
  {
    // .nothing
  }

  /**
   * Internal constructor of {@link INaturalServer}.
   * 
   * @param palTransactions
   *          the palTransaction which should be used. The value must not be null.
   */
  public NaturalServer(final IPalTransactions palTransactions)
  {
    // Every server opens the same "Server" node, so the passwords of different servers are kept
    // apart only by the key getPasswordKey builds.
    prefNode = NaturalSecureStorage.getInstance().init("Server");
    this.palTransactions = palTransactions;
    // The provider may still be null here when setPreferenceProvider has not run yet; it is passed
    // on as it is.
    palTransactions.setPalPreferences(preferenceProvider);
  }

  /**
   * Public constructor of {@link INaturalServer}.
   * 
   * @param palTransactions
   *          the palTransaction which should be used. The value must not be null.
   * @param ndvConnection
   *          the NDV connection
   */
  public NaturalServer(final IPalTransactions palTransactions, final INdvConnection ndvConnection)
  {
    // Runs the one-argument constructor first so the secure storage node and preferences are set
    // before the connection is stored.
    this(palTransactions);
    this.ndvConnection = ndvConnection;
  }

  /**
   * Lets a new server reuse what another server already fetched; a null init data leaves only
   * palTransactions and prefNode set. The connection, arrays, SYSPROD data and product map are
   * taken by reference, so when they come from getNaturalServerInitData both servers share them;
   * SYSPROF and SYSFILE data are not taken over and are read again on demand.
   */
  public NaturalServer(final IPalTransactions palTransactions, final INaturalServerInitData naturalServerInitData)
  {
    this(palTransactions);
    if (naturalServerInitData != null)
    {
      this.ndvConnection = naturalServerInitData.getNdvConnection();
      this.systemFiles = naturalServerInitData.getSystemFiles();
      this.sysProd = naturalServerInitData.getSysProd();
      this.addOnProducts = naturalServerInitData.getAddOnProducts();
      this.palProperties = naturalServerInitData.getPalProperties();
      this.codepages = naturalServerInitData.getCodePages();
    }
  }

  /**
   * Public constructor of {@link INaturalServer}.
   * 
   * @param palTransactions
   *          the palTransaction which should be used. The value must not be null.
   * @param ndvConnection
   *          the NDV connection
   * @param palProperties
   *          the properties of the NDV server
   */
  public NaturalServer(final IPalTransactions palTransactions, final INdvConnection ndvConnection,
      final IPalProperties palProperties)
  {
    // The properties given here only last until the next connect, which rereads them from
    // palTransactions.
    this(palTransactions, ndvConnection);
    this.palProperties = palProperties;
  }

  @Override
  public void abortFileOperation(final Set<EDownLoadOption> options) throws IOException, PalResultException
  {
    this.palTransactions.abortFileOperation(options);
  }

  @Override
  public void catalog(final IPalTypeSystemFile systemFileKey, final String library, final IFileProperties properties, final String[] sourceLines)
      throws IOException, PalResultException, PalCompileResultException 
  {
    this.palTransactions.catalog(systemFileKey, library, properties, sourceLines);
  } 
  
  @Override
  public void check(final IPalTypeSystemFile systemFileKey, final String library, final IFileProperties properties, final String[] sourceLines)
      throws IOException, PalResultException, PalCompileResultException
  {
    this.palTransactions.check(systemFileKey, library, properties, sourceLines);
  } 

  /**
   * Does nothing when not connected. After logonSecurity the close goes through the administration
   * object, otherwise the single transactions object is closed. A lost connection (IOException) is
   * ignored silently and a server error is only logged, so neither reaches the caller despite the
   * throws clause.
   */
  @Override
  public void close() throws IOException, PalResultException
  {
    if (isConnected())
    {
      try
      {
        if (palConnectionAdministration != null)
          palConnectionAdministration.close();
        else
          this.palTransactions.close();
      }
      catch (IOException e)
      {
        // transactions not transmitted to the NDV server
      }
      catch (PalResultException e)
      {
        NaturalLog.logError(e); // data server error
      }
    }
  }

  /**
   * Unlike close(), both failure kinds are logged here, and the id goes to palTransactions even
   * after logonSecurity.
   */
  @Override
  public void close(final int id) throws IOException, PalResultException
  {
    if (isConnected())
    {
      try
      {
        this.palTransactions.close(id);
      }
      catch (IOException e)
      {
        NaturalLog.logError(e); // transactions not transmitted to the NDV server
      }
      catch (PalResultException e)
      {
        NaturalLog.logError(e); // data server error
      }
    }
  }

  @Override
  public ISuspendResult command(final String command, final int subKey) throws IOException
  {
    return this.palTransactions.command(command, subKey);
  }

  /**
   * Low-level connect that forwards the caller's map unchanged and skips doConnect's password,
   * OIDC and retry handling; palProperties is refreshed only when the connect returns normally.
   * The catch blocks only rethrow, so every failure reaches the caller as it was raised.
   */
  @Override
  public More connect(final Map<String, String> connectParms)
      throws IOException, java.net.UnknownHostException, java.net.ConnectException,
      PalConnectResultException
  {
    More more = null;

    try {
      more = this.palTransactions.connect(connectParms);
      this.palProperties = this.palTransactions.getPalProperties();
    } catch (UnknownHostException e) {
      throw e;
    } catch (ConnectException e) {
      throw e;
    } catch (PalConnectResultException e) {
      throw e;
    }

    return more;
  }

  /**
   * connect the (ev. default) server.
   * 
   * @param howToConnect
   *          defines the behaviour of the connect attempt after an error occurs
   * @return true = connected to the server, false = server can not be used
   */
  @Override
  public boolean connect(final Set<EConnect> howToConnect)
  {
    // Uses a fresh Hashtable, so the entries doConnect fills in stay invisible to the caller, and
    // no logon counter is kept.
    return doConnect(howToConnect, new Hashtable<String, String>(), null);
  }

  /**
   * Connect the (ev. default) server.
   * 
   * @param howToConnect
   *          defines the behaviour of the connect attempt after an error occurs
   * @param logonCounter
   *          logon counter, can be null
   * @return true = connected to the server, false = server can not be used
   */
  @Override
  public boolean connect(final Set<EConnect> howToConnect, final ILogonCounter logonCounter)
  {
    // Same as connect(Set) but passes the counter, which doConnect reads before each attempt and
    // updates after a rejected one.
    return doConnect(howToConnect, new Hashtable<String, String>(), logonCounter);
  }

  /**
   * connect the (ev. default) server.
   * 
   * @param howToConnect
   *          defines the behaviour of the connect attempt after an error occurs
   * @param connectParms
   *          the data fields necessary to connect to the server
   * @return true = connected to the server, false = server can not be used
   */
  @Override
  public boolean connect(final Set<EConnect> howToConnect, final Map<String, String> connectParms)
  {
    // doConnect writes the logon entries into the caller's map, so the map is changed by this
    // call.
    return doConnect(howToConnect, connectParms, null);
  }

  /**
   * Retries as long as a password dialog is confirmed and returns the final connection state.
   * howToConnect has to be mutable, because a cancelled change-password dialog removes
   * DISPLAY_ERROR_DIALOG from it. ConnectionException leaves this method without a throws clause,
   * so it is unchecked; it is thrown only for THROW_WARNING_EXCEPTION or THROW_ERROR_EXCEPTION.
   */
  private boolean doConnect(final Set<EConnect> howToConnect, final Map<String, String> connectParms, final ILogonCounter logonCounter)
  {
    String passwordKey = null;
    boolean fCreateNewPasswordKey = false;
    boolean isInteractive = false;
    boolean isDisplayExpiredPassword = false;
    Integer lc = 0;
    String pPassword;

    // The key is computed from the connection values before any dialog runs; it is null when the
    // host cannot be resolved, and then no password is read here and none is stored after success.
    passwordKey = getPasswordKey(ndvConnection.getHost(),
        ndvConnection.getFsecDbId(),
        ndvConnection.getFsecFnr(),
        ndvConnection.getUid(),
        ndvConnection.getPort());

    // Interactive mapping uses the password the user typed and never reads the stored one; it also
    // makes the key be recomputed after a successful or warning connect, once the kind-4 system
    // file is known.
    if (howToConnect.contains(EConnect.INTERACTIVE_MAPPING))
    {
      fCreateNewPasswordKey = true;
      isInteractive = true;
    }
    else
    {
      // read the password from the secure storage
      if (passwordKey != null)
      {
        // Overwrites whatever password the connection held with the stored value.
        pPassword = NaturalSecureStorage.getInstance().getValue(prefNode, passwordKey);
        ndvConnection.setPwd(pPassword);
      }
    }

    // Becomes true once the server demanded a password change; after success the new password, not
    // the old one, is the one stored.
    boolean changePasswordInProgress = false;
    boolean retryConnect = true;
    ConnectionException connectionException = null;
    // Handler that always answers to continue; it is installed on palTransactions only after a
    // successful connect and replaces any earlier handler.
    IPalTimeoutHandler palTimeoutHandlerContinue = new IPalTimeoutHandler()
    {
      public boolean continueOperation()
      {
        return true;
      }

      @Override
      public void addResultListener(IPalTimeoutResultListener resultListener)
      {
        // nothing
      }
    };

    // Captured once for error messages; a dialog may change the user id and password but not host
    // or port.
    String host = ndvConnection.getHost();
    int port = ndvConnection.getPort();

    // connect / retry connect (if the password is wrong or must be changed)
    while (retryConnect)
    {
      // Each pass starts without an error or pending retry; only the password-invalid and
      // change-password branches set retryConnect again.
      retryConnect = false;
      connectionException = null;
      isDisplayExpiredPassword = false;

      // Logon counter will be updated by mapping request
      lc = logonCounter != null ? logonCounter.get() : 0;
      
      // if OIDC  -> show auth dialog
      OIDCHandler oidcHandler = OIDCHandler.getInstance();
      try
      {
        // OIDC path: an ID token from storage is used if present and not expired, otherwise the
        // auth dialog is shown with a message saying why. Example: a stored but expired token sets
        // tokenAvail to false, resets the provider state and shows "Reauthenticate because of
        // expired token.".
        if (ndvConnection.isOIDCActive() && oidcHandler != null && oidcHandler.getOIDCProvider() != null)
        {
          boolean tokenAvail = oidcHandler.getOIDCProvider().getTokenStorage().isTokenAvailable(OIDCTokenType.ID);
          String dialogMessage = "No token saved."; 
          if (tokenAvail)
          {
            ndvToken = OIDCHandler.getInstance().getOIDCProvider().getTokenStorage().retrieveToken(OIDCTokenType.ID);
            // token saved but expired
            if (OIDCProvider.isTokenExpired(ndvToken))
            {
              tokenAvail = false;
              if (ndvToken == null || ndvToken.length == 0)  
                dialogMessage = "No token saved.";
              else
                dialogMessage = "Reauthenticate because of expired token.";
              oidcHandler.getOIDCProvider().resetState();
            }            
          }
          boolean success = false;
          if (!tokenAvail)
          {
            // The dialog runs only without a usable token; success otherwise stays false, so the
            // check below throws only when there is neither a token nor a successful dialog.
            success = oidcHandler.getOIDCProvider().showAuthDialog(ndvConnection.getHost(), dialogMessage, false);
          }
          if ( !(tokenAvail) && !success)
          {
            // Thrown inside the try, so the PalConnectResultException branch below handles it like
            // a server rejection.
            throw new PalConnectResultException(2424, "OIDC token request error or timeout", 3, 0);
          }
          // After a dialog the freshly stored token is fetched; a token that was already valid is
          // kept.
          if (ndvToken == null || !tokenAvail)
            ndvToken = oidcHandler.getOIDCProvider().getTokenStorage().retrieveToken(OIDCTokenType.ID);
          // Skipped when no token could be read; the user id is still replaced by the name derived
          // from ndvToken.
          if (palTransactions != null && ndvToken != null)
            palTransactions.setNdvToken(ndvToken);
          ndvConnection.setUid(oidcHandler.getOIDCProvider().getUsername(ndvToken));
        }
        // OIDC switched on without a handler or provider fails the attempt with id 2423 instead of
        // falling back to a password logon.
        if (ndvConnection.isOIDCActive() && (oidcHandler == null || oidcHandler.getOIDCProvider() == null))
        {
          throw new PalConnectResultException(2423, "OIDC not correctly configured", 3, 0);
        }
        // parms for logon connection dialog 
        connectParms.put("host", ndvConnection.getHost());
        // The internal port is sent, while messages and the password key use getPort.
        connectParms.put("port", (Integer.valueOf(ndvConnection.getInternalPort())).toString());
        connectParms.put("user id", ndvConnection.getUid());
        // The utility trace entry is stripped from the session parameters before they are sent;
        // see extractSessionParameter.
        connectParms.put("session parameters", extractSessionParameter(ndvConnection.getSessionParameter()));
        connectParms.put("nfn private mode", (Boolean.valueOf(ndvConnection.isPrivateMode())).toString());
        connectParms.put("new password", ndvConnection.getNewPwd());
        connectParms.put("ssl/tls", Boolean.toString(ndvConnection.isSslActive()));
        connectParms.put("ssl no authentication", Boolean.toString(ndvConnection.isSslNoAuthentication()));
        // The counter value read at the top of this pass is sent as text, for example "0" when no
        // counter was given.
        connectParms.put("logon counter", lc.toString());
        // Sent as "true" for every non-interactive attempt and "false" for interactive mapping.
        connectParms.put("existing devenev password", Boolean.toString(!isInteractive));
        connectParms.put("use token", Boolean.toString(ndvConnection.isOIDCActive()));
        // Without OIDC the password is also kept in the server's field, so logonSecurity can open
        // further connections with it.
        if (!ndvConnection.isOIDCActive())
        {
          ndvPassword = ndvConnection.getPwd();
          palTransactions.setNdvPassword(ndvPassword);
        }
        // The copy is taken before the connect, so logonSecurity reuses these values even when
        // this attempt fails, and later changes to the caller's map do not affect it.
        lastConnectParms = new HashMap<String,String>(connectParms);
        this.palTransactions.connect(connectParms);

        this.palProperties = this.palTransactions.getPalProperties();
        
        if (fCreateNewPasswordKey)
        {
          // Recomputed only after the connect, because getPasswordKeyForNewMapping reads the
          // system files over this connection.
          passwordKey = getPasswordKeyForNewMapping();
        }
        // if pre-loading of system files and mf navigation rules is desired
        if (howToConnect.contains(EConnect.PRE_LOAD))
        {
          // Reads and caches the "PRD" product version while connected; the result is not used
          // here.
          getProductVersion("PRD");
          IPalTypeSystemFile[] sysFiles = getSystemFiles();
          for (IPalTypeSystemFile curr : sysFiles)
          {
            // Only the first system file of kind 1 is checked: the loop breaks after it whether or
            // not the object exists, and a missing object leaves the flag as it was.
            if (curr.getKind() == 1)
            {
              // Looks for object ANINIT-P in library SYSMN with kind 2; any hit marks mainframe
              // navigation as available.
              IPalTypeObject objFound = this.palTransactions.exists(curr, "SYSMN", "ANINIT-P", 2);
              if (objFound != null)
              {
                setMFNavigationAvailable(true);
              }
              break;
            }
          }
        }
      }
      catch (ConnectException e)
      {
        // ConnectException and UnknownHostException are both IOExceptions, so they are caught here
        // first to get their specific messages; the port shown is the one captured before the
        // loop.
        connectionException = translateConnectException(e, port);
      }
      catch (UnknownHostException e)
      {
        connectionException = translateUnknownHostException(e, host);
      }
      catch (PalConnectResultException e)
      {
        // The server may have sent properties and a new logon counter with the rejection; they are
        // picked up before the error is classified, and the counter is updated only when both
        // exist.
        this.palProperties = this.palTransactions.getPalProperties();
        if (this.palProperties != null && logonCounter != null)
        {
          lc = this.palProperties.getLogonCounter();
          logonCounter.set(lc);
        }
          
        // Unexpected SS authentication error
        if (e.isSSAuthenticationError())
        {
          // During interactive mapping an SS authentication error becomes only a warning with the
          // SSL flag, unless the preferences demand authentication; outside interactive mapping it
          // is always an error.
          if (isInteractive)
          {
            if (preferenceProvider != null && preferenceProvider.isAuthenticationRequired())
            {
              connectionException = translateException(e);
            }
            else
            {
              connectionException = translatePalConnectResultExceptionWarning(e, true);
            }
          }
          else
          {
            connectionException = translateException(e);
          }
        }
        else if (e.isWarning())
        {
          // A warning is handled like a success for the password key: for interactive mapping the
          // key is recomputed here too.
          if (fCreateNewPasswordKey)
          {
            passwordKey = getPasswordKeyForNewMapping();
          }
          connectionException=  translatePalConnectResultExceptionWarning(e, false);
          this.palProperties = this.palTransactions.getPalProperties();
        }
        else if (e.isPasswordInvalid())
        {
          // An invalid password during interactive mapping is only reported; otherwise the
          // expired-password dialog lets the user enter new credentials, and confirming it retries
          // the connect with them and forces a new password key.
          connectionException =  translatePalConnectResultException(e, host, port);
          if (howToConnect.contains(EConnect.INTERACTIVE_MAPPING))
          {
            // the error message should be displayed by the calling function
          }
          else
          {
            // Keeps this error out of the log below, whether or not the dialog is confirmed.
            isDisplayExpiredPassword = true;
            INdvConnection tmpNdvConnection = MapServer.expiredPasswordDialog(ndvConnection, connectionException);
            if (tmpNdvConnection != null)
            {
              ndvConnection.setUid(tmpNdvConnection.getUid());
              ndvConnection.setPwd(tmpNdvConnection.getPwd());
              retryConnect = true;
              fCreateNewPasswordKey = true;
            }
          }
        }
        else if (e.isChangePassword())
          // the password needs to be changed
        {
          // A confirmed dialog stores the old and new password and retries, so the next pass sends
          // the new password in "new password"; a cancelled one ends the loop with this error and
          // suppresses the error dialog.
          connectionException = translatePalConnectResultException(e, host, port);
          changePasswordInProgress = true;
          INdvConnection tmpNdvConnection = MapServer.changePasswordDialog(ndvConnection, connectionException);
          if (tmpNdvConnection != null)
          {
            ndvConnection.setPwd(tmpNdvConnection.getPwd());
            ndvConnection.setNewPwd(tmpNdvConnection.getNewPwd());
            retryConnect = true;
            fCreateNewPasswordKey = true;
          }
          else
          {
            // don't show a confirmation dialog after the connect attempt
            howToConnect.remove(EConnect.DISPLAY_ERROR_DIALOG);
          }
        }
        else
        {
          connectionException = translatePalConnectResultException(e, host, port);
        }

        // Clearing the error lets the next pass start without one; if the retry fails, its own
        // exception takes its place.
        if (retryConnect)
        {
          connectionException = null;
        }
      }
      catch (IOException e)
      {
        // Remaining IO failures, SSL handshake failures included, become network errors with a
        // fixed status.
        connectionException = translateIOException(e, host, port);
      }
      catch (Exception e)
      {
        // unexpected error
        connectionException = translateException(e);
      }
    }

    // the connect succeeded
    if (isConnected())
    {
      this.palTransactions.setPalTimeoutHandler(palTimeoutHandlerContinue);
      
      // store the correct password in the secure storage if connect succeeded
      String password = changePasswordInProgress ? ndvConnection.getNewPwd() : ndvConnection.getPwd();
      // The stored value is compared first so the secure storage is written only when the password
      // changed; empty passwords and a null or empty key are never stored.
      if (password != null && password.length() > 0&& passwordKey != null && passwordKey.length() > 0)
      {
        String value = NaturalSecureStorage.getInstance().getValue(prefNode, passwordKey);
        if (!value.equals(password))
          NaturalSecureStorage.getInstance().storeKey(prefNode, passwordKey, password);
      }
    }

    // log the connect exceptions and display errors or warnings
    if (connectionException != null)
    {
      // Errors and permanent errors are logged
      if (!howToConnect.contains(EConnect.INTERACTIVE_MAPPING) && !connectionException.isWarning()
          && !isDisplayExpiredPassword)
      {
        // Only errors of non-interactive attempts without the expired-password dialog are logged;
        // warnings never are.
        NaturalLog.log(connectionException.getStatus());
      }

      // show info / warning / error dialogs
      if (connectionException.isWarning())
      {
        // Without THROW_WARNING_EXCEPTION a warning is dropped silently and the method just
        // returns the connection state.
        if (howToConnect.contains(EConnect.THROW_WARNING_EXCEPTION))
        {
          throw connectionException;
        }
      }
      else
      {
        // An error can be both shown and thrown; the dialog comes first.
        if (howToConnect.contains(EConnect.DISPLAY_ERROR_DIALOG))
        {
          FeedBack.displayError("Error - Map Environment", connectionException.getMessage(),
              connectionException.getStatus());
        }

        if (howToConnect.contains(EConnect.THROW_ERROR_EXCEPTION))
        {
          throw connectionException;
        }
      }
    }
    
    // if connection is done with OIDC -> clear token from memory
    OIDCHandler oidcHandler = OIDCHandler.getInstance();
    // The provider's in-memory token is cleared after every OIDC attempt. The ndvToken field
    // stays for logonSecurity.
    if(ndvToken != null && (ndvToken.length > 0) && ndvConnection.isOIDCActive() && oidcHandler != null)
      oidcHandler.getOIDCProvider().getTokenStorage().clearTokenFromMemory();

    // Reflects palTransactions, so an attempt that ended with a warning may still report true.
    return isConnected();
  }

  /**
   * Looks for the kind-4 system file, which getSystemFiles appends when the server list lacks it,
   * and copies its database id and file number into the connection before building the key, so the
   * key takes the four-part form once they are non-zero. A failure reading the system files is
   * logged and the key is built from the old values.
   */
  private String getPasswordKeyForNewMapping()
  {
    String passwordKey = null;
    try
    {
      IPalTypeSystemFile[] sysFiles = getSystemFiles();

      for (IPalTypeSystemFile curr : sysFiles)
      {
        if (curr.getKind() == 4)
        {
          ndvConnection.setFsecDbId(curr.getDatabaseId());
          ndvConnection.setFsecFnr(curr.getFileNumber());
          break;
        }
      }
    }
    catch (IOException e)
    {
      NaturalLog.logError(e);
    }
    catch (PalResultException e)
    {
      NaturalLog.logError(e);
    }
    passwordKey = getPasswordKey(ndvConnection.getHost(),
        ndvConnection.getFsecDbId(),
        ndvConnection.getFsecFnr(),
        ndvConnection.getUid(),
        ndvConnection.getPort());

    return passwordKey;
  }

  @Override
  @Deprecated
  public void copy(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String objectName,
      final IPalTypeSystemFile targetSystemFileKey,
      final String targetLibrary,
      final int kind,
      final int type) throws IOException, PalResultException
  {
    this.palTransactions.copy(systemFileKey, library, objectName, targetSystemFileKey, targetLibrary, kind, type);
  }

  @Override
  public void copy(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String objectName,
      final IPalTypeSystemFile targetSystemFileKey,
      final String targetLibrary,
      final IPalTypeObject palTypeObject) throws IOException, PalResultException
  {
    this.palTransactions.copy(systemFileKey, library, objectName, targetSystemFileKey, targetLibrary, palTypeObject);
  }

  @Override
  public void debugExit() throws IOException, PalResultException
  {
    this.palTransactions.debugExit();
  }

  @Override
  public ISuspendResult debugResume() throws IOException
  {
    return this.palTransactions.debugResume();
  }

  @Override
  public ISuspendResult debugStart(final String library, final String object, final String parameters)
      throws IOException, PalResultException
  {
    return this.palTransactions.debugStart(library, object, parameters);
  }

  @Override
  public ISuspendResult debugStepInto() throws IOException
  {
    return this.palTransactions.debugStepInto();
  }

  @Override
  public ISuspendResult debugStepOver() throws IOException
  {
    return this.palTransactions.debugStepOver();
  }

  @Override
  public ISuspendResult debugStepReturn() throws IOException
  {
    return this.palTransactions.debugStepReturn();
  }

  @Override
  public void delete(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final IFileProperties properties) throws IOException, PalResultException
  {
    this.palTransactions.delete(systemFileKey, library, properties);
  }

  @Override
  @Deprecated
  public void delete(
      final IPalTypeSystemFile systemFileKey,
      final int kind,
      final String ddmName) throws IOException, PalResultException
  {
    this.palTransactions.delete(systemFileKey, kind, ddmName);
  }

  @Override
  @Deprecated
  public void delete1(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final int type,
      final int kind,
      final String objectName) throws IOException, PalResultException
  {
    this.palTransactions.delete1(systemFileKey, library, type, kind, objectName);
  }

  @Override
  @Deprecated
  public void delete2(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final int type,
      final int kind,
      final String objectName,
      final String baseLibrary) throws IOException, PalResultException
  {
    this.palTransactions.delete2(systemFileKey, library, type, kind, objectName, baseLibrary);
  }

  /**
   * Deletes a library object by object: each entry of getLibraryObjects is deleted with its own
   * call, objects of type 8 by long name and all others by name. A failure stops the loop and
   * leaves the remaining objects in place.
   */
  @Override
  public void deleteLibrary(
      final IPalTypeSystemFile systemFile,
      final String library) throws PalResultException, IOException
  {
    IPalTypeObject[] objects = getLibraryObjects(systemFile, library, "*");

    for (int i = 0; i < objects.length; i++)
    {
      IFileProperties properties = (new ObjectProperties.Builder((objects[i].getType() == 8 ? objects[i]
          .getLongName() : objects[i].getName()), objects[i].getType())
                                                        .natKind(objects[i].getKind())).build();

      delete(systemFile, library, properties);
    }
  }

  /**
   * Same as deleteLibrary, except that each delete also carries baseLibrary.
   */
  @Override
  public void deletePrivateLibrary(
      final IPalTypeSystemFile systemFile,
      final String privateLibrary,
      final String baseLibrary) throws PalResultException, IOException
  {
    IPalTypeObject[] objects = getLibraryObjects(systemFile, privateLibrary, "*");

    for (int i = 0; i < objects.length; i++)
    {
      IFileProperties properties = (new ObjectProperties.Builder((objects[i].getType() == 8 ? objects[i].getLongName() : objects[i].getName()), objects[i].getType()))
          .natKind(objects[i].getKind())
          .baseLibrary(baseLibrary)
          .build();
      
       delete(systemFile, privateLibrary, properties);
    }
  }

  /**
   * disconnect connection to the current server.
   * 
   * @throws IOException
   *           connection is not available
   */
  @Override
  public void disconnect() throws IOException
  {
    // After logonSecurity the administration object disconnects; otherwise the single transactions
    // object does.
    if (palConnectionAdministration != null)
      palConnectionAdministration.disconnect();
    else
      this.palTransactions.disconnect();
  }

  @Override
  @Deprecated
  public ByteArrayOutputStream downloadBinary(final IPalTypeSystemFile systemFileKey,
                                              final String library,
                                              final String sourceName,
                                              final int type) throws IOException, PalResultException
  {
    return this.palTransactions.downloadBinary(systemFileKey, library, sourceName, type);
  }

  @Override
  @Deprecated
  public ByteArrayOutputStream downloadBinary(final IPalTypeSystemFile systemFileKey,
                                              final String library,
                                              final String sourceName,
                                              final String sourceLongName,
                                              final int type) throws IOException, PalResultException
  {
    return this.palTransactions.downloadBinary(systemFileKey, library, sourceName, sourceLongName, type);
  }

  @Override
  public ByteArrayOutputStream downloadBinary(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final IFileProperties fileProperties) throws IOException, PalResultException
  {
    return this.palTransactions.downloadBinary(systemFileKey, library, fileProperties);
  }

  @Override
  public ByteArrayOutputStream downloadBinary(final ITransactionContext transactionContext,
                                              final IPalTypeSystemFile systemFileKey,
                                              final String library,
                                              final IFileProperties fileProperties) throws IOException, PalResultException
  {
    return this.palTransactions.downloadBinary(transactionContext, systemFileKey, library, fileProperties);
  }

  @Override
  public IDownloadResult downloadSource(
      final ITransactionContext contextDownload,
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final IFileProperties properties,
      final Set<EDownLoadOption> options) throws IOException, PalResultException
  {
    return this.palTransactions.downloadSource(contextDownload, systemFileKey, library, properties, options);
  }

  @Override
  public ISuspendResult execute(final String program) throws IOException
  {
    return this.palTransactions.execute(program);
  }

  @Override
  public ISuspendResult execute(final String program, final int subKey) throws IOException
  {
    return this.palTransactions.execute(program, subKey);
  }

  @Override
  public IPalTypeObject exists(
      final IPalTypeSystemFile systemFileKey,
      final String ddm,
      final int kind) throws IOException, PalResultException
  {
    return this.palTransactions.exists(systemFileKey, ddm, kind);
  }

  @Override
  public IPalTypeObject exists(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String file,
      final int kind) throws IOException, PalResultException
  {
    return this.palTransactions.exists(systemFileKey, library, file, kind);
  }

  @Override
  public String[] generateAdabasDdm(final int databaseId, final int fileNumber, final String password)
      throws IOException, PalResultException
  {
    return this.palTransactions.generateAdabasDdm(databaseId, fileNumber, password);
  }

  @Override
  public String[] generateSqlDdm(final int databaseId, final int fileNumber, final String tableOwner, final String tableName)
      throws IOException, PalResultException
  {
    return this.palTransactions.generateSqlDdm(databaseId, fileNumber, tableOwner, tableName);
  }

  @Override
  public String[] generateXmlDdm(final int databaseId, final int fileNumber, final String DoctypeInoidA, final String DoctypeInoschemaA, final String DoctypeInocollectionA, final String DoctypeInodoctypeA)
      throws IOException, PalResultException
  {
    return this.palTransactions.generateXmlDdm(databaseId, fileNumber, DoctypeInoidA, DoctypeInoschemaA, DoctypeInocollectionA, DoctypeInodoctypeA);
  }

  @Override
  public IPalTypeCmdGuard getCmdGuardInfo(
      final int subKey,
      final IPalTypeSystemFile systemFileKey,
      final String library) throws IOException, PalResultException
  {
    return this.palTransactions.getCmdGuardInfo(subKey, systemFileKey, library);
  }

  @Override
  public ILibraryInfo getLibraryInfo(
      final int subKey,
      final IPalTypeSystemFile systemFileKey,
      final String library) throws IOException, PalResultException
  {
    return this.palTransactions.getLibraryInfo(subKey, systemFileKey, library);
  }

  /**
   * Gets the IP address as string from the host name
   * 
   * @param host
   *          to convert
   * @return a string representation of the IP address or null
   */
  public static synchronized String getIpAddress(final String host){
    // A host given as a literal address is converted from its bytes without a lookup; a name is
    // resolved with InetAddress.getByName. Any failure, an unknown host included, gives null
    // instead of an exception, and getPasswordKey turns that into a null key. The method is
    // synchronized on the class, as are both key builders below.
    String ipAddress = null;

    // resolve the name only if the host is not given as IP address
    byte[] ipBytes = PalTools.getIPBytes(host);
    if (ipBytes == null)
    {
      InetAddress addr = null;
      try
      {
        addr = InetAddress.getByName(host);
        ipAddress = addr.getHostAddress();
      }
      catch (java.net.UnknownHostException e)
      {
        ipAddress = null;
      }
      catch (Exception e)
      {
        ipAddress = null;
      }

    }
    else
    {
      try
      {
        InetAddress addr = InetAddress.getByAddress(ipBytes);
        ipAddress = addr.getHostAddress();
      }
      catch (java.net.UnknownHostException e)
      {
        ipAddress = null;
      }
    }
    return ipAddress;
  }

  /**
   * Returns an array with all objects in a library.
   * 
   * @param systemFile
   *          the system file key
   * @param library
   *          the library name
   * @param filter
   *          the object name filter for all type
   * @return the array with all objects in the library
   * @throws PalResultException
   *           project error
   * @throws IOException
   *           network error
   */
  @Override
  public IPalTypeObject[] getLibraryObjects(final IPalTypeSystemFile systemFile, final String library, final String filter)
      throws PalResultException, IOException
  {
    // Collects one library's objects in three paged passes, each started with getObjectsFirst and
    // continued with getObjectsNext until an empty batch comes back: kind 3 with type 131072, kind
    // 16 with type 65536, and kind 0 with type 32768. Results are appended in that order.
    ArrayList<IPalTypeObject> natObjectList = new ArrayList<IPalTypeObject>();
    IPalTypeObject[] objects = getObjectsFirst(systemFile, library, filter, 3, 131072);
    int allObjects = 0;
    while (objects.length > 0)
    {
      for (int i = 0; i < objects.length; i++)
      {
        natObjectList.add(objects[i]);
      }

      allObjects = allObjects + objects.length;
      objects = getObjectsNext();
    }

    objects = this.getObjectsFirst(systemFile, library, filter, 16, 65536);

    while (objects.length > 0)
    {
      for (int i = 0; i < objects.length; i++)
      {
        natObjectList.add(objects[i]);
      }

      allObjects = allObjects + objects.length;
      objects = getObjectsNext();
    }

    String errFilter = filter;
    
    // For the third pass the catch-all filter "*" is narrowed to "*.MSG"; any other filter is used
    // as given.
    if (errFilter.equals("*"))
      errFilter = "*.MSG";
     
    objects = this.getObjectsFirst(systemFile, library, errFilter, 0, 32768);

    while (objects.length > 0)
    {
      for (int i = 0; i < objects.length; i++)
      {
        natObjectList.add(objects[i]);
      }

      allObjects = allObjects + objects.length;
      objects = getObjectsNext();
    }

    // Ends the retrieval once after all three passes rather than after each one.
    terminateRetrieval();

    // allObjects equals the list size, so toArray fills the given array exactly.
    return (natObjectList.toArray(new IPalTypeObject[allObjects]));
  }
  
  @Override
  public IPalTypeLibrary[] getLibrariesFirst(final IPalTypeSystemFile systemFileKey, final String filter)
      throws IOException, PalResultException
  {
    return this.palTransactions.getLibrariesFirst(systemFileKey, filter);
  }

  @Override
  public IPalTypeLibrary[] getLibrariesNext() throws IOException, PalResultException
  {
    return this.palTransactions.getLibrariesNext();
  }

  public IPalTypeLibraryStatistics getLibraryStatistics(
      final IPalTypeSystemFile systemFileKey,
      final String library) throws IOException, PalResultException
  {
    return this.palTransactions.getLibraryStatistics(EnumSet.of(
                                                       ELibraryStatisticsOption.RAW_STATISTICS_RECORD),
                                                       systemFileKey, library);
  }

  @Override
  public IPalTypeLibraryStatistics getLibraryStatistics(
      final Set<ELibraryStatisticsOption> options,
      final IPalTypeSystemFile systemFileKey,
      final String library) throws IOException, PalResultException
  {
    return this.palTransactions.getLibraryStatistics(options, systemFileKey, library);
  }

  /**
   * Returns the current logon library.
   * 
   * @return the current logon library
   * @throws IOException
   *           network errors
   * @throws PalResultException
   *           server error
   */
  @Override
  public String getLogonLibrary() throws IOException, PalResultException
  {
    String logonLibrary = "";
    try
    {
      logonLibrary = this.palTransactions.getLogonLibrary();
    }
    catch (IllegalStateException e)
    {
      // The catch only rethrows, so an IllegalStateException from palTransactions reaches the
      // caller unchanged.
      throw e;
    }
    return logonLibrary;
  }

  @Override
  public INatParm getNaturalParameters()
  {
    return this.palTransactions.getNaturalParameters();
  }

  @Override
  public int getNumberOfObjects(final IPalTypeSystemFile systemFileKey, final String filter, final int kind)
      throws IOException, PalResultException
  {
    return this.palTransactions.getNumberOfObjects(systemFileKey, filter, kind);
  }

  /**
   * Returns NDV connection attributes
   * 
   */
  @Override
  public INdvConnection getNdvConnection()
  {
    return this.ndvConnection;
  }

  @Override
  public int getNumberOfObjects(final IPalTypeSystemFile systemFileKey, final String library, final String filter, final int kind, final int type)
      throws IOException, PalResultException
  {
    return this.palTransactions.getNumberOfObjects(systemFileKey, library, filter, kind, type);
  }

  @Override
  public int getNumberOfLibraries(final IPalTypeSystemFile systemFileKey, final String filter)
      throws IOException, PalResultException
  {
    return this.palTransactions.getNumberOfLibraries(systemFileKey, filter);
  }

  @Override
  public IPalTypeLibId getLibraryOfObject(
      final IPalTypeLibId libId,
      final String objectName,
      final Set<EObjectKind> kind) throws IOException, PalResultException
  {
    return this.palTransactions.getLibraryOfObject(libId, objectName, kind);
  }

  /**
   * Returns a source object identified by long name.
   * 
   * @param systemFileKey
   *          the system file key
   * @param library
   *          the library name
   * @param longName
   *          the name of the object
   * @param type
   *          the type of the object
   * @param searchStepLibs
   *          search in step libraries if the object were not found
   * @return the object
   * @throws PalResultException
   *           Natural error
   * @throws IOException
   *           network error
   */
  @Override
  public ISourceLookupResult getObjectByLongName(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String longName,
      final int type,
      final boolean searchStepLibs) throws IOException, PalResultException
  {
    return this.palTransactions.getObjectByLongName(systemFileKey, library, longName, type, searchStepLibs);
  }

  /**
   * Returns a source object identified by name.
   * 
   * @param systemFileKey
   *          the system file key
   * @param library
   *          the library name
   * @param name
   *          the name of the object
   * @param type
   *          the type of the object
   * @param searchStepLibs
   *          search in step libraries if the object were not found
   * @return the object
   * @throws PalResultException
   *           Natural error
   * @throws IOException
   *           network error
   */
  @Override
  public ISourceLookupResult getObjectByName(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String name,
      final int type,
      final boolean searchStepLibs) throws IOException, PalResultException
  {
    return this.palTransactions.getObjectByName(systemFileKey, library, name, type, searchStepLibs);
  }

  @Override
  public IPalTypeObject[] getObjectsFirst(
      final IPalTypeSystemFile systemFileKey,
      final String filter,
      final int kind) throws IOException, PalResultException
  {
    // Searches without a library name and with type 8 fixed.
    return this.palTransactions.getObjectsFirst(systemFileKey,"",filter,kind,8);
  }

  /**
   * gets the first objects of a library.
   * @param systemFileKey contains the project in the primary dialect. The value must not be null.
   * @param library the current library. The value must not be null.
   * @param filter object name filter. The value must not be null.
   * @param kind the object kind filter
   * @param type the type of available objects
   * @return array with the properties of the first objects found. The length of the array is the number of the objects
   *         found.
   * @throws PalResultException Natural error.
   * @throws IOException network error
   */
  @Override
  public IPalTypeObject[] getObjectsFirst(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String filter,
      final int kind,
      final int type) throws IOException, PalResultException
  {
    return this.palTransactions.getObjectsFirst(systemFileKey, library, filter,kind, type);
  }

  @Override
  public IPalTypeObject[] getObjectsFirst(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String filter,
      final int kind,
      final int type,
      final int flags) throws IOException, PalResultException
  {
    return this.palTransactions.getObjectsFirst(systemFileKey, library, filter, kind, type, flags);
  }

  @Override
  public IPalTypeObject[] getObjectsNext() throws IOException, PalResultException
  {
    return this.palTransactions.getObjectsNext();
  }

  /**
   * returns the PAL date
   * 
   * @return a PalDate with the current date and time.
   */
  @Override
  public PalDate getPaldate()
  {
    // Builds the date from the local clock at the moment of the call.
    Calendar calendar = new GregorianCalendar();

    Date trialTime = new Date();
    calendar.setTime(trialTime);

    // Calendar months start at 0, hence the +1: 5 March at 14:07 gives PalDate(5, 3, year, 14, 7).
    return new PalDate(calendar.get(Calendar.DAY_OF_MONTH),
                       (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.YEAR),
                       calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
  }

  @Override
  public IPalProperties getPalProperties()
  {
    return this.palProperties;
  }

  @Override
  public IPalTypeSystemFile getPalTypeSystemFile(
      final String libraryName,
      final int databaseID,
      final int fileNumber,
      final boolean isDDM) throws java.io.IOException, PalResultException
  {
    // databaseID == -1: use libraryName
    // else: use databaseID and fileNumber
    boolean fnat = false;
    // With databaseID -1 the library name picks a kind of system file; otherwise the array is
    // searched for a matching database id and file number.
    boolean fuser = false;
    boolean fddm = false;
    if (databaseID == -1)
    {
      // Names longer than three characters starting with SYS choose kind 1, except SYSTEM, which
      // does so only with fileNumber -2. Examples: "SYSLIB" gives kind 1, "SYSTEM" with fileNumber
      // 5 gives kind 2, "SYS" and "MYLIB" give kind 2.
      if ((libraryName.length() > 3) && (libraryName.startsWith("SYS")) && (!libraryName.equals("SYSTEM") || fileNumber == -2))
      {
        fnat = true;
      }
      else
      {
        fuser = true;
      }
      // isDDM adds a search for kind 6, which wins over the name rule.
      if (isDDM)
      {
        fddm = true;
      }
    }

    // Fills this.systemFiles if it is not cached yet; the loop reads the field rather than the
    // returned array.
    getSystemFiles();
    IPalTypeSystemFile fnatSystemFile = null, fuserSystemFile  = null, fddmSystemFile  = null;
    for (int index = 0; index < this.systemFiles.length; index++)
    {
      // An exact database id and file number match returns at once, so the first matching entry
      // wins.
      if (databaseID != -1 && systemFiles[index].getDatabaseId() == databaseID && systemFiles[index].getFileNumber() == fileNumber )
      {
        return this.systemFiles[index];
      }
      // For the kind searches the last matching entry wins, since each match overwrites the one
      // before.
      if (fnat && systemFiles[index].getKind() == 1)
      {
        fnatSystemFile =  systemFiles[index];
      }
      if (fuser && systemFiles[index].getKind() == 2)
      {
        fuserSystemFile = systemFiles[index];
      }
      if (fddm && systemFiles[index].getKind() == 6)
      {
        fddmSystemFile = systemFiles[index];
      }
    }

    // Priority is kind 6, then kind 1, then kind 2.
    if (fddm && fddmSystemFile != null) return fddmSystemFile;

    if (fnat && fnatSystemFile != null) return fnatSystemFile;

    if (fuser && fuserSystemFile != null) return fuserSystemFile;

    // Reached when nothing fits, including every case where databaseID is not -1 and no entry
    // matches exactly; an inactive key is then built from the arguments.
    return PalTransactions.createInactiveSystemFileKey(libraryName, databaseID, fileNumber);
  }

  /**
   * Gets the key which can be used to save the password from the secure storage.
   * 
   * @param host
   *          server document entry
   * @param fSecDbId
   *          Natural parameter FSEC
   * @param fSecFnr
   *          Natural parameter FSEC
   * @param uid
   *          user id of the logon procedure
   * @param port
   *          Natural Development Server Port
   * 
   * @return key which can be used to save / retrieve the password from the secure storage or null
   */
  static public synchronized String getPasswordKey(final String host, final int fSecDbId, final int fSecFnr, final String uid, final int port)
  {
    // Joins the resolved address, the two FSEC values and the user id with "-", appending the port
    // only when both FSEC values are 0. With resolved address A, user "DEV" and port 2700, FSEC
    // 0/0 gives "A-0-0-DEV-2700" and FSEC 10/20 gives "A-10-20-DEV". An unresolvable host yields
    // null.
    String newPasswordKey = null;
    String ipAddress = getIpAddress(host);

    if (ipAddress != null)
    {
      if (fSecDbId == 0 && fSecFnr == 0)
      {
        newPasswordKey = ipAddress + "-" + fSecDbId + "-" + fSecFnr + "-" + uid + "-" + port;
      }
      else
      {
        newPasswordKey = ipAddress + "-" + fSecDbId + "-" + fSecFnr + "-" + uid;
      }
    }
    return newPasswordKey;
  }

  /**
   * Gets the old key which can be used to save the password from the secure storage.
   * 
   * @param host
   *          server document entry
   * @param port
   *          Natural Development Server Port
   * 
   * @return key which can be used to save / retrieve the password from the secure storage or null
   */
  static public synchronized String getOldPasswordKey(final String host, final int port)
  {
    // Older key form made only of the resolved address and the port, for example "A-2700"; null
    // when the host cannot be resolved.
    String newPasswordKey = null;
    String ipAddress = getIpAddress(host);

    if (ipAddress != null)
    {
      newPasswordKey = ipAddress + "-" + port;
    }
    return newPasswordKey;
  }

  @Override
  public IServerConfiguration getServerConfiguration(final boolean refresh) throws IOException, PalResultException
  {
    return this.palTransactions.getServerConfiguration(refresh);
  }

  @Override
  public IPalTypeLibId[] getStepLibs() throws IOException, PalResultException
  {
    return this.palTransactions.getStepLibs();
  }

  @Override
  public IPalTypeDbgSyt[] getSymbolTable(final IPalTypeDbgVarContainer container) throws IOException, PalResultException
  {
    return this.palTransactions.getSymbolTable(container);
  }

  @Override
  public String getProductVersion(final String product)
  {
    return doGetProductVersion(product, EnumSet.of(EConnect.DEFAULT));
  }

  /**
   * Serves the version from addOnProducts when cached. Otherwise it connects with the given flags
   * if needed and returns null when still not connected. The version is read with a new SysProd
   * object rather than the cached sysProd, and a connection opened here is closed before
   * returning, with close failures only logged.
   */
  private String doGetProductVersion(final String product, final Set<EConnect> howToConnect)
   {
    String version = addOnProducts.get(product);
    if (version == null)
    {
      boolean justConncted = false;
      if (!isConnected())
      {
        try 
        {
          // Any exception from the attempt, a thrown ConnectionException included, is ignored;
          // only isConnected decides what happens next.
          connect(howToConnect);
        } catch (Exception e) {
          // nothing 
        }
        if (!isConnected()) {
          return null;
        }
        
        justConncted = true;
      }
      version = new SysProd().getProductVersion(product, this.palTransactions);
      if (version != null)
      {
        addOnProducts.put(product, version);
      }
      // Only a connection opened by this call is closed; one that was already open stays open.
      if (justConncted)
      {
        try
        {
          close();
        }
        catch (IOException e)
        {
          NaturalLog.logError(e);
        }
        catch (PalResultException e)
        {
          NaturalLog.logError(e);
        }
      }
    }
    return version;
  }

  @Override
  public ISysProd getSysProd()
  {
    // Read once. When not connected, a DEFAULT connect is made and null is returned if it fails,
    // so a later call tries again; a connection opened here is closed afterwards while an existing
    // one stays open.
    if (sysProd == null)
    {
      boolean justConncted = false;
      if (!isConnected())
      {
        if (!connect(EnumSet.of(EConnect.DEFAULT)))
        {
          return null;
        }
        justConncted = true;
      }
      // The trace check runs before every read of utility data, here and in getSysProf, getSysFile
      // and getListDir.
      checkUtilityTraceUser();
      sysProd = new SysProd();
      sysProd.readSYSPRODData(this.palTransactions);

      if (justConncted)
      {
        try
        {
          close();
        }
        catch (IOException e)
        {
          NaturalLog.logError(e);
        }
        catch (PalResultException e)
        {
          NaturalLog.logError(e);
        }
      }
    }
    return sysProd;
  }
  
  @Override
  public ISysProf getSysProf()
  {
    // Same pattern as getSysProd, filling sysProf.
    if (sysProf == null)
    {
      boolean justConncted = false;
      if (!isConnected())
      {
        if (!connect(EnumSet.of(EConnect.DEFAULT)))
        {
          return null;
        }
        justConncted = true;
      }
      checkUtilityTraceUser();
      sysProf = new SysProf();
      sysProf.readSYSPROFData(this.palTransactions);

      if (justConncted)
      {
        try
        {
          close();
        }
        catch (IOException e)
        {
          NaturalLog.logError(e);
        }
        catch (PalResultException e)
        {
          NaturalLog.logError(e);
        }
      }
    }
    return sysProf;
  }
  
  @Override
  public ISysFile getSysFile()
  {
    // Same pattern as getSysProd, filling sysFile.
    if (sysFile == null)
    {
      boolean justConncted = false;
      if (!isConnected())
      {
        if (!connect(EnumSet.of(EConnect.DEFAULT)))
        {
          return null;
        }
        justConncted = true;
      }
      checkUtilityTraceUser();
      sysFile = new SysFile();
      sysFile.readSYSFILEData(this.palTransactions);

      if (justConncted)
      {
        try
        {
          close();
        }
        catch (IOException e)
        {
          NaturalLog.logError(e);
        }
        catch (PalResultException e)
        {
          NaturalLog.logError(e);
        }
      }
    }
    return sysFile;
  }

  @Override
  public IPalTypeSystemFile[] getSystemFiles() throws IOException, PalResultException
  {
    // Fetched once per object, or again after logonSecurity replaces the field. When the server
    // list has no kind-4 entry, a utility run tries to find one and append it.
    if (this.systemFiles == null)
    {
      this.systemFiles = this.palTransactions.getSystemFiles();

      boolean fSecAvailable = false;

      for (IPalTypeSystemFile current : this.systemFiles)
      {
        if (current.getKind() == 4)
        {
          fSecAvailable = true;
          break;
        }
      }

      if (!fSecAvailable)
      {
        IPalTypeSystemFile fSecSystemFile = null;

        // The utility talks to the server through this object, so it uses whatever palTransactions
        // is current.
        UtilityProtocol upi = new UtilityProtocol(this);
        // execute the utility
        Natr0002 natr0002 = new Natr0002();
        // Only a return value of 0 together with a reported file adds an entry; any other outcome
        // leaves the list unchanged.
        if (natr0002.getSystemFiles(upi) == 0)
        {
          if (natr0002.fsecExists())
          {
            fSecSystemFile
                = PalTypeSystemFileFactory.newInstance(natr0002.getFsecDbid(), natr0002.getFsecFnr(),
                                                       4);
          }
        }

        if (fSecSystemFile != null)
        {
          // The new array is one longer than the old one: all entries are copied in order and the
          // found file goes last, so kind-4 lookups such as getPasswordKeyForNewMapping find it.
          IPalTypeSystemFile[] systemFilesWithFsec
          = new IPalTypeSystemFile[(this.systemFiles.length + 1)];

          int i = 0;
          for (IPalTypeSystemFile current : this.systemFiles)
          {
            systemFilesWithFsec[i++] = current;
          }

          systemFilesWithFsec[i] = fSecSystemFile;
          this.systemFiles = systemFilesWithFsec;
        }
      }
    }
    return this.systemFiles;
  }
  
  /**
   * After logonSecurity this returns the system files of the MAIN_FUSER connection rather than the
   * swapped list.
   */
  @Override
  public IPalTypeSystemFile[] getProjectSystemFiles() throws IOException, PalResultException
  {
    if (palConnectionAdministration != null)
      return palConnectionAdministration.getSystemFiles(PalConnectionAdministration.MAIN_FUSER);
    else
      return getSystemFiles(); 
  }

  /**
   * Returns the first entry of the given kind or null if there is none; fills the system file
   * cache as a side effect.
   */
  @Override
  public IPalTypeSystemFile getSystemFile(final int kind) throws IOException, PalResultException
  {
    IPalTypeSystemFile[] systemFiles = getSystemFiles();
    for (IPalTypeSystemFile systemFile : systemFiles)
    {
      if (systemFile.getKind() == kind)
      {
        return systemFile;
      }
    }
    return null;
  }

  /**
   * Read once and then served from the field; a null result from the server is fetched again on
   * the next call.
   */
  @Override
  public IPalTypeCP[] getCodePages() throws IOException, PalResultException
  {
    if (this.codepages == null)
    {
      this.codepages = this.palTransactions.getCodePages(); 
    }
    return this.codepages;
  }

  @Override
  public IPalTypeDbgVarValue[] getValue(
      final IPalTypeDbgVarContainer container,
      final IPalTypeDbgVarDesc description) throws IOException, PalResultException
  {
    return this.palTransactions.getValue(container, description);
  }

  @Override
  public IPalTypeDbgStackFrame[] setNextStatement(final IPalTypeDbgStackFrame stackFrame)
      throws IOException, PalResultException
  {
    return this.palTransactions.setNextStatement(stackFrame);
  }

  @Override
  public boolean isLibraryEmpty(
      final IPalTypeSystemFile systemFileKey,
      final String library) throws IOException, PalResultException
  {
    return this.palTransactions.isLibraryEmpty(systemFileKey, library);
  }

  @Override
  public void isLocked(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String name,
      final int kind,
      final int type) throws IOException, PalResultException
  {
    this.palTransactions.isLocked(systemFileKey, library, name, kind, type);
  } 
  
  @Override
  public boolean isMainframeServer()
  {
    // Depends on palProperties, which a connect or a constructor has to have set; NDV type 1
    // counts as mainframe.
    return getPalProperties().getNdvType() == 1;
  }

  @Override
  public boolean isMainframeDdm(final int objectType)
  {
    return isMainframeServer() && objectType == 8;
  }

  @Override
  public void lock(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String name,
      final int kind,
      final int type) throws IOException, PalResultException
  {
    this.palTransactions.lock(systemFileKey, library, name, kind, type);
  }

  @Override
  public void logon(final String library) throws IOException, PalResultException
  {
    this.palTransactions.logon(library);
  }

  @Override
  public void logonSecurity(final INaturalLibrary library) throws IOException, PalResultException
  {
   // Turns the library's FUSER into the string that selects the connection and the system files
   // below.
   String fuserOfLibrary = NatsecRuntimeProfileLibrary.fuserToString(library);
        
   // The administration is created on first use, or again once it reports empty, from the current
   // transactions, the parameters of the last doConnect, the static preferences and the cached
   // system files; without an earlier doConnect, lastConnectParms is still null here.
   if (palConnectionAdministration == null || palConnectionAdministration.isEmpty()) 
     palConnectionAdministration = new PalConnectionAdministration(this.palTransactions, lastConnectParms, preferenceProvider, systemFiles);
         
    // Credentials are passed on every call: the token when OIDC is active and a token exists,
    // otherwise the password, if one is set.
    if (ndvConnection.isOIDCActive() && ndvToken != null)
      palConnectionAdministration.setNdvToken(ndvToken);
    else if (ndvPassword != null)
      palConnectionAdministration.setNdvPassword(ndvPassword);
    // From here on this server uses the connection for that FUSER: every forwarded call,
    // isConnected and getSystemFiles go to it.
    this.palTransactions = palConnectionAdministration.getConnection(fuserOfLibrary);
    this.systemFiles = palConnectionAdministration.getSystemFiles(fuserOfLibrary);
    // The logon is sent over the new connection using only the library name.
    this.palTransactions.logon(library.getName());
  }
  
  @Override
  public void logon(final String library, final boolean compareWithCurrentLibrary) throws IOException, PalResultException
  {
    this.palTransactions.logon(library, compareWithCurrentLibrary);
  }

  @Override
  public void logon(final String library, final IPalTypeLibId[] palTypeLibIds)
      throws IOException, PalResultException
  {
    this.palTransactions.logon(library, palTypeLibIds);
  }

  @Override
  public void modifyValue(
      final IPalTypeDbgVarContainer container,
      final IPalTypeDbgVarDesc description,
      final IPalTypeDbgVarValue value) throws IOException, PalResultException
  {
    this.palTransactions.modifyValue(container, description, value);
  }

  @Override
  @Deprecated
  public void move(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String objectName,
      final IPalTypeSystemFile targetSystemFileKey,
      final String targetLibrary,
      final String targetObjectName,
      final int kind,
      final int type) throws IOException, PalResultException
  {
    this.palTransactions.move(systemFileKey, library, objectName, targetSystemFileKey, targetLibrary, targetObjectName, kind, type);
  }

  @Override
  public void move(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String objectName,
      final IPalTypeSystemFile targetSystemFileKey,
      final String targetLibrary,
      final String targetObjectName,
      final IPalTypeObject palTypeObject) throws IOException, PalResultException
  {
    this.palTransactions.move(systemFileKey, library, objectName, targetSystemFileKey, targetLibrary, targetObjectName, palTypeObject);
  }

  @Override
  public ISuspendResult nextScreen() throws IOException
  {
    return this.palTransactions.nextScreen();
  }

  @Override
  public String[] read(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String sourceName,
      final Set<EReadOption> options) throws IOException, PalResultException
  {
    return this.palTransactions.read(systemFileKey, library, sourceName, options);
  }

  @Override
  public Object[] receiveFiles(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final IFileProperties properties,
      final Set<EDownLoadOption> options) throws IOException, PalResultException
  {
    return this.palTransactions.receiveFiles(systemFileKey, library, properties, options);
  }

  @Override
  public void reconnect() throws IOException, PalResultException
  {
    this.palTransactions.reconnect();
  }

  @Override
  public void renameLibrary(
      final IPalTypeSystemFile systemFile,
      final String oldLibrary,
      final String newLibrary) throws PalResultException, IOException
  {
    IPalTypeObject[] objects = getLibraryObjects(systemFile, oldLibrary, "*");

    for (int i = 0; i < objects.length; i++)
    {
      move(systemFile, oldLibrary, objects[i].getName(), systemFile, newLibrary, objects[i].getName(), objects[i]);
    }
  }

  @Override
  public IPalTypeDbgVarDesc[] resolveIndices(
      final boolean isXarray,
      final IPalTypeDbgVarContainer container,
      final IPalTypeDbgVarDesc description) throws IOException, PalResultException
  {
    return this.palTransactions.resolveIndices(isXarray, container, description);
  }

  @Override
  public ISuspendResult sendScreen(final byte[] stream) throws IOException
  {
    return this.palTransactions.sendScreen(stream);
  }

  @Override
  public void sendFiles(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final ObjectProperties properties,
      final Set<EUploadOption> options,
      final Object[] files) throws IOException, PalResultException
  {
    this.palTransactions.sendFiles(systemFileKey, library, properties, options, files);
  }

  @Override
  public void setNaturalParameters(final INatParm natParm)
  {
    this.palTransactions.setNaturalParameters(natParm);
  }

  @Override
  public IPalTypeDbgSpy spyDelete(final IPalTypeDbgSpy spy) throws IOException, PalResultException
  {
    return this.palTransactions.spyDelete(spy);
  }

  @Override
  public IPalTypeDbgSpy spyModify(final IPalTypeDbgSpy spy) throws IOException, PalResultException
  {
    return this.palTransactions.spyModify(spy);
  }

  @Override
  public IPalTypeDbgSpy spyModify(
      final IPalTypeDbgSpy spy,
      final IPalTypeDbgVarDesc varDesc,
      final IPalTypeDbgVarValue varValue) throws IOException, PalResultException
  {
    return this.palTransactions.spyModify(spy, varDesc, varValue);
  }

  @Override
  public IPalTypeDbgSpy spySet(
      final IPalTypeDbgSpy spy,
      final IPalTypeDbgVarDesc varDesc,
      final IPalTypeDbgVarValue varValue) throws IOException, PalResultException
  {
    return this.palTransactions.spySet(spy, varDesc, varValue);
  }

  @Override
  public IPalTypeDbgSpy spySet(final IPalTypeDbgSpy spy) throws IOException, PalResultException
  {
    return this.palTransactions.spySet(spy);
  }
  
  @Override
  public void setCodePageOfSource(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String name,
      final int type,
      final String codePage) throws IOException, PalResultException
  {
    this.palTransactions.setCodePageOfSource(systemFileKey, library, name, type, codePage);
  }
  
  /**
   * Sets the preference provider which is passed to the PAL transactions.
   * 
   * @param provider
   *        the preference provider to set
   */
  public static void setPreferenceProvider(final IPalPreferences provider)
  {
    preferenceProvider = provider;
  }

  @Override
  public void setStepLibs(
      final IPalTypeLibId[] libid,
      final EStepLibFormat format) throws IOException, PalResultException
  {
    this.palTransactions.setStepLibs(libid, format);
  }

  @Override
  public void setPalSQLIdentification(final IPalSQLIdentification palSQLIdentification)
  {
    this.palTransactions.setPalSQLIdentification(palSQLIdentification);
  }

  @Override
  public void setPalProperties(final IPalProperties properties)
  {
    this.palProperties = properties;
  }

  @Override
  public void setApplicationExecutionContext(final IPalExecutionContext palExecutionContext)
  {
    this.palTransactions.setApplicationExecutionContext(palExecutionContext);
  }
  
  @Override
  public void setPalPreferences(final IPalPreferences palPreferences)
  {
    this.palTransactions.setPalPreferences(palPreferences);
  }

  @Override
  @Deprecated
  public void setPalTimeoutHandler(final IPalTimeoutHandler timeoutHandler)
  {
    this.palTransactions.setPalTimeoutHandler(timeoutHandler);
  }

  @Override
  public void save(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final IFileProperties properties,
      final String[] sourceLines) throws IOException, PalResultException, PalCompileResultException
  {
    this.palTransactions.save(systemFileKey, library, properties, sourceLines);
  }

  @Override
  public void stow(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final IFileProperties properties,
      final String[] sourceLines) throws IOException, PalResultException, PalCompileResultException
  {
    this.palTransactions.stow(systemFileKey, library, properties, sourceLines);
  }

  @Override
  public void terminateIO() throws IOException, PalResultException
  {
    this.palTransactions.terminateIO();
  }

  @Override
  public void terminateRetrieval() throws IOException, PalResultException
  {
    this.palTransactions.terminateRetrieval();
  }

  @Override
  public String toString()
  {
    return this.palTransactions.toString();
  }

  @Override
  public void unlock(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final String name,
      final int kind,
      final int type) throws IOException, PalResultException
  {
    this.palTransactions.unlock(systemFileKey, library, name, kind, type);
  }

  @Override
  public void uploadBinary(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final IFileProperties properties,
      final ByteArrayOutputStream contents) throws IOException, PalResultException
  {
    this.palTransactions.uploadBinary(systemFileKey, library, properties, contents);
  }

  @Override
  public void uploadSource(
      final IPalTypeSystemFile systemFileKey,
      final String library,
      final IFileProperties properties,
      final Set<EUploadOption> options,
      final String[] lines) throws IOException, PalResultException
  {
    this.palTransactions.uploadSource(systemFileKey, library, properties, options, lines);
  }

  @Override
  public byte[] utilityBufferReceive() throws IOException, PalResultException
  {
    return this.palTransactions.utilityBufferReceive();
  }

  @Override
  public void utilityBufferSend(final short utilityId, final byte[] utilityBuffer) throws IOException
  {
    this.palTransactions.utilityBufferSend(utilityId, utilityBuffer);
  }

  /**
   * The constructor writes its arguments back into the enclosing server, and the getters read the
   * enclosing server's fields at call time, so the object is a live view rather than a snapshot:
   * changes such as logonSecurity's system file swap show through it.
   */
  private class NaturalServerInitData implements INaturalServerInitData
  {

    public NaturalServerInitData(final INdvConnection ndvConnection, final IPalTypeSystemFile[] systemFiles, final ISysProd sysProd, final IPalProperties palProperties,
        final Map<String, String> addOnProducts, final IPalTypeCP[] codepages)
    {
      NaturalServer.this.systemFiles = systemFiles;
      NaturalServer.this.ndvConnection = ndvConnection;
      NaturalServer.this.sysProd = sysProd;
      NaturalServer.this.palProperties = palProperties;
      NaturalServer.this.addOnProducts = addOnProducts;
      NaturalServer.this.codepages = codepages;
    }

    @Override
    public INdvConnection getNdvConnection()
    {
      return NaturalServer.this.ndvConnection;
    }

    @Override
    public IPalTypeSystemFile[] getSystemFiles()
    {
      return NaturalServer.this.systemFiles;
    }

    @Override
    public ISysProd getSysProd()
    {
      return NaturalServer.this.sysProd;
    }

    @Override
    public IPalProperties getPalProperties()
    {
      return NaturalServer.this.palProperties;
    }

    @Override
    public Map<String, String> getAddOnProducts()
    {
      return NaturalServer.this.addOnProducts;
    }

    @Override
    public IPalTypeCP[] getCodePages()
    {
      return NaturalServer.this.codepages;
    }

  }

  @Override
  public INaturalServerInitData getNaturalServerInitData()
  {
    // Passes the current fields, so the constructor reassigns each field to the value it already
    // holds.
    return new NaturalServerInitData(ndvConnection, systemFiles, sysProd, palProperties, addOnProducts, codepages);
  }

  @Override
  public IAiv[] getAivs(final String library)
  {
    ArrayList<IAiv> aivList = new ArrayList<IAiv>();

    try
    {
      // A non-empty library name logs on first, which changes the current library of this
      // connection.
      if (library != null && library.length() > 0)
      {
        this.palTransactions.logon(library);
      }

      // Reads the symbol table for this container and builds one IAiv per entry; each entry gets a
      // descriptor named after it with its own indices.
      IPalTypeDbgVarContainer container = PalTypeDbgVarContainerFactory.newInstance(4);

      IPalTypeDbgSyt[] syt = this.palTransactions.getSymbolTable(container);
      IPalTypeDbgVarDesc description = null;
      IPalTypeDbgVarDesc[] resolvedIndex = null;
      IPalTypeDbgVarValue[] values = null;
      boolean requestValue = true;

      if (syt != null)
      {
        for (IPalTypeDbgSyt current : syt)
        {
          description = PalTypeDbgVarDescFactory.newInstance(current, current.getIndices());
          description.setVariable(current.getName());

          requestValue = true;
          values = null;
          // X-array entries resolve their indices first; the resolved indices are written back
          // into the entry, and values are read only when they are materialized. A null resolve
          // result also skips the value read.
          if (current.isXarray())
          {
            resolvedIndex = this.palTransactions.resolveIndices(true, container, description);
            if (resolvedIndex != null)
            {
              IPalIndices indices = resolvedIndex[0].getIndices();
              requestValue = indices.isMaterialized();
              current.setIndices(indices);
              if (requestValue)
              {
                description.setIndices(resolvedIndex[0].getIndices());
              }
            }
            else
            {
              requestValue = false;
            }
          }

          if (requestValue)
          {
            values = this.palTransactions.getValue(container, description);
          }

          // Every entry is added, with an empty value list when no values were read.
          aivList.add(createAiv(current, values));
        }
      }
    }
    catch (IOException e)
    {
      NaturalLog.logError(e);
    }
    catch (PalResultException e)
    {
      NaturalLog.logError(e);
    }

    // An IO or server error is logged and stops the loop, so the entries gathered so far are
    // returned.
    return aivList.toArray(new IAiv[0]);
  }

  /**
   * Holds the symbol-table entry and the value array exactly as passed in; no copy is made.
   */
  private static class Aiv implements IAiv
  {

    private IPalTypeDbgSyt syt    = null;
    private String[]       values = null;

    public Aiv(final IPalTypeDbgSyt syt, final String[] values)
    {
      this.syt = syt;
      this.values = values;
    }

    @Override
    public IPalTypeDbgSyt getSyt()
    {
      return syt;
    }

    @Override
    public String[] getValues()
    {
      return values;
    }

  }

  @Override
  public void setAutomaticLogon(final boolean isLogon)
  {
    this.palTransactions.setAutomaticLogon(isLogon);
  }

  @Override
  public IObjectHeader downloadObjectServerHeader(final IPalTypeSystemFile systemFileKey, final String library, final String filter, final int kind, final int type)
      throws IOException, PalResultException
  {
    try
    {
      IPalTypeObject[] objects = null;
      // The type selects the kind of the query: 65536 uses kind 16, 32768 uses kind 0 and every
      // other type uses kind 1.
      if (type == 65536)
      {
        objects = palTransactions.getObjectsFirst(systemFileKey, library, filter, 16, type);
      }
      else if (type == 32768)
      {
        // For type 32768 the filter is first converted by ObjectType.langToFileName; if that finds
        // nothing, the raw filter is tried.
        objects = palTransactions.getObjectsFirst(systemFileKey, library, ObjectType.langToFileName(filter, true), 0, type);
        if (objects == null || objects.length == 0)
        {
          objects = palTransactions.getObjectsFirst(systemFileKey, library, filter, 0, type);
        }
      }
      else
      {
        objects = palTransactions.getObjectsFirst(systemFileKey, library, filter, 1, type);
      }

      // Only the first batch is read, and the retrieval is ended before the result is inspected.
      palTransactions.terminateRetrieval();
      if (objects.length == 0)
      {
        return null;
      }

      // Built from the first object only, with its source and generated-program dates, sizes and
      // users and its structured flag.
      return new ObjectHeader(objects[0].getSourceDate(), objects[0].getSourceSize(), objects[0].getSourceUser(), objects[0].getGpDate(), objects[0].getGpSize(),
          objects[0].getGpUser(), objects[0].isStructured());
    }
    catch (IOException e)
    {
      NaturalLog.logError(e);
    }
    catch (PalResultException e)
    {
      NaturalLog.logError(e);
    }

    // Reached only after an IO or server error, which is logged rather than thrown.
    return null;
  }

  @Override
  public boolean supportsTimeStampCheck()
  {
    if (!isConnected())
      return false;
    // Reads the properties straight from palTransactions rather than the palProperties field, and
    // answers false without a connection.
    return palTransactions.getPalProperties().timeStampCheck();
  }

  @Override
  public IPalTransactions getPalTransactions() 
  {
    return palTransactions;
  }

  @Override
  public Object createTransactionContext(final Class context)
  {
    return palTransactions.createTransactionContext(context);
  }

  @Override
  public void disposeTransactionContext(final ITransactionContext context)
  {
    palTransactions.disposeTransactionContext(context);
  }
  
  @Override
  public IPalTypeSysVar[] getSystemVariables() throws IOException, PalResultException {
    return palTransactions.getSystemVariables();
  }

  @Override
  public void setSystemVariables(final IPalTypeSysVar[] systemVars) {
    palTransactions.setSystemVariables(systemVars);
    
  }

  @Override
  public boolean isConnected() {
    return this.palTransactions.isConnected();
  }

  @Override
  public boolean isDisconnected() {
    return this.palTransactions.isDisconnected();
  }

  @Override
  public boolean isPrivateModeMandatory(final String library, final int databaseId, final int fileNumber) throws IOException, PalResultException {
    // Chains the system file lookup of getPalTypeSystemFile with a library info query using subKey
    // 0 and reads the command guard flag.
    return getLibraryInfo(0, getPalTypeSystemFile(library, databaseId, fileNumber, false), library).getCmdGuard()
        .isPrivateModeMandatory();
  }
  
  public static class NaturalServerArabicShaping implements IPalArabicShaping {
    
    /**
     * Default direction; the only constructor overwrites it.
     */
    private ETextDirection textDirection = ETextDirection.LOGICAL;
    private BidiArabicUnshaping unShaper;
    private BidiArabicReshaping reShaper;
    
    public NaturalServerArabicShaping (final ETextDirection textDirection) {
      
      this.textDirection = textDirection;
      
    }

    /**
     * Unshaping runs only when BidiArabicShaping reports the line as shaped; other lines come back
     * unchanged.
     */
    public String unshape (final String line) {
      
      return BidiArabicShaping.isShaped (line) ? this.getUnShaper ().shape (line) : line;
      
    }
    
    /**
     * Reshaping runs only for lines reported as unshaped.
     */
    public String shape (final String line) {
      
      return BidiArabicShaping.isUnshaped (line) ? getReShaper ().shape (line) : line;
      
    }
    
    /**
     * Created on first use with the direction fixed at construction and reused afterwards; the
     * reshaper below follows the same pattern.
     */
    public BidiArabicUnshaping getUnShaper () {
      
      if (this.unShaper == null)
        this.unShaper = new BidiArabicUnshaping (this.textDirection);
      
      return this.unShaper;
      
    }
    
    public BidiArabicReshaping getReShaper () {
      
      if (this.reShaper == null)
        this.reShaper = new BidiArabicReshaping (this.textDirection, true);
      
      return this.reShaper;
      
    }
    
  }

  @Override
  public void setArabicShapingContext () {
    
    try {
      
      final IServerConfiguration serverConfiguration = this.palTransactions.getServerConfiguration (false);

      // Nothing is installed when the server does not use shaping, so a context set earlier stays
      // in place.
      if (serverConfiguration.isShaped ()) {
        
        ETextDirection textDirection;
        // Display order 'L' gives logical order; any other value gives visual order, left-to-right
        // or right-to-left as the preference says.
        if (serverConfiguration.getDisplayOrder () == 'L')
          textDirection = ETextDirection.LOGICAL;
        else
          textDirection = NaturalPreferenceContext.isVisualLTROrder () ? ETextDirection.VISUAL_LTR :
                  ETextDirection.VISUAL_RTL;
        
        this.setArabicShapingContext (new NaturalServerArabicShaping (textDirection));
        
      }
      
    }
    
    catch (final IOException exception) {

      // A failure to read the configuration is logged and leaves the shaping context unchanged.
      NaturalLog.logError (exception);
      
    }

    catch (final PalResultException exception) {
      
      NaturalLog.logError (exception);

    }

  }

  @Override
  public void setArabicShapingContext (final IPalArabicShaping shapingContext) {
    
    this.palTransactions.setArabicShapingContext (shapingContext);

  }

  @Override
  public void dasConnect(final Map<String, String> connectParms, final int subKey) throws IOException, java.net.UnknownHostException, java.net.ConnectException, PalResultException
  {
    this.palTransactions.dasConnect(connectParms, subKey);
  }

  @Override
  public void dasWaitForAttach(final String clientId, final IDebugAttachWaitCallBack attachWaitCallBack) throws PalResultException
  {
    this.palTransactions.dasWaitForAttach(clientId, attachWaitCallBack);
  }

  @Override
  public void dasBindToAttachSession(final String library, final String object, final String clientId) throws IOException, PalResultException
  {
    this.palTransactions.dasBindToAttachSession(library, object, clientId);
  }

  @Override
  public void dasSignIn() throws IOException, PalResultException
  {
    this.palTransactions.dasSignIn();
  }

  @Override
  public ISuspendResult dasDebugStart() throws IOException, PalResultException
  {
    return this.palTransactions.dasDebugStart();
  }

  @Override
  public void dasRegisterDebugAttachRecord(final IPalTypeDbgaRecord dasRecord) throws PalResultException
  {
    this.palTransactions.dasRegisterDebugAttachRecord(dasRecord);
  }

  @Override
  public void dasUnregisterDebugAttachRecord(final IPalTypeDbgaRecord dasRecord, final int subKey) throws PalResultException
  {
    this.palTransactions.dasUnregisterDebugAttachRecord(dasRecord, subKey);
  }

  @Override
  public String getSessionId()
  {
    return palTransactions.getSessionId();
  }

  @Override
  public void initTraceSession(final String monitorSessionId) throws PalResultException
  {
    this.palTransactions.initTraceSession(monitorSessionId);
  }
  
  /**
   * Returns true, if the mainframe navigation is available
   * 
   * @return true, if the mainframe navigation is available
   * 
   */
  @Override
  public boolean isMFNavigationAvailable()
  {
    return isMFNavigationAvailable;
  }
  
  /**
   * Sets whether the mainframe navigation is available
   * 
   * 
   */
  @Override
  public void setMFNavigationAvailable(final boolean isMFNavigationAvailable)
  { 
    this.isMFNavigationAvailable = isMFNavigationAvailable;
  }
  
  @Override
  public ILastMsg getLastMsg(final ILastMsgCallBack callBack)
  {
    return palTransactions.getLastMsg(callBack);
  }
  
  @Override
	public boolean isPeerSocketClosed() {
		return palTransactions.isPeerSocketClosed();
  }
  
  @Override
  public PalTypeLibId getLibraryFuserInfo(String libraryName) throws IOException, PalResultException {
	return palTransactions.getLibraryFuserInfo(libraryName);
  }
  
  @Override
  public IListDir getListDir(INdvObject ndvObject) 
  {
    boolean justConncted = false;
    if (!isConnected())
    {
      if (!connect(EnumSet.of(EConnect.DEFAULT)))
      {
        return null;
      }
      justConncted = true;
    }
    // Unlike getSysProd nothing is cached: each call reads the directory data anew, connecting and
    // closing around it when no connection was open, and returns null when that connect fails.
    checkUtilityTraceUser();
    ListDir listDir = new ListDir();
    listDir.readLISTDIRData(palTransactions,ndvObject);

    if (justConncted)
    {
      try
      {
        close();
      }
      catch (IOException e)
      {
        NaturalLog.logError(e);
      }
      catch (PalResultException e)
      {
        NaturalLog.logError(e);
      }
    }
  
    return listDir;
  }
    
  @Override
  public void search(IPalTypeSystemFile[] systemfiles, IPalTypeLibId[] libraries,
		IPalTypeObjDesc2 objects, IPalTypeSearchInfo searchInfo, ISearchReplyCallback searchReplyCallback) 
				throws IOException, PalResultException 
  {
	palTransactions.search(systemfiles, libraries, objects, searchInfo, searchReplyCallback);
  }
  
  @Override
  public void setNdvToken(char[] token)
  {
    // Stores the array reference as given; logonSecurity passes it to the administration on its
    // next call.
    ndvToken = token;
  }
  
  @Override
  public void setNdvPassword(String password)
  {
    // Read by logonSecurity when OIDC is off or no token is set; doConnect overwrites it on its
    // next attempt without OIDC.
    ndvPassword = password;
  }
  
  /**
   * Checks if the session is terminated
   * @return TRUE : session is terminated
   */
  @Override
  public boolean isSessionTerminated()
  {
    return this.palTransactions.isSessionTerminated();
  }
  
}

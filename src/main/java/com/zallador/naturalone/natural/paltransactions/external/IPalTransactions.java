/*
 * One object per connection: connect opens it, logon chooses the library, and because no request
 * names a connection, every request uses the one this object holds. The setters for password,
 * token, preferences, SQL identification, time-out handler, execution context and Arabic shaping
 * supply the objects the transactions follow or call back. Requests that return ISuspendResult
 * after starting, resuming or stepping declare only IOException. The attach waiting and
 * registering calls and initTraceSession declare only PalResultException.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.PalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IFileProperties;
import com.zallador.naturalone.natural.pal.external.IPalTimeoutHandler;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * The transactions of a client with a Natural Development Server: one connection, its logon and
 * every request made through it. A request the server refuses throws a {@link PalResultException}
 * with the server's error number and text; a broken connection throws an IOException.
 */
public interface IPalTransactions {

	// connection and session

	More connect(Map<String, String> connectParms) throws IOException, PalConnectResultException;

	/**
	 * Unlike connect, it takes no parameters, so it can work only from state kept on this object;
	 * it declares PalResultException where connect declares PalConnectResultException.
	 */
	void reconnect() throws IOException, PalResultException;

	void disconnect() throws IOException;

	void close() throws IOException, PalResultException;

	void close(int id) throws IOException, PalResultException;

	/**
	 * None of these four state queries declares an exception, so they can be called without
	 * catching IOException.
	 */
	boolean isConnected();

	boolean isDisconnected();

	boolean isPeerSocketClosed();

	boolean isSessionTerminated();

	String getSessionId();

	IPalProperties getPalProperties();

	void setNdvPassword(String password);

	void setNdvToken(char[] token);

	void setAutomaticLogon(boolean automaticLogon);

	void setPalPreferences(IPalPreferences preferences);

	void setPalSQLIdentification(IPalSQLIdentification identification);

	void setPalTimeoutHandler(IPalTimeoutHandler handler);

	void setApplicationExecutionContext(IPalExecutionContext context);

	void setArabicShapingContext(IPalArabicShaping shaping);

	/**
	 * Returns Object, so the result must be cast to ITransactionContext before downloadSource,
	 * downloadBinary or disposeTransactionContext will accept it.
	 */
	Object createTransactionContext(Class<?> context);

	void disposeTransactionContext(ITransactionContext context);

	/**
	 * Three forms of logon: by library alone, with a flag to compare with the current library, or
	 * with step libraries given in the same call.
	 */
	void logon(String library) throws IOException, PalResultException;

	void logon(String library, boolean compareWithCurrentLibrary) throws IOException, PalResultException;

	void logon(String library, IPalTypeLibId[] stepLibs) throws IOException, PalResultException;

	String getLogonLibrary() throws IOException, PalResultException;

	IPalTypeLibId[] getStepLibs() throws IOException, PalResultException;

	/**
	 * format is an EStepLibFormat, the same type that
	 * IPalExecutionContext.getLibrarySearchOrderFormat yields for a library.
	 */
	void setStepLibs(IPalTypeLibId[] stepLibs, EStepLibFormat format) throws IOException, PalResultException;

	// server configuration

	IPalTypeSystemFile[] getSystemFiles() throws IOException, PalResultException;

	IPalTypeCP[] getCodePages() throws IOException, PalResultException;

	IServerConfiguration getServerConfiguration(boolean refresh) throws IOException, PalResultException;

	/**
	 * Unlike the requests around it, the parameter getter and setter declare no exceptions;
	 * INatParm.get picks the groups for getPalProperties().getNdvType().
	 */
	INatParm getNaturalParameters();

	void setNaturalParameters(INatParm natParm);

	IPalTypeSysVar[] getSystemVariables() throws IOException, PalResultException;

	/**
	 * Unlike getSystemVariables, this setter declares no exceptions.
	 */
	void setSystemVariables(IPalTypeSysVar[] systemVariables);

	// libraries and objects

	IPalTypeLibrary[] getLibrariesFirst(IPalTypeSystemFile systemFile, String filter) throws IOException, PalResultException;

	/**
	 * Takes no arguments, so it continues the listing that getLibrariesFirst started on this
	 * connection; getNumberOfLibraries takes the same system file and filter.
	 */
	IPalTypeLibrary[] getLibrariesNext() throws IOException, PalResultException;

	int getNumberOfLibraries(IPalTypeSystemFile systemFile, String filter) throws IOException, PalResultException;

	boolean isLibraryEmpty(IPalTypeSystemFile systemFile, String library) throws IOException, PalResultException;

	IPalTypeLibraryStatistics getLibraryStatistics(Set<ELibraryStatisticsOption> options, IPalTypeSystemFile systemFile,
			String library) throws IOException, PalResultException;

	/**
	 * Its ILibraryInfo.getCmdGuard gives the same type that getCmdGuardInfo returns on its own for
	 * the same subKey, system file and library.
	 */
	ILibraryInfo getLibraryInfo(int subKey, IPalTypeSystemFile systemFile, String library)
			throws IOException, PalResultException;

	IPalTypeCmdGuard getCmdGuardInfo(int subKey, IPalTypeSystemFile systemFile, String library)
			throws IOException, PalResultException;

	/**
	 * Returns the concrete PalTypeLibId, not the IPalTypeLibId interface that the other methods
	 * use.
	 */
	PalTypeLibId getLibraryFuserInfo(String library) throws IOException, PalResultException;

	IPalTypeLibId getLibraryOfObject(IPalTypeLibId libId, String object, Set<EObjectKind> kind)
			throws IOException, PalResultException;

	/** Lists the DDMs of a system file. */
	IPalTypeObject[] getObjectsFirst(IPalTypeSystemFile systemFile, String filter, int kind)
			throws IOException, PalResultException;

	/**
	 * The library forms add an object type, and the six-argument form adds flags as well.
	 */
	IPalTypeObject[] getObjectsFirst(IPalTypeSystemFile systemFile, String library, String filter, int kind, int type)
			throws IOException, PalResultException;

	IPalTypeObject[] getObjectsFirst(IPalTypeSystemFile systemFile, String library, String filter, int kind, int type,
			int flags) throws IOException, PalResultException;

	/**
	 * Takes no arguments and continues a listing started by a getObjectsFirst call.
	 */
	IPalTypeObject[] getObjectsNext() throws IOException, PalResultException;

	/**
	 * The counting overloads take the same arguments as the first two getObjectsFirst forms.
	 */
	int getNumberOfObjects(IPalTypeSystemFile systemFile, String filter, int kind) throws IOException, PalResultException;

	int getNumberOfObjects(IPalTypeSystemFile systemFile, String library, String filter, int kind, int type)
			throws IOException, PalResultException;

	/**
	 * Matching the getObjectsFirst pair, exists has a DDM form and a library-object form, and both
	 * return an IPalTypeObject.
	 */
	IPalTypeObject exists(IPalTypeSystemFile systemFile, String ddm, int kind) throws IOException, PalResultException;

	IPalTypeObject exists(IPalTypeSystemFile systemFile, String library, String object, int kind)
			throws IOException, PalResultException;

	/**
	 * The name and long-name lookups both take a searchStepLibs flag and share ISourceLookupResult
	 * as their result type.
	 */
	ISourceLookupResult getObjectByName(IPalTypeSystemFile systemFile, String library, String name, int type,
			boolean searchStepLibs) throws IOException, PalResultException;

	ISourceLookupResult getObjectByLongName(IPalTypeSystemFile systemFile, String library, String longName, int type,
			boolean searchStepLibs) throws IOException, PalResultException;

	void terminateRetrieval() throws IOException, PalResultException;

	// sources

	IDownloadResult downloadSource(ITransactionContext context, IPalTypeSystemFile systemFile, String library,
			IFileProperties properties, Set<EDownLoadOption> options) throws IOException, PalResultException;

	/**
	 * There are four downloadBinary overloads: by name and type, by name with long name and type,
	 * by IFileProperties, and with a transaction context. Each returns the bytes in a
	 * ByteArrayOutputStream.
	 */
	ByteArrayOutputStream downloadBinary(IPalTypeSystemFile systemFile, String library, String name, int type)
			throws IOException, PalResultException;

	ByteArrayOutputStream downloadBinary(IPalTypeSystemFile systemFile, String library, String name, String longName,
			int type) throws IOException, PalResultException;

	ByteArrayOutputStream downloadBinary(IPalTypeSystemFile systemFile, String library, IFileProperties properties)
			throws IOException, PalResultException;

	ByteArrayOutputStream downloadBinary(ITransactionContext context, IPalTypeSystemFile systemFile, String library,
			IFileProperties properties) throws IOException, PalResultException;

	/**
	 * The EReadOption set chooses the mode of reading, and the source comes back as a String
	 * array.
	 */
	String[] read(IPalTypeSystemFile systemFile, String library, String name, Set<EReadOption> options)
			throws IOException, PalResultException;

	/**
	 * receiveFiles returns an Object[] and sendFiles takes one, so only the implementation fixes
	 * the element types.
	 */
	Object[] receiveFiles(IPalTypeSystemFile systemFile, String library, IFileProperties properties,
			Set<EDownLoadOption> options) throws IOException, PalResultException;

	/**
	 * Takes the same EDownLoadOption set as the downloads but names no file.
	 */
	void abortFileOperation(Set<EDownLoadOption> options) throws IOException, PalResultException;

	/**
	 * uploadSource takes the lines as a String array; uploadBinary takes the contents as a
	 * ByteArrayOutputStream instead.
	 */
	void uploadSource(IPalTypeSystemFile systemFile, String library, IFileProperties properties,
			Set<EUploadOption> options, String[] lines) throws IOException, PalResultException;

	void uploadBinary(IPalTypeSystemFile systemFile, String library, IFileProperties properties,
			ByteArrayOutputStream contents) throws IOException, PalResultException;

	void sendFiles(IPalTypeSystemFile systemFile, String library, ObjectProperties properties,
			Set<EUploadOption> options, Object[] files) throws IOException, PalResultException;

	void setCodePageOfSource(IPalTypeSystemFile systemFile, String library, String name, int type, String codePage)
			throws IOException, PalResultException;

	/**
	 * There are four deletes: by IFileProperties; a DDM by kind and name; delete1 by library,
	 * type, kind and object; and delete2, which also takes a base library.
	 */
	void delete(IPalTypeSystemFile systemFile, String library, IFileProperties properties)
			throws IOException, PalResultException;

	void delete(IPalTypeSystemFile systemFile, int kind, String ddm) throws IOException, PalResultException;

	void delete1(IPalTypeSystemFile systemFile, String library, int type, int kind, String object)
			throws IOException, PalResultException;

	void delete2(IPalTypeSystemFile systemFile, String library, int type, int kind, String object, String baseLibrary)
			throws IOException, PalResultException;

	/**
	 * copy takes no target name, while move takes targetObject; each has a form with kind and type
	 * and a form with an IPalTypeObject.
	 */
	void copy(IPalTypeSystemFile systemFile, String library, String object, IPalTypeSystemFile targetSystemFile,
			String targetLibrary, int kind, int type) throws IOException, PalResultException;

	void copy(IPalTypeSystemFile systemFile, String library, String object, IPalTypeSystemFile targetSystemFile,
			String targetLibrary, IPalTypeObject palTypeObject) throws IOException, PalResultException;

	void move(IPalTypeSystemFile systemFile, String library, String object, IPalTypeSystemFile targetSystemFile,
			String targetLibrary, String targetObject, int kind, int type) throws IOException, PalResultException;

	void move(IPalTypeSystemFile systemFile, String library, String object, IPalTypeSystemFile targetSystemFile,
			String targetLibrary, String targetObject, IPalTypeObject palTypeObject) throws IOException, PalResultException;

	void lock(IPalTypeSystemFile systemFile, String library, String name, int kind, int type)
			throws IOException, PalResultException;

	void unlock(IPalTypeSystemFile systemFile, String library, String name, int kind, int type)
			throws IOException, PalResultException;

	/**
	 * Returns void, so the caller learns the outcome only from whether the call returns normally
	 * or throws.
	 */
	void isLocked(IPalTypeSystemFile systemFile, String library, String name, int kind, int type)
			throws IOException, PalResultException;

	/**
	 * Returns void, so anything found can reach the caller only through callback; because
	 * systemFiles and libraries are arrays, one search can span several of each.
	 */
	void search(IPalTypeSystemFile[] systemFiles, IPalTypeLibId[] libraries, IPalTypeObjDesc2 objects,
			IPalTypeSearchInfo searchInfo, ISearchReplyCallback callback) throws IOException, PalResultException;

	// check, catalog, stow and their messages

	void check(IPalTypeSystemFile systemFile, String library, IFileProperties properties, String[] sourceLines)
			throws IOException, PalResultException;

	/**
	 * check, catalog, save and stow take the same arguments; the messages recorded for such a
	 * request are read afterwards with getLastMsg.
	 */
	void catalog(IPalTypeSystemFile systemFile, String library, IFileProperties properties, String[] sourceLines)
			throws IOException, PalResultException;

	void save(IPalTypeSystemFile systemFile, String library, IFileProperties properties, String[] sourceLines)
			throws IOException, PalResultException;

	void stow(IPalTypeSystemFile systemFile, String library, IFileProperties properties, String[] sourceLines)
			throws IOException, PalResultException;

	/**
	 * Declares no exceptions; callBack receives the records, and the returned ILastMsg also lists
	 * them.
	 */
	ILastMsg getLastMsg(ILastMsgCallBack callBack);

	/**
	 * Each DDM generator returns the DDM as a String array. All three take a database id and file
	 * number; the Adabas form adds a password, the SQL form a table owner and name, and the XML
	 * form the document details.
	 */
	String[] generateAdabasDdm(int databaseId, int fileNumber, String password) throws IOException, PalResultException;

	String[] generateSqlDdm(int databaseId, int fileNumber, String tableOwner, String tableName)
			throws IOException, PalResultException;

	String[] generateXmlDdm(int databaseId, int fileNumber, String docId, String docSchema, String docCollection,
			String docType) throws IOException, PalResultException;

	// execution, screens and utilities

	ISuspendResult execute(String program) throws IOException;

	/**
	 * Like execute, command and the screen calls return an ISuspendResult and declare only
	 * IOException.
	 */
	ISuspendResult execute(String program, int subKey) throws IOException;

	ISuspendResult command(String command, int subKey) throws IOException;

	ISuspendResult nextScreen() throws IOException;

	/**
	 * Takes the screen as raw bytes, the same form that IPalTypeStream.getStreamRecord returns.
	 */
	ISuspendResult sendScreen(byte[] stream) throws IOException;

	void terminateIO() throws IOException, PalResultException;

	/**
	 * Only the receiving side, utilityBufferReceive, declares PalResultException.
	 */
	void utilityBufferSend(short utilityId, byte[] buffer) throws IOException;

	byte[] utilityBufferReceive() throws IOException, PalResultException;

	/**
	 * Declares only PalResultException, not IOException.
	 */
	void initTraceSession(String monitorSessionId) throws PalResultException;

	// debugging

	ISuspendResult debugStart(String library, String object, String parameters) throws IOException, PalResultException;

	/**
	 * Like debugStart, resume and the three step calls return an ISuspendResult, but they declare
	 * only IOException.
	 */
	ISuspendResult debugResume() throws IOException;

	ISuspendResult debugStepInto() throws IOException;

	ISuspendResult debugStepOver() throws IOException;

	ISuspendResult debugStepReturn() throws IOException;

	void debugExit() throws IOException, PalResultException;

	/**
	 * Takes one stack frame and returns an array of stack frames.
	 */
	IPalTypeDbgStackFrame[] setNextStatement(IPalTypeDbgStackFrame stackFrame) throws IOException, PalResultException;

	/**
	 * getSymbolTable, resolveIndices, getValue and modifyValue all work within a container, and
	 * the descriptions built from the returned symbol table entries through
	 * PalTypeDbgVarDescFactory are what resolveIndices and getValue take.
	 */
	IPalTypeDbgSyt[] getSymbolTable(IPalTypeDbgVarContainer container) throws IOException, PalResultException;

	/**
	 * Returns an array of descriptions for the single description passed in.
	 */
	IPalTypeDbgVarDesc[] resolveIndices(boolean isXarray, IPalTypeDbgVarContainer container,
			IPalTypeDbgVarDesc description) throws IOException, PalResultException;

	/**
	 * Returns an array, so one description can yield several values.
	 */
	IPalTypeDbgVarValue[] getValue(IPalTypeDbgVarContainer container, IPalTypeDbgVarDesc description)
			throws IOException, PalResultException;

	void modifyValue(IPalTypeDbgVarContainer container, IPalTypeDbgVarDesc description, IPalTypeDbgVarValue value)
			throws IOException, PalResultException;

	/**
	 * Each spy call returns an IPalTypeDbgSpy; the overloads with a description and a value also
	 * pass a variable along.
	 */
	IPalTypeDbgSpy spySet(IPalTypeDbgSpy spy) throws IOException, PalResultException;

	IPalTypeDbgSpy spySet(IPalTypeDbgSpy spy, IPalTypeDbgVarDesc varDesc, IPalTypeDbgVarValue varValue)
			throws IOException, PalResultException;

	IPalTypeDbgSpy spyModify(IPalTypeDbgSpy spy) throws IOException, PalResultException;

	IPalTypeDbgSpy spyModify(IPalTypeDbgSpy spy, IPalTypeDbgVarDesc varDesc, IPalTypeDbgVarValue varValue)
			throws IOException, PalResultException;

	IPalTypeDbgSpy spyDelete(IPalTypeDbgSpy spy) throws IOException, PalResultException;

	// debug attach

	void dasConnect(Map<String, String> connectParms, int subKey) throws IOException, PalResultException;

	/**
	 * dasConnect takes connect parameters like connect does, plus a subKey; binding names a
	 * library, an object and a client id.
	 */
	void dasBindToAttachSession(String library, String object, String clientId) throws IOException, PalResultException;

	void dasSignIn() throws IOException, PalResultException;

	ISuspendResult dasDebugStart() throws IOException, PalResultException;

	/**
	 * Declares only PalResultException and reports each attached program through callBack.attached
	 * with its IPalTypeDbgaRecord.
	 */
	void dasWaitForAttach(String clientId, IDebugAttachWaitCallBack callBack) throws PalResultException;

	/**
	 * Registering and unregistering take the same record type that attached receives; only
	 * unregistering also takes a subKey.
	 */
	void dasRegisterDebugAttachRecord(IPalTypeDbgaRecord record) throws PalResultException;

	void dasUnregisterDebugAttachRecord(IPalTypeDbgaRecord record, int subKey) throws PalResultException;
}

package com.zallador.naturalone.natural.ide.execution.internal;

/**
 * Attribute keys and constants of Natural launch configurations.
 */
public class LaunchAttributes {

	/*
	 * Generic Constants of Natural Debug Model
	 */
	public static final String ID_NAT_DEBUG_MODEL = "nat.debugModel"; // NatDebugModelId;
	/**
	 * Eclipse's own identifier, used unprefixed. The perspective-switch key and its "always" value
	 * that follow are also Eclipse debug UI names, so their text must match exactly what Eclipse
	 * reads.
	 */
	public static final String ECLIPSE_DEBUG_UI_PROPERTY_SHEET_VIEW_ID = "org.eclipse.ui.views.PropertySheet"; // Eclipse
																												// Debug
																												// UI
																												// Property
																												// Sheet
																												// ID;
	/**
	 * this debug attribute is used by eclipse framework to decide if a
	 * perspective switch should be performed on a launch; the values could be
	 * "always", "never" or "prompt"
	 */
	public static final String ECLIPSE_DEBUG_UI_SWITCH_TO_PERSPECTIVE_KEY = "org.eclipse.debug.ui.switch_to_perspective"; // Eclipse
																															// debug
																															// perspective
																															// switch
																															// key
	public static final String ECLIPSE_DEBUG_UI_SWITCH_TO_PERSPECTIVE_ALWAYS = "always"; // Eclipse
																															// debug
																															// perspective
																															// switch
																															// value
																															// always
	public static final String NJX_J2EE = "Natural for Ajax (NJX)"; // Natural
																			// For
																			// Ajax
																			// Server
																			// Type
	public static final String NWO_J2EE = "Web I/O Interface client (NWO)"; // Web
																					// IO
																					// Interface
																					// Client
																					// Server
																					// Type
	public static final String[] SERVER_TYPES = { NJX_J2EE, NWO_J2EE };
	/**
	 * Index of NJX_J2EE in SERVER_TYPES. The two ID_ constants must match the array order, so
	 * inserting or reordering entries in SERVER_TYPES makes these ids point at the wrong server
	 * type.
	 */
	public static final int ID_NJX_J2EE = 0;
	/**
	 * Index of NWO_J2EE. SERVER_TYPES has two entries, so the only valid ids are 0 and 1.
	 */
	public static final int ID_NWO_J2EE = 1;

	/*
	 * Generic Constants for Natural Launch Configuration Dialogue
	 */
	public static final String ATTR_EXEC_ID = ID_NAT_DEBUG_MODEL + ".ATTR_EXEC_ID"; // exec
																						// id
																						// (identify
																						// a
																						// launch
																						// -
																						// support
																						// callback
																						// at
																						// launch
																						// termination)
	/*
	 * N(J)ATural/ND(V)/SERVerView Constants
	 */
	public static final String ATTR_SERVERVIEW_CONNECTION_NAME = ID_NAT_DEBUG_MODEL
			+ ".ATTR_SERVERVIEW_CONNECTION_NANE"; // Server
													// View
													// connection
													// name
													// (String)
	public static final String ATTR_SERVERVIEW_SYSFILE_DBID = ID_NAT_DEBUG_MODEL
			+ ".ATTR_SERVERVIEW_SYSFILE_DBID"; // SYSTEM
												// FILE
												// DBID
												// (String)
	public static final String ATTR_SERVERVIEW_SYSFILE_FNR = ID_NAT_DEBUG_MODEL
			+ ".ATTR_SERVERVIEW_SYSFILE_FNR"; // SYSTEM
												// FILE
												// FNR
												// (String)
	public static final String ATTR_SERVERVIEW_SYSFILE_KIND = ID_NAT_DEBUG_MODEL
			+ ".ATTR_SERVERVIEW_SYSFILE_KIND"; // SYSTEM
												// FILE
												// KIND
												// (String)
	public static final String ATTR_EXEC_TARGET_SERVERVIEW = ID_NAT_DEBUG_MODEL
			+ ".ATTR_EXEC_TARGET_SERVERVIEW"; // custom
												// target
												// view
	public static final String ATTR_EXEC_TARGET_CONSOLE = ID_NAT_DEBUG_MODEL + ".ATTR_EXEC_TARGET_CONSOLE"; // custom
																												// target
																												// console

	public static final String ATTR_PERMANENT_CONNECTION = ID_NAT_DEBUG_MODEL + ".ATTR_PERMANENT_CONNECTION";

	/**
	 * Each attribute key is ID_NAT_DEBUG_MODEL plus a dot plus a suffix; for example, this one is
	 * "nat.debugModel.ATTR_NAT_PROGRAM". Launch configurations store attributes under the key
	 * string, not the Java field name, so changing the text of a key means values saved under the
	 * old text are no longer found. Some suffixes differ from their field names and must be kept
	 * as written: ATTR_DBGA_CLID is stored as "ATTR_DBA_CLID", ATTR_DBGA_PRIVLIB as
	 * "ATTR_DBA_PRIVLIB", ATTR_NAT_RIVCHGUISELECTION as "ATTR_NAT__RICHGUISELECTION", and
	 * ATTR_SERVERVIEW_CONNECTION_NAME as "ATTR_SERVERVIEW_CONNECTION_NANE". Renaming a field is
	 * harmless; editing its string is not. Values are read by key, so two fields must never share
	 * the same suffix.
	 */
	public static final String ATTR_NAT_PROGRAM = ID_NAT_DEBUG_MODEL + ".ATTR_NAT_PROGRAM"; // name
																								// of
																								// stored
																								// program
	public static final String ATTR_NAT_COMMAND = ID_NAT_DEBUG_MODEL + ".ATTR_NAT_COMMAND"; // special
																								// natural
																								// command
	public static final String ATTR_NAT_COMMANDLIB = ID_NAT_DEBUG_MODEL + ".ATTR_NAT_COMMANDLIB"; // system
																									// file
																									// library
																									// of
																									// natural
																									// command
	public static final String ATTR_NAT_PARAMETER = ID_NAT_DEBUG_MODEL + ".ATTR_NAT_PARAMETER"; // natural
																								// parameter
	public static final String ATTR_NAT_APPSERVERTYPE = ID_NAT_DEBUG_MODEL + ".ATTR_NAT_APPSERVERTYPE"; // application
																											// server
																											// type
	public static final String ATTR_NAT_APPSERVERNAME = ID_NAT_DEBUG_MODEL + ".ATTR_NAT_APPSERVERNAME"; // application
																											// server
																											// name
	public static final String ATTR_NAT_APPSERVERPORT = ID_NAT_DEBUG_MODEL + ".ATTR_NAT_APPSERVERPORT"; // application
																											// server
																											// port
	public static final String ATTR_NAT_APPNAME = ID_NAT_DEBUG_MODEL + ".ATTR_NAT_APPNAME"; // application
																									// name
	public static final String ATTR_DAS_HOST = ID_NAT_DEBUG_MODEL + ".ATTR_DAS_HOST"; // host
																						// of
																						// debug
																						// session
																						// activation
																						// server
	public static final String ATTR_DBGA_CLID = ID_NAT_DEBUG_MODEL + ".ATTR_DBA_CLID"; // debug
																						// activation
																						// client
																						// id
	public static final String ATTR_DBGA_PRIVLIB = ID_NAT_DEBUG_MODEL + ".ATTR_DBA_PRIVLIB"; // debug
																								// activation
																								// private
																								// library
	public static final String ATTR_DAS_PORT = ID_NAT_DEBUG_MODEL + ".ATTR_DAS_PORT"; // port
																						// of
																						// debug
																						// session
																						// activation
																						// server
	public static final String ATTR_DAS_TLS = ID_NAT_DEBUG_MODEL + ".ATTR_DAS_TLS"; // tls
																					// of
																					// das
	public static final String ATTR_DAS_TLS_NO_AUTH = ID_NAT_DEBUG_MODEL + ".ATTR_DAS_TLS_NO_AUTH"; // tls
																									// of
																									// das
																									// no
																									// auth
	public static final String ATTR_DAS_TLS_TRUSTSTORE = ID_NAT_DEBUG_MODEL + ".ATTR_DAS_TLS_TRUSTSTORE"; // tls
																											// of
																											// das
																											// truststore
	public static final String ATTR_DAS_TLS_TRUSTSTOREPW = ID_NAT_DEBUG_MODEL + ".ATTR_DAS_TLS_TRUSTSTOREPW"; // tls
																												// of
																												// das
																												// truststore
																												// password
	public static final String ATTR_DBGA_ACTIVE = ID_NAT_DEBUG_MODEL + ".ATTR_DBGA_ACTIVE"; // das
																							// active
	public static final String ATTR_NDV_HOST = ID_NAT_DEBUG_MODEL + ".ATTR_NDV_HOST"; // host
																						// of
																						// ndv
																						// server
	public static final String ATTR_NDV_PORT = ID_NAT_DEBUG_MODEL + ".ATTR_NDV_PORT"; // port
																						// of
																						// ndv
																						// server
	public static final String ATTR_NDV_USERID = ID_NAT_DEBUG_MODEL + ".ATTR_NDV_USERID"; // userid
																							// of
																							// ndv
																							// server
	public static final String ATTR_NDV_PASSWORD = ID_NAT_DEBUG_MODEL + ".ATTR_NDV_PASSWORD"; // password
																								// of
																								// ndv
																								// server
	public static final String ATTR_NDV_SESSIONPARAMETER = ID_NAT_DEBUG_MODEL + ".ATTR_NDV_SESSIONPARAMETER"; // user
																												// session
																												// parameter
																												// of
																												// ndv
																												// server
	public static final String ATTR_NDV_SSL = ID_NAT_DEBUG_MODEL + ".ATTR_NDV_SSL"; // ssl
																					// of
																					// ndv
																					// server
	public static final String ATTR_NDV_NOSSLAUTH = ID_NAT_DEBUG_MODEL + ".ATTR_NDV_NOSSLAUTH"; // ssl
																									// without
																									// authentication
																									// of
																									// ndv
																									// server
	public static final String ATTR_NDV_USETOKEN = ID_NAT_DEBUG_MODEL + ".ATTR_NDV_USETOKEN"; // token
																								// usage
																								// of
																								// ndv
																								// server
	public static final String ATTR_NDV_PASSWORDKEY = ID_NAT_DEBUG_MODEL + ".ATTR_NDV_PASSWORDKEY"; // password
																										// key
																										// of
																										// ndv
																										// server
	public static final String ATTR_NDV_STARTLIBRARY = ID_NAT_DEBUG_MODEL + ".ATTR_NDV_STARTLIBRARY"; // start
																										// library
																										// of
																										// ndv
																										// server

	/*
	 * Natural Launch Configuration Types
	 */
	public static final String ID_NAT_LAUNCH_CONFIGURATION_TYPE = "sag.debugger.launchType"; // Natural
																								// launch
																								// type
																								// identifier

	/*
	 * Natural Rich GUI settings
	 */
	public static final String ATTR_NAT_RIVCHGUISELECTION = ID_NAT_DEBUG_MODEL + ".ATTR_NAT__RICHGUISELECTION"; // name
																													// Rich
																													// GUI
																													// Selection

	/*
	 * Eclipse Debug UI Constants
	 */
	public static final String ATTR_ECLIPSE_DEBUG_UI_SWITCH_TO_PERSPECTIVE = ID_NAT_DEBUG_MODEL
			+ ".ATTR_ECLIPSE_DEBUG_UI_SWITCH_TO_PERSPECTIVE";
}

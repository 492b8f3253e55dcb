package com.zallador.naturalone.natural.common.main.external;

import com.zallador.naturalone.natural.common.main.internal.NaturalRuntimeFileInt;

/**
 * This class represents the natural runtime file
 */
public class NaturalRuntimeFile extends NaturalRuntimeFileInt {

	// ================================================================
	//
	// Constants
	//
	// ****************************************************************

	/** Min port number */
	public static final String TAG_MINPORTNUMBER = "minport";
	
	/** Number of ports */
	public static final String TAG_NUMPORTS = "numports";
	
	/** save instance of the singleton */
	private static NaturalRuntimeFile instance = null;

	/** default constructor */
	protected NaturalRuntimeFile() {}

	/**
	 * @return get the single instance of the class NaturalRuntimeFile
	 */
	public static NaturalRuntimeFile get() {
		// Created on the first call; every later call returns this same object.
		if (instance == null) {
			instance = new NaturalRuntimeFile();
		}
		return instance;
	}

	/**
	 * @return get server name entire xrpc server node 
	 */
	public static String getEntireXRPCServerNode() {
		// Delegates to the inherited static method, so both classes give the same node name.
		return NaturalRuntimeFileInt.getEntireXRPCServerNode();
	}
}

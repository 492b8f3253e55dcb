/*
 * Answers client identification queries. The NDV client version and id come from the
 * identification held by NaturalCommonPlugin. The Web I/O version comes from a server
 * identification object, which the no-argument constructor takes from
 * NaturalWebIOServerPreferencesFactory and the other constructor receives as an argument.
 */
package com.zallador.naturalone.natural.ide.execution.internal;

import com.zallador.naturalone.natural.common.execution.internal.INaturalWebIOServerIdentification;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.paltransactions.external.IPalClientIdentification;

public class NaturalClientIdentification implements IPalClientIdentification {
	
	private INaturalWebIOServerIdentification webIO_Server  = null;
	
	public NaturalClientIdentification() {
		webIO_Server = NaturalWebIOServerPreferencesFactory.create();
	}
	

	public NaturalClientIdentification(INaturalWebIOServerIdentification aWebIO_Server) {
		webIO_Server = aWebIO_Server;
}
	
	public int getNdvClientVersion() {
		return NaturalCommonPlugin.getPalClientIdentification().getNdvClientVersion();
	}

	public int getNdvClientId() {
		return NaturalCommonPlugin.getPalClientIdentification().getNdvClientId();
	}


	/**
	 * Reads the held server identification on every call, so that server must be non-null.
	 */
	public int getWebIOVersion() {
		int version = 0;
		version = webIO_Server.getVersion();
		return version;
	}

}

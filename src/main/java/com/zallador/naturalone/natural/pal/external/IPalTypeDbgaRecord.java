/*
 * Registered through dasRegisterDebugAttachRecord, and handed to IDebugAttachWaitCallBack.attached
 * when a program attaches.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A debug attach record: which object of which project a client wants to attach to.
 */
public interface IPalTypeDbgaRecord {

	String getLibrary();

	String getObject();

	String getProject();
}

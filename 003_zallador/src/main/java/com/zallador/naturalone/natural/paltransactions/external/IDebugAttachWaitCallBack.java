package com.zallador.naturalone.natural.paltransactions.external;

/**
 * Waits with dasWaitForAttach for a program that attaches to the debugger.
 */
public interface IDebugAttachWaitCallBack {
}

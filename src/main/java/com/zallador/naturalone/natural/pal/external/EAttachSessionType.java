/*
 * An enum with the two values NDV and RPC, so a switch over it needs both cases.
 */
package com.zallador.naturalone.natural.pal.external;

public enum EAttachSessionType {
	NDV, RPC;
}

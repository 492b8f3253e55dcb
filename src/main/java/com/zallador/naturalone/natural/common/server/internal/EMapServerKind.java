package com.zallador.naturalone.natural.common.server.internal;

/**
 * Kinds of servers.
 */
public enum EMapServerKind {
    /**
     * The normal kind of server
     */
    NORMAL,

    /**
     * Server kind for a correct password
     */
    CORRECT_PASSWORD;
}

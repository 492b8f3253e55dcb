/*
 * Outcomes of a mapping run; MapServer turns only ERROR and WARNING into wizard message kinds
 * other than NONE.
 */
package com.zallador.naturalone.natural.common.server.external;

public enum EConnectionResult
{
    OK, WARNING, WARNING_SSLNOTAUTHENTICATED, ERROR
}

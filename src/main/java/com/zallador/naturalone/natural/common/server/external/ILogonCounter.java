/*
 * Holds one int; MapEnvironment shares a single instance across all connect attempts of one run.
 */
package com.zallador.naturalone.natural.common.server.external;

public interface ILogonCounter
{
    public void set(int logonCounter);

    public int get();

}

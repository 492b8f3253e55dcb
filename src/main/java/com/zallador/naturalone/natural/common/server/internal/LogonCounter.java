/*
 * Holds one logon count in memory: set stores the given value and get returns it, starting at
 * zero.
 */
package com.zallador.naturalone.natural.common.server.internal;

import com.zallador.naturalone.natural.common.server.external.ILogonCounter;

public class LogonCounter implements ILogonCounter {

    private int counter;

    @Override
    public void set(int counter) {
        this.counter = counter;
    }

    @Override
    public int get() {
        return counter;
    }
}

/*
 * Enum of the environment, client or server, that executes the RPC events of a client RPC event,
 * with one-character codes and display labels; unmatched lookups give UNKNOWN.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Environment executing RPC events provided in a
 * {@link IClientRPCEvent Client RPC Event}.
 * 
 *
 */
public enum ERPCEnvironment {
    
    UNKNOWN('\000', ""),
    
    CLIENT('C', "Client"),
    
    SERVER('S', "Server");
    
    
    /**
     * Code and label are set only by the constructor and read through the getters.
     */
    private char code;
    
    private String label;

    private ERPCEnvironment(char code, String label) {
        this.code = code;
        this.label = label;
    }
    
    public static ERPCEnvironment fromCode(char code) {
        for(ERPCEnvironment rpcEnvironment : ERPCEnvironment.values()) {
            // 'C' gives CLIENT, 'S' gives SERVER, anything else UNKNOWN.
            if(rpcEnvironment.getCode() == code) {
                return rpcEnvironment;
            }
        }
        return UNKNOWN;
    }
    
    public static ERPCEnvironment fromLabel(String label) {
        for(ERPCEnvironment rpcEnvironment : ERPCEnvironment.values()) {
            // Labels compare ignoring case, so "server" gives SERVER; null gives UNKNOWN.
            if(rpcEnvironment.getLabel().equalsIgnoreCase(label)) {
                return rpcEnvironment;
            }
        }
        return UNKNOWN;
    }


    public char getCode() {
        return this.code;
    }
    
    public String getLabel() {
        return this.label;
    }
    
}

/*
 * Enum of RPC function codes in a client RPC event, each with a one-character code and a display
 * label; both lookups return UNKNOWN when no constant matches.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * RPC function code specified in an
 * {@link IClientRPCEvent Client RPC Event}.
 * 
 *
 */
public enum ERPCFunction
{
	UNKNOWN('\000', ""),

	LISTEN('L', "Listen"),

	REPLY('R', "Reply"),

	SEND_NON_CONVERSATIONAL('Q', "Non-conversational Send"),

	SEND_CONVERSATIONAL('S', "Conversational Send");

	private char code;

	private String label;

	private ERPCFunction(char code, String label)
	{
		this.code = code;
		this.label = label;
	}

	public static ERPCFunction fromCode(char code)
	{
		for(ERPCFunction rpcFunction : ERPCFunction.values())
		{
			// 'Q' gives SEND_NON_CONVERSATIONAL and 'S' gives SEND_CONVERSATIONAL; other chars
			// give UNKNOWN.
			if(rpcFunction.getCode() == code)
			{
				return rpcFunction;
			}
		}
		return UNKNOWN;
	}

	public static ERPCFunction fromLabel(String label)
	{
		for(ERPCFunction rpcFunction : ERPCFunction.values())
		{
			// Ignores case: "listen" gives LISTEN.
			if(rpcFunction.getLabel().equalsIgnoreCase(label))
			{
				return rpcFunction;
			}
		}
		return UNKNOWN;
	}

	public char getCode()
	{
		return this.code;
	}

	public String getLabel()
	{
		return this.label;
	}
}

/*
 * Column that shows the RPC_FUNCTION property at the default width of 12, headed "RPC Func.".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class RpcFunction extends ProfilerColumn {

    public RpcFunction() {
        super("RPC_FUNCTION");
    }

    @Override
	public String getColumnHeaderText() {
        return "RPC Func.";
    }
}

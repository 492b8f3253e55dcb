/*
 * Column that shows the RPC_ENVIRONMENT property at the default width of 12, headed "RPC Env.".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class RpcEnvironmentColumn extends ProfilerColumn {

	public RpcEnvironmentColumn() {
        super("RPC_ENVIRONMENT");
	}

    @Override
	public String getColumnHeaderText() {
        return "RPC Env.";
    }
}

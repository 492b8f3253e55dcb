/*
 * Marker type for source nodes; adds nothing to the copy-code node contract.
 */
package com.zallador.naturalone.natural.coverage.view.model;

public interface ICoverageSourceNode extends ICoverageCopyCodeNode
{
}

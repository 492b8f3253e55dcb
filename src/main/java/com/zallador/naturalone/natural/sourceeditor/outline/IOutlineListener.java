package com.zallador.naturalone.natural.sourceeditor.outline;

import com.zallador.naturalone.natural.common.parser.external.IOutlineNode;

/**
 * Callback for incremental outline changes: each call adds or removes exactly one node.
 */
public interface IOutlineListener {

    /**
     * This method is called if a changed Node should be added.
     *
     * @param node an instance of {@link IOutlineNode}
     */
    void add(IOutlineNode node);

    /**
     * This method is called if a changed Node should be removed.
     *
     * @param node of {@link IOutlineNode}
     */
    void remove(IOutlineNode node);

}

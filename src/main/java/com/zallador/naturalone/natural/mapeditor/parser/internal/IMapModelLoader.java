package com.zallador.naturalone.natural.mapeditor.parser.internal;

import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.internal.NatMessages;

/**
 * This is the interface to a map model loader.
 * <p>
 * Implementations of this interface are used during map source load operation,
 * therefore, may not be used by clients.
 * </p>
 */
public interface IMapModelLoader {

    /**
     * Returns the map model, created by this loader.
     * 
     * @return the map model.
     */
    IMapModel getModel();

    /**
     * Called to start loading the map <code>source</code> into the model,
     * returned by the {@link #getModel()} method.
     * 
     * @param source
     *            the map source.
     * @throws Exception
     *             if loading fails.
     * @return the messages of the load operation.
     */
    NatMessages[] loadSource(String source) throws Exception;

    /**
     * Returns the AST root node.
     * 
     * @return the AST root node.
     */
    INaturalASTNode getAstRoot();

}

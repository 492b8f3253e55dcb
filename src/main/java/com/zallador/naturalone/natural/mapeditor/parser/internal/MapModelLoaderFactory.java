package com.zallador.naturalone.natural.mapeditor.parser.internal;

import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.parser.MapCompositeVisitor;

/** 
 * This is a factory for map models loaders.
 */
public class MapModelLoaderFactory {

    
    /**
     * Holds only the static factory method, so it cannot be instantiated.
     */
    private MapModelLoaderFactory () {      
    }
    
    /**
     * Returns a model loader, associated to the specified 
     * <code>model</code>.
     * 
     * @param model the model.
     * @return the model loader.
     */
    public static IMapModelLoader create (IMapModel model) {
        // Every call builds a new visitor bound to the given model, so loaders are never shared
        // between models.
        return new MapCompositeVisitor (model);
    }
        
}

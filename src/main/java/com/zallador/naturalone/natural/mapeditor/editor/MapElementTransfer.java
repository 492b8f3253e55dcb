/*
 * Singleton transfer for the map elements themselves, under a type name separate from the metadata
 * transfer's; everything else is inherited from MapObjectTransfer.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

/**
 * The Transfer implementation for map elements.
 * 
 */
public class MapElementTransfer extends MapObjectTransfer {

    private static final String MAP_ELEMENT_TYPENAME = "MapElementObject";

    /**
     * Because its name differs from "MapElementMetadata", this transfer gets its own id, and both
     * can be offered side by side.
     */
    private static final int MAP_ELEMENT_TYPEID = registerType(MAP_ELEMENT_TYPENAME);

    private static MapElementTransfer _instance = new MapElementTransfer();

    /**
     * Returns the singleton Transfer instance.
     * 
     * @return the singleton instance
     */
    public static MapElementTransfer getInstance() {
        return _instance;
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { MAP_ELEMENT_TYPEID };
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { MAP_ELEMENT_TYPENAME };
    }
}

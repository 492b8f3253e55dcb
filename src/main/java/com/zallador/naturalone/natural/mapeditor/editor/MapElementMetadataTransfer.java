/*
 * Singleton transfer that marks map element metadata with its own registered type name and id;
 * everything else is inherited from MapObjectTransfer.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

/**
 * The Transfer implementation for map element metadata.
 * 
 */
public class MapElementMetadataTransfer extends MapObjectTransfer {

    private static final String MAP_ELEMENT_METADATA_TYPENAME = "MapElementMetadata";

    /**
     * Static fields initialize in textual order, so the id is registered before the singleton
     * below is created.
     */
    private static final int MAP_ELEMENT_METADATA_TYPEID = registerType(MAP_ELEMENT_METADATA_TYPENAME);

    /**
     * Shared by every caller through getInstance; it is created once when the class loads.
     */
    private static MapElementMetadataTransfer _instance = new MapElementMetadataTransfer();

    /**
     * Returns the singleton Transfer instance.
     * 
     * @return the singleton instance
     */
    public static MapElementMetadataTransfer getInstance() {
        return _instance;
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { MAP_ELEMENT_METADATA_TYPEID };
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { MAP_ELEMENT_METADATA_TYPENAME };
    }

}

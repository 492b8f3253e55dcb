/*
 * Creates new map models and stamps each one with an editor version when the plugin's default
 * instance is available.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.MapModel;

public abstract class MapModelFactory
{
    /**
     * The private constructor keeps this class from being instantiated or subclassed from outside,
     * leaving the static create as its only use.
     */
    private MapModelFactory()
    {
    }

    public static IMapModel create ()
    {
        IMapModel mapModel = new MapModel ();
        NaturalMapEditorPlugin naturalMapEditorPlugin = NaturalMapEditorPlugin.getDefault ();

        // When there is no default plugin instance, the version stays whatever MapModel sets by
        // itself.
        if (naturalMapEditorPlugin != null)
        {
            String editorVersion = "9.3.1.8";
            editorVersion = editorVersion.substring (0, editorVersion.lastIndexOf ('.'));
            mapModel.setVersion (editorVersion);
        }

        return (mapModel);
    }
}

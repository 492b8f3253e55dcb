/*
 * Builds a map model with a Map root and tags it with a proxy INaturalSource under
 * NATURAL_OBJECT_TAG. A DataEditorInput made from the map's first data section must adapt to
 * INaturalObject by returning that same tagged object. An input made without a section must return
 * null.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelFactory;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The data page of the map editor is parsed, and its edits reach the map, only when its input
 * gives the Natural object of the map.
 */
class ModelEditorInputTest {

    @Test
    void dataPageInputGivesTheNaturalObjectOfTheMap() throws Exception {
        IMapModel model = MapModelFactory.create();
        Map map = model.getElementFactory().createElement(Map.class);
        model.setRoot(map);
        // Every method of the proxy returns null; only its identity is checked, through
        // assertSame.
        INaturalSource source = (INaturalSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { INaturalSource.class }, (proxy, method, args) -> null);
        model.setTag(MapEditorConstants.NATURAL_OBJECT_TAG, source);

        // The new Map is expected to carry at least one data section already, taken here at index
        // 0.
        DataEditorInput input = new DataEditorInput((MapDataSection) map.getDataSections().get(0));
        assertSame(source, input.getAdapter(INaturalObject.class));
        assertNull(new DataEditorInput().getAdapter(INaturalObject.class));
    }
}

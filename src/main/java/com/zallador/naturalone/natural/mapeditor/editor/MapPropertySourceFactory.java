/*
 * Picks a property source for each map model object through an ordered chain of type checks, and
 * the first match wins. An object that is already a property source is returned unchanged.
 * Otherwise a new wrapper is built on every call. Most branches test an interface but cast to a
 * concrete model class, so any object passing such a test must be an instance of that class or the
 * cast throws ClassCastException.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.ArrayElement;
import com.zallador.naturalone.natural.mapeditor.model.ArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.mapeditor.model.FieldElement;
import com.zallador.naturalone.natural.mapeditor.model.HierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.PropertyAwareObject;
import com.zallador.naturalone.natural.mapeditor.model.Rule;
import com.zallador.naturalone.natural.mapeditor.model.TextConstant;
import com.zallador.naturalone.natural.mapeditor.model.internal.IArrayElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IPropertyAwareObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;
import com.zallador.naturalone.natural.mapeditor.properties.ArrayElementPropertySource;
import com.zallador.naturalone.natural.mapeditor.properties.ArrayManagerPropertySource;
import com.zallador.naturalone.natural.mapeditor.properties.DataFieldPropertySource;
import com.zallador.naturalone.natural.mapeditor.properties.FieldArrayManagerPropertySource;
import com.zallador.naturalone.natural.mapeditor.properties.FieldElementPropertySource;
import com.zallador.naturalone.natural.mapeditor.properties.HierarchyObjectPropertySource;
import com.zallador.naturalone.natural.mapeditor.properties.MapPropertySource;
import com.zallador.naturalone.natural.mapeditor.properties.PropertyAwareObjectPropertySource;
import com.zallador.naturalone.natural.mapeditor.properties.RulePropertySource;
import com.zallador.naturalone.natural.mapeditor.properties.TextConstantPropertySource;

import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

/**
 * Factory that creates the suitable IPropertySource for each map model object.
 */
public class MapPropertySourceFactory implements
        IPropertySourceProvider {

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ui.views.properties.IPropertySourceProvider#getPropertySource
     * (java.lang.Object)
     */
    public IPropertySource getPropertySource(Object object) {
        // Returned as is, without wrapping, so the object's own property descriptors are used.
        if (object instanceof IPropertySource) {
            return (IPropertySource) object;
        }
        // The cast to Map assumes every IMap handed to the properties view is a Map instance.
        if (object instanceof IMap) {
            return new MapPropertySource((Map) object);
        }

        if (object instanceof ITextConstant) {
            return new TextConstantPropertySource((TextConstant) object);
        }

        if (object instanceof IDataField) {
            return new DataFieldPropertySource((DataField) object);
        }

        if (object instanceof IRule) {
            return new RulePropertySource((Rule) object);
        }

        // This runs before the ArrayManager check, so an object passing both tests gets the
        // field-array source. It is the only branch that passes the object on through its
        // interface type.
        if (object instanceof IFieldArrayManager) {
            return new FieldArrayManagerPropertySource(
                    (IFieldArrayManager) object);
        }

        // Unlike most other branches, this one tests the concrete class rather than an interface.
        if (object instanceof ArrayManager) {
            return new ArrayManagerPropertySource<>((ArrayManager) object);
        }

        // FieldElement is checked before IArrayElement, so an object passing both tests gets the
        // field-element source.
        if (object instanceof FieldElement) {
            return new FieldElementPropertySource((FieldElement) object);
        }

        if (object instanceof IArrayElement) {
            return new ArrayElementPropertySource<>((ArrayElement) object);
        }

        // These two checks come last, so they apply only when no earlier test matched.
        if (object instanceof IHierarchyObject) {
            return new HierarchyObjectPropertySource<>((HierarchyObject) object);
        }

        if (object instanceof IPropertyAwareObject) {
            return new PropertyAwareObjectPropertySource<>(
                    (PropertyAwareObject) object);
        }

        // Null means there is no property source, so the properties view shows nothing for this
        // object.
        return null;
    }

}

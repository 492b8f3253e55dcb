/*
 * Chooses a GEF edit part for each map-editor model object by testing its type, attaches the model
 * to the new part and returns it. A null model yields null, and any other unrecognized type fails
 * an assertion.
 */
package com.zallador.naturalone.natural.mapeditor.gef.part;

import com.zallador.naturalone.natural.mapeditor.model.FieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;

import org.eclipse.core.runtime.Assert;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Part factory of the map editor.
 * 
 */
public class MapPartFactory implements EditPartFactory
{
    /**
     * Creates a new edit part for the passed context and model.
     * 
     * @param context context
     * @param model model
     * @return edit part
     */
    public EditPart createEditPart(EditPart context, Object model)
    {
        EditPart part = null;
        if (model instanceof IMap)
        {
            part = new MapPart();
        }
        else if (model instanceof ITextConstant)
        {
            part = new TextConstantPart();
        }
        else if (model instanceof IDataField)
        {
            part = new DataFieldPart();
        }
        else if (model instanceof FieldElement)
        {
            // Field elements get the data-field variant only when their owning field is an
            // IDataField; all others get the generic element part.
            if (((FieldElement)model).getField() instanceof IDataField)
            {
                part = new DataFieldElementPart();
            }
            else
            {
                part = new FieldElementPart();
            }
        }
        else if (model != null)
        {
            // Part is still null here, so this assertion always fails, reporting the localized
            // message followed by the model's simple class name.
            Assert.isNotNull(part, Messages.MapPartFactory_NoPartFactoryForClass
                + model.getClass().getSimpleName());
        }
        // Skipped only for a null model, which is returned as null.
        if (part != null)
        {
            part.setModel(model);
        }
        return part;
    }
}

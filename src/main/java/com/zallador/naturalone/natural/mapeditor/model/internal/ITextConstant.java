package com.zallador.naturalone.natural.mapeditor.model.internal;

import java.util.List;

/**
 * Declares a text-constant field with a label, field attributes and a colour definition. getLabel
 * has an overload taking a raw-output flag, and setParent can reject a parent by throwing
 * MapModelInvalidInputException.
 */
public abstract interface ITextConstant extends IField 
{ 
    public String getLabel ();
    public String getLabel (boolean isRAWOutput);
    public void setLabel (String label);
    public IFieldAttributes getAtt ();
    public void setAtt (IFieldAttributes att);
    public IColorDefinition getCd ();
    public void setColor (IColorDefinition cd);
    public boolean isGUIField ();
    public void setParent (IHierarchyObject parent) throws MapModelInvalidInputException;
    public List <IHierarchyObject> getChildren ();
}

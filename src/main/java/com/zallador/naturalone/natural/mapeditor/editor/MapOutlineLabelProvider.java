/*
 * Supplies the icon and text for each node of the map editor's outline tree, chosen by the runtime
 * type of the model element. The static getImageDescriptor(Object) and getLabel(Object) do the
 * type dispatch, and getImage and getText delegate to them. Images are made through a lazily
 * created local resource manager, which dispose releases. isLabelProperty tells the viewer which
 * property changes of each element kind need a relabel. Text constant labels get a bidi embedding
 * mark when their direction differs from the workbench mirroring.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.mapeditor.model.ArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.Bitmap;
import com.zallador.naturalone.natural.mapeditor.model.IDataDefinition;
import com.zallador.naturalone.natural.mapeditor.model.MapData;
import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.PropertyAwareList;
import com.zallador.naturalone.natural.mapeditor.model.PushButton;
import com.zallador.naturalone.natural.mapeditor.model.RadioButton;
import com.zallador.naturalone.natural.mapeditor.model.SelectionBox;
import com.zallador.naturalone.natural.mapeditor.model.TextConstant;
import com.zallador.naturalone.natural.mapeditor.model.ToggleButton;
import com.zallador.naturalone.natural.mapeditor.model.internal.IArrayElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldList;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMenu;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMenuItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMenuList;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRuleList;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MapOutlineLabelProvider extends LabelProvider
{
    /**
     * Created on first use by getResourceManager and released in dispose; every image returned by
     * getImage is owned by it.
     */
    ResourceManager resourceManager;

    /**
     * Prefixed to a text constant's label in getLabel to force its display direction.
     */
    private static final char LRE = '\u202a'; // LEFT-TO-RIGHT EMBEDDING
    private static final char RLE = '\u202b'; // RIGHT-TO-LEFT EMBEDDING

    /**
     * The first matching branch wins, so the order of the instanceof checks decides the icon for
     * elements that implement several types. Returns null for unmatched elements.
     */
    protected static ImageDescriptor getImageDescriptor(Object element)
    {
        ImageDescriptor descriptor = null;
        if (element instanceof IMap)
        {
            descriptor = ImageDescriptor.createFromImage(NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.MAP));
        }
        else if (element instanceof IRule)
        {
            descriptor = getImageDescriptor("icons/rule.gif");
        }
        else if (element instanceof IMapDataSection)
        {
            descriptor = getImageDescriptor("icons/datasection.gif");
        }
        else if (element instanceof IMapData)
        {
            // Assumes the data element is a MapData whose parent is a data section. Only local and
            // parameter sections get an icon; for any other section type the descriptor stays
            // null.
            MapDataSection.DataType type = ((IMapDataSection) ((MapData) element).getParent()).getType();
            if (type == MapDataSection.DataType.LOCAL_DATA)
            {
                descriptor = getImageDescriptor("icons/field_lda.gif");
            }
            else if (type == MapDataSection.DataType.PARAMETER_DATA)
            {
                descriptor = getImageDescriptor("icons/field_pda.gif");
            }
        }
        else if (element instanceof IMenuItem)
        {
            // IMenu is tested inside the IMenuItem branch, so menus get the menu icon and all
            // other menu items get the generic one.
            if (element instanceof IMenu)
                descriptor = getImageDescriptor("icons/menu.gif");
            else
                descriptor = getImageDescriptor("icons/generic_item.gif");
        }
        else if (element instanceof ArrayManager)
        {
            descriptor = getImageDescriptor("icons/elements.gif");
        }
        else if (element instanceof IArrayElement)
        {
            descriptor = getImageDescriptor("icons/element.gif");
        }
		else if (element instanceof ITextConstant)
		{
			descriptor = getImageDescriptor("icons/label_edit.gif"); 
		}
		else if (element instanceof IDataField)
		{
			descriptor = getImageDescriptor("icons/textfield_edit.gif");
		}
        else if (element instanceof IMenuItem)
        {
            descriptor = getImageDescriptor("icons/mapinsert03.gif");
        }
        else if (element instanceof PushButton)
        {
            descriptor = getImageDescriptor("icons/mapinsert04.gif");
        }
        else if (element instanceof Bitmap)
        {
            descriptor = getImageDescriptor("icons/mapinsert05.gif");
        }
        else if (element instanceof ToggleButton)
        {
            descriptor = getImageDescriptor("icons/mapinsert06.gif");
        }
        else if (element instanceof RadioButton)
        {
            descriptor = getImageDescriptor("icons/mapinsert07.gif");
        }
        else if (element instanceof SelectionBox)
        {
            descriptor = getImageDescriptor("icons/mapinsert08.gif");
        }
        else if (element instanceof PropertyAwareList)
        {
            descriptor = getImageDescriptor("icons/drawer.gif");
        }
        return descriptor;
    }

    @Override
    public Image getImage(Object element)
    {
    	ImageDescriptor descriptor = getImageDescriptor(element);
		// A missing or unresolved descriptor falls back to the base LabelProvider image, which is
		// null.
		if (descriptor != null)
			return getResourceManager().createImage(descriptor);
		return super.getImage(element);
    }

    /**
     * Returns the label text for an element. A data section whose type is neither local nor
     * parameter leaves the first branch without returning and ends at the toString fallback.
     */
    protected static String getLabel(Object element)
    {
        if (element instanceof IMapDataSection)
        {
            IMapDataSection section = (IMapDataSection) element;
            if (section.getType() == MapDataSection.DataType.LOCAL_DATA)
            {
                return Messages.MapOutlineLabelProvider_LocalData;
            }
            else if (section.getType() == MapDataSection.DataType.PARAMETER_DATA)
            {
                return Messages.MapOutlineLabelProvider_ParameterData;
            }
        }
        else if (element instanceof IDataField)
        {
            IDataField field = (IDataField) element;
            return field.getName();
        }
        else if (element instanceof ITextConstant)
        {
            // Casts to the concrete TextConstant class, not just the interface.
            TextConstant tc = (TextConstant) element;
            IMap map = tc.find(IMap.class);
            // The text is right-to-left when the map's MIRRORED tag (default false) differs from
            // whether the profile print mode is 'I'. For example, MIRRORED true with print mode
            // 'I' gives false, and MIRRORED false with print mode 'I' gives true.
            boolean rtl = ((((Boolean) map.getTag("MIRRORED", false)).booleanValue() != (map.getProfile()
                    .getPrintMode() == 'I')));
            boolean mirrored = MapEditor.isWorkbenchMirrored();
            // The mark is added only when RTL support is on and the direction differs from the
            // workbench. For example, right-to-left text in a non-mirrored workbench gets RLE, and
            // left-to-right text in a mirrored one gets LRE.
            if (MapEditor.isRtlEnabled() && (rtl != mirrored))
            {
                return (rtl ? RLE : LRE) + tc.getLabel();
            }
            return tc.getLabel();
        }
        else if (element instanceof ArrayManager)
        {
            return Messages.MapOutlineLabelProvider_Elements;
        }
        else if (element instanceof IDataDefinition)
        {
            // Reached only for definitions that are not data fields, text constants or array
            // managers, since those branches come first; the shown name is that of the referenced
            // data item.
            IDataDefinition definition = (IDataDefinition) element;
            IDataItem dataItem = definition.getItem();
            return dataItem.getName(); 
        }
        else if (element instanceof IFieldList)
        {
            return Messages.MapOutlineLabelProvider_Fields;
        }
        else if (element instanceof IRuleList)
        {
            return Messages.MapOutlineLabelProvider_Rules;
        }
        else if (element instanceof IMenuList)
        {
            return Messages.MapOutlineLabelProvider_Menus;
        }
        // Any element not handled above is labelled by its own toString.
        return element.toString();
    }
    
    @Override
    public String getText(Object element)
    {
        return getLabel(element);
    }


	@Override
	public void dispose() {
		// Frees every image created through this provider. If none was ever requested, a manager
		// is created here only to be disposed.
		getResourceManager().dispose();
		super.dispose();
	}

    /**
     * Resolves the path inside the map editor plug-in's bundle; callers check the result for null.
     */
    public static ImageDescriptor getImageDescriptor(String name)
    {
        return AbstractUIPlugin.imageDescriptorFromPlugin("com.zallador.naturalone.natural.mapeditor", name); //$NON-NLS-1$
    }

    public ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = new LocalResourceManager(JFaceResources.getResources());
        }
        return resourceManager;
    }

	@Override
	public boolean isLabelProperty(Object element, String property) {
		
		if (element instanceof IDataField || element instanceof IDataDefinition)
			return property.equals("NAME");

		if (element instanceof IMapData)
			return property.equals("DATAITEM") ||
			property.equals("ITEMNAME") || 
			property.equals("ITEMLENGTH") || 
			property.equals("ITEMPRECISION") || 
			property.equals("ITEMARRAYDEF") || 
			property.equals("DECIMALCHARACTER");

		if (element instanceof ITextConstant)
			return property.equals("LABEL") || property.equals("PRINTMODE");

		if (element instanceof IRule)
			return property.equals("RULERANK");

		if (element instanceof IArrayElement)
			return property.equals("ARRAY_ELEMENT_INDEX") || property.equals("ARRAY_STARTVALUE");

		if (element instanceof IMap)
			return property.equals("NAME") || property.equals("LIBRARYNAME");

		return false;
	}
}

/*
 * Builds the GEF palette for one map model, once, in the constructor. First comes a tools group
 * with the selection tool as default, a marquee tool and a locked separator. Then creation entries
 * follow, each pairing a model class with a MapFieldFactory bound to the same model. Using such an
 * entry asks the model's element factory for a new element of that class. getRoot hands out the
 * single root built here.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import com.zallador.naturalone.natural.mapeditor.model.Bitmap;
import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.mapeditor.model.MenuItem;
import com.zallador.naturalone.natural.mapeditor.model.PushButton;
import com.zallador.naturalone.natural.mapeditor.model.RadioButton;
import com.zallador.naturalone.natural.mapeditor.model.SelectionBox;
import com.zallador.naturalone.natural.mapeditor.model.TextConstant;
import com.zallador.naturalone.natural.mapeditor.model.ToggleButton;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteSeparator;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The MapEditorPalette is used to create the palette of the map editor. It
 * provides the creation tools to insert fields into the map.
 */
public class MapEditorPalette
{

	/**
	 * Assigned only in the constructor and never replaced, so every getRoot call returns the same
	 * palette tree.
	 */
	private PaletteRoot	root;

	/**
	 * Creates a new palette for the given model.
	 * 
	 * @param model to create the palette for
	 */
	public MapEditorPalette(IMapModel model)
	{
		// Entries are gathered in lists first and handed to their drawers with one addAll each
		// near the end of the constructor.
		List<PaletteEntry> basic_controls = new ArrayList<PaletteEntry>();
		List<PaletteEntry> gui_controls = new ArrayList<PaletteEntry>();

		root = new PaletteRoot();

		// The tools group is added to the root before any drawer, so its tools are listed first in
		// the palette.
		PaletteGroup group = new PaletteGroup("tools");
		root.add(group);
		ToolEntry tool = new SelectionToolEntry();
		group.add(tool);
		// As the default entry, the selection tool is the one the palette falls back to, for
		// example after a creation tool finishes.
		root.setDefaultEntry(tool);
		group.add(new MarqueeToolEntry());

		PaletteSeparator separator = new PaletteSeparator(
				"com.zallador.naturalone.natural.mapeditor.palette.seperator");
		// With no-modification permission, palette customization cannot hide or edit the
		// separator.
		separator.setUserModificationPermission(PaletteEntry.PERMISSION_NO_MODIFICATION);
		group.add(separator);

		// Drawer label comes from the localized Messages class. imageDescriptorFromPlugin returns
		// null if the plug-in or icon path cannot be resolved, leaving the drawer without an
		// image.
		PaletteDrawer basic_drawer = new PaletteDrawer(
				Messages.MapEditorPalette_BasicControls,
				AbstractUIPlugin.imageDescriptorFromPlugin(
						"com.zallador.naturalone.natural.mapeditor",
						"icons/drawer.gif"));

		// The text constant entry passes two different images (label_edit and mapinsert01) as its
		// last two arguments, while each GUI entry below repeats one image for both.
		CombinedTemplateCreationEntry textConstantEntry = new FieldPaletteEntry(
				Messages.MapEditorPalette_TextConstant,
				Messages.MapEditorPalette_InsertNewTextConstant,
				TextConstant.class, new MapFieldFactory(model,
						TextConstant.class), AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"com.zallador.naturalone.natural.mapeditor",
								"icons/label_edit.gif"), AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"com.zallador.naturalone.natural.mapeditor",
								"icons/mapinsert01.gif"));

		// Same pattern for data fields. Each entry owns a separate factory instance, but all of
		// them share the one model passed to the constructor.
		CombinedTemplateCreationEntry dataFieldEntry = new FieldPaletteEntry(
				Messages.MapEditorPalette_DataField,
				Messages.MapEditorPalette_InsertNewDataField,
				DataField.class, new MapFieldFactory(model, DataField.class),
				AbstractUIPlugin.imageDescriptorFromPlugin(
						"com.zallador.naturalone.natural.mapeditor",
						"icons/textfield_edit.gif"), AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"com.zallador.naturalone.natural.mapeditor",
								"icons/mapinsert02.gif"));

		// Second drawer reuses the drawer icon of the basic drawer and collects the six GUI
		// control entries built below.
		PaletteDrawer gui_drawer = new PaletteDrawer(
				Messages.MapEditorPalette_GUIControls,
				AbstractUIPlugin.imageDescriptorFromPlugin(
						"com.zallador.naturalone.natural.mapeditor",
						"icons/drawer.gif"));

		// Menu item, push button, bitmap, toggle, radio and selection box entries each use the
		// same mapinsert image for both icon arguments.
		CombinedTemplateCreationEntry menuItemEntry = new FieldPaletteEntry(
				Messages.MapEditorPalette_MenuItem,
				Messages.MapEditorPalette_InsertNewMenuItem,
				MenuItem.class, new MapFieldFactory(model, MenuItem.class),
				AbstractUIPlugin.imageDescriptorFromPlugin(
						"com.zallador.naturalone.natural.mapeditor",
						"icons/mapinsert03.gif"), AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"com.zallador.naturalone.natural.mapeditor",
								"icons/mapinsert03.gif"));

		CombinedTemplateCreationEntry pushButtonEntry = new FieldPaletteEntry(
				Messages.MapEditorPalette_PushButton,
				Messages.MapEditorPalette_InsertNewPushButton,
				PushButton.class, new MapFieldFactory(model, PushButton.class),
				AbstractUIPlugin.imageDescriptorFromPlugin(
						"com.zallador.naturalone.natural.mapeditor",
						"icons/mapinsert04.gif"), AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"com.zallador.naturalone.natural.mapeditor",
								"icons/mapinsert04.gif"));

		CombinedTemplateCreationEntry bitmapEntry = new FieldPaletteEntry(
				Messages.MapEditorPalette_Bitmap,
				Messages.MapEditorPalette_InsertNewBitmap, Bitmap.class,
				new MapFieldFactory(model, Bitmap.class), AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"com.zallador.naturalone.natural.mapeditor",
								"icons/mapinsert05.gif"), AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"com.zallador.naturalone.natural.mapeditor",
								"icons/mapinsert05.gif"));

		CombinedTemplateCreationEntry toggleButtonEntry = new FieldPaletteEntry(
				Messages.MapEditorPalette_ToggleButton,
				Messages.MapEditorPalette_InsertNewToggleButton,
				ToggleButton.class,
				new MapFieldFactory(model, ToggleButton.class),
				AbstractUIPlugin.imageDescriptorFromPlugin(
						"com.zallador.naturalone.natural.mapeditor",
						"icons/mapinsert06.gif"), AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"com.zallador.naturalone.natural.mapeditor",
								"icons/mapinsert06.gif"));

		CombinedTemplateCreationEntry radioButtonEntry = new FieldPaletteEntry(
				Messages.MapEditorPalette_RadioButton,
				Messages.MapEditorPalette_InsertNewRadioButton,
				RadioButton.class,
				new MapFieldFactory(model, RadioButton.class),
				AbstractUIPlugin.imageDescriptorFromPlugin(
						"com.zallador.naturalone.natural.mapeditor",
						"icons/mapinsert07.gif"), AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"com.zallador.naturalone.natural.mapeditor",
								"icons/mapinsert07.gif"));

		CombinedTemplateCreationEntry selectionBoxEntry = new FieldPaletteEntry(
				Messages.MapEditorPalette_SelectionBox,
				Messages.MapEditorPalette_InsertNewSelectionBox,
				SelectionBox.class,
				new MapFieldFactory(model, SelectionBox.class),
				AbstractUIPlugin.imageDescriptorFromPlugin(
						"com.zallador.naturalone.natural.mapeditor",
						"icons/mapinsert08.gif"), AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"com.zallador.naturalone.natural.mapeditor",
								"icons/mapinsert08.gif"));

		// Add order fixes display order inside the drawer: text constant first, then data field.
		basic_controls.add(textConstantEntry);
		basic_controls.add(dataFieldEntry);

		// GUI entries keep this order: menu item, push button, bitmap, toggle button, radio
		// button, selection box.
		gui_controls.add(menuItemEntry);
		gui_controls.add(pushButtonEntry);
		gui_controls.add(bitmapEntry);
		gui_controls.add(toggleButtonEntry);
		gui_controls.add(radioButtonEntry);
		gui_controls.add(selectionBoxEntry);

		// addAll on a palette container also sets each entry's parent, so the entries belong to
		// their drawer from here on.
		basic_drawer.addAll(basic_controls);
		gui_drawer.addAll(gui_controls);
		// The basic drawer is added after the tools group, so it is listed beneath the selection
		// and marquee tools.
		root.add(basic_drawer);
	}

	/**
	 * Returns the palette root.
	 * 
	 * @return the palette root.
	 */
	public PaletteRoot getRoot()
	{
		// Returns the live root rather than a copy, so changes made through it alter this palette.
		return root;
	}
}

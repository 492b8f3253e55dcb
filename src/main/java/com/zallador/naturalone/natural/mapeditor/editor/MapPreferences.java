package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Utility class for the Map Editor Preferences.
 */
public class MapPreferences {

    /** Preference value: show grid in editor. */
    protected static final String SHOW_GRID = "GridEnabled";
    /**
     * This default takes effect only after setDefaultGridEnabled registers it. Until then
     * getBoolean returns false for a key with neither a value nor a default.
     */
    protected static final boolean DEFAULT_SHOW_GRID = true;

    /** Preference value: font name. */
    protected static final String FONT_NAME = "FontName";

    /** Preference value: font size. */
    protected static final String FONT_SIZE = "FontSize";

    /** Preference value: font style. */
    protected static final String FONT_STYLE = "FontStyle";

    /** Preference value: location of palette. */
    protected static final String PALETTE_LOCATION = "PaletteLocation";

    /** Preference value: width of palette. */
    protected static final String PALETTE_WIDTH = "PaletteWidth";

    /** Preference value: state of palette (expanded or collapsed). */
    protected static final String PALETTE_STATE = "PaletteState";

    /** Default value: location of palette (default: right). */
    protected static final int DEFAULT_PALETTE_LOCATION = PositionConstants.EAST;

    /** Default value: width of palette. */
    protected static final int DEFAULT_PALETTE_WIDTH = 150;

    /** Default value: state of palette. */
    protected static final int DEFAULT_PALETTE_STATE = FlyoutPaletteComposite.STATE_PINNED_OPEN;

    /** Preference value: decorator test mode. */
    protected static final String DECORATOR_TEST_MODE = "DecoratorTestMode";

    /** Default value: decorator test mode (default: false). */
    protected static final boolean DEFAULT_DECORATOR_TEST_MODE = false;

    /** Preference value: listing generation test mode. */
    protected static final String LISTING_TEST_MODE = "ListingTestMode";

    /** Default value: listing generation test mode (default: true). */
    protected static final boolean DEFAULT_LISTING_TEST_MODE = true;

    /** Constant for RTL orientation (none). */
    public static final int ORIENTATION_NONE = 0;

    /** Constant for RTL orientation (left-to-right). */
    public static final int ORIENTATION_LTR = 1;

    /** Constant for RTL orientation (right-to-left). */
    public static final int ORIENTATION_RTL = 2;

    /** Preference value: RTL orientation. */
    protected static final String ORIENTATION = "Orientation";

    /** Default value: RTL orientation (default: none). */
    protected static final int DEFAULT_ORIENTATION = ORIENTATION_NONE;

    /** Preference value: legacy mode (reversed gfx/text order) for RTL. */
    protected static final String LEGACY_RTL_MODE = "LegacyRTLMode";

    /** Default value: legacy mode for RTL (default: false). */
    protected static final boolean DEFAULT_LEGACY_RTL_MODE = false;

    /** Preference value: use text layout mode for RTL. */
    protected static final String USE_TEXT_LAYOUT = "UseTextLayout";

    /** Default value: use text layout mode for RTL (default: false). */
    protected static final boolean DEFAULT_USE_TEXT_LAYOUT = false;

    /** The local preference store. */
    private IPreferenceStore localStore;

    /** The global preference store. */
    private IPreferenceStore globalStore;

    /** The preference change listener. */
    private IPropertyChangeListener preferenceChangeListener;

    /** Singleton instance of this class. */
    private static MapPreferences instance = null;

    /**
     * Creates a new preference helper instance.
     */
    private MapPreferences() {
        // use the instance preference scope
        this(new InstanceScope());
    }

    /**
     * Creates a new preference helper instance using the given preference scope.
     *
     * @param scope
     *            the preference scope to use
     */
    private MapPreferences(IScopeContext scope) {

        // Local settings are stored in the given scope under a node named after this plugin's
        // bundle symbolic name.
        localStore =
                new ScopedPreferenceStore(scope, NaturalMapEditorPlugin
                        .getDefault().getBundle().getSymbolicName());

        // The global store is shared with other Natural preferences. Orientation, label filler and
        // legacy RTL mode are read from it, not from the local store. Assert.isNotNull throws here
        // if it is unavailable.
        globalStore = NaturalPreferenceContext.getPreferenceStore();
        Assert.isNotNull(globalStore,
                Messages.MapPreferences_PreferenceStoreInaccessible);

        // Reset the font defaults whenever the text font changes.
        preferenceChangeListener = new IPropertyChangeListener() {
            // The JFace font registry notifies this listener of every font change in the registry.
            public void propertyChange(PropertyChangeEvent event) {
                String key = event.getProperty();
                // Only a change of the text font matters. Only the font defaults are reset, so a
                // font name, size or style stored explicitly keeps winning.
                if (key.equals(JFaceResources.TEXT_FONT)) {
                    setDefaultFontName();
                    setDefaultFontSize();
                    setDefaultFontStyle();
                }
            }
        };
        // Registered once, when the singleton is created.
        JFaceResources.getFontRegistry().addListener(preferenceChangeListener);

    }

    /**
     * Returns the Map Preferences singleton.
     *
     * @return the singleton instance of this class
     */
    public static MapPreferences getInstance() {
        // Created on first call and reused afterwards, so the constructor and its font listener
        // run only once.
        if (instance == null) {
            instance = new MapPreferences();
        }
        return instance;
    }

    /**
     * Returns the enabled state of the map editor grid.
     *
     * @return true if the map editor grid is enabled
     */
    public boolean getGridEnabled() {
        // Returns false until either a value or a default was set.
        return localStore.getBoolean(SHOW_GRID);
    }

    /**
     * Sets the enabled state of the map editor grid.
     *
     * @param enable
     *            true to enable the map editor grid
     */
    public void setGridEnabled(boolean enable) {
        localStore.setValue(SHOW_GRID, enable);
    }

    /**
     * Sets the default enabled state of the map editor grid (default: enabled).
     */
    public void setDefaultGridEnabled() {
        // setDefault changes only the fallback. A value stored through setGridEnabled still takes
        // precedence.
        localStore.setDefault(SHOW_GRID, DEFAULT_SHOW_GRID);
    }

    /**
     * Returns the font name.
     *
     * @return the font name
     */
    public String getFontName() {
        return localStore.getString(FONT_NAME);
    }

    /**
     * Sets the font name.
     *
     * @param name
     *            the font name
     */
    public void setFontName(String name) {
        localStore.setValue(FONT_NAME, name);
    }

    /**
     * Sets the default font name.
     */
    public void setDefaultFontName() {
        // The default follows the first FontData entry of the current JFace text font. The
        // listener refreshes it whenever that font changes.
        localStore.setDefault(FONT_NAME, JFaceResources.getTextFont()
                .getFontData()[0].getName());
    }

    /**
     * Returns the font size.
     *
     * @return the font size
     */
    public int getFontSize() {
        // Returns 0 when neither a value nor a default has been set.
        return localStore.getInt(FONT_SIZE);
    }

    /**
     * Sets the font size.
     *
     * @param size
     *            the font size
     */
    public void setFontSize(int size) {
        localStore.setValue(FONT_SIZE, size);
    }

    /**
     * Sets the default font size.
     */
    public void setDefaultFontSize() {
        localStore.setDefault(FONT_SIZE, JFaceResources.getTextFont()
                .getFontData()[0].getHeight());
    }

    /**
     * Returns the font style.
     *
     * @return the font style
     */
    public int getFontStyle() {
        return localStore.getInt(FONT_STYLE);
    }

    /**
     * Sets the font style.
     *
     * @param style
     *            the font style
     */
    public void setFontStyle(int style) {
        localStore.setValue(FONT_STYLE, style);
    }

    /**
     * Sets the default font style.
     */
    public void setDefaultFontStyle() {
        // The style is the SWT bit mask taken from the first FontData entry of the text font.
        localStore.setDefault(FONT_STYLE, JFaceResources.getTextFont()
                .getFontData()[0].getStyle());
    }

    /**
     * Returns the palette location (as defined in GEF's PositionConstants).
     *
     * @return the palette location
     */
    public int getPaletteLocation() {
        // Returns 0 until setDefaultPaletteLocation registers its default or a value is stored.
        return localStore.getInt(PALETTE_LOCATION);
    }

    /**
     * Sets the palette location (as defined in GEF's PositionConstants).
     *
     * @param location
     *            the palette location
     */
    public void setPaletteLocation(int location) {
        localStore.setValue(PALETTE_LOCATION, location);
    }

    /**
     * Sets the default palette location (as defined in GEF's PositionConstants).
     */
    public void setDefaultPaletteLocation() {
        localStore.setDefault(PALETTE_LOCATION, DEFAULT_PALETTE_LOCATION);
    }

    /**
     * Returns the width of the palette.
     *
     * @return the palette width
     */
    public int getPaletteWidth() {
        return localStore.getInt(PALETTE_WIDTH);
    }

    /**
     * Sets the width of the palette.
     *
     * @param width
     *            the palette width
     */
    public void setPaletteWidth(int width) {
        localStore.setValue(PALETTE_WIDTH, width);
    }

    /**
     * Sets the default width of the palette.
     */
    public void setDefaultPaletteWidth() {
        localStore.setDefault(PALETTE_WIDTH, DEFAULT_PALETTE_WIDTH);
    }

    /**
     * Returns the state of the palette.
     *
     * @return the palette state
     */
    public int getPaletteState() {
        return localStore.getInt(PALETTE_STATE);
    }

    /**
     * Sets the state of the palette.
     *
     * @param state
     *            the palette state
     */
    public void setPaletteState(int state) {
        localStore.setValue(PALETTE_STATE, state);
    }

    /**
     * Sets the default state of the palette.
     */
    public void setDefaultPaletteState() {
        localStore.setDefault(PALETTE_STATE, DEFAULT_PALETTE_STATE);
    }

    /**
     * Returns the state of the decorator test mode.
     *
     * @return true if decorator test mode is enabled
     */
    public boolean getDecoratorTestMode() {
        return localStore.getBoolean(DECORATOR_TEST_MODE);
    }

    /**
     * Enables the decorator test mode.
     *
     * @param mode
     *            decorator test mode state to set
     */
    public void setDecoratorTestMode(boolean mode) {
        localStore.setValue(DECORATOR_TEST_MODE, mode);
    }

    /**
     * Enables the default decorator test mode.
     */
    public void setDefaultDecoratorTestMode() {
        localStore.setDefault(DECORATOR_TEST_MODE, DEFAULT_DECORATOR_TEST_MODE);
    }

    /**
     * Returns the RTL orientation specified in the global preferences.
     *
     * @return the RTL orientation (available options: none, left-to-right,
     *         right-to-left)
     */
    public int getOrientation() {
        // This literal key lives in the global store and may be shared with other components
        // reading the same key. Renaming it loses the stored orientation.
        return globalStore.getInt("map.editor.orientation");
    }

    /**
     * Sets the global RTL orientation in the global preference store.
     *
     * @param orientation
     *            the RTL orientation (available options: none, left-to-right,
     *            right-to-left)
     */
    public void setOrientation(int orientation) {
        // Written to the global store, so every reader of this key sees the change, not just this
        // editor.
        globalStore.setValue("map.editor.orientation", orientation);
    }

    /**
     * Returns the label filler specified in the global preferences.
     *
     * @return the label filler
     */
    public String getLabelFiller() {
        return globalStore.getString("map.editor.label.filler");
    }

    /**
     * Sets the global label filler in the global preference store.
     *
     * @param labelFiller
     *            the label filler to set
     */
    public void setLabelFiller(String labelFiller) {
        // String.valueOf turns a null argument into the text "null", so null is stored as that
        // text rather than clearing the entry.
        globalStore.setValue("map.editor.label.filler", String.valueOf(labelFiller));
    }

    /**
     * Returns the state of legacy mode (gfx/text order) for RTL.
     *
     * @return true if legacy mode (gfx/text order) for RTL is enabled
     */
    public boolean getLegacyRTLMode() {
        // No default is registered for this key here. It reads false unless the global store
        // defines one.
        return globalStore.getBoolean("rtl.visual.mode");
    }

    /**
     * Enables legacy mode (gfx/text order) for RTL.
     *
     * @param mode
     *            legacy mode for RTL state to set
     */
    public void setLegacyRTLMode(boolean mode) {
        globalStore.setValue("rtl.visual.mode", mode);
    }

    /**
     * Returns the state of the use text layout mode for RTL.
     *
     * @return true if the use text layout mode for RTL is enabled
     */
    public boolean getUseTextLayout() {
        // Unlike the other RTL settings, this flag is kept in the local store.
        return localStore.getBoolean(USE_TEXT_LAYOUT);
    }

    /**
     * Enables the use text layout mode for RTL.
     *
     * @param mode
     *            use text layout mode for RTL state to set
     */
    public void setUseTextLayout(boolean mode) {
        localStore.setValue(USE_TEXT_LAYOUT, mode);
    }

    /**
     * Enables the default use text layout mode for RTL.
     */
    public void setDefaultUseTextLayout() {
        localStore.setDefault(USE_TEXT_LAYOUT, DEFAULT_USE_TEXT_LAYOUT);
    }

}

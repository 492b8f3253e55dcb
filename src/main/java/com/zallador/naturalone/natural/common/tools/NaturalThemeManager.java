package com.zallador.naturalone.natural.common.tools;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.IThemeManager;

/**
 * Provides the foreground color of the current Eclipse theme
 * and helpers for recognizing foreground color change events
 * from the theme manager and the preference store.
 */
public class NaturalThemeManager
{

  // Constants for accessing the colors of the current theme.

  /** key of the foreground color in the color registry of the current theme */
  private static final String THEME_MANGER_FOREGROUND_COLOR_KEY   = "CONTENT_ASSIST_FOREGROUND_COLOR";
  /** key of the foreground color in the preference store */
  private static final String  PREFERENCE_STORE_FOREGROUND_COLOR_KEY  = "AbstractTextEditor.Color.Foreground";
    
  /**
   * Both constants are built when the class loads, so the first use has to happen on the UI thread
   * of a running workbench, where Display.getCurrent() and the workbench are available.
   */
  private static final Color BLACK = new Color( Display.getCurrent(), new RGB( 0, 0, 0 ) );
  private static final IThemeManager themeManager = PlatformUI.getWorkbench().getThemeManager();

  /**
   * Returns the foreground color of the current theme.
   * The property is not always available, null may be returned.
   * In this case, a default color (black) is returned.
   * @return The foreground color of the current theme.
   */
  public static Color getCurrentThemeForegroundColor()
  {
    final ColorRegistry colorRegistry = themeManager.getCurrentTheme().getColorRegistry();
    // The theme's content-assist foreground color serves as the foreground. If the registry has no
    // entry, BLACK is used instead.
    final Color foregroundColorFromTheme = colorRegistry.get( THEME_MANGER_FOREGROUND_COLOR_KEY );
    return foregroundColorFromTheme == null ? BLACK : foregroundColorFromTheme;
  }
  
  /**
   * 
   * @return TRUE if event has to do with the foreground color, FALSE otherwise.
   * @param event The event passed via the registry event listener.
   */
  public static boolean isThemeManagerForegroundColorChangeEvent( PropertyChangeEvent event )
  {
    // Only an exact match of the property name counts as a foreground change.
    return event.getProperty().equals( THEME_MANGER_FOREGROUND_COLOR_KEY );
  }

  /**
   * 
   * @return TRUE if the property is the foreground color from the preferences,
   * FALSE otherwise.
   * @param eventProperty The property of the preference change event.
   */
  public static boolean isPreferenceStoreForegroundColorChangeEvent( String eventProperty )
  {
    // Matches the text editor foreground key in the preference store exactly.
    return eventProperty.equals( PREFERENCE_STORE_FOREGROUND_COLOR_KEY );
  }

  /**
   * Returns the same manager captured when the class loaded, not a fresh lookup.
   */
  public static IThemeManager getEclipseThemeManager()
  {
    return themeManager;
  }

}

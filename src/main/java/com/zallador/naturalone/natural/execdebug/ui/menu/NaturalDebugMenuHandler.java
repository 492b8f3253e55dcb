package com.zallador.naturalone.natural.execdebug.ui.menu;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.ide.editor.internal.EditorTools;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.texteditor.ITextEditor;
import org.osgi.framework.Bundle;

/**
 * NaturalDebugMenuHandler is used to add functions to the debug perspective.
 */
public class NaturalDebugMenuHandler implements INaturalDebugEditorPartListener
{

  /**
   * Consturctor
   */
  public NaturalDebugMenuHandler()
  {
    editorSelectionListeners = new ArrayList<INaturalDebugEditorSelectionListener>();
  }

  /**
   * The list keeps registration order and accepts the same listener twice. Every listener gets
   * every opened and closed editor.
   */
  private ArrayList<INaturalDebugEditorSelectionListener> editorSelectionListeners;

  /**
   * This is set after the first Watch insert attempt, so later perspective switches never insert
   * the item again.
   */
  private boolean mainMenuItemsAdded = false;

  /**
   * Only a true result is cached. While the group is missing, every call searches the run menu
   * again.
   */
  private boolean isJDTInitialized = false;

  /**
   * This method adds a menu entry to the given windows, supports the menu id
   * path like "org.eclipse.ui.run/jdtGroup" the menu id isn't checked for
   * validation. They must be correct otherwise the new items isn't shown in the
   * workbench. If the two last parameters are null, the method could find icons
   * for the given command from the command. An important note is that the
   * itemId and the commandId should be not equal.
   * 
   * @param workbenchWindow
   *          The window where the items should be added
   * @param menuId
   *          The menu id where the given menu items should be added
   * @param menuGroupId
   *          The menu group ID as insert after point, to insert the new menu at
   *          the end of the menu, the last menu group id should used
   * @param itemLabel
   *          The label for the menu item
   * @param itemId
   *          The ID of the menu item e.g.
   *          "com.zallador.naturalone.natural.execdebug.ui.menus.Watch"
   * @param itemCommandId
   *          The ID of the menu command e.g.
   *          "com.zallador.naturalone.natural.execdebug.ui.commands.Watch"
   * @param iconImageDescriptor
   *          The icon for the menu or null
   * @param disabledIconImageDescriptor
   *          The icon for the menu or null
   * @return true if the item where added successfully
   */
  public boolean addMenuItem(IWorkbenchWindow workbenchWindow, String menuId, String menuGroupId, String itemLabel,
      String itemId, String itemCommandId, ImageDescriptor iconImageDescriptor, ImageDescriptor disabledIconImageDescriptor)
  {
    IMenuManager menuManager = null;
    /**
     * get the menu Manager
     */
    menuManager = getMenuManager(workbenchWindow, menuId);

    if (menuManager == null)
    {
      return false;
    }
    // Only the ids, icons, label and push style are given. The mnemonic, tooltip and help id stay
    // null.
    CommandContributionItem commandContrItem = new CommandContributionItem(new CommandContributionItemParameter(
        workbenchWindow, itemId, itemCommandId, null, iconImageDescriptor, disabledIconImageDescriptor, null, itemLabel,
        null, null, CommandContributionItem.STYLE_PUSH, null, false));

    // insertAfter throws IllegalArgumentException when menuGroupId is not in this menu.
    // update(true) forces a rebuild, so the item shows without waiting for the menu to be marked
    // dirty.
    menuManager.insertAfter(menuGroupId, commandContrItem);
    menuManager.update(true);
    return true;
  }


  /**
   * Adds a INaturalDebugEditorSelectionListener to remember the actual Natural
   * Edtiors
   * 
   * @param omdeSrcPageSelectionListener
   */
  public void addSelectionChangedListener(INaturalDebugEditorSelectionListener omdeSrcPageSelectionListener)
  {
    IWorkbench workbench = PlatformUI.getWorkbench();
    IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();

    // Without an active window and page the listener is not registered at all, so it never gets
    // open or close events.
    if (workbenchWindow != null && workbenchWindow.getActivePage() != null)
    {
      editorSelectionListeners.add(omdeSrcPageSelectionListener);

      // Read all NaturalSourceEditors that are already open!
      IEditorReference[] editorReferences = workbenchWindow.getActivePage().getEditorReferences();
      // Editors opened before registration are handed over now. getEditor(false) gives null for
      // editors not yet restored, and those are skipped.
      for (int i = 0; i < editorReferences.length; i++)
      {
        if (EditorTools.isSourceEditorId( editorReferences[i].getId()))
        {
          ITextEditor textEditor = (ITextEditor) editorReferences[i].getEditor(false);
          if (textEditor != null)
          {
            omdeSrcPageSelectionListener.addEditorPart(textEditor);
          }
        }
      }
    }
  }

  // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  // Start implementation of INaturalDebugEditorPartListener interface
  @Override
  public void editorPartClosed(IEditorPart partRef)
  {
    // Callers must pass only text editor parts. Each listener receives the part cast to
    // ITextEditor.
    for (int i = 0; i < editorSelectionListeners.size(); i++)
    {
      editorSelectionListeners.get(i).removeEditorPart((ITextEditor) partRef);
    }
  }

  @Override
  public void editorPartOpened(IEditorPart partRef)
  {
    for (int i = 0; i < editorSelectionListeners.size(); i++)
    {
      editorSelectionListeners.get(i).addEditorPart((ITextEditor) partRef);
    }
  }

  // End implementation of INaturalDebugEditorPartListener interface

  /**
   * Checks if the JDT is initialized by the JDT Menu Item id
   * "org.eclipse.ui.run" "jdtGroup"
   * 
   * @param workbenchWindow
   *          The current workbench window
   * @return true if the JDT debug setMenu menu groups are initialized
   */
  public boolean isJDTInitialized(IWorkbenchWindow workbenchWindow)
  {
    if (!isJDTInitialized)
    {
      // The JDT run group is taken as present once "jdtGroup" is found inside
      // "org.eclipse.ui.run".
      isJDTInitialized = isMenuItemAvailable(workbenchWindow, "org.eclipse.ui.run", "jdtGroup");
    }
    return isJDTInitialized;
  }

  /**
   * Adds the watch menu item to the main menu of the JDT setMenu
   */
  public boolean addMainMenuItems()
  {
    // After the first run this only returns true. It returns false only while the JDT group is not
    // there yet.
    if (mainMenuItemsAdded == false)
    {
      IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

      if (!isJDTInitialized(workbenchWindow))
      {
        return false;
      }

      // Get word 'Watch' already translated
      Bundle bundle = Platform.getBundle("com.zallador.naturalone.natural.execdebug.ui");
      // A missing bundle or label falls back to the default label below, with T as the mnemonic.
      ResourceBundle labels = Platform.getResourceBundle(bundle);
      String watchTitle = null;
      if (labels != null)
      {
        watchTitle = labels.getString("Watch.label");
      }
      if (watchTitle == null)
      {
        watchTitle = "Wa&tch"; // Use a default for safety
      }

      // A key missing from the registry gives a null descriptor, and the menu item is then built
      // without that icon.
      ImageRegistry imageRegistry = NaturalCommonPlugin.getDefault().getImageRegistry();

      addMenuItem(workbenchWindow, "org.eclipse.ui.run", "jdtGroup", watchTitle,
          "com.zallador.naturalone.natural.execdebug.ui.menus.Watch",
          "com.zallador.naturalone.natural.execdebug.ui.commands.Watch",
          imageRegistry.getDescriptor("WATCH EXPRESSION"), 
          imageRegistry.getDescriptor("WATCH EXPRESSION DISABLED"));
      // The flag is set whatever addMenuItem returns, so the insert is tried only once.
      mainMenuItemsAdded = true;
    }
    return true;
  }

  /**
   * This function is call by any perspective is initialized or changed
   */
  public void initRunMenu(IWorkbenchPage workbenchPage, IPerspectiveDescriptor perspectiveDescription)
  {
    // Until the JDT group exists there is nothing to toggle, so every perspective is ignored.
    if (!isJDTInitialized(workbenchPage.getWorkbenchWindow()))
    {
      return;
    }

    // The debug perspective is matched by its id. The Natural perspective is matched by its
    // original id, so customised copies of it match too.
    if (perspectiveDescription.getId().equals("org.eclipse.debug.ui.DebugPerspective"))
    {
      // is open new the debug perspektive
      /**
       * Add only in the debug perspective the watch menu item
       */
      addMainMenuItems();

      // With no active editor, the visibility of both groups is left as it was.
      if (workbenchPage.getActiveEditor() != null)
      {
        String editorId = workbenchPage.getActiveEditor().getEditorSite().getId();

        if ( EditorTools.isSourceEditorId(editorId))
        {
          // A Natural source editor hides the JDT items and shows Watch. Any other editor gets the
          // reverse.
          jdtGroupVisible(false);
          naturalGroupVisible(true);


          ITextEditor textEditor = (ITextEditor) workbenchPage.getActiveEditor();
          if (textEditor != null)
          {
            ISelectionProvider selectionProvider = textEditor.getSelectionProvider();
            ISelection iSelection = selectionProvider.getSelection();
            // Setting an empty selection and then the old one again fires selection changes even
            // though nothing moved, so listeners refresh for this editor.
            selectionProvider.setSelection(TextSelection.emptySelection());
            selectionProvider.setSelection(iSelection);
          }
        }
        else
        {
          jdtGroupVisible(true);
          naturalGroupVisible(false);
        }
      }
    }
    else if (((PerspectiveDescriptor) perspectiveDescription).getOriginalId().equals(
        "com.zallador.naturalone.natural.ide.NaturalPerspective"))
    {
      // hide the JDT debug items and the Watch menu item
      jdtGroupVisible(false);
      naturalGroupVisible(false);
    }
    else
    {
      // show the JDT debug items and hide the Watch menu item
      jdtGroupVisible(true);
      naturalGroupVisible(false);
    }
  }

  /**
   * Each item is looked up on its own. An item that is not found is skipped, and the rest are
   * still toggled, each with its own menu update.
   */
  public void jdtGroupVisible(boolean bVisible)
  {
    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

    actionSetContributionVisible(workbenchWindow, "org.eclipse.ui.run", "org.eclipse.jdt.debug.ui.JDTDebugActionSet",
        "jdtGroup", bVisible);
    actionSetContributionVisible(workbenchWindow, "org.eclipse.ui.run", "org.eclipse.jdt.debug.ui.JDTDebugActionSet",
        "org.eclipse.jdt.debug.ui.actions.StepIntoSelection", bVisible);
    actionSetContributionVisible(workbenchWindow, "org.eclipse.ui.run", "org.eclipse.jdt.debug.ui.JDTDebugActionSet",
        "org.eclipse.jdt.debug.ui.actions.ForceReturn", bVisible);
    actionSetContributionVisible(workbenchWindow, "org.eclipse.ui.run", "org.eclipse.jdt.debug.ui.JDTDebugActionSet",
        "org.eclipse.jdt.debug.ui.actions.Execute", bVisible);
    actionSetContributionVisible(workbenchWindow, "org.eclipse.ui.run", "org.eclipse.jdt.debug.ui.JDTDebugActionSet",
        "org.eclipse.jdt.debug.ui.actions.Display", bVisible);
    actionSetContributionVisible(workbenchWindow, "org.eclipse.ui.run", "org.eclipse.jdt.debug.ui.JDTDebugActionSet",
        "org.eclipse.jdt.debug.ui.actions.Inspect", bVisible);
    actionSetContributionVisible(workbenchWindow, "org.eclipse.ui.run", "org.eclipse.jdt.debug.ui.JDTDebugActionSet",
        "org.eclipse.jdt.debug.ui.Watch", bVisible);
    
    actionSetContributionVisible(workbenchWindow, "org.eclipse.ui.run", "org.eclipse.jdt.debug.ui.JDTDebugActionSet",
        "org.eclipse.jdt.debug.ui.actions.AllInstances", bVisible);
    actionSetContributionVisible(workbenchWindow, "org.eclipse.ui.run", "org.eclipse.jdt.debug.ui.JDTDebugActionSet",
        "org.eclipse.jdt.debug.ui.actions.AllReferences", bVisible);
  }

  public void naturalGroupVisible(boolean bVisible)
  {
    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    // The Watch item exists only after addMainMenuItems. Before that the lookup finds nothing and
    // this call has no effect.
    commandContributionVisible(workbenchWindow, "org.eclipse.ui.run",
        "com.zallador.naturalone.natural.execdebug.ui.menus.Watch", bVisible);
  }

  public void removeSelectionChangedListener(INaturalDebugEditorSelectionListener omdeSrcPageSelectionListener)
  {
    // Only the first occurrence is removed, so a listener that was added twice stays registered
    // once.
    editorSelectionListeners.remove(omdeSrcPageSelectionListener);
  }

  /**
   * Set the visible state of action set contributions.
   * 
   * @param workbenchWindow
   *          The current working setWindow
   * @param menuId
   *          The main menu ID like "org.eclipse.ui.run"
   * @param actionSetId
   *          The action set Id like "org.eclipse.jdt.debug.ui.JDTDebugActionSet"
   * @param actionSetContributionId
   *          The action set contribution item id. like "jdtGroup"
   * @param enableAction
   *          The enable state of the action.
   * @return true if the contribution was found and set.
   */
  private boolean actionSetContributionVisible(IWorkbenchWindow workbenchWindow, String menuId, 
      String actionSetId,final String actionSetContributionId, boolean enableAction)
  {
    IMenuManager menuManager = null;
    /**
     * get the menu Manager
     */
    menuManager = getMenuManager(workbenchWindow, menuId);

    if (menuManager == null)
    {
      return false;
    }
    IContributionItem contrItem = menuManager.find(actionSetContributionId);
    if (contrItem == null)
    {
      return false;
    }
    // setVisible alone does not redraw. The forced update below applies the change.
    contrItem.setVisible(enableAction); // Change the visible state
    menuManager.update(true); // Update the menu
    return true;
  }

  /**
   * Set the visible state of commands contributions.
   * 
   * @param workbenchWindow The current working setWindow
   * @param menuId The main menu ID like "org.eclipse.ui.run"
   * @param commandContributionId As the action set contribution item id. like "jdtGroup"
   * @param enableCommand The enable state of the command.
   * @return true if the contribution was found and set.
   */
  private boolean commandContributionVisible(IWorkbenchWindow workbenchWindow, String menuId,
      final String commandContributionId, boolean enableCommand)
  {
    IMenuManager menuManager = null;
    /**
     * get the menu Manager
     */
    menuManager = getMenuManager(workbenchWindow, menuId);

    if (menuManager == null)
    {
      return false;
    }
    IContributionItem iContributionItem = menuManager.find(commandContributionId);
    if (iContributionItem == null)
    {
      return false;
    }
    iContributionItem.setVisible(enableCommand);
    menuManager.update(true); // Update the menu
    return true;
  }

  /**
   * Checks if the an item already exists
   * 
   * @param workbenchWindow The current workbench window
   * @param menuId The menu id like "org.eclipse.ui.run"
   * @param itemId The item id like "jdtGroup" 
   * @return true if the item is fund
   */
  private boolean isMenuItemAvailable(IWorkbenchWindow workbenchWindow, String menuId, String itemId)
  {
    IMenuManager menuManager = getMenuManager(workbenchWindow, menuId);

    if (menuManager == null)
    {
      return false;
    }
    // This is true only when both the menu and the item exist.
    IContributionItem iContributionItem = menuManager.find(itemId);
    if (iContributionItem == null)
    {
      return false;
    }
    return true;
  }

  /**
   * Search a menu manager for the given menu ID.
   * 
   * @param workbenchWindow The window where the menu should be searched
   * @param menuId The ID of the menu id path e.g "org.eclipse.ui.run" or "org.eclipse.ui.run/jdtGroup"
   * @return The IMenuManager if the given menu was fund otherwise null
   */
  private IMenuManager getMenuManager(IWorkbenchWindow workbenchWindow, String menuId)
  {
    IMenuManager menuManager = null;
    // The contribution tree is reached through the data of the first top-level SWT menu item,
    // expected to be its MenuManager. The parent of that manager is the window's menu bar manager.
    Menu swtMenu = workbenchWindow.getShell().getMenuBar();
    MenuItem[] menuItems = swtMenu.getItems();
    
    IContributionManager contrMenuManager = null;
    // An empty menu bar, or item data that is not a MenuManager, means no manager is found.
    if (menuItems.length > 0 && menuItems[0].getData() instanceof MenuManager)
    {
      MenuManager menulManager = ((MenuManager) menuItems[0].getData()); // File menu manager
      contrMenuManager = menulManager.getParent(); // Menu of the Instance
      if (contrMenuManager == null)
      {
        return null;
      }
      /**
       * Find me menu item like the jdtGroup
       */
      Object object = contrMenuManager.find(menuId);
      if (object == null)
      {
        return null;
      }

      // Remove the subMenuManager and SubContributionItems
      while (object instanceof SubContributionItem)
      {
        object = ((SubContributionItem) object).getInnerItem();
      }
      while (object instanceof SubMenuManager)
      {
        contrMenuManager = ((SubMenuManager) object).getParent();
        if (contrMenuManager instanceof IMenuManager)
        {
          object = contrMenuManager;
        }
        else
        {
          return null;
        }
      }
      
      // Anything other than a menu manager, such as a group marker found by a path, yields null.
      if (object != null && object instanceof IMenuManager)
      {
        menuManager = (IMenuManager) object;
      }
      else
      {
        menuManager = null;
      }
      return menuManager;
    }
    return null;
  }
}

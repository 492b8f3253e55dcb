/*
 * Fills the command history pulldown. Each time the menu is built, getContributionItems walks the
 * shared history from CommandConsole and makes one radio item per entry. Each item is bound to the
 * history command and carries its entry text under KEY_COMMAND_PARM, the same key
 * CommandConsoleHistoryHandler reads. initialize must run first so the items are created with the
 * workbench service locator.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

public class CommandHistoryContributionItem 
              extends CompoundContributionItem 
              implements IWorkbenchContribution {
  /**
   * The ID of the command history command.
   */
  public static final String COMMAND_ID_HISTORY = 
    "com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.CommandHistory"; //$NON-NLS-1$

  /**
   * The ID of the command parameter that carries the selected command.
   */
  public static final String KEY_COMMAND_PARM = "com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.SelectCommandParameter"; //$NON-NLS-1$

  /**
   * Set by initialize and passed to every item built afterwards; it stays null until then.
   */
  private IServiceLocator serviceLocator;

  @Override
  protected IContributionItem[] getContributionItems() {
    List<IContributionItem> menuContributionList = new ArrayList<IContributionItem>();

    String menuItemCommandId = COMMAND_ID_HISTORY;
    // The history order decides the menu order; an empty history yields an empty array and a menu
    // with no entries.
    for (Iterator<String> historyIterator = 
                 CommandConsole.getCommandHistory().getCommandHistory().iterator();
         historyIterator.hasNext();) {
      String label = historyIterator.next();

      // a Map with parameters, they are added to the command         
      Map<String, String> connection = new HashMap<String, String>();
      // A fresh one-entry map for each item keeps every item's command text separate.
      connection.put(KEY_COMMAND_PARM, label);
      menuContributionList.add(addMenuItem(serviceLocator, label, 
                                           menuItemCommandId, connection));
    }
    return menuContributionList.toArray(new IContributionItem[menuContributionList.size()]);
  }



  /**
   * @param locator IServiceLocator
   * @param itemId  menuItemId
   * @return item CommandContributionItem
   */
  public CommandContributionItem addMenuItem(IServiceLocator locator, 
                                             String itemId, String itemCommandId,  
                                             Map parameter) {
    // The passed itemId is replaced by the parameter value, so id, label and parameter all hold
    // the history string; for example, the entry "LOGON LIB1" gives the id, label and parameter
    // "LOGON LIB1".
    itemId = (String) parameter.get(KEY_COMMAND_PARM);

    CommandContributionItemParameter parm = 
      new CommandContributionItemParameter(
        locator, itemId, itemCommandId, CommandContributionItem.STYLE_RADIO);

    // Get object from image registry cache
    ImageRegistry imageRregistry = NaturalIdePlugin.getDefault().getImageRegistry();

    // Every history item uses the icon registered under this key.
    parm.icon = imageRregistry.getDescriptor("NATCOMMAND"); //$NON-NLS-1$
    parm.label = (String) parameter.get(KEY_COMMAND_PARM);
    parm.parameters = parameter;

    CommandContributionItem commandContrItem = new CommandContributionItem(parm);

    return commandContrItem;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.menus.IWorkbenchContribution#initialize(org.eclipse.ui.services.IServiceLocator)
   */
  public void initialize(IServiceLocator serviceLocator) {
    this.serviceLocator = serviceLocator;
  }

}

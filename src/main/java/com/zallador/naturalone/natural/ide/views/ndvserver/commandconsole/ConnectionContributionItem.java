/*
 * Builds a dynamic menu of radio-style command items, one for each connection name held by the
 * command console's mapped environments. The workbench first hands in a service locator through
 * initialize, and every item created later in getContributionItems is bound to it. Each item
 * invokes the same environment-selection command and passes the connection name both as the
 * command parameter and as the radio state, so the checked item follows the selected environment.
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

/**
 * The Class ConnectionContributionItem.
 */
public class ConnectionContributionItem extends CompoundContributionItem implements IWorkbenchContribution {
	
	/** The Constant KEY_ENVIRONMENT. */
	public static final String KEY_ENVIRONMENT = "com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.SelectEnvironment";
	
	/** The Constant KEY_ENVIRONMENT_PARM. */
	public static final String KEY_ENVIRONMENT_PARM = KEY_ENVIRONMENT + "Parameter";
	
	/** The Constant RADIO_STATE_PARM. */
	public static final String RADIO_STATE_PARM = "org.eclipse.ui.commands.radioStateParameter";

	/** The service locator. */
	private IServiceLocator serviceLocator;

	/**
	 * Rebuilt each time the menu is filled; the names come from the pool's HashMap key set, so
	 * item order is not fixed and an empty pool yields an empty menu.
	 */
	@Override
	protected IContributionItem[] getContributionItems() {
		List<IContributionItem> menuContributionList = new ArrayList<IContributionItem>();
		final Iterator<String> connectionNames = CommandConsole.getMappedEnvironments().getConnections().keySet().iterator();
		while (connectionNames.hasNext()) {
			final String label = connectionNames.next();
			Map<String, String> connection = new HashMap<String, String>();
			connection.put(KEY_ENVIRONMENT_PARM, label);
			// Using the same name as the radio state lets the framework check the item whose name
			// equals the command's current state.
			connection.put(RADIO_STATE_PARM, label);
			menuContributionList.add(addMenuItem(serviceLocator, label, KEY_ENVIRONMENT, connection));
		}
		return menuContributionList.toArray(new IContributionItem[menuContributionList.size()]);
	}

	/**
	 * Adds the menu item.
	 *
	 * @param locator the locator
	 * @param itemId the item id
	 * @param itemCommandId the item command id
	 * @param parameter the parameter
	 * @return the command contribution item
	 */
	public CommandContributionItem addMenuItem(IServiceLocator locator, String itemId, String itemCommandId, @SuppressWarnings("rawtypes") Map parameter) {
		// The passed itemId is ignored and replaced by the environment name from the map, so item
		// id, label and parameter all equal the connection name; a map without that key gives null
		// for both id and label.
		itemId = (String) parameter.get(KEY_ENVIRONMENT_PARM);
		CommandContributionItemParameter parm = new CommandContributionItemParameter(locator, itemId, itemCommandId, CommandContributionItem.STYLE_RADIO);
		ImageRegistry imageRregistry = NaturalIdePlugin.getDefault().getImageRegistry();
		// The icon is looked up in the plugin's shared image registry under the key CONNECTION.
		parm.icon = imageRregistry.getDescriptor("CONNECTION");
		parm.label = (String) parameter.get(KEY_ENVIRONMENT_PARM);
		parm.parameters = parameter;
		return new CommandContributionItem(parm);
	}

	/**
	 * Called by the workbench before the items are built; until then serviceLocator is null and
	 * would be handed as-is to each item.
	 */
	@Override
	public void initialize(IServiceLocator serviceLocator) {
		this.serviceLocator = serviceLocator;
	}
}

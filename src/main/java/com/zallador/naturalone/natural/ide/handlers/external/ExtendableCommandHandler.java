/*
 * Runs a set of extension commands in place of its own action. A subclass calls register with a
 * host command name, and the handler then collects every command declared for that name under the
 * commandExtensions extension point. isEnabled refreshes the active list to the commands currently
 * enabled, and execute runs those in order. Because of this, execute uses the result of the most
 * recent isEnabled call. A static table maps each contributing plug-in to a handler class so that,
 * on request, the plug-in can be started by loading that class.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandEvent;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.commands.ICommandListener;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.osgi.framework.Bundle;

/**
 * Handler that is aware of command extensions. 
 */
public abstract class ExtendableCommandHandler extends AbstractHandler
{
    /**
     * Every extension command registered for the host name, whether enabled or not.
     */
    private List<Command> all = new ArrayList<Command>();
    /**
     * The subset of all found enabled by the latest isEnabled call. Execute runs exactly these.
     */
    private List<Command> active = new ArrayList<Command>();
    /**
     * Maps each plug-in contributor to the handler class named in its first
     * org.eclipse.ui.handlers element. It is filled once per class load and shared by every
     * subclass instance.
     */
    private static Hashtable<IContributor, String> contribs = null;
    
    static {
        contribs = new Hashtable<IContributor, String>();
        IConfigurationElement [] elements = 
            Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.handlers");
        for (IConfigurationElement element : elements) {
            IContributor contributor = element.getContributor();
            // Only the first handler class per contributor is kept. Later entries from the same
            // plug-in are ignored.
            if (contribs.get(contributor) == null) {
                String handler = element.getAttribute("class");
                if (handler != null) {
                    contribs.put(contributor, handler);
                }
            }
        }
    }
    
    /**
     * Register this handler using the given extension name.
     *
     * @param extensionName The host command name the command extensions are registered for
     */
    protected void register(String extensionName)
    {
        // Clearing first makes a repeat registration replace the earlier command set instead of
        // adding to it. An empty name leaves the handler with no commands.
        all.clear();
        active.clear();
        if (extensionName.length() > 0)
        {
            ICommandService commandService = PlatformUI.getWorkbench().getService(
                ICommandService.class);
            IConfigurationElement[] elements = Platform
                .getExtensionRegistry().getConfigurationElementsFor(
                    "com.zallador.naturalone.natural.ide.commandExtensions");
            for (IConfigurationElement element : elements)
            {
                if (element.getName().equals("commandExtension"))
                {
                    String name = element.getAttribute("hostCommandName");
                    // Only extensions declared for this host command are taken up.
                    if (name.equals(extensionName))
                    {
                        Command command = commandService.getCommand(element
                            .getAttribute("extensionCommandId"));
                        if (command != null)
                        {
                            all.add(command);
                            // Any state change of an extension command is passed on as a change in
                            // this handler's enabled state, so the framework asks isEnabled again.
                            command.addCommandListener(new ICommandListener()
                            {
                                public void commandChanged(CommandEvent commandEvent)
                                {
                                    fireHandlerChanged(new HandlerEvent(
                                        ExtendableCommandHandler.this, true, false));
                                };
                            });
                            String activate = element.getAttribute("activate");
                            // Loading the contributor's handler class through its bundle can
                            // trigger activation of a lazily started bundle, so that the
                            // extension's handlers are in place. A load failure is ignored apart
                            // from the assertion.
                            if (activate != null && activate.equals("true"))
                            {
                                IContributor contributor = element.getContributor();
                                String klass = contribs.get(contributor);
                                if (klass != null)
                                {
                                    Bundle bundle = Platform.getBundle(contributor.getName());
                                    if (bundle != null)
                                    {
                                        try
                                        {
                                            bundle.loadClass(klass);
                                        }
                                        catch (ClassNotFoundException e)
                                        {
                                            assert false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
     */
    @Override
    public boolean isEnabled()
    {
        boolean enabled = false;
        // Enablement is recomputed on every call, and active is rebuilt as a side effect. The
        // handler is enabled when at least one extension command is.
        active.clear();
        for (Command command : all)
        {
            if (command.isEnabled())
            {
                active.add(command);
                enabled = true;
            }
        }
        return enabled;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // Iterates over a copy, so an isEnabled call during a command's execution can reset active
        // without disturbing this loop. A failing command does not stop the commands after it.
        for (Command command : new ArrayList<Command>(active))
        {
            try
            {
                command.executeWithChecks(event);
            }
            catch (Exception e)
            {
                assert false;
            }
        }
        return null;
    }
}

/*
 * Shows Natural navigator resources in a common navigator and registers itself in
 * NaturalNavigatorStatic when its control is made. The registration is cleared on dispose, but
 * only while this instance is still the registered one. The static toggle queries read command
 * states through that registered view, so they report false while no navigator is open. The
 * memento received in init restores the tree state once the control exists, and again per project
 * on request. The static resource lookup rebuilds the navigator node of a workspace resource by
 * walking up its parents and asking the content providers in order.
 */
package com.zallador.naturalone.natural.navigator.main;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigator;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalProject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.navigator.internal.ENaturalNavigatorCommandStatus;
import com.zallador.naturalone.natural.common.navigator.internal.NaturalNavigatorStatic;
import com.zallador.naturalone.natural.navigator.contents.AbstractNaturalNavigatorContentProviderImpl;
import com.zallador.naturalone.natural.navigator.contents.NaturalNavigatorDefaultContentProvider;
import com.zallador.naturalone.natural.navigator.contents.NaturalNavigatorNaturalContentProvider;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorGroupFolder;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorLibraryFolder;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorNaturalObject;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorParent;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorSubFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * The Natural navigator view: a common navigator over Natural navigator resources, whose tree
 * state is kept in the view memento.
 */
public class NaturalNavigator extends CommonNavigator implements INaturalNavigator {

    /**
     * The providers of the Natural navigator resources, the Natural one first.
     */
    private static final AbstractNaturalNavigatorContentProviderImpl[] RESOURCE_PROVIDERS = new AbstractNaturalNavigatorContentProviderImpl[] {
            new NaturalNavigatorNaturalContentProvider(), new NaturalNavigatorDefaultContentProvider() };

    /**
     * Set in init; null when the view had no saved state, and then no restore runs. It is kept so
     * that restoreState for a project can apply it after the view is open.
     */
    private IMemento memento;

    @Override
    public void init(IViewSite site, IMemento aMemento) throws PartInitException {
        super.init(site, aMemento);
        memento = aMemento;
    }

    @Override
    protected CommonViewer createCommonViewerObject(Composite aParent) {
        // Multi selection with both scroll bars; this is the only viewer class made, which the
        // cast in getFilteredAndSortedChildren relies on.
        return new NaturalNavigatorViewer(getViewSite().getId(), aParent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL) {
            @Override
            protected void internalAdd(Widget widget, Object parentElementOrTreePath, Object[] childElements) {
                super.internalAdd(widget, parentElementOrTreePath, childElements);
                // GTK expands the row again, with no expand event, when its first child comes back: its children are made here.
                if (widget instanceof Item && getExpanded((Item) widget)) {
                    // Runs after super.internalAdd, so the child items are made under an item that
                    // already holds the added elements.
                    createChildren(widget);
                }
            }
        };
    }

    @Override
    public void createPartControl(Composite aParent) {
        super.createPartControl(aParent);
        // Registered only after super.createPartControl, so every caller reaching the view through
        // the static accessors finds a viewer.
        NaturalNavigatorStatic.setNaturalNavigator(this);
        // Double-click and Enter open the files that the nodes adapt to, as the platform's open
        // handler does only for IFile elements; folders and libraries expand as before.
        getCommonViewer().addOpenListener(event -> {
            // A new action per open event, bound to the current page, opens an editor for each
            // file the selected nodes stand for. The cast relies on the tree viewer giving
            // structured selections.
            OpenFileAction openFileAction = new OpenFileAction(getSite().getPage());
            openFileAction.selectionChanged((IStructuredSelection) event.getSelection());
            openFileAction.run();
        });
        if (memento != null) {
            // Restores after the viewer was created and given its input, so the remembered
            // elements can be found.
            new NaturalNavigatorState(getCommonViewer()).restoreState(memento);
        }
    }

    @Override
    public void saveState(IMemento aMemento) {
        super.saveState(aMemento);
        // The navigator state is written into the same memento as the common navigator state,
        // after it.
        new NaturalNavigatorState(getCommonViewer()).saveState(aMemento);
    }

    @Override
    public void dispose() {
        // A navigator opened later keeps its registration when an older one closes.
        if (NaturalNavigatorStatic.getNaturalNavigator() == this) {
            NaturalNavigatorStatic.setNaturalNavigator(null);
        }
        super.dispose();
    }

    @Override
    public void refresh() {
        getCommonViewer().refresh();
    }

    /**
     * Reads the toggle state of the command of the status; false while the command is unknown.
     */
    @Override
    public boolean getToggleState(ENaturalNavigatorCommandStatus aStatus) {
        ICommandService commandService = getSite().getService(ICommandService.class);
        Command command = (commandService == null) ? null : commandService.getCommand(aStatus.getCommandId());
        State state = (command == null) ? null : command.getState(aStatus.getStatusId());
        // A missing service, command or state all give false, and so does any value other than
        // Boolean.TRUE, null included.
        return state != null && Boolean.TRUE.equals(state.getValue());
    }

    @Override
    public void restoreState(INaturalNavigatorNaturalProject naturalNavigatorNaturalProject) {
        if (memento != null) {
            // Reapplies only the part of the saved tree state that belongs to the given project.
            new NaturalNavigatorState(getCommonViewer()).restoreState(memento, naturalNavigatorNaturalProject);
        }
    }

    @Override
    public Object[] getFilteredAndSortedChildren(INaturalNavigatorContainer parent) {
        return ((NaturalNavigatorViewer) getCommonViewer()).getFilteredAndSortedChildren(parent);
    }

    /**
     * @return the open Natural navigator, or null
     */
    public static INaturalNavigator getNaturalNavigator() {
        return NaturalNavigatorStatic.getNaturalNavigator();
    }

    private static boolean getToggleStateOfNavigator(ENaturalNavigatorCommandStatus status) {
        INaturalNavigator naturalNavigator = getNaturalNavigator();
        // False while no navigator is registered, so the six queries below report every toggle as
        // off then.
        return naturalNavigator != null && naturalNavigator.getToggleState(status);
    }

    public static boolean isLibraryView() {
        return getToggleStateOfNavigator(ENaturalNavigatorCommandStatus.SHOW_LIBRARY_VIEW);
    }

    public static boolean showGrouped() {
        return getToggleStateOfNavigator(ENaturalNavigatorCommandStatus.GROUP_BY_OBJECT_TYPES);
    }

    public static boolean showWithUpdateFlags() {
        return getToggleStateOfNavigator(ENaturalNavigatorCommandStatus.SHOW_UPDATE_OBJECTS);
    }

    public static boolean hideRootFolders() {
        return getToggleStateOfNavigator(ENaturalNavigatorCommandStatus.HIDE_ROOT_FOLDERS);
    }

    public static boolean showNaturalProjectsOnly() {
        return getToggleStateOfNavigator(ENaturalNavigatorCommandStatus.SHOW_NATURAL_PROJECTS);
    }

    public static boolean hideFileExtensions() {
        return getToggleStateOfNavigator(ENaturalNavigatorCommandStatus.HIDE_FILE_EXTENSIONS);
    }

    /**
     * Returns the navigator resource of a workspace resource, made through its parents as the
     * content providers make them.
     *
     * @return the navigator resource, or null for the workspace root or a resource none shows
     */
    public static INaturalNavigatorResource getNaturalNavigatorResourceFromIResource(IResource resource) {
        // Ends the recursion: the workspace root and null have no navigator node.
        if (resource == null || resource.getType() == IResource.ROOT) {
            return null;
        }
        // Recursion builds the chain from the project down. For /P/L/SRC/X, P is made first, then
        // L with parent P, SRC with parent L, and X with parent SRC.
        INaturalNavigatorResource parent = getNaturalNavigatorResourceFromIResource(resource.getParent());
        // A project needs no parent, but any other resource whose parent is not a container, or
        // could not be made, gives null, and that null passes down to all its descendants.
        if (resource.getType() != IResource.PROJECT && !(parent instanceof INaturalNavigatorContainer)) {
            return null;
        }
        // the library view shows the objects of a library's sub folders directly below the library
        if (parent instanceof NaturalNavigatorSubFolder && isLibraryView()) {
            // In the library view, the sub folder is skipped and the library itself becomes the
            // parent.
            parent = parent.getParent();
        }
        try {
            // Providers are asked in array order and the first non-null node wins, so the Natural
            // provider takes precedence over the default one.
            for (AbstractNaturalNavigatorContentProviderImpl provider : RESOURCE_PROVIDERS) {
                INaturalNavigatorResource naturalNavigatorResource = provider
                        .createNaturalNavigatorResource((INaturalNavigatorContainer) parent, resource);
                if (naturalNavigatorResource instanceof NaturalNavigatorNaturalObject
                        && parent instanceof NaturalNavigatorLibraryFolder && showGrouped()) {
                    // grouped, the objects of a library folder lie in the group folder of their type
                    ENaturalObjectType type = ((NaturalNavigatorNaturalObject) naturalNavigatorResource).getObjectType();
                    // The node the provider made is replaced by one whose parent is a new group
                    // folder for its object type, inside the library folder's folder.
                    return new NaturalNavigatorNaturalObject(new NaturalNavigatorGroupFolder(
                            (INaturalNavigatorContainer) parent, ((NaturalNavigatorLibraryFolder) parent).getFolder(), type),
                            (IFile) resource, type);
                }
                if (naturalNavigatorResource != null) {
                    return naturalNavigatorResource;
                }
            }
        } catch (NaturalNavigatorResourceException e) {
            // An exception from a provider or a group folder constructor is logged and yields
            // null; the remaining providers are not asked.
            NaturalLog.logError(e);
        }
        return null;
    }

    /**
     * @return the children of a navigator container as the content providers make them
     */
    public static INaturalNavigatorResource[] getChildren(INaturalNavigatorContainer container) {
        // Every provider gets the same wrapper of the container, and their children are appended
        // in provider order. They are neither filtered nor sorted; getFilteredAndSortedChildren
        // gives the view's order.
        NaturalNavigatorParent parent = new NaturalNavigatorParent(container);
        List<INaturalNavigatorResource> children = new ArrayList<INaturalNavigatorResource>();
        for (AbstractNaturalNavigatorContentProviderImpl provider : RESOURCE_PROVIDERS) {
            children.addAll(Arrays.asList(provider.getChildren(parent)));
        }
        return children.toArray(new INaturalNavigatorResource[0]);
    }
}

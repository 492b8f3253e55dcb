/*
 * Base for the server view's action groups. The constructor stores the view, takes the common
 * plugin's image registry and then calls the subclass's makeActions. This means makeActions can
 * use ndvView and getImageDescriptor, but runs before any code in the subclass constructor.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.actions.ActionGroup;

@Deprecated
public abstract class NdvViewActionGroup extends ActionGroup {

    protected INdvView ndvView;

    public NdvViewActionGroup(final INdvView ndvView) {
        super();
        this.ndvView = ndvView;
        imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
        makeActions();
    }

    ImageRegistry imageRregistry;

    /**
     * Returns the image descriptor registered under the given key.
     */
    protected ImageDescriptor getImageDescriptor(String key) {
        return imageRregistry.getDescriptor(key);

    }

    protected abstract void makeActions();

    public INdvView getNdvView() {
        return this.ndvView;
    }

    /**
     * handle the Key pressed event
     */
    public void handleKeyPressed(KeyEvent event) {

    }

    public void runDefaultAction(IStructuredSelection selection) {
    }

}

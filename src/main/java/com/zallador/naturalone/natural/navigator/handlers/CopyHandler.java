package com.zallador.naturalone.natural.navigator.handlers;

import com.zallador.naturalone.natural.navigator.handlers.misc.NNVTransfer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Copies (or, for the cut command, cuts) the resources of the navigator selection to the
 * clipboard for the {@link PasteHandler}: as resources, as file paths and with the marker "Copy"
 * or "Cut" that tells the paste whether to move them.
 */
public class CopyHandler extends AbstractClipboardHandler {

    @Override
    protected boolean isEnabled(org.eclipse.jface.viewers.ISelection selection) {
        return super.isEnabled(selection) && getResources().length == getStructuredSelection().size();
    }

    private IResource[] getResources() {
        List<IResource> resources = new ArrayList<IResource>();
        for (Object o : getStructuredSelection().toList()) {
            IResource resource = getResource(o);
            if (resource != null && resource.exists()) {
                resources.add(resource);
            }
        }
        return resources.toArray(new IResource[0]);
    }

    @Override
    public Object execute(ExecutionEvent event) {
        IResource[] resources = getResources();
        List<String> paths = new ArrayList<String>();
        for (IResource resource : resources) {
            IPath location = resource.getLocation();
            if (location != null) {
                paths.add(location.toOSString());
            }
        }
        String command = event.getCommand().getId().endsWith(".cut") ? "Cut" : "Copy"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (paths.isEmpty()) {
            getClipboard().setContents(new Object[] { resources, command },
                    new Transfer[] { ResourceTransfer.getInstance(), NNVTransfer.getInstance() });
        } else {
            getClipboard().setContents(new Object[] { resources, paths.toArray(new String[0]), command },
                    new Transfer[] { ResourceTransfer.getInstance(), FileTransfer.getInstance(), NNVTransfer.getInstance() });
        }
        return null;
    }
}

/*
 * Tree node for an inactive system file; it behaves like any system file node except that it shows
 * a separate image.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import org.eclipse.jface.resource.ImageDescriptor;

public class NdvViewSystemFileInactiveNode extends NdvViewSystemFileNode
{

    public NdvViewSystemFileInactiveNode(Object parent, String name,
            IPalTypeSystemFile systemFile, INaturalServer ndvConnection)
    {
        super(parent, name, systemFile, ndvConnection);
    }

    /**
     * The object argument is ignored; the image is looked up by a fixed registry key.
     */
    public ImageDescriptor getImageDescriptor(Object object)
    {

        return getImageRregistry().getDescriptor("INACTIVESYSTEMFILE");
    }
}

/*
 * Puts an overlay image on nodes of the development server view according to their connection
 * result. A node whose result is not OK gets an error, warning or SSL-warning image from the
 * common plugin's image registry; an OK node gets a null overlay. Objects that are not nodes are
 * left untouched. The other label-decorator methods keep no state and do nothing.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

/**
 * Error decorator for elements in the NDV Server View.
 */
public class NdvViewErrorDecorator implements ILightweightLabelDecorator {

  @Override
  public void decorate(Object element, IDecoration decoration) {

    if (element instanceof INdvBase) {
      INdvBase baseNode = (INdvBase) element;
      ImageDescriptor descriptor = null;
      // A result other than OK, ERROR, WARNING or WARNING_SSLNOTAUTHENTICATED leaves descriptor
      // null, so that node also gets a null overlay.
      if (baseNode.getConnectionResult() != EConnectionResult.OK) {
        ImageRegistry registry =
            NaturalCommonPlugin.getDefault().getImageRegistry();

        if (baseNode.getConnectionResult() == EConnectionResult.ERROR) {
          descriptor = registry
              .getDescriptor("ERRORDECORATOR");
        } else if (baseNode.getConnectionResult() == EConnectionResult.WARNING) {
          descriptor = registry
              .getDescriptor("WARNINGDECORATOR");
        } else if (baseNode.getConnectionResult() == EConnectionResult.WARNING_SSLNOTAUTHENTICATED) {
          descriptor = registry
              .getDescriptor("SSLWARNINGDECORATOR");
        }
        decoration.addOverlay(descriptor);
      } else {
        decoration.addOverlay(null);
      }
    }
  }

  @Override
  public void addListener(ILabelProviderListener listener) {
    // Nothing to do here.
  }

  @Override
  public void dispose() {
    // Nothing to do here.
  }

  @Override
  public boolean isLabelProperty(Object element, String property) {
    // Returning false tells the viewer that no property change of an element needs the decoration
    // to be recomputed.
    return false;
  }

  @Override
  public void removeListener(ILabelProviderListener listener) {
    // Nothing to do here.
  }
}

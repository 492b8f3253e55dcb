/*
 * Supplies the text, images and descriptions for navigator tree elements. The viewer calls the
 * Object overloads, which pass Natural navigator resources on to the resource overloads. Every
 * other element gets null, except for text, which falls back to the workbench label provider.
 */
package com.zallador.naturalone.natural.navigator.contents;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFile;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.main.NaturalNavigator;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.navigator.IDescriptionProvider;

/**
 * Label provider of the Natural navigator content: each resource gives its own image and text.
 */
public class NaturalNavigatorLabelProvider extends AbstractNaturalNavigatorLabelProviderImpl implements ILabelProvider,
        IDescriptionProvider {

    @Override
    public Image getImage(INaturalNavigatorResource naturalNavigatorResource) {
        return naturalNavigatorResource.getImage();
    }

    @Override
    public String getText(INaturalNavigatorResource naturalNavigatorResource) {
        String text = naturalNavigatorResource.getText();
        // With extensions hidden, a file's name loses everything from its last dot on, so
        // "LIB.NSP" becomes "LIB". Because of the lastIndexOf > 0 test, a name with no dot stays
        // whole, and so does one whose only dot is its first character, such as ".project".
        if (naturalNavigatorResource instanceof INaturalNavigatorFile && NaturalNavigator.hideFileExtensions()
                && text.lastIndexOf('.') > 0) {
            return text.substring(0, text.lastIndexOf('.'));
        }
        return text;
    }

    @Override
    public Image getImage(Object element) {
        // Elements that are not navigator resources get no image.
        return element instanceof INaturalNavigatorResource ? getImage((INaturalNavigatorResource) element) : null;
    }

    @Override
    public String getText(Object element) {
        // The only other element asked is the view's input, the workspace root: its workbench label
        // ("Workspace") is the tooltip of the view's tab.
        return element instanceof INaturalNavigatorResource ? getText((INaturalNavigatorResource) element)
                : getWorkbenchLabelProvider().getText(element);
    }

    @Override
    public String getDescription(Object element) {
        return element instanceof INaturalNavigatorResource ? getDescription((INaturalNavigatorResource) element)
                : null;
    }
}

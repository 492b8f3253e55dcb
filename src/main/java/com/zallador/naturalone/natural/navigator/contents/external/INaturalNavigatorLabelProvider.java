/*
 * The description, image and text that a label provider gives for one navigator resource, beside
 * the viewer-facing calls it inherits from IBaseLabelProvider.
 */
package com.zallador.naturalone.natural.navigator.contents.external;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider of the Natural navigator resources.
 */
public interface INaturalNavigatorLabelProvider extends IBaseLabelProvider {

    public String getDescription(INaturalNavigatorResource naturalNavigatorResource);

    public Image getImage(INaturalNavigatorResource naturalNavigatorResource);

    public String getText(INaturalNavigatorResource naturalNavigatorResource);
}

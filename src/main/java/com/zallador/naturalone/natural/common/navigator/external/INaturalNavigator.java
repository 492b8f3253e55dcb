package com.zallador.naturalone.natural.common.navigator.external;

import com.zallador.naturalone.natural.common.navigator.internal.ENaturalNavigatorCommandStatus;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The Natural Navigator.
 *
 */
public interface INaturalNavigator extends IAdaptable
{

    /** The View ID of the Natural Navigator */
    public static final String NAVIGATORVIEWID = "com.zallador.naturalone.natural.navigator"; //$NON-NLS-1$

    /** The ID of the Natural Navigator content provider */
    public static final String NATURAL_NAVIGATOR_CONTENT_PROVIDER_ID = "com.zallador.naturalone.natural.navigator.contents"; //$NON-NLS-1$

    /**
     * Refreshes the view for all projects.
     */
    void refresh();

    /**
     * This method returns the value of the state of the toggle button with the passed id.
     *
     * @param aStatus
     *            the ENaturalNavigatorCommandStatus of the toggle button
     * @return true for input shown, false for input hidden
     */
    boolean getToggleState(ENaturalNavigatorCommandStatus aStatus);

    /**
     * Expands the tree for the {@link INaturalNavigatorNaturalProject} it has been before closing the project.
     *
     * @param iNaturalNavigatorNaturalProject
     *            the INaturalNavigatorNaturalProject to restore the tree for
     */
    void restoreState(INaturalNavigatorNaturalProject iNaturalNavigatorNaturalProject);

    /**
     * This method returns the filtered and sorted children for the passed parent
     *
     * @return the children filtered and sorted
     */
    Object[] getFilteredAndSortedChildren(INaturalNavigatorContainer parent);

}

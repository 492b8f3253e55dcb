/*
 * Holds the localized strings used by the map wizards. The static initializer loads a resource
 * bundle into the public static String fields, whose names must match the keys in that bundle.
 */
package com.zallador.naturalone.natural.mapeditor.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * Keeps all message strings used by wizards.
 */
public final class Messages extends NLS {

    /**
     * Base name of the properties bundle read by the static initializer below. It resolves to a
     * messages properties file in this package.
     */
    private static final String BUNDLE_NAME =
        "com.zallador.naturalone.natural.mapeditor.wizards.messages"; //$NON-NLS-1$

    //@formatter:off

    public static String FreeRuleFirstPage_AdditionalSearchCriteria;

    public static String FreeRuleFirstPage_AND;

    public static String FreeRuleFirstPage_Keywords;

    public static String FreeRuleFirstPage_Name;

    public static String FreeRuleFirstPage_NoRuleOrOwner;

    public static String FreeRuleFirstPage_OR;

    public static String FreeRuleFirstPage_PredictFreeRule;

    public static String FreeRuleSecondPage_PredictFreeRule;

    public static String FreeRuleSecondPage_SelectFreeRule;

    public static String FreeRuleThirdPage_PredictFreeRule;

    public static String FreeRuleWizard_FirstPageDescription;

    public static String FreeRuleWizard_FreeRuleSelection;

    public static String FreeRuleWizard_ReadRuleTask;

    public static String FreeRuleWizard_SecondPageDescription;

    public static String FreeRuleWizard_ThirdPageDescription;

    public static String NewMapWizard_ContainerDoesNotExist;

    public static String NewMapWizard_Creating;

    public static String NewMapWizard_Error;

    public static String NewMapWizard_MapEditor;

    public static String NewMapWizard_NaturalMap;

    public static String NewMapWizard_NaturalMapDescription;

    public static String NewMapWizard_NewNaturalMap;

    public static String NewMapWizard_OpeningFileForEditing;

    public static String NewMapWizard_NewNaturalLibrary;

    //@formatter:on

    // @formatter:off
    private Messages() {
    }
    // @formatter:on

    static {
        // Eclipse NLS assigns each public static String field the value stored under the key with
        // the same name; it runs once, when the class loads.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}

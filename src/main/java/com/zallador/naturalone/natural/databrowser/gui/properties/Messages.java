/*
 * Holds the localized texts shown by the report property tabs. A static initializer hands the
 * class to the Eclipse NLS mechanism, which fills each public static String field from the
 * messages bundle named below by matching field names to bundle keys, so the fields hold their
 * texts as soon as the class is loaded.
 */
package com.zallador.naturalone.natural.databrowser.gui.properties;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the properties bundle, resolved in this package; each key in it must match one
   * field name below.
   */
  private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.gui.properties.messages"; //$NON-NLS-1$

  /**
   * Field names double as bundle keys, so renaming a field also requires renaming its key in the
   * bundle.
   */
  public static String ReportProperty_LabelDescription;
  public static String ReportProperty_LabelCreated;
  public static String ReportProperty_LabelDDM;
  public static String ReportProperty_LabelDBID;
  public static String ReportProperty_LabelFNR;
  public static String ReportProperty_LabelDBType;
  public static String ReportProperty_LabelHost;
  public static String ReportProperty_LabelPort;
  public static String ReportProperty_LabelTemplate;
  public static String ReportProperty_LabelTemplatePath;
  public static String ReportPropertySource_EditMask;
  public static String ReportPropertySource_FieldHeader;
  public static String ReportPropertySource_ReportName;
  public static String ReportPropertySource_NumberRows;
  public static String ReportPropertySource_ReadBy;
  public static String ReportFilterProperty_LabelFilterField;
  public static String ReportFilterProperty_LabelStartValue;
  public static String ReportFilterProperty_LabelEndValue;
  public static String ReportFilterProperty_LabelMaxResults;
  public static String ReportFilterProperty_LabelNumberRecords;
  public static String ReportFilterProperty_PropertyNotProvided;
  public static String ReportFilterProperty_HeaderResult;
  public static String ReportFieldProperty_ColumnNameOccurrences;
  public static String ReportFieldProperty_ColumnFormat;
  public static String ReportFieldProperty_ColumnType;
  public static String ReportFieldProperty_ColumnDescriptor;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private so the class is only used through its static fields.
   */
  private Messages() {
  }
}

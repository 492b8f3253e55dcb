package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import org.eclipse.osgi.util.NLS;

/**
 * Provides the messages of the DDM editor.
 * 
 */
public final class Messages extends NLS 
{
    /** name of the resource bundle */
    private static final String BUNDLE_NAME = 
        "com.zallador.naturalone.natural.ddmeditor.editor.properties.messages"; //$NON-NLS-1$

    /**
     * constructor
     */
    private Messages() 
    {
        // Holds only static fields, so it is never instantiated.
        super();
    }

    /**
     * name
     */
    public static String GeneralPropertySection_Name;
    
    /**
     * database id
     */
    public static String GeneralPropertySection_DatabaseID;
    
    /**
     * file number
     */
    public static String GeneralPropertySection_FileNumber;
    
    /**
     * DDM type
     */
    public static String GeneralPropertySection_DdmType;
    
    /**
     * coupled files
     */
    public static String PropertySectionAdabasDDM_CoupledFiles;
    
    /**
     * file name
     */
    public static String PropertySectionAdabasDDM_FileName;
    
    /**
     * file number
     */
    public static String PropertySectionAdabasDDM_FileNumber;
    
    /**
     * from
     */
    public static String PropertySectionAdabasDDM_From;
    
    /**
     * to
     */
    public static String PropertySectionAdabasDDM_To;

    /**
     * range
     */
    public static String PropertySectionAdabasField_Range;
    
    /**
     * source
     */
    public static String PropertySectionAdabasField_Source;
    
    /**
     * source fields
     */
    public static String PropertySectionAdabasField_SourceFields;
    
    /**
     * to
     */
    public static String PropertySectionAdabasField_To;
    
    /**
     * default sequence
     */
    public static String PropertySectionAdabasHeader_DefaultSequence;
    
    /**
     * empty
     */
    public static String PropertySectionBase_Empty;
    
    /**
     * no
     */
    public static String PropertySectionBase_No;
    
    /**
     * yes
     */
    public static String PropertySectionBase_Yes;
    
	/**
     * alternate index
     */
    public static String PropertySectionVsamField_AlternateIndex;
    
	/**
     * null flag
     */
    public static String PropertySectionVsamField_FlagNull;
    
	/**
     * sort flag
     */
    public static String PropertySectionVsamField_FlagSort;
    
	/**
     * unique flag
     */
    public static String PropertySectionVsamField_FlagUnique;
    
	/**
     * upgrade flag
     */
    public static String PropertySectionVsamField_FlagUpgrade;
    
	/**
     * max occurrence
     */
    public static String PropertySectionVsamField_MaxOccurrence;
    
	/**
     * redefinition of field
     */
    public static String PropertySectionVsamField_RedefOfField;
    
	/**
     * redefinition offset
     */
    public static String PropertySectionVsamField_RedefOffset;
    
	/**
     * vsam extended file
     */
    public static String PropertySectionVsamHeader_VsamExtendedFile;
    
	/**
     * vsam is compressed
     */
    public static String PropertySectionVsamHeader_VsamIsCompressed;
    
	/**
     * vsam is logical
     */
    public static String PropertySectionVsamHeader_VsamIsLogical;
    
	/**
     * vsam logical fnr
     */
    public static String PropertySectionVsamHeader_VsamLogicalFnr;
    
	/**
     * vsam name
     */
    public static String PropertySectionVsamHeader_VsamName;
    
	/**
     * vsam prefix
     */
    public static String PropertySectionVsamHeader_VsamPrefix;
    
	/**
     * vsam type
     */
    public static String PropertySectionVsamHeader_VsamType;
    
	/**
     * vsam zones
     */
    public static String PropertySectionVsamHeader_VsamZones;
    
    /**
     * colon
     */
    public static String PropertySectionXmlField_Colon;
    
    /**
     * comma
     */
    public static String PropertySectionXmlField_Comma;
    
    /**
     * default
     */
    public static String PropertySectionXmlField_Default;
    
    /**
     * fixed value
     */
    public static String PropertySectionXmlField_FixedValue;
    
    /**
     * flags
     */
    public static String PropertySectionXmlField_Flags;
    
    /**
     * occurrence
     */
    public static String PropertySectionXmlField_Occurrence;
    
    /**
     * XML tag
     */
    public static String PropertySectionXmlField_XmlTag;
    
    /**
     * xpath
     */
    public static String PropertySectionXmlField_XPath;

    /**
     * collection
     */
    public static String PropertySectionXmlHeader_Collection;
    
    /**
     * doctype
     */
    public static String PropertySectionXmlHeader_Doctype;
    
    /**
     * namespace
     */
    public static String PropertySectionXmlHeader_Namespace;
    
    /**
     * prefix
     */
    public static String PropertySectionXmlHeader_Prefix;
    
    /**
     * schema
     */
    public static String PropertySectionXmlHeader_Schema;
    
    /**
     * uri
     */
    public static String PropertySectionXmlHeader_Uri;

    /**
     * ddm
     */
    public static String TabbedPropertiesLabelProvdier_DDM;
    
    /**
     * ddm field
     */
    public static String TabbedPropertiesLabelProvdier_DdmField;
    
    /**
     * ddm header
     */
    public static String TabbedPropertiesLabelProvdier_DdmHeader;

    // initialize resource bundle
    static 
    {
        // Fills every public static String field from the bundle's properties file by matching the
        // key to the field name, so a field and its key must be renamed together, keeping
        // spellings such as TabbedPropertiesLabelProvdier exactly. A key with no field, or a field
        // with no key, is reported by NLS instead of failing the load.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}

package com.zallador.naturalone.natural.common.main.external;

import com.zallador.naturalone.natural.common.main.NaturalCommonPluginImpl;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.paltransactions.external.IPalClientIdentification;

import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

/**
 * The single activator class for the whole Natural plug-in.
 */
public class NaturalCommonPlugin extends NaturalCommonPluginImpl
{
    /** Plugin id of Natural IDE */
    public static final String IDEPLUGIN_ID = "com.zallador.naturalone.natural.ide";

    /** Identifier of the Natural-Nature */
    public static final String NATURAL_NATURE_ID = IDEPLUGIN_ID + ".naturalNature";

    /** Identifier of the Natural builder */
    public static final String NATURAL_BUILDER_ID = IDEPLUGIN_ID + ".naturalBuilder";

    /** Identifier of the Natural perspective */
    public static final String NATURAL_PERSPECTIVE_ID = IDEPLUGIN_ID + ".NaturalPerspective";

    /** The plug-in id */
    public static final String PLUGIN_ID = "com.zallador.naturalone.natural.common";

    /** the id for the Natural icon */
    public static final String NATIMG_NATURAL = "NATURAL";

    /** the id for the Natural16 icon */
    public static final String NATIMG_NATURAL16 = "NATURAL16";

    /** the id for the Natural1 icon */
    public static final String NATIMG_NATURAL1 = "NATURAL1";

    /** the id for the Natural banner icon */
    public static final String NATIMG_NATURALBANNER = "NATURALBANNER";

    /** the id for the Natural logo icon */
    public static final String NATIMG_NATURALLOGO = "NATURALLOGO";

    /** the id for the Resources */
    public static final String NATIMG_RESOURCES = "RESOURCES";

    /** the ID for the Active-Systemfiles folder */
    public static final String NATIMG_ACTIVESYSTEMFILES = "ACTIVESYSTEMFILES";

    /** the ID for the Arrow-Down icon */
    public static final String NATIMG_ARROWDOWN = "ARROWDOWN";

    /** the ID for the Arrow-up icon */
    public static final String NATIMG_ARROWUP = "ARROWUP";

    /** the ID for the Collapsed Icon */
    public static final String NATIMG_COLLAPSED = "COLLAPSED";

    /** the ID for the Expanded Icon */
    public static final String NATIMG_EXPANDED = "EXPANDED";

    /** the ID for the Close-Folder on the Natural Logon-panel */
    public static final String NATIMG_CLOSELOGON = "CLOSELOGON";

    /** the ID for the Folder-panel */
    public static final String NATIMG_FOLDER = "FOLDER";

    /** the ID for the GP-icon */
    public static final String NATIMG_GP = "GP";

    /** the ID for the Libraries on the Natural Logon-Panel */
    public static final String NATIMG_LOGONLIB = "LOGONLIB";

    /** the ID for the Open-Folder symbol */
    public static final String NATIMG_OPENFOLDER = "OPENFOLDER";

    /** the ID for the Source-Objects */
    public static final String NATIMG_SOURCE = "SOURCE";

    /** the ID for the Source-GP Objects */
    public static final String NATIMG_SOURCEGP = "SOURCEGP";

    /** the ID for the Inactive-Systemfiles folder */
    public static final String NATIMG_INACTIVESYSTEMFILE = "INACTIVESYSTEMFILE";

    // Natural Object types
    /** the ID for the Object Copy of Type NATURAL3 */
    public static final String NATIMG_NATOBJ3 = "NATOBJ3";

    /** the ID for the Object Copy of Type RESOURCE3 */
    public static final String NATIMG_NATOBJ3RES = "NATOBJ3RES";

    /** the ID for the Object Copy of Type NATURAL4 */
    public static final String NATIMG_NATOBJ4 = "NATOBJ4";

    /** the ID for the Object Copy of Type NATURAL5 */
    public static final String NATIMG_NATOBJ5 = "NATOBJ5";

    /** the ID for the Object Copy of Type NATURAL6 */
    public static final String NATIMG_NATOBJ6 = "NATOBJ6";

    /** the ID for the Object Copy of Type NATURAL7 */
    public static final String NATIMG_NATOBJ7 = "NATOBJ7";

    /** the ID for the Object Copy of Type NATURAL8 */
    public static final String NATIMG_NATOBJ8 = "NATOBJ8";

    /** the ID for the Object Copy of Type NATURAL A */
    public static final String NATIMG_NATOBJA = "NATOBJA";

    /** the ID for the Object Copy of Type NATURAL D */
    public static final String NATIMG_NATOBJD = "NATOBJD";

    /** the ID for the Object Copy of Type NATURAL ERR */
    public static final String NATIMG_NATOBJERR = "NATOBJERR";

    /** the ID for the Object Copy of Type NATURAL G */
    public static final String NATIMG_NATOBJG = "NATOBJG";

    /** the ID for the Object Copy of Type NATURAL H */
    public static final String NATIMG_NATOBJH = "NATOBJH";

    /** the ID for the Object Copy of Type NATURAL L */
    public static final String NATIMG_NATOBJL = "NATOBJL";

    /** the ID for the Object Copy of Type NATURAL M */
    public static final String NATIMG_NATOBJM = "NATOBJM";

    /** the ID for the Object Copy of Type NATURAL N */
    public static final String NATIMG_NATOBJN = "NATOBJN";

    /** the ID for the Object Copy of Type NATURAL P */
    public static final String NATIMG_NATOBJP = "NATOBJP";

    /** the ID for the Object Copy of Type NATURAL S */
    public static final String NATIMG_NATOBJS = "NATOBJS";

    /* Natural GP Object types */
    /** the ID for the GP-Object Copy of Type NATURAL3GP */
    public static final String NATIMG_NATOBJGP3 = "NATOBJGP3";

    /** the ID for the GP-Object Copy of Type RESOURCE3GP */
    public static final String NATIMG_NATOBJGP3RES = "NATOBJGP3RES";

    /** the ID for the GP-Object Copy of Type NATURAL4GP */
    public static final String NATIMG_NATOBJGP4 = "NATOBJGP4";

    /** the ID for the GP-Object Copy of Type NATURAL5GP */
    public static final String NATIMG_NATOBJGP5 = "NATOBJGP5";

    /** the ID for the GP-Object Copy of Type NATURAL6GP */
    public static final String NATIMG_NATOBJGP6 = "NATOBJGP6";

    /** the ID for the GP-Object Copy of Type NATURAL7GP */
    public static final String NATIMG_NATOBJGP7 = "NATOBJGP7";

    /** the ID for the GP-Object Copy of Type NATURAL8GP */
    public static final String NATIMG_NATOBJGP8 = "NATOBJGP8";

    /** the ID for the GP-Object Copy of Type NATURALA GP */
    public static final String NATIMG_NATOBJGPA = "NATOBJGPA";

    /** the ID for the GP-Object Copy of Type NATURALD GP */
    public static final String NATIMG_NATOBJGPD = "NATOBJGPD";

    /** the ID for the GP-Object Copy of Type NATURALG GP */
    public static final String NATIMG_NATOBJGPG = "NATOBJGPG";

    /** the ID for the GP-Object Copy of Type NATURALH GP */
    public static final String NATIMG_NATOBJGPH = "NATOBJGPH";

    /** the ID for the GP-Object Copy of Type NATURALL GP */
    public static final String NATIMG_NATOBJGPL = "NATOBJGPL";

    /** the ID for the GP-Object Copy of Type NATURALM GP */
    public static final String NATIMG_NATOBJGPM = "NATOBJGPM";

    /** the ID for the GP-Object Copy of Type NATURALN GP */
    public static final String NATIMG_NATOBJGPN = "NATOBJGPN";

    /** the ID for the GP-Object Copy of Type NATURALP GP */
    public static final String NATIMG_NATOBJGPP = "NATOBJGPP";

    /** the ID for the GP-Object Copy of Type NATURALS GP */
    public static final String NATIMG_NATOBJGPS = "NATOBJGPS";

    /* Natural SOURCE Object types */
    /** the ID for the SOURCE-Object Copy of Type NATURAL3SOURCE */
    public static final String NATIMG_NATOBJSRC3 = "NATOBJSRC3";

    /** the ID for the SOURCE-Object Copy of Type RESOURCE3SOURCE */
    public static final String NATIMG_NATOBJSRC3RES = "NATOBJSRC3RES";

    /** the ID for the SOURCE-Object Copy of Type NATURAL4SOURCE */
    public static final String NATIMG_NATOBJSRC4 = "NATOBJSRC4";

    /** the ID for the SOURCE-Object Copy of Type NATURAL5SOURCE */
    public static final String NATIMG_NATOBJSRC5 = "NATOBJSRC5";

    /** the ID for the SOURCE-Object Copy of Type NATURAL6SOURCE */
    public static final String NATIMG_NATOBJSRC6 = "NATOBJSRC6";

    /** the ID for the SOURCE-Object Copy of Type NATURAL7SOURCE */
    public static final String NATIMG_NATOBJSRC7 = "NATOBJSRC7";

    /** the ID for the SOURCE-Object Copy of Type NATURAL8SOURCE */
    public static final String NATIMG_NATOBJSRC8 = "NATOBJSRC8";

    /** the ID for the SOURCE-Object Copy of Type NATURALASOURCE */
    public static final String NATIMG_NATOBJSRCA = "NATOBJSRCA";

    /** the ID for the SOURCE-Object Copy of Type NATURALCSOURCE */
    public static final String NATIMG_NATOBJSRCC = "NATOBJSRCC";

    /** the ID for the SOURCE-Object Copy of Type NATURALDSOURCE */
    public static final String NATIMG_NATOBJSRCD = "NATOBJSRCD";

    /** the ID for the SOURCE-Object Copy of Type NATURALGSOURCE */
    public static final String NATIMG_NATOBJSRCG = "NATOBJSRCG";

    /** the ID for the SOURCE-Object Copy of Type NATURALHSOURCE */
    public static final String NATIMG_NATOBJSRCH = "NATOBJSRCH";

    /** the ID for the SOURCE-Object Copy of Type NATURALLSOURCE */
    public static final String NATIMG_NATOBJSRCL = "NATOBJSRCL";

    /** the ID for the SOURCE-Object Copy of Type NATURALMSOURCE */
    public static final String NATIMG_NATOBJSRCM = "NATOBJSRCM";

    /** the ID for the SOURCE-Object Copy of Type NATURALNSOURCE */
    public static final String NATIMG_NATOBJSRCN = "NATOBJSRCN";

    /** the ID for the SOURCE-Object Copy of Type NATURALPSOURCE */
    public static final String NATIMG_NATOBJSRCP = "NATOBJSRCP";

    /** the ID for the SOURCE-Object Copy of Type NATURALSSOURCE */
    public static final String NATIMG_NATOBJSRCS = "NATOBJSRCS";

    /** the ID for the SOURCE-Object Copy of Type NATURALTSOURCE */
    public static final String NATIMG_NATOBJSRCT = "NATOBJSRCT";

    /** the ID for the SOURCE-Object Copy of Type NATURALESOURCE */
    public static final String NATIMG_NATOBJSRCE = "NATOBJSRCE";

    /** the ID for the Filter Icon */
    public static final String NATIMG_FILTER = "FILTER";

    /** the ID for the Filter Icon */
    public static final String NATIMG_FILTER2 = "FILTER2";

    /** the ID for the inherited Filter Icon */
    public static final String NATIMG_INHERITEDFILTER = "INHERITEDFILTER";

    /** the ID for the Icons */
    public static final String NATIMG_SUPPRLN1 = "SUPPRLN1";

    /** the ID for the Icons */
    public static final String NATIMG_SUPPRLN2 = "SUPPRLN2";

    /** the ID for the Icons */
    public static final String NATIMG_RMTENV = "RMTENV";

    /** the ID for the Icons */
    public static final String NATIMG_RMTENVSSL = "RMTENVSSL";

    /** the ID for the Icons */
    public static final String NATIMG_LOCALENV = "LOCALENV";

    /** the ID for the Icons */
    public static final String NATIMG_RMTMAPPER = "RMTMAPPER";

    /** the ID for the Icons */
    public static final String NATIMG_PGMEDIT = "PGMEDIT";

    /** the ID for the Icons */
    public static final String NATIMG_DLGEDIT = "DLGEDIT";

    /** the ID for the Icons */
    public static final String NATIMG_MAPEDIT = "MAPEDIT";

    /** the ID for the Icons */
    public static final String NATIMG_DAEEDIT = "DAEEDIT";

    /** the ID for the Icons */
    public static final String NATIMG_DDMEDIT = "DDMEDIT";

    /** the ID for the Icons */
    public static final String NATIMG_SERVERERRORDECORATOR = "SERVERERRORDECORATOR";

    /** the ID for the Icons */
    public static final String NATIMG_ERRORDECORATOR = "ERRORDECORATOR";

    /** the ID for the Icons */
    public static final String NATIMG_NDVSOURCEDECORATOR = "NDVSOURCEDECORATOR";

    /** the ID for the Icons */
    public static final String NATIMG_WARNINGDECORATOR = "WARNINGDECORATOR";

    /** the ID for the Icons */
    public static final String NATIMG_SSLWARNINGDECORATOR = "SSLWARNINGDECORATOR";

    /** the ID for the Icons */
    public static final String NATIMG_INFODECORATOR = "INFODECORATOR";

    /** the ID for the Icons */
    public static final String NATIMG_CONFLICTDECORATOR = "CONFLICTDECORATOR";

    /** the ID for the Collapse All function icon */
    public static final String NATIMG_COLLAPSE_ALL = "COLLAPSE_ALL";

    /** the ID for the Filters icon */
    public static final String NATIMG_FILTERS = "FILTERS";

    /** the ID for the Icons */
    public static final String NATIMG_NATOBJPAGELAYOUT = "NATOBJPAGELAYOUT";

    /** the ID for the NDV View library refresh */
    public static final String NATIMG_NDVVIEW_REFRESH_DISABLED = "NDVVIEW_REFRESH_DISABLED";

    /** the ID for the NDV View library refresh */
    public static final String NATIMG_NDVVIEW_REFRESH_ENABLED = "NDVVIEW_REFRESH_ENABLED";

    /** the ID for the NDV View open */
    public static final String NATIMG_NDVVIEW_OPEN = "NDVVIEW_OPEN";

    /** the ID for the NDV View check */
    public static final String NATIMG_NDVVIEW_CHECK = "NDVVIEW_CHECK";

    /** the ID for the NDV View catalog */
    public static final String NATIMG_NDVVIEW_CAT = "NDVVIEW_CAT";

    /** the ID for the NDV View stow */
    public static final String NATIMG_NDVVIEW_STOW = "NDVVIEW_STOW";

    /** the ID for the NDV View unmap */
    public static final String NATIMG_UNMAP_RMTENV = "UNMAP_RMTENV";

    /** the ID for the NDV View execute */
    public static final String NATIMG_NDVVIEW_EXECUTE = "NDVVIEW_EXECUTE";

    /** the ID for the Natural Perspective new object banner */
    public static final String NATIMG_NEW_OBJECT_BANNER = "NEW_OBJECT_BANNER";

    /** the ID for the NDV View add to New Project */
    public static final String NATIMG_NDVVIEW_ADDTONEWPROJECT = "NDVVIEW_ADDTONEWPROJECT";

    /** the ID for the NDV View add to Existing Project */
    public static final String NATIMG_NDVVIEW_ADDTOEXISTINGPROJECT = "NDVVIEW_ADDTOEXISTINGPROJECT";

    /** the ID new Natural Project Icon */
    public static final String NATIMG_NATURAL_PROJECT = "NATURAL_PROJECT";

    /** the ID old Natural Project Icon */
    public static final String NATIMG_NATURAL_PROJECTOLD = "NATURAL_PROJECTOLD";

    /** the ID for Natural Project Icon */
    public static final String NATIMG_NATURAL_PROJECTFILE = "NATURAL_PROJECTFILE";

    /** the ID for Natural Library Icon */
    public static final String NATIMG_NATURAL_LIBARY = "NATURAL_LIBRARY";

    /** the ID for Natural Virtual Library Icon */
    public static final String NATIMG_NATURAL_VIRTUALLIBARY = "NATURAL_VIRTUALLIBRARY";

    /** the ID for Natural Library folder Icon */
    public static final String NATIMG_NATURAL_LIBARYFOLDER = "NATURAL_LIBRARYFOLDER";

    /** the ID for Natural Virtual Library folder Icon */
    public static final String NATIMG_NATURAL_VIRTUALLIBARYFOLDER = "NATURAL_VIRTUALLIBRARYFOLDER";

    /** the ID for Natural source folder */
    public static final String NATIMG_NATURAL_SRCFOLDER = "NATURAL_SRCFOLDER";

    /** the ID for Natural resource folder */
    public static final String NATIMG_NATURAL_RESFOLDER = "NATURAL_RESFOLDER";

    /** the ID for Natural error folder */
    public static final String NATIMG_NATURAL_ERRFOLDER = "NATURAL_ERRFOLDER";

    /** the ID for none Natural content */
    public static final String NATIMG_NATURAL_UNKNOWN = "NATURAL_UNKNOWN";

    /** the ID for Natural excluded resource */
    public static final String NATIMG_NATURAL_EXCLUDED = "NATURAL_EXCLUDED";

    /** the ID for XREF active icon */
    public static final String NATIMG_XREFACTIVE = "XREF-ACTIVE";

    /** the ID for XREF passive icon */
    public static final String NATIMG_XREFPASSIVE = "XREF-PASSIVE";

    /** the ID for the Content Assist Key Proposal Icon */
    public static final String NATIMG_CA_KEY = "CA_KEY";

    /** the ID for the Content Assist Stmnt Proposal Icon */
    public static final String NATIMG_CA_STMNT = "CA_STMNT";

    /** the ID for the Content Assist Template Proposal Icon */
    public static final String NATIMG_CA_TEMPLATE = "CA_TEMPLATE";

    /** the ID for the Content Assist Local Object Proposal Icon */
    public static final String NATIMG_CA_LOCAL = "CA_LOCAL";

    /** the ID for the Builder Console*/
    public static final String NATIMG_BUILDERCONSOLE = "BUILDERCONSOLE";

    /** the IDs for the outline statements */
    public static final String IMG_OUT_STATEMENT = "OUTLINE STATEMENT";

    /** the IDs for images for local variables */
    public static final String IMG_VAR_LOCAL = "LOCAL VARIABLE";

    /** the IDs for images for global variables */
    public static final String IMG_VAR_GLOBAL = "GLOBAL VARIABLE";

    /** the IDs for images for AIV variables */
    public static final String IMG_VAR_AIV = "AIV VARIABLE";

    /** the IDs for images for SYSTEM variables */
    public static final String IMG_VAR_SYSTEM = "SYSTEM VARIABLE";

    /** the IDs for images for CTX variables */
    public static final String IMG_VAR_CTX = "CONTEXT VARIABLE";

    /** the IDs for images for local groups */
    public static final String IMG_GROUP_LOCAL = "LOCAL GROUP";

    /** the IDs for images for global groups */
    public static final String IMG_GROUP_GLOBAL = "GLOBAL GROUP";

    /** the IDs for images for AIV groups */
    public static final String IMG_GROUP_AIV = "AIV GROUP";

    /** the IDs for images for CONTEXT groups */
    public static final String IMG_GROUP_CONTEXT = "CONTEXT GROUP";

    /** the IDs for images for SYSTEM groups */
    public static final String IMG_GROUP_SYSTEM = "SYSTEM GROUP";
    
    /** the IDs for images for SYSTEM folders */
    public static final String IMG_FOLDER_SYSTEM = "SYSTEM FOLDER";    

    /** the IDs for images for AIV folders */
    public static final String IMG_FOLDER_AIV = "AIV FOLDER";
    
    /** the IDs for images for local folders */
    public static final String IMG_FOLDER_LOCAL = "LOCAL FOLDER";

    /** the IDs for images for global folders */
    public static final String IMG_FOLDER_GLOBAL = "GLOBAL FOLDER";
    
    /** the IDs for images for CONTEXT folders */
    public static final String IMG_FOLDER_CONTEXT = "CONTEXT FOLDER";
    
    /** the IDs for images for REDEFINITION BASE */
    public static final String IMG_REDEFBASE = "REDEFINITION_BASE";

    /** the IDs for images for local XARRAY */
    public static final String IMG_XARRAY_LOCAL = "LOCAL XARRAY";

    /** the IDs for images for global XARRAY */
    public static final String IMG_XARRAY_GLOBAL = "GLOBAL XARRAY";

    /** the IDs for images for AIV XARRAY */
    public static final String IMG_XARRAY_AIV = "AIV XARRAY";

    /** the IDs for images for CTX XARRAY */
    public static final String IMG_XARRAY_CONTEXT = "CONTEXT XARRAY";

    /** the IDs for images for SYSTEM XARRAY */
    public static final String IMG_XARRAY_SYSTEM = "SYSTEM XARRAY";

    /** the IDs for images for local VARRAY */
    public static final String IMG_VARRAY_LOCAL = "LOCAL VARRAY";
    
    /** the IDs for images for global VARRAY */
    public static final String IMG_VARRAY_GLOBAL = "GLOBAL VARRAY";
    
    /** the IDs for images for AIV VARRAY */
    public static final String IMG_VARRAY_AIV = "AIV VARRAY";
    
    /** the IDs for images for SYSTEM VARRAY */
    public static final String IMG_VARRAY_SYSTEM = "SYSTEM VARRAY";
    
    /** the IDs for images for CONTEXT VARRAY */
    public static final String IMG_VARRAY_CONTEXT = "CONTEXT VARRAY";
    
    /** the IDs for images for local REDEFINITIONS */
    public static final String IMG_REDEF_LOCAL = "LOCAL REDEF";

    /** the IDs for images for global REDEFINITIONS */
    public static final String IMG_REDEF_GLOBAL = "GLOBAL REDEF";

    /** the IDs for images for AIV REDEFINITIONS */
    public static final String IMG_REDEF_AIV = "AIV REDEF";

    /** the IDs for images for SYSTEM REDEFINITIONS */
    public static final String IMG_REDEF_SYSTEM = "SYSTEM REDEF";

    /** the IDs for images for CONTEXT REDEFINITIONS */
    public static final String IMG_REDEF_CONTEXT = "CONTEXT REDEF";

    /** the IDs for images for AIV array*/
    public static final String IMG_ARRAY_AIV = "AIV ARRAY";

    /** the IDs for images for local array*/
    public static final String IMG_ARRAY_LOCAL = "LOCAL ARRAY";

    /** the IDs for images for global array*/
    public static final String IMG_ARRAY_GLOBAL = "GLOBAL ARRAY";

    /** the IDs for images for SYSTEM array*/
    public static final String IMG_ARRAY_SYSTEM = "SYSTEM ARRAY";

    /** the IDs for images for CONTEXT array*/
    public static final String IMG_ARRAY_CONTEXT = "CONTEXT ARRAY";

    /** the IDs for images for AIV array elements */
    public static final String IMG_ARRAYEL_AIV = "AIV ARRAYEL";
    
    /** the IDs for images for local array elements */
    public static final String IMG_ARRAYEL_LOCAL = "LOCAL ARRAYEL";
    
    /** the IDs for images for global array elements */
    public static final String IMG_ARRAYEL_GLOBAL = "GLOBAL ARRAYEL";
    
    /** the IDs for images for SYSTEM array elements */
    public static final String IMG_ARRAYEL_SYSTEM = "SYSTEM ARRAYEL";
    
    /** the IDs for images for CONTEXT array elements */
    public static final String IMG_ARRAYEL_CONTEXT = "CONTEXT ARRAYEL";

    /** the IDs for images for SYSTEM read-only */
    public static final String IMG_READONLY_SYSTEM = "SYSTEM READONLY";

    /** the IDs for images for GLOBAL read-only */
    public static final String IMG_READONLY_GLOBAL = "GLOBAL READONLY";

    /** the IDs for images for AIV read-only */
    public static final String IMG_READONLY_AIV = "AIV READONLY";

    /** the IDs for images for LOCAL read-only */
    public static final String IMG_READONLY_LOCAL = "LOCAL READONLY";

    /** the IDs for images for CONTEXT read-only */
    public static final String IMG_READONLY_CONTEXT = "CONTEXT READONLY";

    /** the IDs for images for ARRAY SYSTEM read-only */
    public static final String IMG_READONLY_ARRSYSTEM = "ARRAY SYSTEM READONLY";

    /** the IDs for images for ARRAY GLOBAL read-only */
    public static final String IMG_READONLY_ARRGLOBAL = "ARRAY GLOBAL READONLY";

    /** the IDs for images for ARRAY LOCAL read-only */
    public static final String IMG_READONLY_ARRLOCAL = "ARRAY LOCAL READONLY";

    /** the IDs for images for ARRAY AIV read-only */
    public static final String IMG_READONLY_ARRAIV = "ARRAY AIV READONLY";

    /** the IDs for images for ARRAY CTX read-only */
    public static final String IMG_READONLY_ARRCTX = "ARRAY CTX READONLY";

    /** the IDs for images for ARRAY ELEMENT SYSTEM read-only */
    public static final String IMG_ARRAYELRDO_SYSTEM = "ARRAY ELEMENT SYSTEM READONLY";

    /** the IDs for images for ARRAY ELEMENT CONTEXT read-only  */
    public static final String IMG_ARRAYELRDO_CONTEXT = "ARRAY ELEMENT CONTEXT READONLY";

    /** the IDs for images for ARRAY ELEMENT LOCAL read-only */
    public static final String IMG_ARRAYELRDO_LOCAL = "ARRAY ELEMENT LOCAL READONLY";

    /** the IDs for images for ARRAY ELEMENT GLOBAL read-only */
    public static final String IMG_ARRAYELRDO_GLOBAL = "ARRAY ELEMENT GLOBAL READONLY";

    /** the IDs for images for ARRAY ELEMENT AIV read-only */
    public static final String IMG_ARRAYELRDO_AIV = "ARRAY ELEMENT AIV READONLY";

    /** the IDs for images for CallStack Watch Expressions */
    public static final String IMG_WATCH_EXPRESSION = "WATCH EXPRESSION";

    /** the IDs for images for CallStack Watch Expressions that are "Disabled" */
    public static final String IMG_WATCH_EXPRESSION_DISABLED = "WATCH EXPRESSION DISABLED";

    /** the IDs for images for CallStack Watchpoints (Toggle Breakpoints / Toggle Watchpoints) */
    public static final String IMG_TOGGLE_WATCHPOINT = "TOGGLE WATCHPOINT";

    /** the IDs for images for CallStack inactive Watchpoints (Toggle Breakpoints / Toggle Watchpoints) */
    public static final String IMG_TOGGLE_WATCHPOINT_DISABLED = "TOGGLE WATCHPOINT DISABLED";

    /** Content-assist img */
    public static final String NATIMG_CONTENT_ASSIST = "CONTENT ASSIST";

    /** id of block statements */
    public static final String IMG_BLOCK_STATEMENT = "BLOCK STATEMENT";

    /** id of constructor user exit icon */
    public static final String NATIMG_CST_UE = "CONSTRUCT USER EXIT";
    /** id of old constructor user exit icon */
    public static final String NATIMG_CST_O_UE = "OLD CONSTRUCT USER EXIT";

    /** id of NatStack Command */
    public static final String NATIMG_NATSTACK_COMMAND = "NATSTACK_COMMAND";

    /** id of NatStack Command Element */
    public static final String NATIMG_NATSTACK_COMMAND_ELEMENT = "NATSTACK_COMMAND_ELEMENT";

    /** id of NatStack Data */
    public static final String NATIMG_NATSTACK_DATA = "NATSTACK_DATA";

    /** id of NatStack Data that should be formatted */
    public static final String NATIMG_NATSTACK_DATA_FORMATTED = "NATSTACK_DATA_FORMATTED";

    /** id of NatStack Data Element */
    public static final String NATIMG_NATSTACK_DATA_ELEMENT = "NATSTACK_DATA_ELEMENT";

    /** id of Timestamp Conflict Icon */
    public static final String NATIMG_TIMESTAMP_CONFLICT = "TIMESTAMP_CONFLICT";

    /** Is used for linked Objects inside the Nat&Eclipse Explorer */
    public static final String NATIMG_NATOBJSRCD_LNK = "NATIMG_NATOBJSRCD_LNK";

    /** Is used for linked Objects inside the Nat&Eclipse Explorer */
    public static final String NATIMG_NATOBJGPD_LNK = "NATIMG_NATOBJGPD_LNK";

    /** Is used for linked Objects inside the Nat&Eclipse Explorer */
    public static final String NATIMG_NATOBJD_LNK = "NATIMG_NATOBJD_LNK";

    /** Is used for the Exkludefilter for the Filter/Inheritd/Mixed Systemfiles view ... */
    public static final String NATIMG_EXCLUDEFILTER = "EXCLUDEFILTER";

    /** Is used for the Includefilter for the Filter/Inheritd/Mixed Systemfiles view ... */
    public static final String NATIMG_INCLUDEFILTER = "INCLUDEFILTER";

    /** Is used for the mixed filter for the Filter/Inheritd/Mixed Systemfiles view ... */
    public static final String NATIMG_MIXEDFILTER = "MIXEDFILTER";

    /** Is used for the File icon for the Filter/Inheritd/Mixed Systemfiles view ... */
    public static final String NATIMG_FILE = "FILE";

    /** Is used for the checked-box in the Selection-Dialog */
    public static final String NATIMG_CHKBOX_CHECKED = "CHECKED";

    /** Is used for the unchecked-box in the Selection-Dialog */
    public static final String NATIMG_CHKBOX_UNCHECKED = "UNCHECKED";

    /** Is used for the Selected-View in the Selection-Dialog */
    public static final String NATIMG_SELECTED_FILTER = "SELECTED_FILTER";

    /** the ID for the last message marker */
    public static final String NATIMG_LASTMSG_MARKER = "LASTMSG_MARKER";

    /** the ID for the last message warning */
    public static final String NATIMG_LASTMSG_WRN = "LASTMSG_WRN";

    /**
     * Default constructor.<br>
     * Should not be called from outside, but will be called by the Eclipse framework automatically.
     */
    public NaturalCommonPlugin()
    {
        // Must stay public and take no arguments, because Eclipse creates the activator itself.
        // All set-up is inherited from NaturalCommonPluginImpl.
        super();
    }

    /**
     * Returns the shared instance.
     */
    public static NaturalCommonPlugin getDefault()
    {
        // NaturalCommonPluginImpl holds the shared instance. This cast assumes that instance is a
        // NaturalCommonPlugin, and it throws ClassCastException if any other subclass was
        // registered. A null shared instance passes through the cast as null, so callers must
        // still handle null.
        return (NaturalCommonPlugin) NaturalCommonPluginImpl.getDefault();
    }

    /**
     * Returns a combination of the preference stores for the Natural plug-in.<br>
     * Using this preference store retrieves stored preferences from both stores.
     * 
     * @return the preference store
     */
    public IPreferenceStore getCombinedPreferenceStore()
    {
        // The store is built on the first call and cached in combinedPreferenceStore. Every later
        // call returns that same instance, so the list of chained stores and their order are fixed
        // from the first call on.
        if (combinedPreferenceStore == null)
        {
            // The order of this list decides precedence. ChainedPreferenceStore serves each key
            // from the first store in the chain that contains it.
            ArrayList<IPreferenceStore> preferenceStores = new ArrayList<IPreferenceStore>();
            // Natural preferences come first, so a key defined in this store overrides the same
            // key in the general editor preferences.
            preferenceStores.add(NaturalPreferenceContext.getPreferenceStore());
            // The shared editor preferences from EditorsUI supply any key the Natural store does
            // not define.
            preferenceStores.add(EditorsUI.getPreferenceStore());
            // The chained store is read-only, and writing through it throws
            // UnsupportedOperationException. Values must be set on the underlying stores. The
            // chained store forwards their property changes to its own listeners.
            combinedPreferenceStore = new ChainedPreferenceStore(preferenceStores
                    .toArray(new IPreferenceStore[preferenceStores.size()]));
        }
        // After the first call this is always the cached instance, so callers may keep the
        // reference instead of asking again.
        return combinedPreferenceStore;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path.
     * 
     * @param path
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        // This is a static pass-through, so callers need only this external class. The result,
        // including the result for a path that does not exist, is whatever NaturalCommonPluginImpl
        // returns.
        return NaturalCommonPluginImpl.getImageDescriptor(path);
    }

    /**
     * Returns a image representing the specified extension.
     */
    public static Image getExtensionImage(String extension)
    {
        // This is a static pass-through. The image for an unknown or null extension, and whether
        // the caller must dispose of it, are decided by NaturalCommonPluginImpl.
        return NaturalCommonPluginImpl.getExtensionImage(extension);
    }

    /**
     * Gets the PAL client identification.
     * 
     * @return the PAL client identification
     */
    public static IPalClientIdentification getPalClientIdentification()
    {
        // This is a static pass-through. It returns exactly the identification object that
        // NaturalCommonPluginImpl provides, so it is not created here.
        return NaturalCommonPluginImpl.getPalClientIdentification();
    }

    /** Stores the combined preference store of the current plug-in */
    private IPreferenceStore combinedPreferenceStore;

    /**
     * Checks if the requested plug-in id is available or not.
     * 
     * @param pluginId
     *            - the plug-id that should be tested
     * @return true if the plug-in with the given id is available, otherwise false
     */
    public static boolean isPluginAvailable(String pluginId)
    {
        // This is a static pass-through. The availability check, and how an unknown or null id is
        // treated, belong to NaturalCommonPluginImpl.
        return NaturalCommonPluginImpl.isPluginAvailable(pluginId);
    }
}

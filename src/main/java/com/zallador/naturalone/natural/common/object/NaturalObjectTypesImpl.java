/*
 * Translates between Natural object types and files, PAL type codes, image registry keys and
 * catalog characters. All three lookup tables are static and built on first use by the method that
 * needs them, then reused. The reverse PAL table has no entry for the code shared by ANYSOURCE and
 * ANY.
 */
package com.zallador.naturalone.natural.common.object;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.swt.graphics.Image;

public class NaturalObjectTypesImpl
{

	/**
	 * Only static helpers; the protected constructor leaves room for subclasses.
	 */
	protected NaturalObjectTypesImpl()
	{}
	
	/**
	 * A null file gives _NONE. A file directly inside a resource folder is always RESOURCE,
	 * whatever its extension. Otherwise the first enum value, apart from _NONE and _MAX, whose
	 * extension equals the file extension wins. No match, including a file without an extension,
	 * falls back to RESOURCE.
	 */
	public static ENaturalObjectType getTypeByFile(IFile file)
	{

		if (file == null) 
			return ENaturalObjectType._NONE;

		if ((file.getParent() instanceof IFolder) && 
			NaturalLibrary.isResourceFolder((IFolder)file.getParent()))
			
			return ENaturalObjectType.RESOURCE;
		
		else
		{
			
			String fileExtension = file.getFileExtension();
			
			for (ENaturalObjectType type : ENaturalObjectType.values())
			{
				
				if ((type != ENaturalObjectType._NONE) &&
					(type != ENaturalObjectType._MAX ) &&
			    	(type.getExt().equals(fileExtension)))
				{
			    
					return type;
					
				}
				
			}
		    
			return ENaturalObjectType.RESOURCE;
		    
		}
		 
	}
	
	/**
	 * Maps a type to a key in the common plugin's image registry and returns that image. Types not
	 * listed here, such as RESOURCE, have no key.
	 */
	public static Image getTypeImageByType(ENaturalObjectType type)
	{
	    if (typeImageByType==null){
		typeImageByType = new HashMap<ENaturalObjectType, String>(); 
		typeImageByType.put(ENaturalObjectType.DDM,          "NATOBJSRCD");
		typeImageByType.put(ENaturalObjectType.GDA,          "NATOBJSRCG");
		typeImageByType.put(ENaturalObjectType.LDA,          "NATOBJSRCL");
		typeImageByType.put(ENaturalObjectType.PDA,          "NATOBJSRCA");
		typeImageByType.put(ENaturalObjectType.SUBROUTINE,   "NATOBJSRCS");
		typeImageByType.put(ENaturalObjectType.SUBPROGRAM,   "NATOBJSRCN");
		typeImageByType.put(ENaturalObjectType.FUNCTION,     "NATOBJSRC7");
		typeImageByType.put(ENaturalObjectType.HELPROUTINE,  "NATOBJSRCH");
		typeImageByType.put(ENaturalObjectType.MAP,          "NATOBJSRCM");
		typeImageByType.put(ENaturalObjectType.PROGRAM,      "NATOBJSRCP");
		typeImageByType.put(ENaturalObjectType.DIALOG,       "NATOBJSRC3");
		typeImageByType.put(ENaturalObjectType.CLASS,        "NATOBJSRC4");
		typeImageByType.put(ENaturalObjectType.ADAPTER,      "NATOBJSRC8");
		typeImageByType.put(ENaturalObjectType.COPYCODE,     "NATOBJSRCC");
		typeImageByType.put(ENaturalObjectType.TEXT,         "NATOBJSRCT");
		typeImageByType.put(ENaturalObjectType.ERROR,        "NATOBJSRCE");
		typeImageByType.put(ENaturalObjectType.PAGELAYOUT,   "NATOBJPAGELAYOUT");
	    }
	    return NaturalCommonPlugin.getDefault().getImageRegistry().get(typeImageByType.get(type));
	    		
	}
	
	/**
	 * Returns null for any code not in the table, including 131072, which is used only in the
	 * forward direction.
	 */
	public static ENaturalObjectType getTypeByPalType(int palType)
	{
	    if (typeByPalType==null){
		typeByPalType = new HashMap<Number,ENaturalObjectType>();
		typeByPalType.put(Integer.valueOf(8      ), ENaturalObjectType.DDM         );
		typeByPalType.put(Integer.valueOf(1      ), ENaturalObjectType.GDA         );
		typeByPalType.put(Integer.valueOf(2      ), ENaturalObjectType.LDA         );
		typeByPalType.put(Integer.valueOf(4      ), ENaturalObjectType.PDA         );
		typeByPalType.put(Integer.valueOf(256    ), ENaturalObjectType.SUBROUTINE  );
		typeByPalType.put(Integer.valueOf(32     ), ENaturalObjectType.SUBPROGRAM  );
		typeByPalType.put(Integer.valueOf(524288 ), ENaturalObjectType.FUNCTION    );
		typeByPalType.put(Integer.valueOf(512    ), ENaturalObjectType.HELPROUTINE );
		typeByPalType.put(Integer.valueOf(64     ), ENaturalObjectType.MAP         );
		typeByPalType.put(Integer.valueOf(16     ), ENaturalObjectType.PROGRAM     );
		typeByPalType.put(Integer.valueOf(2048   ), ENaturalObjectType.DIALOG      );
		typeByPalType.put(Integer.valueOf(1024   ), ENaturalObjectType.CLASS       );
		typeByPalType.put(Integer.valueOf(2097152), ENaturalObjectType.ADAPTER     );
		typeByPalType.put(Integer.valueOf(128    ), ENaturalObjectType.COPYCODE    );
		typeByPalType.put(Integer.valueOf(4096   ), ENaturalObjectType.TEXT        );
		typeByPalType.put(Integer.valueOf(32768  ), ENaturalObjectType.ERROR       );
		typeByPalType.put(Integer.valueOf(65536  ), ENaturalObjectType.RESOURCE    );    
	    }
		return typeByPalType.get(Integer.valueOf(palType));
	    			
	}

	/**
	 * Returns -1 for types without a code, such as _NONE or PAGELAYOUT. ANYSOURCE and ANY both map
	 * to 131072, so a round trip through getTypeByPalType cannot recover either one.
	 */
	public static int getPalTypeByType(ENaturalObjectType type)
	{
	    if (palTypeByType==null){
		palTypeByType = new HashMap<ENaturalObjectType, Number>();
		palTypeByType.put(ENaturalObjectType.DDM         , Integer.valueOf(8      ));
		palTypeByType.put(ENaturalObjectType.GDA         , Integer.valueOf(1      ));
		palTypeByType.put(ENaturalObjectType.LDA         , Integer.valueOf(2      ));
		palTypeByType.put(ENaturalObjectType.PDA         , Integer.valueOf(4      ));
		palTypeByType.put(ENaturalObjectType.SUBROUTINE  , Integer.valueOf(256    ));
		palTypeByType.put(ENaturalObjectType.SUBPROGRAM  , Integer.valueOf(32     ));
		palTypeByType.put(ENaturalObjectType.FUNCTION    , Integer.valueOf(524288 ));
		palTypeByType.put(ENaturalObjectType.HELPROUTINE , Integer.valueOf(512    ));
		palTypeByType.put(ENaturalObjectType.MAP         , Integer.valueOf(64     ));
		palTypeByType.put(ENaturalObjectType.PROGRAM     , Integer.valueOf(16     ));
		palTypeByType.put(ENaturalObjectType.DIALOG      , Integer.valueOf(2048   ));
		palTypeByType.put(ENaturalObjectType.CLASS       , Integer.valueOf(1024   ));
		palTypeByType.put(ENaturalObjectType.ADAPTER     , Integer.valueOf(2097152));
		palTypeByType.put(ENaturalObjectType.COPYCODE    , Integer.valueOf(128    ));
		palTypeByType.put(ENaturalObjectType.TEXT        , Integer.valueOf(4096   ));
		palTypeByType.put(ENaturalObjectType.ERROR       , Integer.valueOf(32768  ));
		palTypeByType.put(ENaturalObjectType.RESOURCE    , Integer.valueOf(65536  ));    
		palTypeByType.put(ENaturalObjectType.ANYSOURCE ,   Integer.valueOf(131072 ));
		palTypeByType.put(ENaturalObjectType.ANY ,         Integer.valueOf(131072 ));
	    }
	    Number ID =  palTypeByType.get(type);
	    if(ID==null){
		return -1;
	    }
	    else
		return ID.intValue();
	}
	
	/**
	 * True only for projects whose connection type is WINDOWS.
	 */
	public static boolean catalogOfDialogsSupported(INaturalProject naturalProject)
	{
		return naturalProject.getConnectionProperties().getConnectionType() == ENaturalProjectConnectionType.WINDOWS;
	}
	
	/**
	 * Joins the catalog character of each type from getCatTypes with commas and no trailing comma;
	 * three types with characters P, N and S give "P,N,S". An empty array gives "".
	 */
	public static String getDefaultCATALLSequence()
	{
	    ENaturalObjectType catTypeArray[] = ENaturalObjectType.getCatTypes();
	    StringBuffer CMCatStr = new StringBuffer();	    
	    
	    for (int idx = 0; idx < catTypeArray.length; idx++ )
	    {	    
		CMCatStr.append(catTypeArray[idx].getChar());
		if (idx <catTypeArray.length -1)
		{
		    CMCatStr.append(",");
		}
	    }
	    return CMCatStr.toString();    
	}
	
	private static HashMap<ENaturalObjectType,String>				   typeImageByType = null;
	private static HashMap<Number,ENaturalObjectType>                  typeByPalType = null;
	private static HashMap<ENaturalObjectType,Number>                  palTypeByType = null;
	
}

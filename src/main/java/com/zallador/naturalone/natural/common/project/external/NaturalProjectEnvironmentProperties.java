/*
 * Gives outside code a public type for a project's environment settings: step libraries, the NSV
 * step library, system files, private mode and private library names. It does this by forwarding
 * every constructor and method, with arguments and results unchanged, to
 * NaturalProjectEnvironmentPropertiesImpl. Reading from a server or the workspace, persisting, and
 * XML import and export therefore all happen in that superclass, and its exceptions pass straight
 * through. Each instance is bound to one project through the constructor, while change listeners
 * are registered through static methods.
 */
package com.zallador.naturalone.natural.common.project.external;

import com.zallador.naturalone.natural.auxiliary.project.external.NaturalProjectSystemFile;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.project.NaturalProjectEnvironmentPropertiesImpl;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEnvironmentPropertiesChangedListener;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class NaturalProjectEnvironmentProperties extends NaturalProjectEnvironmentPropertiesImpl 
{	
	/**
	 * A public constant holding the semicolon separator; no method in this class refers to it.
	 */
	public static final String STRING_SEPARATOR 		= ";";

	/**
	 * This class declares no instance fields, so all state lives in the superclass.
	 */
	public NaturalProjectEnvironmentProperties(INaturalProject naturalProject)
	{
		super(naturalProject);
	}

	/**
	 * Static, so a listener is registered with the superclass rather than with one instance; pair
	 * it with removePropertiesChangedListener to stop notifications.
	 */
	public static void addPropertiesChangedListener(INaturalProjectEnvironmentPropertiesChangedListener listener)
	{
		NaturalProjectEnvironmentPropertiesImpl.addPropertiesChangedListener(listener);
	}

	public static void removePropertiesChangedListener(INaturalProjectEnvironmentPropertiesChangedListener listener)
	{	
		NaturalProjectEnvironmentPropertiesImpl.removePropertiesChangedListener(listener);
	}

	public void setSteplibs(INaturalLibrary[] steplibs)
	{
		super.setSteplibs(steplibs);
	}
	
	/**
	 * The three getSteplibs overloads select by library object, by library name, or take no
	 * argument; each returns whatever array the superclass produces.
	 */
	public INaturalLibrary[] getSteplibs(INaturalLibrary currentLibrary)
	{
		return super.getSteplibs(currentLibrary);
	}	
	
	public INaturalLibrary[] getSteplibs()
	{
		return super.getSteplibs();
	}	
	
	public INaturalLibrary[] getSteplibs(String libraryName)
	{
		return super.getSteplibs(libraryName);
	}	
	
	public void setSteplibNSV(INaturalLibrary steplibNSV)
	{
		super.setSteplibNSV(steplibNSV);
	}
	
	/**
	 * As with step libraries, the NSV step library can be looked up either by library object or by
	 * name.
	 */
	public INaturalLibrary getSteplibNSV(INaturalLibrary currentLibrary)
	{
		return super.getSteplibNSV(currentLibrary);
	}
	
	public INaturalLibrary getLibraryWithFuser(INaturalLibrary naturalLibrary)
	{
		return super.getLibraryWithFuser(naturalLibrary);
	}

	public INaturalLibrary getSteplibNSV(String libraryName)
	{
		return super.getSteplibNSV(libraryName);
	}
	
	/**
	 * addSystemLibrary is passed through unchanged; the superclass decides how it affects the
	 * returned order.
	 */
	public INaturalLibrary[] getLibrarySearchOrder(INaturalLibrary currentLibrary, boolean addSystemLibrary)
	{
		return super.getLibrarySearchOrder(currentLibrary, addSystemLibrary);
	}

	public INaturalLibrary getTargetLibrary(INaturalLibrary currentLibrary)
	{
		return super.getTargetLibrary(currentLibrary);
	}

	public NaturalProjectSystemFile getFnat()
	{
		return super.getFnat();
	}
	
	public NaturalProjectSystemFile getFuser()
	{
		return super.getFuser();
	}

	public NaturalProjectSystemFile getFsec()
	{
		return super.getFsec();
	}

	public NaturalProjectSystemFile getFddm()
	{
		return super.getFddm();
	}

	public NaturalProjectSystemFile getFdic()
	{
		return super.getFdic();
	}

	/**
	 * This returns a boxed Boolean, while the per-library overload below returns a primitive
	 * boolean.
	 */
	public Boolean isPrivateMode()
	{
		return super.isPrivateMode();
	}
	
	public void setPrivateMode(boolean developmentMode)
	{
		super.setPrivateMode(developmentMode);
	}
	
	public boolean isPrivateMode(INaturalLibrary currentLibrary)
	{
		return super.isPrivateMode(currentLibrary);
	}	
	
	/**
	 * This two-argument form takes the library and the flag directly and declares no checked
	 * exception, unlike the no-argument setPrivateModePersistent further down.
	 */
	public void setPrivateModePersistent(
		INaturalLibrary currentLibrary, 
		boolean developmentMode) 
		{
		super.setPrivateModePersistent(currentLibrary, developmentMode);
		}

	/**
	 * Builds a library from name, dbid, fnr, fnat and fuser, all forwarded exactly as given.
	 */
	public INaturalLibrary makeNaturalSteplib(
			String name,
			int dbid, 
			int fnr, 
			NaturalProjectSystemFile fnat, 
			NaturalProjectSystemFile fuser)
	{
		return super.makeNaturalSteplib(name, dbid, fnr, fnat, fuser);
	}
	
	public void readFromServerAndSetPersistent(
		INaturalServer naturalServer) 
		{
		super.readFromServerAndSetPersistent(naturalServer);
		}

	/**
	 * The three boolean flags are forwarded in the same order; since they share a type, swapping
	 * two of them at a call site still compiles.
	 */
	public void readFromPalNscSteplibs(
		INaturalLibrary naturalLibrary,
		INaturalServer naturalServer,
		boolean setLibraryFuser, 
		boolean doLogon, 
		boolean isAddToExistingProject) 
		{
		super.readFromPalNscSteplibs(naturalLibrary, naturalServer, setLibraryFuser, doLogon, isAddToExistingProject);
		}

	/**
	 * The string conversions for step libraries and the NSV step library come in
	 * FromString/ToString pairs, and the superclass alone defines the text format.
	 */
	public INaturalLibrary[] steplibsFromString(String stringSteplibs)
	{
		return super.steplibsFromString(stringSteplibs);
	}

	public String steplibsToString()
	{
		return super.steplibsToString();
	}
	
	public INaturalLibrary steplibNSVFromString(String stringSteplibNSV)
	{
		return super.steplibNSVFromString(stringSteplibNSV);
	}
	
	public String steplibNSVToString()
	{
		return super.steplibNSVToString();
	}
	
	/**
	 * The no-argument persistence methods declare CoreException, whereas the overloads that take a
	 * library name and values declare no checked exception.
	 */
	public void setPrivateModePersistent() throws CoreException
	{
		super.setPrivateModePersistent();
	}
	
	public void setSteplibsPersistent() throws CoreException
	{
		super.setSteplibsPersistent();
	}

	public void setSteplibsPersistent(String libraryName, INaturalLibrary[] steplibs) 
	{
		super.setSteplibsPersistent(libraryName, steplibs);
	}	

	public void setSteplibNSVPersistent() throws CoreException
	{
		super.setSteplibNSVPersistent();
	}
	
	public void setSteplibNSVPersistent(String libraryName, INaturalLibrary steplibNSV) 
	{
		super.setSteplibNSVPersistent(libraryName, steplibNSV);
	}	

	public void delLibSteplibsPersistent() throws CoreException
	{
		super.delLibSteplibsPersistent();
	}

	public void readPersistentFromWS() throws CoreException
	{
		super.readPersistentFromWS();
	}

	public void setPersistent() throws CoreException
	{
		super.setPersistent();
	}

	public void insertIntoXmlDoc(Document document, Node element)
	{
		super.insertIntoXmlDoc(document, element);
	}

	/**
	 * Declares plain Exception, so callers must handle any failure the superclass raises while
	 * applying defaults from the XML document.
	 */
	public void setProjectDefaultFromXmlDoc(Document document) throws Exception
	{
		super.setProjectDefaultFromXmlDoc(document);
	}

	public void delUserModePersistent() throws CoreException
	{
		super.delUserModePersistent();
	}
	
	public boolean hasPrivateLibraries()
	{
		return super.hasPrivateLibraries();
	}
	
	public boolean hasPrivateLibrary(INaturalLibrary naturalLibrary)
	{
		return super.hasPrivateLibrary(naturalLibrary);
	}
	
	public void setPrivateLibraryName(INaturalLibrary naturalLibrary, String privateName)
	{
		super.setPrivateLibraryName(naturalLibrary, privateName);
	}	
	
	public String getPrivateLibraryName(INaturalLibrary naturalLibrary)
	{
		return super.getPrivateLibraryName(naturalLibrary);
	}    
	
}

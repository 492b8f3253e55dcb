/*
 * Lets a parser get an object provider for a Natural source file from an Eclipse workspace. init
 * maps the file's absolute path to a workspace file, builds the Natural object, and swaps in a
 * provider made for that object's library. It also creates an AIV provider for the object. start,
 * stop and getSourceOptions forward only to a provider that is set and is not this instance. The
 * properties getters and getAdapter read what init stored, so init must run before they return
 * anything other than null.
 */
package com.zallador.naturalone.natural.natstyle.parser;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;
import com.zallador.naturalone.natural.common.builder.external.NaturalBuilderStatics;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.parser.internal.IAivProvider;
import com.zallador.naturalone.natural.parser.internal.IObjectProvider;
import com.zallador.naturalone.natural.parser.internal.ISourceOptions;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Resolves a Natural file to its workspace library's object provider and delegates to it.
 * getAdapter exposes the AIV provider of the resolved object.
 */
public class NATstyleNaturalParserEclipseObjectProvider implements IObjectProvider, INatStyleParserAdaptable {
	
    /**
     * When null, init skips resolution and returns this instance, and every delegating method does
     * nothing.
     */
    private IWorkspace workspace = null;
    /**
     * Holds this instance, the library's provider, or null after a failed resolution.
     */
    private IObjectProvider provider = null;
    private IAivProvider aivProvider = null;
    private INaturalObject natobj = null;
    
    
    public boolean isEclipseWorkspace() {
        if (workspace != null)
            return true;
        return false;
    }

    public boolean isObjectProvider() {
        if (provider != null)
            return true;
        return false;
    }

    public NATstyleNaturalParserEclipseObjectProvider(IWorkspace aWorkspace) {
        workspace = aWorkspace;
    }

    /**
     * Replaces only the delegate. natobj and aivProvider keep the values from the last init, so
     * the properties getters and getAdapter still describe that object.
     */
    public void setNewProvider(IObjectProvider eclipseObjectProvider) {
        provider = eclipseObjectProvider;
    }

    /**
     * Returns this instance when there is no workspace. On success it returns the library's
     * provider, and null if resolution fails.
     */
    public IObjectProvider init(File naturalFile) {
        // Set to this first, so init returns this when there is no workspace. The provider != this
        // checks then turn start, stop and getSourceOptions into no-ops.
        provider = this;
        if(workspace != null)
        {
	        try
	        {
	            IPath location =
	            Path.fromOSString(naturalFile.getAbsolutePath());
	            IFile file = workspace.getRoot().getFileForLocation(location);
	            natobj = NaturalObject.create(file);
	            provider = NaturalBuilderStatics.createObjectProvider(natobj.getNaturalLibrary());
	            aivProvider = NaturalProject.createAivProvider(natobj);
	        }
	        catch(IllegalStateException ise)
	        {
	            // The failing step may come after natobj is set. For example, if
	            // createObjectProvider throws, natobj keeps the new object, aivProvider keeps its
	            // earlier value, and provider is null.
	            provider = null;
	        }
	        catch(NaturalLibraryException nle)
	        {
	            provider = null;
	        }
			catch (NaturalObjectException noe) 
			{
				provider = null;
			}
        }
        return provider;
    }

    /**
     * Null until init has created the Natural object.
     */
    public INaturalProjectParserProperties getNaturalParserProperties() 
    {
        if (natobj != null)
        {
        	return natobj.getNaturalProject().getNaturalParserProperties();
        }
        return null;
    }
    
    /**
     * Identifier properties come from the resolved object's project. Null before init has created
     * that object.
     */
    public INaturalParserIdentifierPropertiesInternal getNaturalParserProperties(INaturalParserPropertiesInternal aNaturalParserProperties)
    {
        if (natobj != null)
        {
        	return natobj.getNaturalProject().getNaturalParserProperties().getParserIdentifier();        	
        }
        return null;    	
    }
    
    
	@Override
	public void start() {
        // Forwarding when the provider is this instance would call this method again without end.
        if (provider != null && provider != this)
            provider.start();
	}

	@Override
	public void stop() {
        if (provider != null && provider != this)
            provider.stop();
	}

	@Override
	public ISourceOptions getSourceOptions(String objectName, ENaturalObjectType objectType) {
        if (provider != null && provider != this)
            return provider.getSourceOptions(objectName, objectType);
        // Null both before a successful init and when the provider is this instance.
        return null;
	}
	
	//Adaptable implementation
	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) 
	{
		// Only IAivProvider is answered, and it stays null until init gets that far. Any other
		// class gives null.
		if (IAivProvider.class.equals(adapter)) 
		{
			return aivProvider;
		}
		return null;
	} 
}

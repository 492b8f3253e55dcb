/*
 * Holds a Natural project's property groups (connection, environment, parser, general, logging,
 * builder and editor) and moves them between an XML document, the project file and the project's
 * persistent workspace storage. Each group getter builds a default group bound to the project on
 * first use, so the XML, read and persist methods can call the getters without creating groups
 * first. createNewNaturalPropertiesInXmlDoc writes the groups into a document, readFromProjectFile
 * parses the project file and passes the document to setFromXmlDoc, and readFromUserFile and
 * setPersistent read and write each group's persistent values. Natsec library profile lookups are
 * passed on to the project's Natsec runtime profile project.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileProperties;
import com.zallador.naturalone.natural.auxiliary.project.natsec.external.INaturalFileNatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.project.NaturalProjectXmlProperties;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectEnvironmentProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.Node;

public class NaturalProjectProperties extends 
                                      NaturalFileProperties {
	 public static final QualifiedName
	  NATURAL_PROPERTIES = new QualifiedName(null, "NaturalProperties"); //$NON-NLS-1$
		
	   	 private INaturalProject naturalProject = null;
	     /**
	      * Each group field stays null until its getter first runs; a setter may replace it, and
	      * setting null makes the next get build a fresh default group.
	      */
	     private NaturalProjectConnectionProperties connectionProperties = null;
	     private NaturalProjectEnvironmentProperties environmentProperties = null;
	     private INaturalProjectParserProperties parserProperties = null;
	     private NaturalProjectGeneralProperties generalProperties = null;
	     private INaturalProjectLoggingProperties loggingProperties = null;
	     private INaturalProjectBuilderProperties builderProperties = null;
	     private INaturalProjectEditorProperties editorProperties = null;
	     
	     /**
	      * Boxed flags that this class only stores and returns; callers set them, and a null
	      * passed to a setter comes back from the matching getter.
	      */
	     private Boolean propertiesLoaded = false;
	     private Boolean defaultPropertiesCreated = false;

	     
	     /**
	      * No group is created here; the project reference, which may be null, is what every
	      * lazily built group receives.
	      */
	     public NaturalProjectProperties(INaturalProject naturalProject)
	     {
	         this.naturalProject = naturalProject;
	     }
	     
		 @Override
		 public NaturalProjectConnectionProperties getConnectionProperties()
		 {
			 // Lazy creation: the first call builds a default group for this project and later
			 // calls return that same object until a setter replaces it.
			 if (connectionProperties == null) 
			   connectionProperties = new NaturalProjectConnectionProperties(naturalProject);
			 return connectionProperties;
		 }
		
		 public void setConnectionProperties(NaturalProjectConnectionProperties connectionProperties)
		 {
			 this.connectionProperties = connectionProperties;
		 }
		 
		 @Override
		 public NaturalProjectEnvironmentProperties getEnvironmentProperties()
		 {
			 if (environmentProperties == null) 
			   environmentProperties = new NaturalProjectEnvironmentProperties(naturalProject);
			 return environmentProperties;
		 }
		
		 /**
		  * Replaces the environment group that getEnvironmentProperties returns and that the XML
		  * and persist methods use.
		  */
		 public void setServerProperties(NaturalProjectEnvironmentProperties environmentProperties)
		 {
			 this.environmentProperties = environmentProperties;
		 }
		 
		 @Override
		 public INaturalProjectParserProperties getParserProperties()
		 {
			 if (parserProperties == null) 
			   parserProperties = new NaturalProjectParserProperties(naturalProject);
			 return parserProperties;
		 }
		
		 public void setParserProperties(INaturalProjectParserProperties parserProperties)
		 {
			 this.parserProperties = parserProperties;
		 }
		 
		 @Override
		 public INaturalProjectEditorProperties getEditorProperties()
		 {
			 if (editorProperties == null) 
			   editorProperties = new NaturalProjectEditorProperties(naturalProject);
			 return editorProperties;
		 }
		
		 public void setEditorProperties(INaturalProjectEditorProperties editorProperties)
		 {
			 this.editorProperties = editorProperties;
		 }
		 
		 @Override
		 public NaturalProjectGeneralProperties getGeneralProperties()
		 {
			 if (generalProperties == null) 
			   generalProperties = new NaturalProjectGeneralProperties(naturalProject);
			 return generalProperties;
		 }
		
		 public void setGeneralProperties(NaturalProjectGeneralProperties generalProperties)
		 {
			 this.generalProperties = generalProperties;
		 }
		 
		 @Override
		 public 	INaturalProjectLoggingProperties getLoggingProperties()
		 {
			 if (loggingProperties == null) 
			   loggingProperties = new NaturalProjectLoggingProperties(naturalProject);
			 return loggingProperties;
		 }
		
		 public void setLoggingProperties(INaturalProjectLoggingProperties loggingProperties)
		 {
			 this.loggingProperties = loggingProperties;
		 }
		 
		 @Override
		 public INaturalProjectBuilderProperties getBuilderProperties()
		 {
			 if (builderProperties == null) 
			   builderProperties = new NaturalProjectBuilderProperties(naturalProject);
			 return builderProperties;
		 }
		
		 public void setBuilderProperties(INaturalProjectBuilderProperties builderProperties)
		 {
			 this.builderProperties = builderProperties;
		 }
		 
		 public  INaturalProject getNaturalProject()
		 {
			 return naturalProject;
		 }
		 
		 public Boolean isPropertiesLoaded()
		 {
			return propertiesLoaded;
		 }
		    public void setPropertiesLoaded(Boolean propertyStatus)
		 {
		    	propertiesLoaded = propertyStatus;
		 }
		    public Boolean isDefaultPropertiesCreated()
		 {
			return defaultPropertiesCreated;
		 }
		 public void setPropertiesCreated(Boolean propertyStatus)
		 {
		    	defaultPropertiesCreated = propertyStatus;
		 }
		 /**
		  * A method that inserts the Natural project
		  * properties with their current values into the Xml doc
		  * @param xmlProperties of the persistent project properties
		  */
         public void createNewNaturalPropertiesInXmlDoc
                      (NaturalProjectXmlProperties xmlProperties )
         {
				// With no insert position the method writes nothing and returns without an error.
				Node rootNode = xmlProperties.getNaturalPropertiesInsertPosition();
				if (rootNode != null )
				{
					// The calls append in this order, which becomes the element order in the
					// document: connection, parser, general, environment, optional Natsec, AIVs,
					// logging, builder, editor.
					getConnectionProperties() 
					 .createNewConnectionPropertiesInXmlDoc(xmlProperties
							 .getDocument(), rootNode);
					getParserProperties()
					 .createNewParserPropertiesInXmlDoc(xmlProperties
							 .getDocument(), rootNode);
					getGeneralProperties()  
					 . insertIntoXmlDoc(xmlProperties
							 .getDocument(), rootNode);
		        	getEnvironmentProperties()
		        	 . insertIntoXmlDoc(xmlProperties
		        			 .getDocument(), rootNode);
		            // The Natsec runtime properties are written only when the project has a Natsec
		            // runtime profile project; otherwise no element for them is added.
		            INatsecRuntimeProfileProject natsecRuntimeProfileProject = 
		            	getNaturalProject().getNatsecRuntimeProfileProject();
		            
		            if (natsecRuntimeProfileProject != null)
		            {
		                natsecRuntimeProfileProject.createNatsecRuntimePropertiesInXmlDoc
		                                (xmlProperties.getDocument(), rootNode);
		            }
		            naturalProject.getProjectAivs()
		               .createAivsInXmlDoc(xmlProperties.getDocument(), rootNode); 
		            getLoggingProperties()
		             . insertIntoXmlDoc(xmlProperties
		            		 .getDocument(), rootNode);
		            getBuilderProperties()
		             . insertIntoXmlDoc(xmlProperties
		            		 .getDocument(), rootNode);
		            getEditorProperties()
		             . insertIntoXmlDoc(xmlProperties
		            		 .getDocument(), rootNode);
					
				}
         }
		 /**
		  * A method that reads the Natural project
		  * properties from the project file into the local objects
		  * @return true if the project file could be read
		  */
         public Boolean readFromProjectFile()
         {
        	 // Result is false for a null project or an unreadable file.
        	 Boolean rc = false;
             if (naturalProject == null) 
              return false;
         	 NaturalProjectXmlProperties xmlProperties =
					new NaturalProjectXmlProperties();
			 if ( xmlProperties.readFromProjectFile(naturalProject))
			 {
				 // Once the file has been read the result is true even if setFromXmlDoc throws;
				 // that exception is only logged, so the groups may be partly set.
				 try {
					setFromXmlDoc(xmlProperties.getDocument());
				} catch (Exception e) {
					 NaturalLog.logError(e);
				}
				 rc = true;
			 }
			return rc;
         } 

		 /**
         * A method that reads all persistent project properties 
         * and sets them in the properties objects.
         *
         * @return true if all properties could be read
         */
		public  Boolean readFromUserFile() { 
	        	 Boolean rc = false;
	             if (naturalProject == null) 
	              return false;
            // Groups are read in this order; the first exception stops the rest, and groups
            // already read keep their new values. A NaturalProjectException is swallowed without
            // output and a CoreException is printed to standard error, and in both cases the
            // result stays false. The logging group reads nothing when the project is missing or
            // closed.
            try 
            {
	        	 getConnectionProperties().readAllPersistentFromWS(); 
	        	 getParserProperties().readAllPersistentFromWS();
	        	 getEnvironmentProperties().readPersistentFromWS();
	        	 getGeneralProperties().readAllPersistentFromWS();
	        	 getLoggingProperties().readAllPersistentFromWS();
	        	 getBuilderProperties().readAllPersistentFromWS();
	        	 getEditorProperties().readAllPersistentFromWS();
	        	 
							rc = true;
						} catch (NaturalProjectException e)
						{
							
				}catch (CoreException e)
			    {	
							System.err.println("Persistent Natural project "
			          +"properties could not be read");	
					System.err.println("NaturalProject:"
				 		+"readPersistentNaturalProjectProperties() :"
						+ e);		 	
			    }
						return rc;
          }
		public void setPersistent() {
			
		     
		     // The getters build a default group when none exists, so each of these guards passes
		     // and every group is written; each group's CoreException is logged on its own so
		     // later groups are still persisted.
		     if (getConnectionProperties() != null)
		     {
		    	 try {
		    		 getConnectionProperties().setPersistent();
		    	 } catch (CoreException e)
		    	 {
		    		 NaturalLog.logError(e);
		    	 }
		     }
		     if (getEnvironmentProperties() != null)
		     {
		    	 try {
		    		 getEnvironmentProperties().setPersistent();
		    	 } catch (CoreException e)
		    	 {
		    		 NaturalLog.logError(e);
		    	 }
		     }
		     if (getParserProperties() != null)
		     {
		    	 try {
		    		 getParserProperties().setPersistent();
		    	 } catch (CoreException e)
		    	 {
		    		 NaturalLog.logError(e);
		    	 }
		     }

		    if (getGeneralProperties() != null)
		     {
		    	 try {
		    		 getGeneralProperties().setPersistent();
		    	 } catch (CoreException e)
		    	 {
		    		 NaturalLog.logError(e);
		    	 }
		     }
		    if (getLoggingProperties() != null)
		     {
		    	 try {
		    		 getLoggingProperties().setPersistent();
		    	 } catch (CoreException e)
		    	 {
		    		 NaturalLog.logError(e);
		    	 }
		     }
		    
		    if (getBuilderProperties() != null)
		     {
		    	 try {
		    		 getBuilderProperties().setPersistent();
		    	 } catch (CoreException e)
		    	 {
		    		 NaturalLog.logError(e);
		    	 }
		     }
		    
		    if (getEditorProperties() != null)
		     {
		    	 try {
		    		 getEditorProperties().setPersistent();
		    	 } catch (CoreException e)
		    	 {
		    		 NaturalLog.logError(e);
		    	 }
		     }
		     
		}
		  /**
		   * Get all persistent profiles for Natural SECURITY library
		   * authorizations for the Natural project
		   * @return a list of  profiles, one for each generated library
		   */
		  public INaturalFileNatsecRuntimeProfileLibrary[] getNatsecLibraryProfiles()
		  {
		      // A null project gives null, while a project without a Natsec runtime profile
		      // project gives an empty array, so callers must handle both.
		      if (naturalProject == null) 
		        return null;
			  INatsecRuntimeProfileProject natsecRuntimeProfileProject =
			      naturalProject.getNatsecRuntimeProfileProject();
			  if (natsecRuntimeProfileProject == null)
			    return new INaturalFileNatsecRuntimeProfileLibrary[0];
			  return natsecRuntimeProfileProject
			                       .getLibraryProfiles();
		  }
		  /**
		   * Get a persistent profile for a given Natural SECURITY
		   * library name
		   * @return the profile for a given library name
		   */
		public INaturalFileNatsecRuntimeProfileLibrary getNatsecLibraryProfile(String libraryName)
		{
	        // Null comes back for a null project, for a project without a Natsec runtime profile
	        // project, or from the lookup itself.
	        if (naturalProject == null) 
		        return null;
			  INatsecRuntimeProfileProject natsecRuntimeProfileProject =
			      naturalProject.getNatsecRuntimeProfileProject();
			  if (natsecRuntimeProfileProject == null)
			    return null;
			  return natsecRuntimeProfileProject
			                        .getLibraryProfile(libraryName);
		}
}

package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.project.internal.ENaturalBuilderHistoryFileLocation;
import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileLoggingProperties;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents all properties concerning the logging of the Natural
 * builder in the context of a Natural project.
 * 
 */
public class NaturalProjectLoggingProperties extends NaturalFileLoggingProperties implements
    INaturalProjectLoggingProperties {

	 /**
	  * Prefix for the qualifier of every property key in this class, so all keys share one
	  * namespace.
	  */
	 private static final String propId = "com.zallador.natural.common";

	private static final String sCoreExcept = "CoreException at NaturalProjectLoggingProperties:<performOk>() :";

    /**
     * Its local name is the tag of the element that insertIntoXmlDoc wraps around the three
     * logging values.
     */
    private static final QualifiedName
    LOGGING_PROPERTIES = new QualifiedName(propId + ".LOGGING_PROPERTIES", //$NON-NLS-1$
	    "LoggingProperties"); //$NON-NLS-1$
    
	private INaturalProject naturalProject = null;

	private ENaturalBuilderHistoryFileLocation builderHistoryLogFileLocation = ENaturalBuilderHistoryFileLocation.LOG_FOLDER;

	/**
	 * Created on the first add and stays null until a listener is registered.
	 */
	private ArrayList<INaturalProjectLoggingPropertiesChangedListener> propertiesChangedListener;

	/**
	 * Tells every registered listener which property changed, in order of registration. Does
	 * nothing while the list is null.
	 */
	private void callPropertiesChangedListener(QualifiedName propertyName) {

		if (propertiesChangedListener == null)
			return;

		// This is an index loop, not an iterator, so a listener that changes the list during the
		// call raises no ConcurrentModificationException.
		for (int index = 0; index < propertiesChangedListener.size(); index++)
			propertiesChangedListener.get(index).propertyChanged(
				getNaturalProject(), propertyName);
	}

	// constants - keys for persistent properties

	public static final QualifiedName WRITE_BUILDER_HISTORY_LOG_FILE = new QualifiedName(
			propId + ".WRITE_BUILDER_HISTORY_LOG_FILE", //$NON-NLS-1$
			"WriteBuilderHistoryLogFile"); //$NON-NLS-1$      

	public static final QualifiedName BUILDER_HISTORY_FILE_LOCATION = new QualifiedName(
			propId + ".BUILDER_HISTORY_FILE_LOCATION", //$NON-NLS-1$
			"BuilderHistoryLogFileLocation"); //$NON-NLS-1$      

	public static final QualifiedName STORE_ONE_LOG_ENTRY_FOR_EACH_OBJECT = new QualifiedName(
			propId + ".STORE_ONE_LOG_ENTRY_FOR_EACH_OBJECT", //$NON-NLS-1$
			"StoreOneLogEntryForEachNaturalObject"); //$NON-NLS-1$      

	/**
	 * Creates an instance of {@link NaturalProjectLoggingProperties}. The
	 * standard builder properties are stated especially the write builder
	 * history log file state is set false.
	 * 
	 * @param naturalProject
	 *            The instance of the Natural project object.
	 */
	public NaturalProjectLoggingProperties(INaturalProject naturalProject) {
		this.naturalProject = naturalProject;
		// Only these two fields are reset here; isWriteUniqueObjectBuilderHistory keeps the value
		// the inherited field starts with.
		this.isWriteBuilderHistoryLogFile = false;
		this.builderHistoryLogFileLocation = ENaturalBuilderHistoryFileLocation.LOG_FOLDER;
	}

	/**
	 * Adds the given properties changed listener to all slots.
	 * 
	 * @param listener
	 *            to be added
	 */
	@Override
	public void addPropertiesChangedListener(
			INaturalProjectLoggingPropertiesChangedListener listener) {
		// Null is ignored, and a listener already in the list is not added twice, so each listener
		// is called once per change.
		if (listener == null)
			return;

		if (propertiesChangedListener == null)
			propertiesChangedListener = new ArrayList<INaturalProjectLoggingPropertiesChangedListener>();

		if (propertiesChangedListener.contains(listener))
			return;

		propertiesChangedListener.add(listener);
	}

	/**
	 * Removes the given properties changed listener from all slots.
	 * 
	 * @param listener
	 *            to be removed
	 */
	@Override
	public void removePropertiesChangedListener(
			INaturalProjectLoggingPropertiesChangedListener listener) {
		if (listener == null)
			return;

		if (propertiesChangedListener == null)
			return;

		if (!propertiesChangedListener.contains(listener))
			return;

		propertiesChangedListener.remove(listener);
	}

	/**
	 * Returns the underlying Natural project to this properties.
	 * 
	 * @return The Natural project.
	 */
	public INaturalProject getNaturalProject() {
		return naturalProject;
	}

	/**
	 * Returns the state whether a builder history shall be written or not.
	 * 
	 * @return True if a builder history log file shall be written otherwise
	 *         false.
	 */
	@Override
	public boolean isWriteBuilderHistoryLogFile() {
		return isWriteBuilderHistoryLogFile;
	}

	/**
	 * Sets the state whether a builder history shall be written or not.
	 * 
	 * @param isWriteBuilderHistoryLogFile
	 *            The new state to set.
	 */
	@Override
	public void setWriteBuilderHistoryLogFile(boolean isWriteBuilderHistoryLogFile) {
		this.isWriteBuilderHistoryLogFile = isWriteBuilderHistoryLogFile;

		// Listeners fire on every call, even when the value is unchanged, and also for each value
		// loaded by readAllPersistentFromWS.
		callPropertiesChangedListener(WRITE_BUILDER_HISTORY_LOG_FILE);
	}

	/**
	 * Returns the builder history log file location.
	 * 
	 * @return The location of the builder history log file. The location
	 *         describes were a builder log file will be stored.
	 */
	@Override
	public ENaturalBuilderHistoryFileLocation getBuilderHistoryFileLocation() {
		return builderHistoryLogFileLocation;
	}

	/**
	 * Sets the builder history log file location.
	 * 
	 * @param builderHistoryFileLocation
	 *            The new builder history log file location to set.
	 */
	@Override
	public void setBuilderHistoryFileLocation(
			ENaturalBuilderHistoryFileLocation builderHistoryFileLocation) {
		// Null is stored as given, but insertIntoXmlDoc and
		// setBuilderHistoryFileLocationPersistent call getName() on this value.
		this.builderHistoryLogFileLocation = builderHistoryFileLocation;

		callPropertiesChangedListener(BUILDER_HISTORY_FILE_LOCATION);
	}

	/**
	 * Returns whether more than one history entry is made for the last build
	 * action or whether only one entry is made for each changed and build
	 * Natural object.
	 * 
	 * @return True if there shall be only one entry otherwise false.
	 */
	@Override
	public boolean isWriteUniqueObjectBuilderHistory() {
		return this.isWriteUniqueObjectBuilderHistory;
	}

	/**
	 * Sets whether more than one history entry is made for the last build
	 * action or whether only one entry is made for each changed and build
	 * Natural object.
	 * 
	 * @param isWriteUniqueObjectBuilderHistory
	 *            True if there shall be only one entry otherwise false.
	 */
	@Override
	public void setWriteUniqueObjectBuilderHistory(boolean isWriteUniqueObjectBuilderHistory) {
		this.isWriteUniqueObjectBuilderHistory = isWriteUniqueObjectBuilderHistory;

		callPropertiesChangedListener(STORE_ONE_LOG_ENTRY_FOR_EACH_OBJECT);
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// Builder Log File Properties - Persistent /
	// ////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void setPersistent() throws CoreException {

		// Each value is a separate persistent property; if one write throws, the ones after it are
		// not written.
		setWriteBuilderHistoryLogFilePersistent();
		setBuilderHistoryFileLocationPersistent();
		setWriteUniqueObjectBuilderHistoryPersistent();
	}
	
	/**
	 * A public method that reads the Natural logging properties from
	 * the natuconf folder of the given project.
	 * 
	 * @throws CoreException
	 *             If the persistent read fails
	 */
	@Override
	public void readAllPersistentFromWS() throws CoreException {

		// A missing or closed project is skipped and the current values stay. For each key, a null
		// or empty stored value also keeps the current value, so an entry emptied by the delete
		// methods falls back to what is in memory. Boolean.valueOf yields true only for "true" in
		// any letter case; any other text gives false.
		if (getNaturalProject().getProject().exists() && getNaturalProject().getProject().isOpen() ) {
			String tString = null;
			if ((tString = getNaturalProject().readSinglePersistentNaturalProperty(WRITE_BUILDER_HISTORY_LOG_FILE)) != null) {
				if (tString.length() > 0) 
					setWriteBuilderHistoryLogFile(Boolean.valueOf(tString));
			}
			if ((tString = getNaturalProject().readSinglePersistentNaturalProperty(BUILDER_HISTORY_FILE_LOCATION)) != null) {
				if (tString.length() > 0) 
					setBuilderHistoryFileLocation(ENaturalBuilderHistoryFileLocation.getBuilderHistoryFileLocationByName(tString));
			}
			if ((tString = getNaturalProject().readSinglePersistentNaturalProperty(STORE_ONE_LOG_ENTRY_FOR_EACH_OBJECT)) != null) {
				if (tString.length() > 0) 
					setWriteUniqueObjectBuilderHistory(Boolean.valueOf(tString));
			}
		}
	}

	  /**
	    * A public method that stores the Natural project logging
	    * properties in a Xml doc.
	    * 
	    * The method is usually called for initialization of a new project
	    * and the previous properties are empty.
	    * 
	    * @param xmlDoc  where the properties are stored
	    * @param root element of the xmlDoc
	    */
	@Override
	public void insertIntoXmlDoc(Document xmlDoc, Node root) {
				
		// Builds a LoggingProperties element with three children in fixed order:
		// WriteBuilderHistoryLogFile "true" or "false", BuilderHistoryLogFileLocation holding the
		// location's name, and StoreOneLogEntryForEachNaturalObject "true" or "false". The tags
		// are the local names of the keys.
		Element loggingProperties = 
		  xmlDoc.createElement(LOGGING_PROPERTIES.getLocalName());
		root.appendChild(loggingProperties);

		Element elementWriteHistoryLogFileState = 
			xmlDoc.createElement(WRITE_BUILDER_HISTORY_LOG_FILE.getLocalName());	
		elementWriteHistoryLogFileState.setTextContent
		  (String.valueOf(isWriteBuilderHistoryLogFile()));
		loggingProperties.appendChild(elementWriteHistoryLogFileState);
				
		Element elementHistoryLogFileLocation = 
			xmlDoc.createElement(BUILDER_HISTORY_FILE_LOCATION.getLocalName());
		elementHistoryLogFileLocation.setTextContent
		   (getBuilderHistoryFileLocation().getName());
		loggingProperties.appendChild(elementHistoryLogFileLocation);
		
		Element elementWriteUniqueObjectState = 
			xmlDoc.createElement(STORE_ONE_LOG_ENTRY_FOR_EACH_OBJECT.getLocalName());
		elementWriteUniqueObjectState.setTextContent
		   ( String.valueOf(isWriteUniqueObjectBuilderHistory()));
		loggingProperties.appendChild(elementWriteUniqueObjectState);
		}
		
	/**
	 * Write whether or not Natural builder history information shall be stored
	 * in a builder history file to the natuconf folder of the project.
	 * 
	 * @throws CoreException
	 *             If the persistent write fails
	 */
	@Override
	public void setWriteBuilderHistoryLogFilePersistent() throws CoreException {
		  naturalProject.writeSinglePersistentNaturalProperty(WRITE_BUILDER_HISTORY_LOG_FILE,
		         String.valueOf(isWriteBuilderHistoryLogFile()));
	}

	/**
	 * Write the location of the Natural builder history file to the natuconf
	 * folder of the project.
	 * 
	 * @throws CoreException
	 *             If the persistent write fails
	 */
	@Override
	public void setBuilderHistoryFileLocationPersistent() throws CoreException {
		  // The name written here is read back through getBuilderHistoryFileLocationByName in
		  // readAllPersistentFromWS.
		  naturalProject.writeSinglePersistentNaturalProperty(BUILDER_HISTORY_FILE_LOCATION,
		      getBuilderHistoryFileLocation().getName());
	}

	/**
	 * Write whether or not more than one entry is made for the same object
	 * in a builder history file to the natuconf folder of the project.
	 * 
	 * @throws CoreException
	 *             If the persistent write fails
	 */
	@Override
	public void setWriteUniqueObjectBuilderHistoryPersistent() throws CoreException {
		  naturalProject.writeSinglePersistentNaturalProperty(STORE_ONE_LOG_ENTRY_FOR_EACH_OBJECT,
			         String.valueOf(isWriteUniqueObjectBuilderHistory()));
	}

	/**
	 * Delete the permanent WriteBuilderHistoryLogFile entry in the natuconf
	 * folder of the project.
	 * 
	 * @throws CoreException
	 *             If the persistent write fails
	 */
	@Override
	public void deleteWriteBuilderHistoryLogFilePersistent() throws CoreException {
		  // Delete writes an empty string instead of removing the entry; readAllPersistentFromWS
		  // skips empty values.
		  naturalProject.writeSinglePersistentNaturalProperty(WRITE_BUILDER_HISTORY_LOG_FILE, "");
	}

	/**
	 * Delete the permanent BuilderHistoryFileLocation entry in the natuconf
	 * folder of the project.
	 * 
	 * @throws CoreException
	 *             If the persistent write fails
	 */
	@Override
	public void deleteBuilderHistoryFileLocationPersistent() throws CoreException {
		  naturalProject.writeSinglePersistentNaturalProperty(BUILDER_HISTORY_FILE_LOCATION, "");
	}

	/**
	 * Delete the permanent StoreOneLogEntryForEachObject entry in the natuconf
	 * folder of the project.
	 * 
	 * @throws CoreException
	 *             If the persistent write fails
	 */
	@Override
	public void deleteWriteUniqueObjectBuilderHistoryPersistent() throws CoreException {
		  naturalProject.writeSinglePersistentNaturalProperty(STORE_ONE_LOG_ENTRY_FOR_EACH_OBJECT, "");
	}

}

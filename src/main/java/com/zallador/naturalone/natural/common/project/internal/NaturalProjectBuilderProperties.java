package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileBuilderProperties;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.IPreferenceStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Builder Properties for an entire Natural file/Project. */
public class NaturalProjectBuilderProperties extends NaturalFileBuilderProperties implements INaturalProjectBuilderProperties // NOPMD
{
	private static final String propId = "com.zallador.natural.common";
	private static final String sCoreExcept = "CoreException at NaturalProjectLoggingProperties:<performOk>() :";

	/**  Name of the XML element holding the builder properties */
	private static final QualifiedName BUILDER_PROPERTIES = new QualifiedName("com.zallador.natural.common.BUILDER_PROPERTIES", "BuilderProperties");

	// ---------------------------------------- Listener to properties changes ---------------------------------------
	/**  List of all listener to changes in <code>this</code> instance properties. */
	private ArrayList<INaturalProjectBuilderPropertiesChangedListener> propertiesChangedListener; // NOPMD

	/**
	 * @param propertyName The changed property
	 */
	private void callPropertiesChangedListener(QualifiedName propertyName)
	{
		if (propertiesChangedListener == null) return;
		// Listeners run in registration order, and each receives the owning project and the key of
		// the changed property.
		for (int index = 0; index < propertiesChangedListener.size(); index++) propertiesChangedListener.get(index).propertyChanged(this.getNaturalProject(), propertyName);
	}

	// ------------------------------------------------ BUILD_SEQUENCE -------------------------------------------------
	/**  Builder sequence */
	public static final QualifiedName BUILD_SEQUENCE = new QualifiedName("com.zallador.natural.common.BUILD_SEQUENCE", "BuildSequence");

	//--------------------------------------------------------------------------------------------------------------------
	/**  Project owning <code>this</code> instance */
	private INaturalProject naturalProject = null;

	/**
	 * Constructor: Set the default now
	 *  
	 * @param naturalProject The project owning these properties
	 */
	public NaturalProjectBuilderProperties(INaturalProject naturalProject)
	{
		this.naturalProject = naturalProject;
    	IPreferenceStore ps = NaturalPreferenceContext.getPreferenceStore();
		// The default comes from the global preference store. readAllPersistentFromWS may later
		// replace it with the project's stored value.
		this.buildSequence   = ps.getString("builder.build.sequence");
	}
	
	/**
	 * Add a listener to this instance.
	 * 
	 * @param listener The new listener
	 */
	public void addPropertiesChangedListener(INaturalProjectBuilderPropertiesChangedListener listener)
	{
		if (listener == null) return;
		if (propertiesChangedListener == null) this.propertiesChangedListener = new ArrayList<INaturalProjectBuilderPropertiesChangedListener>();
		// A duplicate registration is ignored, so each listener is called once per change.
		if (propertiesChangedListener.contains(listener)) return;
		this.propertiesChangedListener.add(listener);
	}
	
	/**
	 * Remove a listener from this instance.
	 *  
	 * @param listener The listener to remove
	 */
	public void removePropertiesChangedListener(INaturalProjectBuilderPropertiesChangedListener listener)
	{
		if (listener == null) return;
		if (propertiesChangedListener == null) return;
		if (!propertiesChangedListener.contains(listener)) return;
		this.propertiesChangedListener.remove(listener);
	}

	public INaturalProject getNaturalProject()
	{
		return this.naturalProject;
	}

	public String getBuildSequence()
	{
		return this.buildSequence;
	}

	public void setBuildSequence(String buildSequence)
	{
		this.buildSequence = buildSequence;
		// Listeners fire on every call, even when the new value equals the old one.
		callPropertiesChangedListener(BUILD_SEQUENCE);
	}
	
	/**
	 * Persistent <code>this</code> instance. 
	 * 
	 * @throws CoreException CoreException
	 */
	public void setPersistent() throws CoreException
	{
		// Only the build sequence is persisted, and the in-memory value is written as it stands.
		setBuildSequencePersistent();
	}

	/**
	 * read the values of this class from persistent store.
	 * This functions only on projects.
	 * 
	 * @throws CoreException CoreException
	 */
	public void readAllPersistentFromWS() throws CoreException
	{
		// Reading needs an existing, open project. Otherwise the values set in the constructor
		// stay in place.
		if (this.getNaturalProject().getProject().exists() == false) return;
		if (this.getNaturalProject().getProject().isOpen() == false) return;
		String tString = null;
		// Only a non-empty stored value replaces the preference default. It goes through the
		// setter, so listeners are notified of BUILD_SEQUENCE.
		if (((tString = this.getNaturalProject().readSinglePersistentNaturalProperty(BUILD_SEQUENCE)) != null) && (tString.length() > 0)) this.setBuildSequence(tString);
	}

	/**
	 * write the natural/eclipse properties
	 *  
	 * @param document Containing view document
	 * @param element Containing view element
	 */
	public void insertIntoXmlDoc(Document document, Node element)
	{
		final Element builderProperties = document.createElement(NaturalProjectBuilderProperties.BUILDER_PROPERTIES.getLocalName());
		element.appendChild(builderProperties);
		final Element elementBuildSequence = document.createElement(NaturalProjectBuilderProperties.BUILD_SEQUENCE.getLocalName());
		// The sequence is written as it stands, and the element always sits inside the
		// BuilderProperties element.
		elementBuildSequence.setTextContent(this.getBuildSequence());
		builderProperties.appendChild(elementBuildSequence);
	} //insertIntoXmlDoc
	
	public void setBuildSequencePersistent() throws CoreException
	{
		this.naturalProject.writeSinglePersistentNaturalProperty(BUILD_SEQUENCE, this.getBuildSequence());
	}
	
	public void deleteBuildSequencePersistent() throws CoreException
	{
		// An empty string stands for deletion. readAllPersistentFromWS skips empty values, so the
		// next read keeps the preference default.
		this.naturalProject.writeSinglePersistentNaturalProperty(BUILD_SEQUENCE, "");
	}

} //NaturalProjectBuilderProperties

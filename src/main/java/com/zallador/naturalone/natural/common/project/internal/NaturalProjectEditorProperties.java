package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileEditorProperties;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.paltransactions.external.IServerConfiguration;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Editor Properties for an entire Natural file/Project. */
public class NaturalProjectEditorProperties extends NaturalFileEditorProperties implements INaturalProjectEditorProperties // NOPMD
{
	private static final String propId = "com.zallador.natural.common";
	private static final String sCoreExcept = "CoreException at NaturalProjectLoggingProperties:<performOk>() :";

	/**  Name of the XML element holding the editor properties */
	private static final QualifiedName EDITOR_PROPERTIES = new QualifiedName("com.zallador.natural.common.EDITOR_PROPERTIES", "EditorProperties");

	//-----------------------------------------------Listener to properties changes ---------------------------------------
	/**  List of all listener to changes in <code>this</code> instance properties. */
	private ArrayList<INaturalProjectEditorPropertiesChangedListener> propertiesChangedListener; // NOPMD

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

	// ----------------------------------------------------RENCONST--------------------------------------------------------
	/**  Renumber const */
	public static final QualifiedName RENCONST = new QualifiedName("com.zallador.natural.common.RENCONST", "RenumberConstant");

	// ---------------------------------------------- ORIENTATION -------------------------------------------------------
	/**  Map orientation */
	public static final QualifiedName ORIENTATION = new QualifiedName("com.zallador.natural.common.ORIENTATION", "LayoutOrientation");

	//--------------------------------------------------------------------------------------------------------------------
	/**  Project owning <code>this</code> instance */
	private INaturalProject naturalProject = null;

	/**
	 * Constructor: Set the defaults
	 * 
	 * @param naturalProject The project owning these properties
	 */
	public NaturalProjectEditorProperties(INaturalProject naturalProject)
	{
		// Orientation starts from the global preference store, while renConst always starts as
		// false until it is read or set.
		this.orientation = NaturalPreferenceContext.getPreferenceStore().getInt("map.editor.orientation");
		this.naturalProject = naturalProject;
		this.renConst = false;
	}

	/**
	 * Add a listener to this instance.
	 * 
	 * @param listener The new listener
	 */
	public void addPropertiesChangedListener(INaturalProjectEditorPropertiesChangedListener listener)
	{
		if (listener == null) return;
		if (propertiesChangedListener == null) this.propertiesChangedListener = new ArrayList<INaturalProjectEditorPropertiesChangedListener>();
		// A duplicate registration is ignored, so each listener is called once per change.
		if (propertiesChangedListener.contains(listener)) return;
		this.propertiesChangedListener.add(listener);
	}
	
	/**
	 * Remove a listener from this instance.
	 *  
	 * @param listener The listener to remove
	 */
	public void removePropertiesChangedListener(INaturalProjectEditorPropertiesChangedListener listener)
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

	public boolean isRenConst()
	{
		return this.renConst;
	}

	public void setRenConst(boolean renconst)
	{
		this.renConst = renconst;
		callPropertiesChangedListener(RENCONST);
	}

	public int getOrientation()
	{
		return this.orientation;
	}

	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
		callPropertiesChangedListener(ORIENTATION);
	}
	
	/**
	 * Persist <code>this</code> instance.
	 * 
	 * @throws CoreException CoreException
	 */
	public void setPersistent() throws CoreException
	{
		// Both renConst and orientation are written here.
		setRenConstPersistent();
		setOrientationPersistent();
	}
	
	/**
	 * Read all properties for <code>this</code> instance from persistent store
	 * 
	 * @throws CoreException CoreException
	 */
	public void readAllPersistentFromWS() throws CoreException
	{
		// Reading needs an existing, open project. Otherwise the constructor defaults remain.
		if (this.getNaturalProject().getProject().exists() == false) return;
		if (this.getNaturalProject().getProject().isOpen() == false) return;
		String tString = null;
		// Boolean.valueOf returns true only for "true", ignoring case. Any other non-empty text
		// sets the flag to false. An empty value leaves the current flag unchanged.
		if (((tString = this.getNaturalProject().readSinglePersistentNaturalProperty(RENCONST)) != null) && (tString.length() > 0)) this.setRenConst(Boolean.valueOf(tString).booleanValue());
		// The stored text must be a decimal integer. Otherwise Integer.valueOf throws
		// NumberFormatException, which is not caught here. An empty value keeps the preference
		// default.
		if (((tString = this.getNaturalProject().readSinglePersistentNaturalProperty(ORIENTATION)) != null) && (tString.length() > 0)) this.setOrientation(Integer.valueOf(tString).intValue());
	}

	/**
	 * write the natural/eclipse properties
	 * 
	 * @param document Containing view document
	 * @param element Containing view element
	 */
	public void insertIntoXmlDoc(Document document, Node element)
	{
		final Element editorProperties = document.createElement(NaturalProjectEditorProperties.EDITOR_PROPERTIES.getLocalName());
		element.appendChild(editorProperties);
		final Element elementRenConst = document.createElement(NaturalProjectEditorProperties.RENCONST.getLocalName());
		// Values are written with String.valueOf, the same text form used in the persistent store,
		// so "true"/"false" and a decimal integer.
		elementRenConst.setTextContent(String.valueOf(this.isRenConst()));
		editorProperties.appendChild(elementRenConst);
		final Element elementOrientation = document.createElement(NaturalProjectEditorProperties.ORIENTATION.getLocalName());
		elementOrientation.setTextContent(String.valueOf(this.getOrientation()));
		editorProperties.appendChild(elementOrientation);
	} //insertIntoXmlDoc
	
	public void setRenConstPersistent() throws CoreException
	{
		this.naturalProject.writeSinglePersistentNaturalProperty(RENCONST, String.valueOf(this.isRenConst()));
	}
	
	public void deleteRenConstPersistent() throws CoreException
	{
		// An empty string stands for deletion. readAllPersistentFromWS skips empty values, so the
		// flag keeps its in-memory value.
		this.naturalProject.writeSinglePersistentNaturalProperty(RENCONST, "");
	}
	
	public void setOrientationPersistent() throws CoreException
	{
		this.naturalProject.writeSinglePersistentNaturalProperty(ORIENTATION, String.valueOf(this.getOrientation()));
	}

	public void deleteOrientationPersistent() throws CoreException
	{
		// An empty string stands for deletion. A later read ignores it and keeps the current
		// orientation.
		this.naturalProject.writeSinglePersistentNaturalProperty(ORIENTATION, "");
	}

	/**
	 * Take the editor settings from the server configuration.
	 * 
	 * @param connection The server to query
	 */
	public void readFromServer(INaturalServer connection)
	{
		// An IOException or PalResultException is dropped without being reported. If reading the
		// configuration fails, neither property changes.
		try // NOPMD No prohibited exceptions here.
		{
			final IServerConfiguration configuration = connection.getServerConfiguration(false);
			// Each setter notifies listeners, so a successful read sends two notifications: first
			// RENCONST, then ORIENTATION.
			this.setRenConst(configuration.getRenConst());
			this.setOrientation((configuration.getPm() == 'I') ? ORIENTATION_RTL : ORIENTATION_LTR);
		}
		catch (IOException e) {} catch (PalResultException e) {} // NOPMD leave emtpy
	} //readFromServer
	
} //NaturalProjectEditorProperties

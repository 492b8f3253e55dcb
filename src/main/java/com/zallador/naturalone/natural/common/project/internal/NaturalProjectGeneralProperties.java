/*
 * Holds one Natural project's settings: data area transformation, grouping by object type,
 * deleting error messages on the server, the user language (ulang), and three right-to-left
 * display flags (visual mode, visual order, auto shaping). The constructor seeds the values from
 * the workspace preference store. They can then be overwritten from the server configuration
 * (readFromServer) or from the project's stored properties (readAllPersistentFromWS). Values go
 * out to stored project properties through the set...Persistent methods and setPersistent, or into
 * an XML DOM through insertIntoXmlDoc. Each in-memory setter notifies the static listener list
 * with the changed property's QualifiedName.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileGeneralProperties;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.paltransactions.external.EFileOptions;
import com.zallador.naturalone.natural.paltransactions.external.IServerConfiguration;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Container class to store persistent properties at a Natural project level (such as the data area transformation
 * behaviour if Natural source with the older 72 char format is transferred to the Eclipse Editor).
 */
public class NaturalProjectGeneralProperties extends NaturalFileGeneralProperties {

	/**
	 * Prefix for the qualifier of every QualifiedName below, so all keys share one namespace.
	 */
	private final static String propId = "com.zallador.natural.common";

	/**
	 * Prefix for the message printed to standard error when readFromServerAndSetPersistent fails
	 * to store the values.
	 */
	private final static String sCoreExcept = "CoreException at NaturalProjectGeneralProperties:<performOk>() :";

	/**
	 * Used only for its local name, which becomes the wrapper element that insertIntoXmlDoc
	 * appends to the caller's node.
	 */
	private final static QualifiedName GENERAL_PROPERTIES = new QualifiedName(propId + ".GENERAL_PROPERTIES", "GeneralProperties");

	private INaturalProject naturalProject;

	/**
	 * Starts as INIT; the constructor may switch it to OLD_DATAAREA_FORMAT from the preference
	 * store.
	 */
	private EFileOptions dataAreaTransformation = EFileOptions.INIT;
	
	/**
	 * Static, so one list is shared by every instance and a listener hears changes from all
	 * projects. It stays null until the first addPropertiesChangedListener call.
	 */
	private static ArrayList<INaturalProjectGeneralPropertiesChangedListener> propertiesChangedListener;

	/**
	 * Sends the owning project and the property key to each listener in registration order.
	 * Setters call this even when the new value equals the old one, so listeners may get repeated
	 * notices.
	 */
	private void callPropertiesChangedListener(QualifiedName propertyName) {
		if (propertiesChangedListener == null) {
			return;
		}
		for (int index = 0; index < propertiesChangedListener.size(); index++) {
			propertiesChangedListener.get(index).listen(getNaturalProject(), propertyName);
		}
	}

	/**
	 * Each key serves twice: as the stored project property name and, through its local name, as
	 * the XML element name in insertIntoXmlDoc.
	 */
	public final static QualifiedName DATA_AREA_TRANS = new QualifiedName(propId + ".DATA_AREA_TRANS",
			"DataAreaTransformation");

	public final static QualifiedName GROUP_BY_OBJECT_TYPE = new QualifiedName(propId + ".GROUP_BY_OBJECT_TYPE",
			"GroupByObjectType");

	public final static QualifiedName DELETE_ERROR_MESSAGE_ON_SERVER = new QualifiedName(propId + ".DELETE_ERROR_MESSAGE_ON_SERVER",
			"DeleteErrorMessageOnServer");

	public final static QualifiedName ULANG = new QualifiedName(propId + ".ULANG",
			"UserLanguage");

	public final static QualifiedName VISUALMODE = new QualifiedName(propId + ".VISUALMODE",
			"VisualMode");

	public final static QualifiedName AUTOSHAPING = new QualifiedName(propId + ".AUTOSHAPING",
			"AutoShaping");
	
	public final static QualifiedName VISUALORDER = new QualifiedName(propId + ".VISUALORDER",
			"VisualOrder");
	/**
	 * Constructor for the Natural project general properties
	 * 
	 * @param naturalProject
	 *           the {@link INaturalProject Natural project}
	 */
	public NaturalProjectGeneralProperties(INaturalProject naturalProject) {
		// Field values here come from the workspace preference store; stored project values
		// override them only once readAllPersistentFromWS runs.
		groupByObjectType = NaturalPreferenceContext.getPreferenceStore().getBoolean("natural.group.by.object.type");
		deleteErrorMessagesOnServer = NaturalPreferenceContext.getPreferenceStore().getBoolean("error.message.delete.on.server");
		visualMode = NaturalPreferenceContext.getPreferenceStore().getBoolean("rtl.visual.mode");
		autoShaping = NaturalPreferenceContext.getPreferenceStore().getBoolean("rtl.convert.arabic.shapes");
		visualOrder = NaturalPreferenceContext.getPreferenceStore().getBoolean("rtl.arabic.visual.ltr");
		// English stays the language unless the preference holds exactly one character; null,
		// empty or longer strings keep it.
		ulang = ENaturalLanguage.ENGLISH;
		this.naturalProject = naturalProject;
		this.dataAreaTransformation = EFileOptions.INIT;
		if (NaturalPreferenceContext.getPreferenceStore().getBoolean("source.format.data.area.old")) {
			dataAreaTransformation = EFileOptions.OLD_DATAAREA_FORMAT;
		}
		String language = NaturalPreferenceContext.getPreferenceStore().getString("parser.settings.ulang");
		if ((language != null) && (language.length() == 1)) {
			ulang = ENaturalLanguage.findLanguage(language.charAt(0));
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			naturalProject = null;
		}
		finally {
			super.finalize();
		}
	}
	
	/**
	 * Ignores null and any listener already present by equals, so each listener is called at most
	 * once per change.
	 */
	public static void addPropertiesChangedListener(INaturalProjectGeneralPropertiesChangedListener listener) {
		if (listener == null) {
			return;
		}
		if (propertiesChangedListener == null) {
			propertiesChangedListener = new ArrayList<INaturalProjectGeneralPropertiesChangedListener>();
		}
		if (propertiesChangedListener.contains(listener)) {
			return;
		}
		propertiesChangedListener.add(listener);
	}

	/**
	 * Does nothing when the listener is null, when no list exists yet, or when the listener is not
	 * registered.
	 */
	public static void removePropertiesChangedListener(INaturalProjectGeneralPropertiesChangedListener listener) {
		if (listener == null) {
			return;
		}
		if (propertiesChangedListener == null) {
			return;
		}
		if (propertiesChangedListener.contains(listener) == false) {
			return;
		}
		propertiesChangedListener.remove(listener);
	}

	
	/**
	 * Returns the Natural project
	 * 
	 * @return the {@link INaturalProject Natural project}
	 */
	public INaturalProject getNaturalProject() {
		return naturalProject;
	}

	/**
	 * Returns the the data area transformation behaviour if Natural source with the older 72 char format is transferred
	 * to the Eclipse Editor
	 * 
	 * @return the data area transformation behaviour
	 */
	public EFileOptions getDataAreaTransformation() {
		return dataAreaTransformation;
	}

	/**
	 * Set the data area transformation behaviour
	 * 
	 * @param dataTrans
	 *           the data area transformation behaviour
	 */
	public void setDataAreaTransformation(EFileOptions dataTrans) {
		this.dataAreaTransformation = dataTrans;
		callPropertiesChangedListener(DATA_AREA_TRANS);
	}
	
	/**
	 * Writes the enum's string form; readAllPersistentFromWS restores OLD_DATAAREA_FORMAT only on
	 * a case-insensitive match with its name, and restores INIT for any other non-empty text.
	 */
	public void setDataAreaTransformationPersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(DATA_AREA_TRANS, String.valueOf(getDataAreaTransformation()));
	}

	/**
	 * An empty string acts as "not set": readAllPersistentFromWS skips empty values, so the
	 * in-memory setting stays as it was. The other del... methods work the same way.
	 */
	public void delDataAreaTransformationPersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(DATA_AREA_TRANS, "");
	}

	public ENaturalLanguage getUlang() {
		return ulang;
	}

	// returns either the ulang value from the Security server library profile or the project's own setting
	public ENaturalLanguage getUlang(INaturalLibrary naturalLibrary) {
		// Falls back to the project's own ulang when there is no library, no project, no security
		// server connection, or no library profile for the library's name. Only when all four
		// checks pass does it return the profile's ulang.
		if (naturalLibrary == null) {
			return getUlang();
		}
		if (naturalProject == null) {
			return getUlang();
		}
		if (naturalProject.getConnectionProperties().isSecurityServer() == false) {
			return getUlang();
		}
		if (naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(naturalLibrary.getName()) == null) {
			return getUlang();
		}
		// Looks the profile up a second time by the same name instead of reusing the result of the
		// null check.
		return naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(naturalLibrary.getName()).getUlang();
	}

	public boolean isVisualMode() {
		return visualMode;
	}
	public void setVisualMode(boolean visualMode) {
		this.visualMode = visualMode;
		callPropertiesChangedListener(VISUALMODE);
	}
	public boolean isVisualOrder() {
		return visualOrder;
	}

	/**
	 * @return the text direction of the server data: logical unless in visual mode, then left to
	 *         right when the visual order is set, right to left otherwise
	 */
	public ETextDirection getTextDirection() {
		if (!isVisualMode()) {
			return ETextDirection.LOGICAL;
		}
		return isVisualOrder() ? ETextDirection.VISUAL_LTR : ETextDirection.VISUAL_RTL;
	}
	public void setVisualOrder(boolean visualOrder) {
		this.visualOrder = visualOrder;
		callPropertiesChangedListener(VISUALORDER);
	}
	public boolean isAutoShaping() {
		return autoShaping;
	}
	public void setAutoShaping(boolean autoShaping) {
		this.autoShaping = autoShaping;
		callPropertiesChangedListener(AUTOSHAPING);
	}

	public void setUlang(ENaturalLanguage ulang) {
		this.ulang = ulang;
		callPropertiesChangedListener(ULANG);
	}

	/**
	 * Stores the language code; readAllPersistentFromWS uses only the first character of this
	 * stored text when it restores ulang.
	 */
	public void setUlangPersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(ULANG, String.valueOf(ulang.getCode()));
	}

	public void delUlangPersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(ULANG, "");
	}

	public void setVisualModePersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(VISUALMODE, String.valueOf(isVisualMode()));
	}

	public void delVisualModePersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(VISUALMODE, "");
	}

	public void setVisualOrderPersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(VISUALORDER, String.valueOf(isVisualOrder()));
	}

	public void delVisualOrderPersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(VISUALORDER, "");
	}
	
	public void setAutoShapingPersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(AUTOSHAPING, String.valueOf(isAutoShaping()));
	}

	public void delAutoShapingPersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(AUTOSHAPING, "");
	}
	
	// GroupByObjectType

	public boolean getGroupByObjectType() {
		return groupByObjectType;
	}

	public void setGroupByObjectType(boolean groupByObjectType) {
		this.groupByObjectType = groupByObjectType;
		callPropertiesChangedListener(GROUP_BY_OBJECT_TYPE);
	}

	public void setGroupByObjectTypePersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(GROUP_BY_OBJECT_TYPE, String.valueOf(getGroupByObjectType()));
	}

	public void delGroupByObjectTypePersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(GROUP_BY_OBJECT_TYPE, "");
	}


	// DeleteErrorMessagesOnServer

	public boolean isDeleteErrorMessagesOnServer() {
		return deleteErrorMessagesOnServer;
	}

	public void setDeleteErrorMessagesOnServer(boolean deleteErrorMessagesOnServer) {
		this.deleteErrorMessagesOnServer = deleteErrorMessagesOnServer;
		callPropertiesChangedListener(DELETE_ERROR_MESSAGE_ON_SERVER);
	}

	public void setDeleteErrorMessagesOnServerPersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(DELETE_ERROR_MESSAGE_ON_SERVER, String.valueOf(isDeleteErrorMessagesOnServer()));
	}

	public void delDeleteErrorMessagesOnServerPersistent() throws CoreException {
		naturalProject.writeSinglePersistentNaturalProperty(DELETE_ERROR_MESSAGE_ON_SERVER, "");
	}

	/**
	 * Writes all seven properties in a fixed order. A CoreException stops the sequence, so later
	 * properties keep their previous stored values.
	 */
	public void setPersistent() throws CoreException {
		setDataAreaTransformationPersistent();
		setGroupByObjectTypePersistent();
		setDeleteErrorMessagesOnServerPersistent();
		setUlangPersistent();
		setVisualModePersistent();
		setAutoShapingPersistent();
		setVisualOrderPersistent();
	}

	/**
	 * The server read handles its own errors. A storage failure is only printed to standard error
	 * and never reaches the caller.
	 */
	public void readFromServerAndSetPersistent(INaturalServer connection) {
		readFromServer(connection);
		try {
			setPersistent();
		}
		catch (CoreException e) {
			System.err.println(sCoreExcept + e);
		}
	}
	
	public void readFromServer(INaturalServer connection) {
		try {
			IServerConfiguration configuration = connection.getServerConfiguration(false);
			int uCode = configuration.getLanguageCode();
			// Codes below 1, or at or above the ordinal of _MAX, are replaced by 1. For example, 0
			// or a code equal to _MAX's ordinal both become findLanguage(1). The check relies on
			// the enum's declaration order.
			if (uCode < 1 || uCode >= ENaturalLanguage._MAX.ordinal()) {
				uCode = 1;
			}
			setUlang(ENaturalLanguage.findLanguage(uCode));
			char displayOrder = configuration.getDisplayOrder();
			// When the display order is '0', visual mode, visual order and auto shaping all keep
			// their current values.
			if (displayOrder != '0') {
				// 'L' turns visual mode off, and visual order is then forced to false. Any other
				// character turns visual mode on and leaves visual order unchanged.
				boolean isVisualMode = (displayOrder == 'L' ? false : true);
				setVisualMode(isVisualMode);
				if (isVisualMode == false) {
					setVisualOrder(false);
				}
				setAutoShaping(configuration.isShaped());
			}
		}
		catch (IOException e) {
			;
		}
		catch (PalResultException e) {
			;
		}
	}

	// read from workspace project
	public void readAllPersistentFromWS() throws CoreException {
		String tString = null;
		// Returns without reading when the workspace project is missing or closed, so the
		// constructor's preference-store values remain.
		if (getNaturalProject().getProject().exists() == false) {
			return;
		}
		else if (getNaturalProject().getProject().isOpen() == false) {
			return;
		}
		
		// Data Area Transformation
		if ((tString = getNaturalProject().readSinglePersistentNaturalProperty(DATA_AREA_TRANS)) != null) {
			if (tString.length()>0) {
				if (tString.equalsIgnoreCase(EFileOptions.OLD_DATAAREA_FORMAT.name())) {
					setDataAreaTransformation(EFileOptions.OLD_DATAAREA_FORMAT);
				}
				else {
					setDataAreaTransformation(EFileOptions.INIT);
				}
			}
		}

		// Group by object type
		if ((tString = getNaturalProject().readSinglePersistentNaturalProperty(GROUP_BY_OBJECT_TYPE)) != null) {
			if (tString.length()>0) {
				// Boolean.valueOf gives true only for "true" in any letter case. Any other
				// non-empty text, such as "yes", becomes false.
				setGroupByObjectType(Boolean.valueOf(tString));
			}
		}

		// DeleteErrorMessagesOnServer
		if ((tString = getNaturalProject().readSinglePersistentNaturalProperty(DELETE_ERROR_MESSAGE_ON_SERVER)) != null) {
			if (tString.length()>0) {
				setDeleteErrorMessagesOnServer(Boolean.valueOf(tString));
			}
		}

		// ulang
		if ((tString = getNaturalProject().readSinglePersistentNaturalProperty(ULANG)) != null) {
			if (tString.length()>0) {
				// Only the first character goes to findLanguage, matching the single-character
				// preference handling in the constructor.
				setUlang(ENaturalLanguage.findLanguage(tString.charAt(0)));
			}
		}

		// Visual mode
		if ((tString = getNaturalProject().readSinglePersistentNaturalProperty(VISUALMODE)) != null) {
			if (tString.length()>0) {
				setVisualMode(Boolean.valueOf(tString));
			}
		}
		// Visual order
		if ((tString = getNaturalProject().readSinglePersistentNaturalProperty(VISUALORDER)) != null) {
			if (tString.length()>0) {
				setVisualOrder(Boolean.valueOf(tString));
			}
		}
		// AutoShaping
		if ((tString = getNaturalProject().readSinglePersistentNaturalProperty(AUTOSHAPING)) != null) {
			if (tString.length()>0) {
				setAutoShaping(Boolean.valueOf(tString));
			}
		}
	}

	/**
	 * Returns name(), which setDataAreaTransformationString accepts back case-insensitively.
	 */
	public String getDataAreaTransformationString() {
		return getDataAreaTransformation().name();
	}
	
	public void setDataAreaTransformationString(String dataAreaTransformationString) {
		// Only a case-insensitive match with OLD_DATAAREA_FORMAT's name selects it; every other
		// string, including "INIT", results in INIT. Both paths fire the listener through
		// setDataAreaTransformation.
		if (dataAreaTransformationString.equalsIgnoreCase(EFileOptions.OLD_DATAAREA_FORMAT.name())) {
			setDataAreaTransformation(EFileOptions.OLD_DATAAREA_FORMAT);
		}
		else {
			setDataAreaTransformation(EFileOptions.INIT);
		}
	}

	/**
	 * Appends one GeneralProperties element to the given node, with one child per property in a
	 * fixed order. Each child's text is the property's string form.
	 */
	public void insertIntoXmlDoc(final Document document, final Node element) {
		Element eGroupProperties = null;
		Element eDataTrans = null;
		Element eGroupByObjectType = null;
		Element eDeleteErrorMessagesOnServer = null;
		Element eGroupUlang = null;
		Element eVisualMode = null;
		Element eAutoShaping = null;
		Element eVisualOrder = null;

		String tString;
		
		eGroupProperties = document.createElement(GENERAL_PROPERTIES.getLocalName());
		element.appendChild(eGroupProperties);

		eDataTrans = document.createElement(DATA_AREA_TRANS.getLocalName());
		// Uses toString here, while getDataAreaTransformationString uses name(); the two match
		// unless the enum overrides toString.
		eDataTrans.setTextContent(getDataAreaTransformation().toString());
		eGroupProperties.appendChild(eDataTrans);
		
		eGroupByObjectType = document.createElement(GROUP_BY_OBJECT_TYPE.getLocalName());
		eGroupByObjectType.setTextContent(String.valueOf(getGroupByObjectType()));
		eGroupProperties.appendChild(eGroupByObjectType);
		
		eDeleteErrorMessagesOnServer = document.createElement(DELETE_ERROR_MESSAGE_ON_SERVER.getLocalName());
		eDeleteErrorMessagesOnServer.setTextContent(String.valueOf(isDeleteErrorMessagesOnServer()));
		eGroupProperties.appendChild(eDeleteErrorMessagesOnServer);

		eGroupUlang = document.createElement(ULANG.getLocalName());
		// The language code and name are joined with no separator. For a code of 1 and a name of
		// "English", the text would be "1English".
		tString = String.valueOf(getUlang().getCode());
		tString += getUlang().getName();
		eGroupUlang.setTextContent(tString);
		eGroupProperties.appendChild(eGroupUlang);

		eVisualMode = document.createElement(VISUALMODE.getLocalName());
		eVisualMode.setTextContent(String.valueOf(isVisualMode()));
		eGroupProperties.appendChild(eVisualMode);

		eAutoShaping = document.createElement(AUTOSHAPING.getLocalName());
		eAutoShaping.setTextContent(String.valueOf(isAutoShaping()));
		eGroupProperties.appendChild(eAutoShaping);

		eVisualOrder = document.createElement(VISUALORDER.getLocalName());
		eVisualOrder.setTextContent(String.valueOf(isVisualOrder()));
		eGroupProperties.appendChild(eVisualOrder);

	}
}

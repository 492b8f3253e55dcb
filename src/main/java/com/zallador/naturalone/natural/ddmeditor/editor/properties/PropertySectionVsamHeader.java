package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.VSAMType;
import com.zallador.naturalone.natural.auxiliary.ddm.external.VSAMZones;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.PropertyAwareObject;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamFileInfo;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamHeader;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.IDDMEditorOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.VsamOperation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Properties view section for VSAM headers.
 */
@SuppressWarnings("restriction")
public class PropertySectionVsamHeader extends PropertySectionBase
		implements PropertyChangeListener, IDDMEditorOperation {

	/** Label text for the VSAM name. */
	public static final String STR_VSAM_NAME = Messages.PropertySectionVsamHeader_VsamName;
	/** Label text for the VSAM logical DDM flag. */
	public static final String STR_VSAM_IS_LOG_DDM = Messages.PropertySectionVsamHeader_VsamIsLogical;
	/** Label text for the VSAM logical file number. */
	public static final String STR_VSAM_LOGFILE_NR = Messages.PropertySectionVsamHeader_VsamLogicalFnr;
	/** Label text for the VSAM prefix. */
	public static final String STR_VSAM_PREFIX = Messages.PropertySectionVsamHeader_VsamPrefix;
	/** Label text for the VSAM type. */
	public static final String STR_VSAM_TYPE = Messages.PropertySectionVsamHeader_VsamType;
	/** Label text for the VSAM compressed flag. */
	public static final String STR_VSAM_IS_COMPRESSED = Messages.PropertySectionVsamHeader_VsamIsCompressed;
	/** Label text for the VSAM zones. */
	public static final String STR_VSAM_ZONES = Messages.PropertySectionVsamHeader_VsamZones;
	/** VSAM file types. */
	static final VSAMType[] VSAM_FILE_TYPES = {
			VSAMType.VSAM_TYPE_ESDS,
			VSAMType.VSAM_TYPE_KSDS,
			VSAMType.VSAM_TYPE_RRDS,
			VSAMType.VSAM_TYPE_VRDS };

	/** String representation of the VSAM file types. */
	static final String[] STRINGS_VSAM_FILE_TYPES = {
			"ESDS", //$NON-NLS-1$
			"KSDS", //$NON-NLS-1$
			"RRDS", //$NON-NLS-1$
			"VRDS" }; //$NON-NLS-1$
	/** VSAM file zone types. */
	static final VSAMZones[] VSAM_ZONES = {
			VSAMZones.VSAM_ZONES_0C,
			VSAMZones.VSAM_ZONES_0F };
	/** String representation of the VSAM file zone types. */
	static final String[] STRINGS_VSAM_ZONES = {
			"C" + STR_EMPTY, //$NON-NLS-1$
			"F" + STR_EMPTY }; //$NON-NLS-1$
	/** Label text for the VSAM extended file flag. */
	public static final String STR_VSAM_EXTENDED_FILE = Messages.PropertySectionVsamHeader_VsamExtendedFile;

	/** The PropertyAwareObject from which the input originates. */
	private PropertyAwareObject oldPao = null;
	/** VSAM file information. */
	private VsamFileInfo fileInfo;
	/** Text and combo fields for the VSAM header properties. */
	private Text vsamName;
	/** Text and combo fields for the VSAM header properties. */
	private CCombo vsamIsLogicalDDM;
	/** Text and combo fields for the VSAM header properties. */
	private Text vsamLogicalFilenumber;
	/** Text and combo fields for the VSAM header properties. */
	private Text vsamPrefix;
	/** Text and combo fields for the VSAM header properties. */
	private CCombo vsamType;
	/** Text and combo fields for the VSAM header properties. */
	private CCombo vsamIsCompressed;
	/** Text and combo fields for the VSAM header properties. */
	private CCombo vsamExtendedFile;
	/** Text and combo fields for the VSAM header properties. */
	private CCombo vsamZones;
	/** Labels for the VSAM header properties. */
	private CLabel labelVsamName;
	/** Labels for the VSAM header properties. */
	private CLabel labelVsamIsLogicalDDM;
	/** Labels for the VSAM header properties. */
	private CLabel labelVsamLogicalFilenumber;
	/** Labels for the VSAM header properties. */
	private CLabel labelVsamPrefix;
	/** Labels for the VSAM header properties. */
	private CLabel labelVsamType;
	/** Labels for the VSAM header properties. */
	private CLabel labelVsamIsCompressed;
	/** Labels for the VSAM header properties. */
	private CLabel labelVsamZones;
	/** Labels for the VSAM header properties. */
	private CLabel labelVsamExtendedFile;

	/**
	 * Return the fileInfo.
	 * 
	 * @return the fileInfo
	 */
	private VsamFileInfo getFileInfo() {
		return fileInfo;
	}

	/**
	 * Set the fileInfo.
	 * 
	 * @param fileInfo the fileInfo to set
	 */
	private void setFileInfo(VsamFileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	/**
	 * Return the oldPao.
	 * 
	 * @return the oldPao
	 */
	private PropertyAwareObject getOldPao() {
		return oldPao;
	}

	/**
	 * Set the oldPao.
	 * 
	 * @param oldPao the oldPao to set
	 */
	private void setOldPao(PropertyAwareObject oldPao) {
		this.oldPao = oldPao;
	}

	@Override
	public void dispose() {
		// Detach from the header and its file info before disposal, so model events stop reaching
		// this section.
		if (null != getOldPao()) {
			getOldPao().removePropertyChangeListener(this);

			if (null != getFileInfo()) {
				getFileInfo().removePropertyChangeListener(this);
			}
		}
		super.dispose();
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);

		// Listeners are rewired only when the selection changes to a different VsamHeader. The old
		// header and its file info are detached first, so their events no longer refresh this
		// section. Then the new header and its file info are both listened to, since property
		// changes can come from either. A selection that is not a VsamHeader leaves the current
		// listeners and fileInfo untouched.
		if (getObject() != getOldPao()) {
			if (getObject() instanceof VsamHeader) {
				if (null != getOldPao()) {
					getOldPao().removePropertyChangeListener(this);

					if (null != getFileInfo()) {
						getFileInfo().removePropertyChangeListener(this);
					}
				}
				setOldPao(getObject());
				if (null != getObject()) {
					getObject().addPropertyChangeListener(this);
					// fileInfo is taken once per header switch. Every display, validation and
					// commit method reads it and needs it to be non-null.
					setFileInfo(((VsamHeader) getObject()).getVsamFileInfo());

					if (null != getFileInfo()) {
						getFileInfo().addPropertyChangeListener(this);
					}
				}
			}
		}
	}

	/**
	 * Construct the available controls in the properties tab view.
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#createControls(org.eclipse.swt.widgets.Composite,
	 *      org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
	 */
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		setComposite(getWidgetFactory().createFlatFormComposite(parent));

		try {
			createVsamHeaderControls(getComposite());

			// Controls start hidden; refresh shows them once an input with file info is set. Any
			// exception during creation is swallowed, and the assert fails only when assertions
			// are enabled.
			showVsamHeaderControls(false);

		} catch (Exception e) {
			assert (false);
		}
	}

	/**
	 * Create the VSAM header controls.
	 * @param composite The parent for the VSAM header controls.
	 */
	private void createVsamHeaderControls(Composite composite) {
		// Each create method passes the control made by the one before it to initText, initCCombo
		// or initCComboBoolean. This order must hold; moving a call earlier would hand it a field
		// that is still null.
		createFileName(composite);
		createIsView(composite);
		createLogicalFileNumber(composite);
		createPrefix(composite);
		createFileOrganization(composite);
		createIsCompressed(composite);
		createZones(composite);
		createExtendedFile(composite);
	}
	
	/**
	 * Return whether if the VSAM file has extended file or not.
	 * 
     * @return boolean
     */
	private boolean hasVSAMExtendedFile() {
		// Only files tagged with an extended file show the extended file field.
		boolean create = false;

		// Missing file info or a missing tag both mean false. A present tag must hold a Boolean,
		// or the cast throws ClassCastException.
		VsamFileInfo vsamFileInfo = this.getFileInfo();
		if (vsamFileInfo != null) {
			String tagName = "VSAM_HAS_EXTENDED_FILE"; //$NON-NLS-1$
			create = vsamFileInfo.getTag(tagName) != null ? ((Boolean) vsamFileInfo.getTag(tagName)).booleanValue() : false;
		}
		
		return create;
	}

	/**
	 * Create the text field for the VSAM name property.
	 * 
	 * @param composite The parent for the text field.
	 */
	private void createFileName(Composite composite) {
		vsamName = getWidgetFactory().createText(composite, STR_EMPTY);
		// The name field is the first control, so it gets null where the others get the control
		// created before them.
		initText(vsamName, null, 85, false, false);
		vsamName.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Upper-cases typed or pasted text before it is inserted, so entered names are
				// upper case.
				e.text = e.text.toUpperCase();
			}
		});
		vsamName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateFileName();
			}

			@SuppressWarnings("synthetic-access")
			private void validateFileName() {
				String strName = vsamName.getText();
				try {
					// An unchanged name clears the error without validating it. validateName
					// reports a bad name by throwing, and the message goes to the status line.
					// Nothing is written to the model while typing; that happens only on Enter or
					// focus loss.
					if (strName.equals(getFileInfo().getName()) || getFileInfo().validateName(strName)) {
						resetErrorStatusLine();
					}
				} catch (DDMModelInvalidInputException e) {
					writeErrorToStatusLine(e.getMessage());
				}
			}
		});
		vsamName.addFocusListener(new FocusListener() {
			
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				nameFocusLost();
			}

			@SuppressWarnings("synthetic-access")
			private void nameFocusLost() {
				// Commit first, then reload all fields from the model, so the controls show the
				// values in effect after the commit.
				PropertySectionVsamHeader.this.nameCommitted();
				showVsamHeaderProperties();
			}			
		});
		vsamName.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				handleNameKeyEvent(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@SuppressWarnings("synthetic-access")
			private void handleNameKeyEvent(KeyEvent e) {
				switch (e.keyCode) {
				// Key code 13 is Enter (carriage return). The value is committed, then the text is
				// selected so the next typing replaces it.
				case SWT.CR:
					PropertySectionVsamHeader.this.nameCommitted();
					vsamName.selectAll();
					break;
				// Escape discards the edit by reloading the value from the model.
				case SWT.ESC:
					vsamName.setText(getFileInfo().getName());
					vsamName.selectAll();
					break;
					default:
				}
			}
		});
		labelVsamName = getWidgetFactory().createCLabel(composite, STR_VSAM_NAME);
		initLabel(labelVsamName, vsamName);
	}

	/**
	 * Create the combo box for VSAM is view property.
	 * 
	 * @param composite The parent for the combo box.
	 */
	private void createIsView(Composite composite) {
		vsamIsLogicalDDM = getWidgetFactory().createCCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		initCComboBoolean(vsamIsLogicalDDM, vsamName, 85);
		vsamIsLogicalDDM.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				isLogicalDDMFocusLost();				
			}

			@SuppressWarnings("synthetic-access")
			private void isLogicalDDMFocusLost() {
				PropertySectionVsamHeader.this.isLogicalDDMCommitted();
				showVsamHeaderProperties();
			}			
		});
		vsamIsLogicalDDM.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				handleIsLogicalDDMKeyEvent(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@SuppressWarnings("synthetic-access")
			private void handleIsLogicalDDMKeyEvent(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.CR:
					PropertySectionVsamHeader.this.isLogicalDDMCommitted();
					break;
				case SWT.ESC:
					// Escape puts the model's flag back as "true" or "false" text.
					vsamIsLogicalDDM.setText(Boolean.toString(getFileInfo().isLogicalDDM()));
					break;
					default:
				}
			}
		});
		labelVsamIsLogicalDDM = getWidgetFactory().createCLabel(composite, STR_VSAM_IS_LOG_DDM);
		initLabel(labelVsamIsLogicalDDM, vsamIsLogicalDDM);
	}

	/**
	 * Create the text field for VSAM logical file number property.
	 * 
	 * @param composite The parent for the text field.
	 */
	private void createLogicalFileNumber(Composite composite) {
		vsamLogicalFilenumber = getWidgetFactory().createText(composite, STR_EMPTY);
		initText(vsamLogicalFilenumber, vsamIsLogicalDDM, 85, false, false);
		vsamLogicalFilenumber.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateLogicalFileNumber();
			}

			@SuppressWarnings("synthetic-access")
			private void validateLogicalFileNumber() {

				String strFileNumber = vsamLogicalFilenumber.getText();
				try {
					// Empty or non-numeric text, or a number outside the int range, throws
					// NumberFormatException, which is reported on the status line.
					int fileNumber = Integer.parseInt(strFileNumber);
					if ((getFileInfo().getLogicalFileNumber() == fileNumber)
							|| getFileInfo().validateLogicalFileNumber(fileNumber)) {
						resetErrorStatusLine();
					}
				} catch (DDMModelInvalidInputException e) {
					writeErrorToStatusLine(e.getMessage());
				} catch (NumberFormatException eNumber) {
					writeErrorToStatusLine(eNumber.getMessage());
				}
			}
		});
		vsamLogicalFilenumber.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				logFileNumberFocusLost();
			}

			@SuppressWarnings("synthetic-access")
			private void logFileNumberFocusLost() {
				PropertySectionVsamHeader.this.logFileNumberCommitted();
				showVsamHeaderProperties();
			}			
		}); 
		vsamLogicalFilenumber.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				handleLogFileNumberKeyEvent(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@SuppressWarnings("synthetic-access")
			private void handleLogFileNumberKeyEvent(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.CR:
					PropertySectionVsamHeader.this.logFileNumberCommitted();
					vsamLogicalFilenumber.selectAll();
					break;
				case SWT.ESC:
					vsamLogicalFilenumber.setText(Integer.toString(getFileInfo().getLogicalFileNumber()));
					vsamLogicalFilenumber.selectAll();
					break;
					default:
				}
			}
		});
		labelVsamLogicalFilenumber = getWidgetFactory().createCLabel(composite, STR_VSAM_LOGFILE_NR);
		initLabel(labelVsamLogicalFilenumber, vsamLogicalFilenumber);
	}

	/**
	 * Create the text field for VSAM prefix property.
	 * 
	 * @param composite The parent for the text field.
	 */
	private void createPrefix(Composite composite) {
		vsamPrefix = getWidgetFactory().createText(composite, STR_EMPTY);
		initText(vsamPrefix, vsamLogicalFilenumber, 85, false, false);
		vsamPrefix.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});
		vsamPrefix.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validatePrefix();
			}

			@SuppressWarnings("synthetic-access")
			private void validatePrefix() {
				String strName = vsamPrefix.getText();
				try {
					if (strName.equals(getFileInfo().getPrefix()) || getFileInfo().validatePrefix(strName)) {
						resetErrorStatusLine();
					}
				} catch (DDMModelInvalidInputException e) {
					writeErrorToStatusLine(e.getMessage());
				}
			}
		});
		vsamPrefix.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				prefixFocusLost();
			}

			@SuppressWarnings("synthetic-access")
			private void prefixFocusLost() {
				PropertySectionVsamHeader.this.prefixCommitted();
				showVsamHeaderProperties();
			}			
		});
		vsamPrefix.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				handlePrefixKeyEvent(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@SuppressWarnings("synthetic-access")
			private void handlePrefixKeyEvent(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.CR:
					PropertySectionVsamHeader.this.prefixCommitted();
					vsamPrefix.selectAll();
					break;
				case SWT.ESC:
					vsamPrefix.setText(getFileInfo().getPrefix());
					vsamPrefix.selectAll();
					break;
					default:
				}
			}
		});
		labelVsamPrefix = getWidgetFactory().createCLabel(composite, STR_VSAM_PREFIX);
		initLabel(labelVsamPrefix, vsamPrefix);
	}

	/**
	 * Create the combo box for VSAM type property.
	 * 
	 * @param composite The parent for the combo box.
	 */
	private void createFileOrganization(Composite composite) {
		vsamType = getWidgetFactory().createCCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		initCCombo(vsamType, vsamPrefix, 85);
		// The item order must match VSAM_FILE_TYPES, because typeCommitted maps selection index i
		// to VSAM_FILE_TYPES[i].
		vsamType.setItems(STRINGS_VSAM_FILE_TYPES);
		vsamType.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				typeFocusLost();
			}

			@SuppressWarnings("synthetic-access")
			private void typeFocusLost() {
				PropertySectionVsamHeader.this.typeCommitted();
				showVsamHeaderProperties();
			}			
		});
		vsamType.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				handletypeKeyEvent(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@SuppressWarnings("synthetic-access")
			private void handletypeKeyEvent(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.CR:
					PropertySectionVsamHeader.this.typeCommitted();
					break;
				case SWT.ESC:
					final int index = getIndex(getFileInfo().getType());
					
					// Escape reselects the model's type; a type not in the list falls back to
					// index 0.
					vsamType.select(index < VSAM_FILE_TYPES.length ? index : 0);
					break;
				default:
				}
			}
		});
		labelVsamType = getWidgetFactory().createCLabel(composite, STR_VSAM_TYPE);
		initLabel(labelVsamType, vsamType);
	}

	/**
	 * Create the combo box for VSAM compressed property.
	 * 
	 * @param composite The parent for the combo box.
	 */
	private void createIsCompressed(Composite composite) {
		vsamIsCompressed = getWidgetFactory().createCCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		initCComboBoolean(vsamIsCompressed, vsamType, 85);
		vsamIsCompressed.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				isCompressFileFocusLost();
			}

			@SuppressWarnings("synthetic-access")
			private void isCompressFileFocusLost() {
				PropertySectionVsamHeader.this.isCompressCommitted();
				showVsamHeaderProperties();
			}			
		});
		vsamIsCompressed.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				handleIsCompressFileKeyEvent(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@SuppressWarnings("synthetic-access")
			private void handleIsCompressFileKeyEvent(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.CR:
					PropertySectionVsamHeader.this.isCompressCommitted();
					break;
				case SWT.ESC:
					vsamIsCompressed.setText(Boolean.toString(getFileInfo().isCompressed()));
					break;
					default:
				}
			}
		});
		labelVsamIsCompressed = getWidgetFactory().createCLabel(composite, STR_VSAM_IS_COMPRESSED);
		initLabel(labelVsamIsCompressed, vsamIsCompressed);
	}

	/**
	 * Create the combo box for VSAM zones property.
	 * 
	 * @param composite The parent for the combo box.
	 */
	private void createZones(Composite composite) {
		vsamZones = getWidgetFactory().createCCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		initCCombo(vsamZones, vsamIsCompressed, 85);
		// The item order must match VSAM_ZONES, because zonesCommitted maps selection index i to
		// VSAM_ZONES[i].
		vsamZones.setItems(STRINGS_VSAM_ZONES);
		vsamZones.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				zonesFocusLost();
			}

			@SuppressWarnings("synthetic-access")
			private void zonesFocusLost() {
				PropertySectionVsamHeader.this.zonesCommitted();
				showVsamHeaderProperties();
			}			
		});
		vsamZones.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				handleZonesKeyEvent(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@SuppressWarnings("synthetic-access")
			private void handleZonesKeyEvent(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.CR:
					PropertySectionVsamHeader.this.zonesCommitted();
					break;
				case SWT.ESC:
					final int index = getIndex(getFileInfo().getZones());
					
					vsamZones.select(index < VSAM_ZONES.length ? index : 0);

					break;
				default:
				}
			}
		});
		labelVsamZones = getWidgetFactory().createCLabel(composite, STR_VSAM_ZONES);
		initLabel(labelVsamZones, vsamZones);
	}

	/**
	 * Create the combo box for VSAM extended file property.
	 * 
	 * @param composite The parent for the combo box.
	 */
	private void createExtendedFile(Composite composite) {		
			// Created for every header; whether it is shown is decided per input in
			// showVsamHeaderProperties.
			vsamExtendedFile = getWidgetFactory().createCCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
			initCComboBoolean(vsamExtendedFile, vsamZones, 85);
			vsamExtendedFile.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
				}

				@Override
				public void focusLost(FocusEvent e) {
					isExtendedFileFocusLost();
				}

				@SuppressWarnings("synthetic-access")
				private void isExtendedFileFocusLost() {
					PropertySectionVsamHeader.this.isExtendedFileCommitted();
					showVsamHeaderProperties();
				}				
			});
			vsamExtendedFile.addKeyListener(new KeyListener() {
				@Override
				public void keyPressed(KeyEvent e) {
					handleIsExtendedFileKeyEvent(e);
				}

				@Override
				public void keyReleased(KeyEvent e) {

				}

				@SuppressWarnings("synthetic-access")
				private void handleIsExtendedFileKeyEvent(KeyEvent e) {
					switch (e.keyCode) {
					case SWT.CR:
						PropertySectionVsamHeader.this.isExtendedFileCommitted();
						break;
					case SWT.ESC:
						vsamExtendedFile.setText(Boolean.toString(getFileInfo().isExtended()));
						break;
						default:
					}
				}
			});
			labelVsamExtendedFile = getWidgetFactory().createCLabel(composite, STR_VSAM_EXTENDED_FILE);
			initLabel(labelVsamExtendedFile, vsamExtendedFile);		
	}

	@Override
	public void refresh() {
		// Hide everything, then showVsamHeaderProperties makes the controls visible again with
		// fresh values. The extended file row stays hidden unless the file is tagged for it.
		showVsamHeaderControls(false);
		showVsamHeaderProperties();
		super.refresh();
	}

	/**
	 * Show the available VSAM header properties in the view.
	 * @param visible The visibility status of the widgets.
	 */
	private void showVsamHeaderControls(boolean visible) {

		vsamName.setVisible(visible);
		vsamIsLogicalDDM.setVisible(visible);
		vsamLogicalFilenumber.setVisible(visible);
		vsamPrefix.setVisible(visible);
		vsamType.setVisible(visible);
		vsamIsCompressed.setVisible(visible);
		vsamZones.setVisible(visible);

		labelVsamName.setVisible(visible);
		labelVsamIsLogicalDDM.setVisible(visible);
		labelVsamLogicalFilenumber.setVisible(visible);
		labelVsamPrefix.setVisible(visible);
		labelVsamType.setVisible(visible);
		labelVsamIsCompressed.setVisible(visible);
		labelVsamZones.setVisible(visible);
		labelVsamExtendedFile.setVisible(visible);
	}

	/**
	 * Show the VSAM header properties in the corresponding controls of the view.
	 */
	private void showVsamHeaderProperties() {
		// Copies every value from fileInfo into its control and makes the controls visible, so
		// fileInfo must be set. Boolean combos are selected by index, 1 for true and 0 for false.
		// The commit methods read their text with Boolean.parseBoolean, so item 1 must read as
		// true and item 0 as anything else.
		int index = 0;

		vsamName.setText(this.getFileInfo().getName());
		vsamName.setVisible(true);
		labelVsamName.setVisible(true);

		index = this.getFileInfo().isLogicalDDM() ? 1 : 0;
		vsamIsLogicalDDM.select(index);
		vsamIsLogicalDDM.setVisible(true);
		labelVsamIsLogicalDDM.setVisible(true);

		vsamLogicalFilenumber.setText(this.getFileInfo().getLogicalFileNumber() + STR_EMPTY);
		vsamLogicalFilenumber.setVisible(true);
		labelVsamLogicalFilenumber.setVisible(true);

		vsamPrefix.setText(this.getFileInfo().getPrefix());
		vsamPrefix.setVisible(true);
		labelVsamPrefix.setVisible(true);

		index = getIndex(this.getFileInfo().getType());
		vsamType.select(index < VSAM_FILE_TYPES.length ? index : 0);
		vsamType.setVisible(true);
		labelVsamType.setVisible(true);

		index = this.getFileInfo().isCompressed() ? 1 : 0;
		vsamIsCompressed.select(index);
		vsamIsCompressed.setVisible(true);
		labelVsamIsCompressed.setVisible(true);
		
		index = getIndex(this.getFileInfo().getZones());
		vsamZones.select(index < VSAM_ZONES.length ? index : 0);
		vsamZones.setVisible(true);
		labelVsamZones.setVisible(true);

		// The extended file combo always receives its value. It is shown only when fileInfo
		// carries the VSAM_HAS_EXTENDED_FILE tag set to true.
		final boolean visible = hasVSAMExtendedFile();
		
		index = this.getFileInfo().isExtended() ? 1 : 0;
		vsamExtendedFile.select(index);
		vsamExtendedFile.setVisible(visible);
		labelVsamExtendedFile.setVisible(visible);
		
		specifyEditableAttributes();
	}
	
	/**
	 * Return the index of the object in the array of combo box data.
	 * @param object the object.
	 * @return the index of the object in the array of combo box data.
	 */
	private int getIndex(final Object object) {
		// Returns the position of the value in VSAM_ZONES or VSAM_FILE_TYPES. A value not found in
		// its array yields that array's length, because the loop runs to the end. Anything that is
		// neither type, null included, yields 0. Callers turn an out-of-range result into 0: an
		// unlisted VSAMType gives 4, so the combo selects index 0, ESDS.
		int i = 0;
		
		if (object instanceof VSAMZones) {
			for(i=0; i < VSAM_ZONES.length; i++) {
				if((VSAMZones)object == VSAM_ZONES[i]) {
					break;
				}
			}			
		} else if (object instanceof VSAMType) {
			for(i=0; i < VSAM_FILE_TYPES.length; i++) {
				if((VSAMType)object == VSAM_FILE_TYPES[i]) {
					break;
				}
			}		
		}
		
		return i;
	}

	/**
	 * Enable editable attributes in the view; logical file number and prefix depend on the logical DDM flag.
	 */
	private void specifyEditableAttributes() {
		vsamName.setEditable(true);
		vsamName.setEnabled(true);
		vsamIsLogicalDDM.setEnabled(true);
		vsamType.setEnabled(true);
		vsamIsCompressed.setEnabled(true);
		vsamZones.setEnabled(true);
		vsamExtendedFile.setEnabled(true);

		// Logical file number and prefix can be edited only for a logical DDM; the other fields
		// are always enabled.
		boolean editable = getFileInfo().isLogicalDDM();
		vsamLogicalFilenumber.setEditable(editable);
		vsamLogicalFilenumber.setEnabled(editable);
		vsamPrefix.setEditable(editable);
		vsamPrefix.setEnabled(editable);
	}

	/**
	 * Add an operation for change of the VSAM name property to the operation history.
	 */
	private void nameCommitted() {
		String newValue = vsamName.getText();

		// Records an operation only when the text differs from the model, so leaving the field
		// without a change adds no undo entry.
		if (!newValue.equals(this.getFileInfo().getName())) {
			this.addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_FILENAME);
		}
	}

	/**
	 * Add an operation for change of the VSAM isView property to the operation history.
	 */
	private void isLogicalDDMCommitted() {
		// Boolean.parseBoolean gives true only for "true", ignoring case; any other text,
		// including an empty combo, counts as false.
		boolean newValue = Boolean.parseBoolean(vsamIsLogicalDDM.getText());
		if (newValue != this.getFileInfo().isLogicalDDM()) {
			this.addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_ISVIEW);
		}
	}

	/**
	 * Add an operation for change of the VSAM logical file number property to the operation history.
	 */
	private void logFileNumberCommitted() {
		int newValue;
		try {
			newValue = Integer.parseInt(vsamLogicalFilenumber.getText());
		} catch (NumberFormatException eNumber) {
			writeErrorToStatusLine(eNumber.getMessage());
			return;
		}
		if (newValue != this.getFileInfo().getLogicalFileNumber()) {
			this.addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_FNR);
		}
	}

	/**
	 * Add an operation for change of the VSAM prefix property to the operation history.
	 */
	private void prefixCommitted() {
		String newValue = vsamPrefix.getText();
		if (!newValue.equals(this.getFileInfo().getPrefix())) {
			this.addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_PREFIX);
		}
	}

	/**
	 * Add an operation for change of the VSAM type property to the operation history.
	 */
	private void typeCommitted() {
		VSAMType newValue = VSAM_FILE_TYPES[vsamType.getSelectionIndex()];
		if (newValue != this.getFileInfo().getType()) {
			this.addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_TYPE);
		}
	}

	/**
	 * Add an operation for change of the VSAM compressed property to the operation history.
	 */
	private void isCompressCommitted() {
		boolean newValue = Boolean.parseBoolean(vsamIsCompressed.getText());
		if (newValue != this.getFileInfo().isCompressed()) {
			this.addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_ISCOMPRESSED);
		}
	}

	/**
	 * Add an operation for change of the VSAM zones property to the operation history.
	 */
	private void zonesCommitted() {
		VSAMZones newValue = VSAM_ZONES[vsamZones.getSelectionIndex()];
		if (newValue != this.getFileInfo().getZones()) {
			this.addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_ZONES);
		}
	}

	/**
	 * Add an operation for change of the VSAM extended file property to the operation history.
	 */
	private void isExtendedFileCommitted() {
		boolean newValue = Boolean.parseBoolean(vsamExtendedFile.getText());
		if (newValue != this.getFileInfo().isExtended()) {
			this.addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_ISEXTENDEDFILE);
		}
	}

	@Override
	public IUndoableOperation createOperation(DDMEditorOperation.OperationCode code, Shell shell, DDMEditor editor, Object element,
			Object value) {

		IUndoableOperation operation = null;

		switch (code) {
		case OP_CHANGE_VSAM_FILENAME:
			// The old value is read from fileInfo now, before the operation runs, so undo returns
			// to the value in effect at commit time.
			operation = (new VsamOperation.Builder(shell, editor, code)).ddmVsamHeader((VsamHeader) element)
					.oldString(this.getFileInfo().getName()).newString(value.toString()).build();
			break;

		case OP_CHANGE_VSAM_ISVIEW:
			operation = (new VsamOperation.Builder(shell, editor, code)).ddmVsamHeader((VsamHeader) element)
					.oldBoolean(this.getFileInfo().isLogicalDDM()).newBoolean(Boolean.parseBoolean(value.toString()))
					.build();
			break;

		case OP_CHANGE_VSAM_FNR:
			// The value arrives boxed from the commit method and is converted through its string
			// form: Integer 42 becomes "42" and then 42.
			operation = (new VsamOperation.Builder(shell, editor, code)).ddmVsamHeader((VsamHeader) element)
					.oldInt(this.getFileInfo().getLogicalFileNumber()).newInt(Integer.parseInt(value.toString()))
					.build();
			break;

		case OP_CHANGE_VSAM_PREFIX:
			operation = (new VsamOperation.Builder(shell, editor, code)).ddmVsamHeader((VsamHeader) element)
					.oldString(this.getFileInfo().getPrefix()).newString(value.toString()).build();
			break;

		case OP_CHANGE_VSAM_TYPE:
			operation = (new VsamOperation.Builder(shell, editor, code)).ddmVsamHeader((VsamHeader) element)
					.oldVsamType(this.getFileInfo().getType()).newVsamType((VSAMType) value).build();
			break;

		case OP_CHANGE_VSAM_ISCOMPRESSED:
			operation = (new VsamOperation.Builder(shell, editor, code)).ddmVsamHeader((VsamHeader) element)
					.oldBoolean(this.getFileInfo().isCompressed()).newBoolean(Boolean.parseBoolean(value.toString()))
					.build();
			break;

		case OP_CHANGE_VSAM_ZONES:
			operation = (new VsamOperation.Builder(shell, editor, code)).ddmVsamHeader((VsamHeader) element)
					.oldVsamZones(this.getFileInfo().getZones()).newVsamZones((VSAMZones) value).build();
			break;

		case OP_CHANGE_VSAM_ISEXTENDEDFILE:
			operation = (new VsamOperation.Builder(shell, editor, code)).ddmVsamHeader((VsamHeader) element)
					.oldBoolean(this.getFileInfo().isExtended()).newBoolean(Boolean.parseBoolean(value.toString()))
					.build();
			break;

		// Codes not handled here yield null.
		default:
			break;
		}
		return operation;
	}

	@Override
	public void addOperationToHistory(Object element, Object value, DDMEditorOperation.OperationCode code) {

		// A null value records nothing and only clears the error on the status line.
		if (null == value) {
			this.resetErrorStatusLine();
			return;
		}

		// The operation runs against the editor that is active for this section's part.
		DDMEditor activeEditor = getActiveEditor(getPart());

		try {
			IUndoableOperation operation = createOperation(code, activeEditor.getSite().getShell(), activeEditor, element,
					value);
			// The editor's undo context ties the operation to that editor's undo and redo. execute
			// both performs the change and adds it to the history.
			operation.addContext(activeEditor.getUndoContext());
			activeEditor.getOperationHistory().execute(operation, null, null);

		} catch (ExecutionException e) {
			// An ExecutionException is swallowed; the assert fails only when assertions are
			// enabled.
			assert (false);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events come from both the header and its file info. Any of the listed VSAM property
		// names rebuilds the whole section, and other names are ignored. These strings must match
		// the names the model fires.
		String property = evt.getPropertyName();

		if (property.equals("VSAM_FILE_NAME")) { //$NON-NLS-1$
			this.refresh();
		}
		if (property.equals("VSAM_FILE_LOGICALDDM")) { //$NON-NLS-1$
			this.refresh();
		}
		if (property.equals("VSAM_FILE_LOGICALFNR")) { //$NON-NLS-1$
			this.refresh();
		}
		if (property.equals("VSAM_FILE_PREFIX")) { //$NON-NLS-1$
			this.refresh();
		}
		if (property.equals("VSAM_FILE_TYPE")) { //$NON-NLS-1$
			this.refresh();
		}
		if (property.equals("VSAM_FILE_COMPRESSED")) { //$NON-NLS-1$
			this.refresh();
		}
		if (property.equals("VSAM_FILE_ZONES")) { //$NON-NLS-1$
			this.refresh();
		}
		if (property.equals("VSAM_FILE_EXTENDED")) { //$NON-NLS-1$
			this.refresh();
		}
	}
}

package com.zallador.naturalone.natural.ide.properties.project.internal;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.ide.properties.project.PropertiesSteplibData;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The data model for Properties Steplib GUI. Implements the Observer interface in order to
 * propagate the events to its observables.
 */
public class PropertiesSteplibDataModel extends Observable implements Observer {

	/*
	 * This list is never directly modified by the GUI. Its only purpose is the interface between
	 * the GUI and the actual data model (an array of INaturalLibrary objects in an INaturalProject
	 * object). The GUI will only modify the INaturalLibrary objects through
	 * com.zallador.naturalone.natural.ide.properties.project.PropertiesSteplibData objects added
	 * to this list.
	 */
	private List<PropertiesSteplibData> steplibs = new ArrayList<PropertiesSteplibData>();
	/**
	 * Upper bound on rows in the list; initSteplib silently ignores any add once this many rows
	 * exist. The default constructor keeps this value of 8, while the project constructor
	 * overrides it.
	 */
	private int maxSteplibModel = 8;

	/*
	 * The 'modified' property. All the add / remove / modify objects added to this list will make
	 * this flag true. It will be FALSE immediately after initializing this class.
	 */
	private Boolean modified = false;
	/*
	 * Mode indicator which determines the way GUI is drawn. They are 2 modes, NATURAL and PRIVATE.
	 */
	private boolean privateMode = false;

	/*
	 * The natural project the model was initialized from, and the NSV steplib name.
	 */
	private INaturalProject naturalProject = null;
	private String steplibNSV = null;

	/**
	 * Constructor for a model filled with sample steplibs.
	 */
	public PropertiesSteplibDataModel() {
		initSteplib(new PropertiesSteplibData(Integer.valueOf(1), "LIB1", "PRIVLIB1", Integer
				.valueOf(101), Integer.valueOf(11)));
		initSteplib(new PropertiesSteplibData(Integer.valueOf(2), "LIB2", "PRIVLIB2", Integer
				.valueOf(102), Integer.valueOf(12)));
		initSteplib(new PropertiesSteplibData(Integer.valueOf(3), "LIB3", "PRIVLIB3", Integer
				.valueOf(103), Integer.valueOf(13)));
		initSteplib(new PropertiesSteplibData(Integer.valueOf(4), "LIB4", "PRIVLIB4", Integer
				.valueOf(104), Integer.valueOf(14)));
		// initSteplib sets modified to true on every add, so the flag is reset here to make a
		// freshly built model count as unchanged.
		modified = false;
	}

	/**
	 * Constructor for a model from an INaturalProject object, which keeps data about the location
	 * of this Properties Tool (NSV or Private mode).
	 * 
	 * @param naturalProject
	 *            The natural project to initialize the model from.
	 * @param naturalSteplibs
	 *            The array of steplibs of type INaturalLibrary, retrieved according to the mode.
	 * @param maxSteplib
	 *            The maximum number of steplibs.
	 */
	public PropertiesSteplibDataModel(INaturalProject naturalProject, INaturalLibrary[] naturalSteplibs,
			int maxSteplib) {
		int steplibsCount = 0;
		// Must be set before any initSteplib call, because the limit check reads it. If there are
		// more project steplibs than maxSteplib, only the first maxSteplib are kept.
		maxSteplibModel = maxSteplib;
		this.naturalProject = naturalProject;
		if (naturalSteplibs != null) {
			steplibsCount = naturalSteplibs.length;
			for (int i = 0; i < steplibsCount; i++) {
				PropertiesSteplibData propertiesSteplibData = new PropertiesSteplibData(i + 1, naturalSteplibs[i]);
				initSteplib(propertiesSteplibData);
			}
		}
		/*
		 * Steplibs count does not have the maximum number of steplibs. Fill the list with dummy,
		 * empty steplibs.
		 */
		for (int i = steplibsCount; i < maxSteplibModel; i++) {
			// Placeholder rows have empty names and DBID/FNR -1/-1 and keep the step numbering
			// going. For example, with 3 project steplibs and maxSteplib 8, rows 4 to 8 are
			// placeholders.
			initSteplib(new PropertiesSteplibData(Integer.valueOf(i + 1), "", "", Integer.valueOf(-1), Integer
					.valueOf(-1)));
		}
		// Reset for the same reason as in the default constructor: the adds above have set the
		// flag.
		modified = false;
	}

	/**
	 * Initialization of the model.
	 * 
	 * @param steplibData
	 *            The steplib object to init the model with.
	 */
	private void initSteplib(PropertiesSteplibData steplibData) {
		// Null rows and rows beyond maxSteplibModel are dropped without notice. Each accepted row
		// is observed so that edits made through the GUI reach this model's observers.
		if (steplibData != null && steplibs.size() < maxSteplibModel) {
			steplibData.addObserver(this);
			steplibs.add(steplibData);
			modified = true;
		}
	}

	/**
	 * Checks if the DBID/FNR pair is equal to the FUSER values. The pair -1/-1 and an unset FUSER
	 * (0/0) are also treated as equal.
	 * 
	 * @param steplibDbid
	 *            The steplib DBID.
	 * @param steplibFnr
	 *            The steplib FNR.
	 * @return True if equal, false otherwise.
	 */
	private boolean isDbidFnrEqualToFuser(int steplibDbid, int steplibFnr) {
		// -1/-1 is the DBID/FNR of placeholder rows, so it always matches.
		if (steplibDbid == -1 && steplibFnr == -1) {
			return true;
		} else if (naturalProject.getEnvironmentProperties().getFuser().getDbid() == 0
				&& naturalProject.getEnvironmentProperties().getFuser().getFnr() == 0) {
			// An unset FUSER (0/0) matches any DBID/FNR pair.
			return true;
		} else if (steplibDbid == naturalProject.getEnvironmentProperties().getFuser().getDbid()
				&& steplibFnr == naturalProject.getEnvironmentProperties().getFuser().getFnr()) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the specified steplib.
	 * 
	 * @param steplibData
	 *            The PropertiesSteplibData object to add.
	 */
	public void addSteplib(PropertiesSteplibData steplibData) {
		initSteplib(steplibData);
	}

	/**
	 * Removes the specified steplib.
	 * 
	 * @param steplibData
	 *            The PropertiesSteplibData object to remove.
	 */
	public void removeSteplib(PropertiesSteplibData steplibData) {
		// The observer is unregistered first so that the detached row no longer fires events into
		// this model.
		steplibData.deleteObserver(this);
		steplibs.remove(steplibData);
		setModified(true);
	}

	/**
	 * Removes all steplibs.
	 */
	public void removeSteplibs() {
		// The size is captured first because each pass removes index 0 and shrinks the list.
		int steplibsSize = steplibs.size();
		for (int i = 0; i < steplibsSize; i++) {
			PropertiesSteplibData propertiesSteplibData = steplibs.get(0);
			propertiesSteplibData.deleteObserver(this);
			steplibs.remove(0);
		}
		setModified(true);
	}

	/**
	 * Returns the mode.
	 * 
	 * @return The mode.
	 */
	public boolean isPrivateMode() {
		return privateMode;
	}

	/**
	 * Returns true if this library exists in project's library folder model.
	 * 
	 * @param libName
	 *            The library name to test.
	 * @return True if this library exists, false otherwise.
	 */
	public boolean isLibraryExistentInProject(String libName) {
		return (naturalProject.getNaturalLibrary(libName) != null) ? true : false;
	}

	/**
	 * Returns true if there is at least one steplib existing in the project.
	 * 
	 * @return True if at least one steplib exists in the project, false otherwise.
	 */
	public boolean isAtLeastOneSteplibExistentInProject() {
		for (int i = 0; i < getSteplibCount(); i++) {
			if (isLibraryExistentInProject(steplibs.get(i).getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If private library name is empty, tries to generate it automatically.
	 * 
	 * @return Always true.
	 */
	public boolean autoGeneratePrivateLibraryNames() {
		// Only applies in private mode with a project; otherwise nothing changes. The method
		// always returns true.
		if (isPrivateMode() && naturalProject != null) {
			for (int i = 0; i < getSteplibCount(); i++) {
				/*
				 * If private library name is empty..
				 */
				if (NaturalLibrary.checkName(null, steplibs.get(i).getName())
						&& !NaturalLibrary.checkName(null, steplibs.get(i).getPrivateName())) {
					String libraryName = steplibs.get(i).getName();
					String privateName = null;
					int steplibDbid = steplibs.get(i).getDbid();
					int steplibFnr = steplibs.get(i).getFnr();
					/*
					 * Check prior steps in step list. If the same steplib has a private name,
					 * populate current private name the same way.
					 */
					for (int j = 0; j < i; j++) {
						// The first earlier row with the same name supplies the private name. An
						// empty result falls through to the project lookup.
						if (steplibs.get(j).getName().equals(libraryName)) {
							privateName = steplibs.get(j).getPrivateName();
							break;
						}
					}
					/*
					 * If we did not find this steplib prior, check in natural project, provided DBID
					 * and FNR match FUSER (see isDbidFnrEqualToFuser).
					 */
					if (privateName != null && privateName.length() > 0) {
						steplibs.get(i).setPrivateName(privateName);
					} else {
						INaturalLibrary existingNaturalLibrary = naturalProject.getNaturalLibrary(libraryName);
						if (existingNaturalLibrary != null && isDbidFnrEqualToFuser(steplibDbid, steplibFnr)) {
							privateName = existingNaturalLibrary.getPrivateName();
							/*
							 * The existing natural library already has a private name; it will be
							 * used.
							 */
							if (privateName != null && privateName.length() > 0) {
								steplibs.get(i).setPrivateName(privateName);
							} else {
								/*
								 * We must ask the server to generate this.
								 */
								INaturalProjectConnection connection = naturalProject.getConnection();
								// On any failure the stack trace is printed and the row keeps its
								// current private name. The inner try sits inside the connect try,
								// so disconnect runs only after a successful connect.
								try {
									connection.connect();
									try {
										privateName = connection.createPrivateLibrary(existingNaturalLibrary, null,
												false);
										steplibs.get(i).setPrivateName(privateName);
									} catch (NaturalProjectException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} catch (PalResultException e) {
										e.printStackTrace();
									} finally {
										connection.disconnect();
									}
								} catch (ConnectionException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Automatically generates a single private library for a given name. This is a function to be
	 * called when we want to simulate the 'Edit' operation on a single GUI field, but it is disabled
	 * (e.g. when Generate Private Library is set to true).
	 * 
	 * @param libraryName
	 *            The library name.
	 * @return String The generated private library name.
	 */
	public String autoGenerateSinglePrivateLibrary(String libraryName) {
		// Returns "" when not in private mode or when the project has no such library. If the
		// server call fails, the library's own private name is returned, which may be null or
		// empty.
		String pLib = "";
		if (isPrivateMode() && naturalProject != null) {
			INaturalLibrary existingNaturalLibrary = naturalProject.getNaturalLibrary(libraryName);
			if (existingNaturalLibrary != null) {
				pLib = existingNaturalLibrary.getPrivateName();
				/*
				 * If the existing natural library has no private name yet, ask the server to
				 * create one.
				 */
				if (pLib == null || pLib.length() == 0) {
					INaturalProjectConnection connection = naturalProject.getConnection();
					try {
						connection.connect();
						try {
							// The null argument lets the server choose the name.
							// generateSinglePrivateLibrary passes the user's entry here instead.
							return connection.createPrivateLibrary(existingNaturalLibrary, null, false);
						} catch (NaturalProjectException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (PalResultException e) {
							e.printStackTrace();
						} finally {
							connection.disconnect();
						}
					} catch (ConnectionException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return pLib;
	}

	/**
	 * Generates a single private library for a given name, retrieved from the GUI edit field. This
	 * is a function to be called when we need to make operations in the context of the enabled
	 * 'Edit' button.
	 * 
	 * @param libraryName
	 *            The library name.
	 * @param privateName
	 *            The private name used to generate a specific private name.
	 * @return String The generated private library name.
	 */
	public String generateSinglePrivateLibrary(String libraryName, String privateName) {
		String pLib = "";
		if (isPrivateMode() && naturalProject != null) {
			INaturalLibrary existingNaturalLibrary = naturalProject.getNaturalLibrary(libraryName);
			if (existingNaturalLibrary != null) {
				pLib = existingNaturalLibrary.getPrivateName();
				/*
				 * If the existing natural library has no private name yet, ask the server to
				 * create one.
				 */
				if (pLib == null || pLib.length() == 0) {
					INaturalProjectConnection connection = naturalProject.getConnection();
					try {
						connection.connect();
						try {
							// Same flow as autoGenerateSinglePrivateLibrary, except the name from
							// the edit field is passed to the server. The server is not called
							// when the library already has a private name.
							return connection.createPrivateLibrary(existingNaturalLibrary, privateName,
									false);
						} catch (NaturalProjectException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (PalResultException e) {
							e.printStackTrace();
						} finally {
							connection.disconnect();
						}
					} catch (ConnectionException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return pLib;
	}

	/*
	 * Hides the private names in GUI when we switch from Private to NSV.
	 */
	public void hidePrivateLibraryNames() {
		for (PropertiesSteplibData steplibData : steplibs) {
			hidePrivateLibraryName(steplibData);
		}
	}

	/*
	 * Hides a single private name in GUI when we switch from Private to NSV.
	 */
	private void hidePrivateLibraryName(PropertiesSteplibData steplibData) {
		steplibData.setPrivateName("");
	}

	/*
	 * Shows private names in GUI when we switch from NSV to Private.
	 */
	public void showPrivateLibraryNames() {
		for (PropertiesSteplibData steplibData : steplibs) {
			showPrivateLibraryName(steplibData);
		}
	}

	/*
	 * Shows a single private name (if exists) in GUI when we switch from NSV to Private.
	 */
	private void showPrivateLibraryName(PropertiesSteplibData steplibData) {
		// naturalProject is dereferenced without a null check, so this needs a model built from a
		// project. Rows with no name, or with no library in the project, get "".
		if (steplibData.getName().length() > 0 && !steplibData.getName().equalsIgnoreCase("")) {
			INaturalLibrary naturalLibrary = naturalProject.getNaturalLibrary(steplibData.getName());
			if (naturalLibrary != null && naturalLibrary.getPrivateName() != null) {
				steplibData.setPrivateName(naturalLibrary.getPrivateName());
				return;
			}
		}
		steplibData.setPrivateName("");
	}

	/**
	 * Sets whether the mode is Private or not / NSV.
	 * 
	 * @param privateMode
	 *            True if the mode is Private, false if NSV.
	 */
	public void setPrivateMode(boolean privateMode) {
		this.privateMode = privateMode;
	}

	/**
	 * Returns the modified property.
	 * 
	 * @return The model modified property.
	 */
	public Boolean getModified() {
		return modified;
	}

	/**
	 * Sets the modified property.
	 * 
	 * @param modified
	 *            The new model modified property to set.
	 */
	public void setModified(Boolean modified) {
		this.modified = modified;
	}

	/**
	 * Returns the steplibNSV value.
	 * 
	 * @return The steplibNSV value.
	 */
	public String getSteplibNSV() {
		return steplibNSV;
	}

	/**
	 * Returns the private name of the NSV steplib.
	 * 
	 * @return The private name of the NSV steplib.
	 */
	public String getSteplibNSVPrivateName() {
		String pName = "";
		// Never returns null: a missing project, NSV name, library or private name all give "".
		if (naturalProject != null && getSteplibNSV() != null) {
			INaturalLibrary naturalLibrary = naturalProject.getNaturalLibrary(getSteplibNSV());
			if (naturalLibrary != null) {
				pName = naturalLibrary.getPrivateName();
				if (pName == null) {
					pName = "";
				}
			}
		}
		return pName;
	}

	/**
	 * Sets the steplibNSV value.
	 * 
	 * @param steplibNSV
	 *            The new steplibNSV value.
	 */
	public void setSteplibNSV(String steplibNSV) {
		this.steplibNSV = steplibNSV;
	}

	/*
	 * Retrieves the SYSTEM FNAT steplib (DBID -1, FNR -2).
	 */
	public PropertiesSteplibData getSteplibSystemFnat() {
		for (int i = 0; i < steplibs.size(); i++) {
			// The SYSTEM FNAT row is recognised by its name (case ignored) together with DBID -1
			// and FNR -2.
			if (steplibs.get(i).getName().equalsIgnoreCase("System") && steplibs.get(i).getDbid() == -1
					&& steplibs.get(i).getFnr() == -2) {
				return steplibs.get(i);
			}
		}
		return null;
	}

	/*
	 * Replaces the model's object with the one given in the view.
	 */
	public void setSteplibSystemFnat(PropertiesSteplibData systemFnat) {
		for (int i = 0; i < steplibs.size(); i++) {
			if (steplibs.get(i).getName().equalsIgnoreCase("System") && steplibs.get(i).getDbid() == -1
					&& steplibs.get(i).getFnr() == -2) {
				// Every row that matches is replaced, not just the first one.
				steplibs.set(i, systemFnat);
			}
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		fireEvent();
	}

	private void fireEvent() {
		// Any change to an observed row marks the model modified. setChanged must come before
		// notifyObservers, because Observable does not notify while its changed flag is clear.
		setModified(true);
		setChanged();
		notifyObservers();
	}

	/**
	 * Returns array of steplibs.
	 * 
	 * @return Array of steplibs.
	 */
	public Object[] toArray() {
		return steplibs.toArray();
	}

	/**
	 * Return array of steplibs as INaturalLibrary objects to populate the data model if
	 * saved/finished.
	 * 
	 * @return The array of steplibs converted to the real INaturalLibrary data model.
	 */
	public INaturalLibrary[] toPropertiesNaturalSteplibsArray(INaturalProject naturalProject)
			throws NaturalLibraryException {
		INaturalLibrary[] naturalSteplibs = new INaturalLibrary[0];

		/*
		 * Trailing steplibs with empty names are not included in the result.
		 */
		int nSteplibs = steplibs.size();
		if (nSteplibs > 0) {
			// Only trailing empty names are trimmed; empty rows between named ones are kept. For
			// example, 8 rows named only at positions 1 to 3 and 6 give an array of 6 entries.
			for (int i = nSteplibs - 1; i >= 0; i--) {
				if (steplibs.get(i).getName().equals("")) {
					nSteplibs--;
				} else {
					break;
				}
			}

			/*
			 * Populate the array of naturalSteplibs up to the last non-empty steplib.
			 */
			naturalSteplibs = new INaturalLibrary[nSteplibs];
			for (int i = 0; i < nSteplibs; i++) {
				PropertiesSteplibData steplibData = steplibs.get(i);
				// Only the name, FNR and DBID are copied into the new libraries; the private name
				// is not.
				naturalSteplibs[i] = NaturalLibrary.create(naturalProject, steplibData.getName());
				naturalSteplibs[i].setFileNumber(steplibData.getFnr());
				naturalSteplibs[i].setDatabaseID(steplibData.getDbid());
			}
		}
		return naturalSteplibs;
	}

	/**
	 * Returns the number of steplibs.
	 * 
	 * @return The steplib count.
	 */
	public int getSteplibCount() {
		return steplibs.size();
	}
}

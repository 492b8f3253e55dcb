package com.zallador.naturalone.natural.ant.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IProject;

/**
 * A reference data model for ANT.
 */
public class AntReferenceDataModel extends Observable implements Observer {

	private List<AntReferenceData> referenceDataList;
	private boolean modified;

	/**
	 * This is the constructor of this class.
	 */
	public AntReferenceDataModel() {
		this.referenceDataList = new ArrayList<>();
		modified = false;
	}

	/**
	 * Indicates if data are modified.
	 * 
	 * @return true if data were modified
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Sets the modified indicator.
	 * 
	 * @param mod
	 *            true if data are modified
	 */
	public void setModified(boolean mod) {
		this.modified = mod;
	}

	/**
	 * Adds a new data model.
	 * 
	 * @param antReferenceData
	 *            the new data model
	 */
	public void addReferenceData(AntReferenceData antReferenceData) {
		if (antReferenceData != null) {
			// Registers this model with the entry so that changes inside the entry reach update
			// and are passed on to this model's observers.
			antReferenceData.addObserver(this);
			this.referenceDataList.add(antReferenceData);
			setModified(true);
			fireEvent();
		}
	}

	/**
	 * Removes a data model from the list.
	 * 
	 * @param antReferenceData
	 *            the data model to be removed
	 */
	public void removeReferenceData(AntReferenceData antReferenceData) {
		if (antReferenceData != null) {
			// Deregisters the entry so a removed entry no longer triggers events here.
			antReferenceData.deleteObserver(this);
			this.referenceDataList.remove(antReferenceData);
			setModified(true);
			fireEvent();
		}
	}
	
	/**
	 * Removes all data models from the list.
	 */
	public void removeAll() {
		// Detaches every entry before the list is cleared, so cleared entries stop notifying this
		// model.
		for (AntReferenceData referenceData : referenceDataList) {
			referenceData.deleteObserver(this);
		}
		this.referenceDataList.clear();
		setModified(true);
		fireEvent();
	}

	/**
	 * Convert this data model to a string.
	 * 
	 * @return Returns a String with a format: referenceNr0:referenceNr1:...
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		for (AntReferenceData referenceData: referenceDataList){
			sb.append(referenceData.toString());
			// Every entry is followed by ':', so two entries give "A:B:" and an empty model gives
			// "".
			sb.append(":");
		}
		return sb.toString();
	}
	
	/**
	 * Convert this data model to a string list.
	 * 
	 * @return the list
	 */
	public ArrayList<String> toStringList() {
		ArrayList<String> result = new ArrayList<>();
		for (AntReferenceData referenceData: referenceDataList){
			result.add(referenceData.toString());
		}
		return result;
	}

	/**
	 * Converts a string to a data model.
	 * 
	 * @param fromString
	 *            the string with references
	 */
	public void fromString(String fromString) {
		// Null or blank input leaves the model unchanged. Existing entries are never cleared;
		// parsed entries are appended.
		if (fromString != null && !fromString.trim().equals("")) {
			// split drops trailing empty strings, so the trailing ':' written by toString adds no
			// extra entry.
			String[] splitted = fromString.split(":");
			for (int i = 0; i < splitted.length; i++) {
				addReferenceData(new AntReferenceData(i + 1, splitted[i]));
			}
		}
	}
	
	/**
	 * Adds a list of projects to the data model.
	 * 
	 * @param projects
	 *            the array of projects
	 * @return return the data model
	 * 
	 */
	public AntReferenceDataModel addProjectList(IProject[] projects) {
		for (IProject project : projects){
			// The comparison ignores case, so "Lib" and "lib" count as the same project.
			// Duplicates within the array are skipped too, because each added entry is seen by the
			// next check.
			if (!containsProjectReference(project.getName())){
				addReferenceData(new AntReferenceData(getMaxNr() + 1, project.getName()));
			}
		}
		return this;
	}
	
	/**
	 * Checks if a given project is referenced into this data model.
	 * 
	 * @param project
	 *            the project name
	 * @return <code>true</code><br />
	 * if so, <code>false</code> otherwise
	 */
	private boolean containsProjectReference(String project) {
		boolean result = false;
		for(AntReferenceData referenceData: referenceDataList) {
			if (project.equalsIgnoreCase(referenceData.getProjectName())){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the highest available reference number. 
	 * 
	 * @return the last available number
	 */
	public int getMaxNr() {
		// An empty model returns 0, so the first entry added gets number 1.
		int max = 0;
		for (AntReferenceData referenceData : referenceDataList) {
			if (referenceData.getNr() > max){
				max = referenceData.getNr();
			}
		}
		return max;
	}

	/**
	 * Returns the entire data model as array.
	 * 
	 * @return an array containing the list
	 */
	public Object[] toArray() {
		return referenceDataList.toArray();
	}

	/**
	 * Returns the number of entries in the data model.
	 * 
	 * @return a number of entries
	 */
	public int size() {
		return referenceDataList.size();
	}

	@Override
	public void update(Observable o, Object arg) {
		fireEvent();
		
	}

	/**
	 * Fires the changed event to all listeners.
	 */
	private void fireEvent() {
		setModified(true);
		// setChanged is required before notifyObservers; without it Observable notifies nobody.
		setChanged();
		notifyObservers();
	}

}

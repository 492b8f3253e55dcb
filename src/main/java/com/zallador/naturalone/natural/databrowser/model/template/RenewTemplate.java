/*
 * Carries a user's report settings from an existing template over to a template rebuilt from a
 * newer DDM, so that renewing the DDM keeps the user's choices. The single static method works on
 * the two ReportTemplate instances it is given and changes only the renewed one. Fields are
 * matched by name. A field that exists only in the new DDM keeps the defaults it was built with,
 * and a field that exists only in the old template is dropped.
 */
package com.zallador.naturalone.natural.databrowser.model.template;

import com.zallador.naturalone.natural.databrowser.model.fieldvalues.InvalidValueException;

public class RenewTemplate {

	/**
	 * Apply the template and field settings of the old instance to the renewed instance
	 */
	public static void applyFieldSettingsToNewDDM(ReportTemplate oldInstance,
			ReportTemplate renewedInstance) {
		// Creation date and time come from the old template, so the renewed template keeps its
		// original creation stamp instead of the time of the rebuild.
		renewedInstance.setCreationdate(oldInstance.getCreationdate());
		renewedInstance.setCreationtime(oldInstance.getCreationtime());
		// The renewed description has its DDM name swapped for the old DDM name. If the old
		// description still equals that result, it was only the default text built by init from
		// the DDM name, and the renewed default is kept. Any other old description is treated as
		// user text and copied over.
		String test = renewedInstance.getDescription().replaceAll(
				renewedInstance.getDDMName(), oldInstance.getDDMName());
		if (!oldInstance.getDescription().equals(test)) {
			renewedInstance.setDescription(oldInstance.getDescription());
		}
		renewedInstance.setUseeditmask(oldInstance.getUseeditmask());
		renewedInstance.setUsefieldheader(oldInstance.getUsefieldheader());
		
		FieldOption[] newFields = renewedInstance.getFields();
		FieldOption ofield;
		for (FieldOption option : newFields) {
			// getFieldOption also searches general fields, so a name such as ".COUNTER" would
			// still resolve here.
			ofield = oldInstance.getFieldOption(option.getName());
			if (ofield != null) {
				option.setChecked(ofield.isChecked());
				option.setStart_value(ofield.getStart_value());
				option.setEnd_value(ofield.getEnd_value());
				option.setOccurrences(ofield.getOccurrences());
				option.setUserDefinedEditmask(ofield.getUserDefinedEditmask());
				option.setUserDefinedHeader(ofield.getUserDefinedHeader());
			}
		}
		
		newFields = renewedInstance.getGeneralFields();
		for (FieldOption option : newFields) {
			ofield = oldInstance.getGeneralField(option.getName());
			if (ofield != null) {
				option.setChecked(ofield.isChecked());
				option.setStart_value(ofield.getStart_value());
				option.setEnd_value(ofield.getEnd_value());
				option.setOccurrences(ofield.getOccurrences());
				option.setUserDefinedEditmask(ofield.getUserDefinedEditmask());
				option.setUserDefinedHeader(ofield.getUserDefinedHeader());
			}
		}

		// If the old template read physically, getSortby returns the physicalread marker. That
		// marker has no field option, so the sort setting stays as it is. setSortby must run
		// before the start and end values are set, because those setters write only into the
		// current sort field. A rejected value is printed and skipped.
		if (renewedInstance.getFieldOption(oldInstance.getSortby()) != null) {
			renewedInstance
					.setSortby(renewedInstance.getFieldOption(oldInstance
							.getSortby()));
			try {
				renewedInstance.setStartvalue(oldInstance.getStartvalue());
				renewedInstance.setEndvalue(oldInstance.getEndvalue());
			} catch (InvalidValueException e) {
				e.printStackTrace();
			}
		}

		renewedInstance.setMaxResults(oldInstance.getMaxResults());
	}
	
}

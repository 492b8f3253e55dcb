package com.zallador.naturalone.natural.databrowser.controller.ddmvalidation;

import com.zallador.naturalone.natural.databrowser.MyObservable;
import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.StatusList;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.GeneralFieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * Validation of general fields.
 */
public class GeneralFieldValidation extends MyObservable {

	/**
	 * Summary for the whole template; replaced on every validate call and null until the first
	 * one.
	 */
	private StatusList					templateStatus;
	/**
	 * One entry per general field of the last validated template, even when the field has no
	 * messages; null until validate runs.
	 */
	private Map<FieldOption, StatusList>	fields;
	private int							globalLevel;

	/**
	 * Returns the field validation status (ERROR, WARNING, INFORMATION or nothing) for a given field
	 * 
	 * @param field
	 *            to check
	 * @return status level
	 */
	public int getFieldLevel(FieldOption field) {
		// Null when validate has not run yet or the field was not among the template's general
		// fields; such fields report level 0.
		StatusList status = getFieldValidationStatus(field);
		if (status == null) {
			return 0;
		}
		return status.getLevel();
	}

	/**
	 * Returns the field validation message for a given field
	 * 
	 * @param field
	 *            to check
	 * @return message
	 */
	public String getFieldMsg(FieldOption field) {
		StatusList status = getFieldValidationStatus(field);
		if (status == null) {
			return null;
		}
		return status.getMessage();
	}

	/**
	 * Returns the overall result of the general fields validation
	 * 
	 * @return level of validation
	 */
	public int getResultlvl() {
		return globalLevel;
	}

	/**
	 * Validation of general fields.
	 * 
	 * @param template
	 *            the template to validate
	 * @return always true
	 */
	public boolean validate(ReportTemplate template) {
		// reset
		StatusList fieldStatus;
		// Fresh objects on each run, so messages from an earlier template never carry over into
		// this result.
		templateStatus = new StatusList();
		fields = new HashMap<FieldOption, StatusList>();

		String msg;
		int usedNotAvailableCounter = 0;
		int notAvailableCounter = 0;
		globalLevel = Status.OK;

		// no general fields: nothing to check
		if (template.getGeneralFields().length == 0) {
			// Returns before fireValueChanged, so observers are not notified; summary and field
			// map stay empty and the level stays 1.
			return true;
		}

		GeneralFieldOption[] generalFields = template.getGeneralFields();

		for (FieldOption generalfield : generalFields) {
			int status = 0;
			fieldStatus = new StatusList();
			// Registered before any check, so getFieldValidationStatus finds the field even when
			// it passes every check.
			fields.put(generalfield, fieldStatus);

			// check if the online field is available
			if (!template.getGeneralFieldAvailable(generalfield.getName())) {
				if (generalfield.isChecked()) {
					// this field was requested:
					// only msg collected here, summary created below
					usedNotAvailableCounter++;
					// A requested field that is unavailable is an error (3); an unrequested one
					// below is only a warning (2).
					fieldStatus.addMessage(new Status(Status.ERROR, Messages.GeneralFieldValidation_UsedFieldNotAvailable,
							"AvailableFields")); //$NON-NLS-1$
				} else {
					// this field was not requested:
					// only msg collected here, summary created below
					notAvailableCounter++;
					fieldStatus.addMessage(new Status(Status.WARNING, Messages.GeneralFieldValidation_FieldNotAvailable,
							"AvailableFields")); //$NON-NLS-1$
				}
			}

			// *ISN is not applicable for sql templates
			if (generalfield.getName().equals("*ISN") && template.getType().equals("sql")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (generalfield.isChecked()) {
					// if used, set the level to error
					usedNotAvailableCounter++;
					fieldStatus.addMessage(new Status(Status.ERROR, Messages.GeneralFieldValidation_UsedFieldNotApplicable,
							"AvailableFields")); //$NON-NLS-1$
				} else {
					// if not used, only a warning
					notAvailableCounter++;
					fieldStatus.addMessage(new Status(Status.WARNING, Messages.GeneralFieldValidation_FieldNotApplicable,
							"AvailableFields")); //$NON-NLS-1$
				}
			}
			status = fieldStatus.getLevel();
			globalLevel = Math.max(globalLevel, status);
		}

		// create summary depending on the number of used and not available fields
		if (usedNotAvailableCounter != 0) {
			if (usedNotAvailableCounter == 1) {
				// The count is prefixed to the text: one field gives "1" plus the singular key,
				// three give "3" plus the plural key.
				msg = usedNotAvailableCounter + Messages.GeneralFieldValidation_UsedNotAvailable1;
			} else {
				msg = usedNotAvailableCounter + Messages.GeneralFieldValidation_UsedNotAvailable2;
			}

			// Error-level summary entry, so getValidationSummary().getLevel() reaches 3 and report
			// creation is blocked.
			templateStatus.addMessage(new Status(Status.ERROR, msg));
		}
		if (notAvailableCounter != 0) {
			if (notAvailableCounter == 1) {
				msg = notAvailableCounter + Messages.GeneralFieldValidation_NotAvailable1;
			} else {
				msg = notAvailableCounter + Messages.GeneralFieldValidation_NotAvailable2;
			}

			templateStatus.addMessage(new Status(Status.WARNING, msg));
		}

		// Fired only after the summary and all field entries are complete, so observers read a
		// consistent result.
		fireValueChanged("ddm validation");
		return true;
	}

	/**
	 * Retrieve the validation summary.
	 * 
	 * @return the resulting status list
	 */
	public StatusList getValidationSummary() {
		return templateStatus;
	}

	/**
	 * Retrieve the field validation status (ERROR, WARNING, INFORMATION or nothing) for a given
	 * field.
	 * 
	 * @param field
	 *            to check
	 * @return status list
	 */
	public StatusList getFieldValidationStatus(FieldOption field) {
		if (fields == null) {
			return null;
		}

		return fields.get(field);
	}
}

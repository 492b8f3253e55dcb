package com.zallador.naturalone.natural.databrowser.controller.ddmvalidation;

import com.zallador.naturalone.natural.databrowser.MyObservable;
import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.StatusList;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMField;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Validator to validate that a DDM file matches a reporttemplate.
 * <p>
 * <b>Possible problems:</b>
 * <ul>
 * <li>one or more fields of the report template are not present in the DDM file</li>
 * <li>one or more fields have been changed in the DDM (their type or length)</li>
 * <li>fields in the DDM have a different structure than the reporttemplate (groups)</li>
 * </ul>
 * 
 */
public class DDMValidation extends MyObservable {

	/**
	 * Property name passed to fireValueChanged at the end of every validate call, including the
	 * call with a null ddm.
	 */
	public static final String ddmvalidation = "ddm validation";

	// Container for validation results
	private StatusList templateStatus; // regarding resport template
	private StatusList ddmStatus; // regarding ddm
	private ArrayList<DDMField> ddmFields;
	/**
	 * Status list per template field. It is null until validate first runs.
	 */
	private Map<FieldOption, StatusList> fields;

	private ReportTemplate template;
	private DDMObject ddm;
	/**
	 * Levels as this class uses them: 2 is a warning, 3 an error. The field check gives at least
	 * 1, and getFieldLevel returns 0 when a field has no status.
	 */
	private int globalLevel;

	private int missingFieldsCounter;
	private int missingUsedFieldsCounter;
	private int missingFilterFieldsCounter;
	private int invalidFieldsCounter;
	private int invalidUsedFieldsCounter;
	private int changedUsedFieldsCounter;
	private int invalidFilterFieldsCounter;
	private int changedFilterFieldsCounter;

	/**
	 * Check if every field in the template can be found in the DDM by name and compare it with the DDM field.
	 * 
	 * @param fields
	 *            fields of the template
	 * @return highest status level of all fields
	 */
	private int checkFields(FieldOption[] fields) {
		// Starts at 1, so the result is 1 even when the template has no fields.
		int result = Status.OK;

		// Copy of all DDM fields. Matched fields are removed, leaving the DDM fields that no
		// template field uses (see getMissingFields).
		ddmFields = new ArrayList<DDMField>();
		for (DDMField ddmField : ddm.getAllFields()) {
			ddmFields.add(ddmField);
		}

		// Reset on each run, so a repeated validate call does not add to the previous counts.
		missingFieldsCounter = 0;
		missingUsedFieldsCounter = 0;
		missingFilterFieldsCounter = 0;
		invalidFieldsCounter = 0;
		invalidUsedFieldsCounter = 0;
		changedUsedFieldsCounter = 0;
		invalidFilterFieldsCounter = 0;
		changedFilterFieldsCounter = 0;

		// Compared by identity below, so the sort-by field only counts if it is the same object as
		// an entry in the fields array.
		FieldOption filterfield = template.getSortbyfield();

		// Check for every field of template
		for (FieldOption option : fields) {
			// Check if DDM contains a field with that name
			DDMField field = ddm.getField(option.getName());
			int status = 0;
			// Check if it is an used field
			boolean isUsedField = option.isChecked();
			// Check if it is a filterfield
			boolean isFilterField = (filterfield == option);
			// Create statuslist for field
			StatusList fieldStatus = new StatusList();
			// Every template field gets an entry, even one that ends up with no messages.
			this.fields.put(option, fieldStatus);

			// If field was found
			if (field != null) {
				// Remove from list of remaining fields in the DDM
				ddmFields.remove(field);

				StatusList baseFieldStatus = new StatusList();
				// Check on equality with level
				status = option.equalityLevel(field, baseFieldStatus);
				// Add status based on type, is it an unused field, an used field or the filterfield
				for (Status baseMessage : baseFieldStatus.getMessages()) {
					// Only messages that are not OK are re-labelled. A field that is both a used
					// field and the filter field gets two messages and counts in both the filter
					// and used counters.
					if (baseMessage.isNotOKLevel()) {
						if (isUsedField || isFilterField) {
							if (isFilterField) {
								if (baseMessage.isErrorLevel()) {
									invalidFilterFieldsCounter++;
								} else {
									changedFilterFieldsCounter++;
								}
								fieldStatus.addMessage(new Status(baseMessage.getLevel(),
										baseMessage.getMessage() + Messages.DDMValidation_FilterFieldMismatch,
										"Filter")); //$NON-NLS-1$
							}
							if (isUsedField) {
								if (baseMessage.isErrorLevel()) {
									invalidUsedFieldsCounter++;
								} else {
									changedUsedFieldsCounter++;
								}
								fieldStatus.addMessage(new Status(baseMessage.getLevel(),
										baseMessage.getMessage() + Messages.DDMValidation_SelectedFieldMismatch,
										"AvailableFields")); //$NON-NLS-1$
							}
						} else {
							// A mismatch on an unused field is always added at level 2, whatever
							// its base level, and is counted as invalid even when the base message
							// is only a change.
							invalidFieldsCounter++;
							fieldStatus.addMessage(new Status(Status.WARNING,
									baseMessage.getMessage() + Messages.DDMValidation_FieldMismatch,
									"AvailableFields")); //$NON-NLS-1$
						}
					}
				}
				// Cap it at warning level for unused field mismatches
				if (!isUsedField && !isFilterField && status > Status.WARNING) {
					// Also caps the returned level, so a mismatch on an unused field never lifts
					// the overall result above 2.
					status = Status.WARNING;
				}
			} else {
				// Field not found in DDM.
				// Status for a missing unused fields is warning, otherwise
				// error
				if (!isUsedField && !isFilterField) {
					missingFieldsCounter++;
					status = Status.WARNING;
					fieldStatus.addMessage(new Status(status, Messages.DDMValidation_FieldNotInDDM, "AvailableFields")); //$NON-NLS-1$
				} else {
					// A missing field that is both the filter field and a used field gets both
					// messages, both counters and level 3.
					if (isFilterField) {
						status = Status.ERROR;
						missingFilterFieldsCounter++;
						fieldStatus.addMessage(
								new Status(status, Messages.DDMValidation_FilterFieldNotInDDM, "Filter")); //$NON-NLS-1$
					}
					if (isUsedField) {
						status = Status.ERROR;
						missingUsedFieldsCounter++;
						fieldStatus.addMessage(new Status(status, Messages.DDMValidation_SelectedFieldNotInDDM,
								"AvailableFields")); //$NON-NLS-1$
					}
				}
			}

			// Set level if bigger than already set level
			result = Math.max(result, status);
		}
		return result;
	}

	/**
	 * Get the fieldvalidation level for a field of the report.
	 * 
	 * @param field
	 *            The field in the report.
	 * @return Level of field
	 */
	public int getFieldLevel(FieldOption field) {
		// Returns 0 before the first validate, and for a field that is not in the last validated
		// template.
		StatusList status = getFieldValidationStatus(field);
		if (status == null) {
			return 0;
		} else {
			return status.getLevel();
		}
	}

	/**
	 * Get the fieldvalidation message for a field of the report.
	 * 
	 * @param field
	 *            The field in the report.
	 * @return Message for field
	 */
	public String getFieldMsg(FieldOption field) {
		StatusList status = getFieldValidationStatus(field);
		if (status == null) {
			return null;
		} else {
			return status.getMessage();
		}
	}

	/**
	 * Get the validation level for the report validation.
	 * 
	 * @return Validationlevel for report
	 */
	public int getResultlvl() {
		return globalLevel;
	}

	/**
	 * Checks if all fields in the template have the same structure as the fields in the ddm. Loops through all fields
	 * at the same time to check if ddm and template field structure is equal.
	 * 
	 * @return True if field strucuture is same else false.
	 */
	private boolean hasSameFieldStructure() {
		// The fields must match one to one, by position and name. Of the groups, only parent names
		// are compared.
		DDMField[] ddmfields = ddm.getAllFields();
		FieldOption[] options = template.getFields();
		// Check if number of fields is the same
		if (ddmfields.length > options.length) {
			return false;
		}
		if (ddmfields.length < options.length) {
			return false;
		}
		// Loop trough all fields to check same structure
		for (int i = 0; i < ddmfields.length; i++) {
			// Fields at the same position must have the same name
			if (!ddmfields[i].getName().equals(options[i].getName())) {
				return false;
			}
			// If ddm field or field in template has no parent group, then
			// continue checking. Else check if parent groups are same
			if (ddmfields[i].getParent() == null || options[i].getParent() == null) {
				continue;
			}
			if (ddmfields[i].getParent().getName().equals(options[i].getParent().getName()) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Validates a template with a ddm file. Creates the validationstatus for the template and ddm. Also created status
	 * for every field of the template.
	 * 
	 * @param template
	 *            reporttemplate to validate
	 * @param ddm
	 *            ddm to validate on
	 * @return False if no ddm is given, else true.
	 */
	public boolean validate(ReportTemplate template, DDMObject ddm) {
		// First initialize
		this.template = template;
		// Per-run state is replaced first, so even a null ddm leaves fresh, empty statuses.
		this.ddm = ddm;
		templateStatus = new StatusList();
		ddmStatus = new StatusList();
		this.fields = new HashMap<FieldOption, StatusList>();

		if (ddm == null) {
			// No ddm chosen, template and ddm invalid
			String msg = Messages.DDMValidation_DDMNotFound;
			templateStatus.addMessage(new Status(Status.ERROR, msg));
			ddmStatus.addMessage(new Status(Status.ERROR, msg, "SelectDDM")); //$NON-NLS-1$
			globalLevel = Status.ERROR;
			// Notify observers if success or failed
			fireValueChanged(ddmvalidation);
			return false;
		} else {
			// A database type mismatch skips the field check, so no field gets a status.
			if (ddm.getHeader().getType().equals(template.getType()) == false) {
				// Template and ddm are invalid if different db systems
				String msg = Messages.DDMValidation_DifferentDBType;
				templateStatus.addMessage(new Status(Status.ERROR, msg));
				ddmStatus.addMessage(new Status(Status.ERROR, msg, "AvailableFields")); //$NON-NLS-1$
				globalLevel = Status.ERROR;
			} else {
				// Fine check for every field.
				FieldOption[] allfields = template.getFields();
				globalLevel = checkFields(allfields);

				// Update template with messages of certain fileds

				// If filterfield could not be found
				if (missingFilterFieldsCounter != 0) {
					String msg;
					if (missingFilterFieldsCounter == 1)
						msg = missingFilterFieldsCounter + Messages.DDMValidation_FilterFieldNotInDDMsummary;
					else
						msg = missingFilterFieldsCounter + Messages.DDMValidation_FilterFieldsNotInDDMsummary;
					templateStatus.addMessage(new Status(Status.ERROR, msg));
				}

				// If used fields could not all be found
				if (missingUsedFieldsCounter != 0) {
					String msg;
					if (missingUsedFieldsCounter == 1)
						msg = missingUsedFieldsCounter + Messages.DDMValidation_SelectedFieldNotInDDMsummary;
					else
						msg = missingUsedFieldsCounter + Messages.DDMValidation_SelectedFieldsNotInDDMsummary;
					templateStatus.addMessage(new Status(Status.ERROR, msg));
				}

				// If unused fields could not all be found
				if (missingFieldsCounter != 0) {
					String msg;
					if (missingFieldsCounter == 1)
						msg = missingFieldsCounter + Messages.DDMValidation_UnusedFieldNotInDDMsummary;
					else
						msg = missingFieldsCounter + Messages.DDMValidation_UnusedFieldsNotInDDMsummary;
					templateStatus.addMessage(new Status(Status.WARNING, msg));
				}

				// If filterfield has changed in DDM
				if (invalidFilterFieldsCounter != 0) {
					String msg;
					if (invalidFilterFieldsCounter == 1)
						msg = invalidFilterFieldsCounter + Messages.DDMValidation_FilterFieldPropertyMismatchSummary;
					else
						msg = invalidFilterFieldsCounter + Messages.DDMValidation_FilterFieldsPropertyMismatchSummary;
					templateStatus.addMessage(new Status(Status.ERROR, msg));
				}

				// If filterfield has changed in DDM
				if (changedFilterFieldsCounter != 0) {
					String msg;
					if (changedFilterFieldsCounter == 1)
						msg = changedFilterFieldsCounter + Messages.DDMValidation_FilterFieldPropertyChangeSummary;
					else
						msg = changedFilterFieldsCounter + Messages.DDMValidation_FilterFieldsPropertyChangeSummary;
					templateStatus.addMessage(new Status(Status.WARNING, msg));
				}

				// If any used fields have changed in DDM
				if (invalidUsedFieldsCounter != 0) {
					String msg;
					if (invalidUsedFieldsCounter == 1)
						msg = invalidUsedFieldsCounter + Messages.DDMValidation_SelectedFieldPropertyMismatchSummary;
					else
						msg = invalidUsedFieldsCounter + Messages.DDMValidation_SelectedFieldsPropertyMismatchSummary;
					templateStatus.addMessage(new Status(Status.ERROR, msg));
				}

				// If any used fields have changed in DDM
				if (changedUsedFieldsCounter != 0) {
					String msg;
					if (changedUsedFieldsCounter == 1)
						msg = changedUsedFieldsCounter + Messages.DDMValidation_SelectedFieldPropertyChangeSummary;
					else
						msg = changedUsedFieldsCounter + Messages.DDMValidation_SelectedFieldsPropertyChangeSummary;
					templateStatus.addMessage(new Status(Status.WARNING, msg));
				}

				// If any unused fields have changed in DDM
				if (invalidFieldsCounter != 0) {
					String msg;
					if (invalidFieldsCounter == 1)
						msg = invalidFieldsCounter + Messages.DDMValidation_UnusedFieldPropertyMismatchSummary;
					else
						msg = invalidFieldsCounter + Messages.DDMValidation_UnusedFieldsPropertyMismatchSummary;
					templateStatus.addMessage(new Status(Status.WARNING, msg));
				}

				// Check overall fieldsstructure of ddm and template
				if (missingFilterFieldsCounter == 0 && missingUsedFieldsCounter == 0 && missingFieldsCounter == 0) {
					if (hasSameFieldStructure() == false) {
						String msg = Messages.DDMValidation_DifferentFieldStructure;
						templateStatus.addMessage(new Status(Status.WARNING, msg));
						ddmStatus.addMessage(new Status(Status.WARNING, msg, "AvailableFields")); //$NON-NLS-1$
						// Raises the overall level to at least 2 and never lowers it.
						if (globalLevel < Status.WARNING) {
							globalLevel = Status.WARNING;
						}
					}
				}
			}
		}

		// Observers are notified only after all statuses and globalLevel are set.
		fireValueChanged(ddmvalidation);

		// Returns true even on a database type mismatch; false only when ddm is null.
		return true;
	}

	/**
	 * Gets the validation status for the reporttemplate.
	 * 
	 * @return Status from reporttemplate.
	 */
	public StatusList getValidationSummary() {
		return templateStatus;
	}

	/**
	 * Gets the validation status for a field in the reporttemplate.
	 * 
	 * @param field
	 *            field of template to get status.
	 * @return Status of a field
	 */
	public StatusList getFieldValidationStatus(FieldOption field) {
		// Null before the first validate.
		if (fields == null) {
			return null;
		}
		return fields.get(field);
	}

	/**
	 * Gets the validation status for the ddm file.
	 * 
	 * @return Status of ddm file.
	 */
	public StatusList getDDMValidationStatus() {
		return ddmStatus;
	}

	/**
	 * Gives array of fields of ddm that are not used in template.
	 * 
	 * @return Array of ddm fields that are not used.
	 */
	public DDMField[] getMissingFields() {
		// Empty before the first validate.
		if (ddmFields != null) {
			return ddmFields.toArray(new DDMField[ddmFields.size()]);
		} else {
			return new DDMField[0];
		}
	}
}

package com.zallador.naturalone.natural.databrowser.controller.ddmvalidation;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.security.internal.AdabasPasswordStorage;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.StatusList;
import com.zallador.naturalone.natural.databrowser.gui.editors.Messages;
import com.zallador.naturalone.natural.databrowser.gui.editors.ReportPage;
import com.zallador.naturalone.natural.databrowser.gui.editors.ServerActionsSection;
import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;
import com.zallador.naturalone.natural.databrowser.gui.editors.TemplatePage;
import com.zallador.naturalone.natural.databrowser.model.ddm.RemoteDDMObject;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ReportJob;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ResultNumberJob;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Actions for Server
 */
public class ServerActions {

	/** current page */
	private TemplatePage	page;
	/** current editor */
	private TemplateEditor	editor;

	/**
	 * Constructor
	 * 
	 * @param page
	 */
	public ServerActions(TemplatePage page) {
		this.page = page;
		editor = page.getEditor();
	}

	/**
	 * "Create Report" link pressed.
	 */
	public void createReport() {
		// Checks run in this order; the first failing one shows its error and nothing is sent to
		// the server.
		if ((editor.getLocalDDM() == null) || (editor.getDdmfile() == null)) {
			TemplatePage.displayErrorMessage(Messages.ServerActionsSection_LinkCreateReport, Messages.ServerActionsSection_NoLocalDDMavailable);
			return;
		}
		// Only report creation checks the general fields; getNumberOfResults does not.
		if (editor.getGeneralFieldValidator().getValidationSummary().getLevel() == Status.ERROR) {
			TemplatePage.displayErrorMessage(Messages.ServerActionsSection_LinkCreateReport, Messages.ServerActions_FeaturesNotSupported,
					Messages.ServerActionsSection_ResolveErrors);
			return;
		}

		// A report needs at least one output field.
		if (page.getTemplate().getSelectedFields().length <= 0) {
			TemplatePage.displayErrorMessage(Messages.ServerActionsSection_LinkCreateReport, Messages.ServerActionsSection_NoOutputFields);
			return;
		}

		// check local ddm
		if (editor.getLocalDDMValidator().getValidationSummary().getLevel() == Status.ERROR) {
			TemplatePage.displayErrorMessage(Messages.ServerActionsSection_LinkCreateReport, Messages.ServerActionsSection_LocalDDMNotMatching,
					Messages.ServerActionsSection_ResolveErrors);
			return;
		}

		// check remote ddm
		RemoteDDMObject remoteDDM = editor.getRemoteDDM();
		// no remote ddm: show error
		if (remoteDDM == null) {
			TemplatePage.displayErrorMessage(Messages.ServerActionsSection_LinkCreateReport, Messages.ServerActionsSection_NoDDMSelected);
			return;
		}
		// process request in separate thread
		if (manageServerDDMvalidation(Messages.ServerActionsSection_LinkCreateReport)) {
			// Fills the sort field's start value before the job is scheduled, so the job sees the
			// adjusted template.
			checkDefaultStartValueRequired();
			Job job = new ReportJob(editor);
			job.schedule();
		}

	}

	/**
	 * "Get Number of Results" link pressed.
	 * 
	 * @param section
	 *            this section
	 */
	public void getNumberOfResults(ServerActionsSection section) {
		if ((editor.getLocalDDM() == null) || (editor.getDdmfile() == null)) {
			ReportPage.displayErrorMessage(Messages.ServerActionsSection_LinkCalculateReport, Messages.ServerActionsSection_NoLocalDDMavailable);
			return;
		}

		// check local ddm
		if (editor.getLocalDDMValidator().getValidationSummary().getLevel() == Status.ERROR) {
			ReportPage.displayErrorMessage(Messages.ServerActionsSection_LinkCreateReport, Messages.ServerActionsSection_LocalDDMNotMatching,
					Messages.ServerActionsSection_ResolveErrors);
			return;
		}

		// check remote ddm
		RemoteDDMObject remoteDDM = editor.getRemoteDDM();
		// no remote ddm: show error
		if (remoteDDM == null) {
			ReportPage.displayErrorMessage(Messages.ServerActionsSection_LinkCalculateReport, Messages.ServerActionsSection_NoDDMSelected);
			return;
		}
		// process request in separate thread
		if (manageServerDDMvalidation(Messages.ServerActionsSection_LinkCalculateReport)) {
			checkDefaultStartValueRequired();
			Job job = new ResultNumberJob(section);
			job.schedule();
		}
	}

	/**
	 * Starts Database and remote DDM validation. If Remote DDM doesn't exist or does not match the
	 * local DDM ask users whether the local DDM shall be uploaded to the server.
	 * 
	 * @param title
	 *            of messages displayed in addition
	 * @return true if servers actions can start
	 */
	public boolean manageServerDDMvalidation(String title) {

		// validate database connection
		editor.getDbValidator().startValidation(editor.getRemoteDDM(),
				AdabasPasswordStorage.retrievePassword(editor.getDdmNaturalSource()));

		// The connection is checked first, so no remote DDM read is attempted without a
		// connection.
		if (!editor.getDbValidator().isConnectionAvailable()) {
			TemplatePage.displayErrorMessage(title,
					Messages.ServerActionsSection_RequestNoExecution1,
					Messages.ServerActionsSection_RequestNoExecution2);
			return false;
		}

		// An invalid database with an empty summary does not stop the request here.
		if (!editor.getDbValidator().isDbValid() && editor.getDbValidator().getDbValidationSummary().getMessages().length > 0) {
			StatusList dbValidationSummary = editor.getDbValidator().getDbValidationSummary();
			// A password-missing result still stops the request, but without an error dialog from
			// this method.
			if (!dbValidationSummary.isPasswordMissingLevel()) {
				TemplatePage.displayErrorMessage(title, Messages.ServerActionsSection_RequestNoExecution1, dbValidationSummary.getMessage());
			}
			return false;
		}

		try {
			// check whether ddm on Server exists
			if (editor.getRemoteDDM().rereadRemoteDDM() != null) {
				// compare ddm from Server with the template
				editor.getRemoteDDMValidator().validate(editor.getTemplate(), editor.getRemoteDDMObject());
				// Only an error-level mismatch asks for replacement; warnings let the request go
				// ahead unchanged.
				if (editor.getRemoteDDMValidator().getValidationSummary().getLevel() == Status.ERROR) {

					// ask for upload
					boolean replace = FeedBack.displayConfirmation(title, Messages.ServerActionsSection_RequestReplaceRemoteDDM);

					if (replace) {
						replaceRemoteDDM();
					} else {
						return false;
					}
				}
			} else {
				// local ddm is missing on Server
				editor.getRemoteDDMValidator().validate(editor.getTemplate(), editor.getRemoteDDMObject());

				// ask for upload
				boolean replace = FeedBack.displayConfirmation(title, Messages.ServerActionsSection_RequestUploadDDM);
				if (replace) {
					replaceRemoteDDM();
				} else {
					return false;
				}

			}
		} catch (NaturalObjectException e1) {
			// Every failure while reading or uploading the DDM shows the same message naming the
			// local DDM and returns false.
			FeedBack.displayError(
					title,
					Messages.ServerActionsSection_ErrorUpload1 + ENaturalObjectType.DDM.getDesc() + " '" + editor.getLocalDDMObject().getLongName() + "' " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ Messages.ServerActionsSection_ErrorUpload2,
					FeedBack.getErrorStatus(e1.getMessage(), e1));
			return false;
		} catch (NaturalProjectException e1) {
			FeedBack.displayError(
					title,
					Messages.ServerActionsSection_ErrorUpload1 + ENaturalObjectType.DDM.getDesc() + " '" + editor.getLocalDDMObject().getLongName() + "' " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ Messages.ServerActionsSection_ErrorUpload2,
					FeedBack.getErrorStatus(e1.getMessage(), e1));
			return false;
		} catch (PalResultException e1) {
			FeedBack.displayError(
					title,
					Messages.ServerActionsSection_ErrorUpload1 + ENaturalObjectType.DDM.getDesc() + " '" + editor.getLocalDDMObject().getLongName() + "' " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ Messages.ServerActionsSection_ErrorUpload2,
					FeedBack.getErrorStatus(e1.getMessage(), e1));
			return false;
		} catch (IOException e1) {
			FeedBack.displayError(
					title,
					Messages.ServerActionsSection_ErrorUpload1 + ENaturalObjectType.DDM.getDesc() + " '" + editor.getLocalDDMObject().getLongName() + "' " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ Messages.ServerActionsSection_ErrorUpload2,
					FeedBack.getErrorStatus(e1.getMessage(), e1));
			return false;
		} catch (ConnectionException e1) {
			FeedBack.displayError(
					title,
					Messages.ServerActionsSection_ErrorUpload1 + ENaturalObjectType.DDM.getDesc() + " '" + editor.getLocalDDMObject().getLongName() + "' " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ Messages.ServerActionsSection_ErrorUpload2,
					FeedBack.getErrorStatus(e1.getMessage(), e1));
			return false;
		}

		return true;
	}

	/**
	 * Replace remote DDM with local DDM.
	 * 
	 * @throws NaturalObjectException
	 * @throws NaturalProjectException
	 * @throws IOException
	 * @throws PalResultException
	 */
	private void replaceRemoteDDM() throws NaturalObjectException, NaturalProjectException, IOException, PalResultException {
		// Upload happens through a registered connection that is released right after stowing.
		editor.getLocalDDMObject().stow(editor.getRemoteDDM().registerConnection(), true);
		Activator.debug("ServerActions.replaceRemoteDDM:     " + editor.getRemoteDDM().showConnectionInformation()); //$NON-NLS-1$
		editor.getRemoteDDM().releaseConnection();
		// The DDM is reread and revalidated after the upload, so the remote validator reflects the
		// replaced DDM.
		editor.getRemoteDDM().rereadRemoteDDM();
		editor.getRemoteDDMValidator().validate(editor.getTemplate(), editor.getRemoteDDMObject());
	}

	/**
	 * Sets the default lower start value of the sort field if an end value but no start value is
	 * given and the field is neither alphanumeric nor Unicode.
	 */
	private void checkDefaultStartValueRequired() {

		// no sorting: no default lower value required
		FieldOption selectedField = editor.getTemplate().getSortbyfield();
		if (selectedField == null) {
			return;
		}

		// no upper limit set by user: default lower value not required
		if (selectedField.getEnd_value().length() == 0) {
			return;
		}

		// lower limit set by user: default lower value not required
		if (selectedField.getStart_value().length() != 0) {
			return;
		}
		// Alphanumeric
		if (selectedField.getFormat().equals("A")) {
			return;
		}
		// Unicode
		if (selectedField.getFormat().equals("U")) {
			return;
		}

		// set default lower limit
		selectedField.setStart_value(selectedField.getDefaultLowValue(editor.getTemplatefile().getNaturalProject()));
	}

}

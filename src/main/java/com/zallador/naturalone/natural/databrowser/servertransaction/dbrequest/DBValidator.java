/*
 * Checks a remote DDM against its Natural server and publishes the outcome to observers.
 * startValidation starts a new status list, resolves the DDM, borrows a server connection, logs on
 * where needed and hands the check to VerifyDDM through verifyDDMOnServer. Each failure becomes a
 * validation message, a status entry and an invalid result. Connection and validity changes go
 * through private setters that fire change events under the two key constants, so listeners read
 * the getters after an event.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.DDMValidationException;
import com.zallador.naturalone.natural.databrowser.MyObservable;
import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.StatusList;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;
import com.zallador.naturalone.natural.databrowser.model.ddm.RemoteDDMObject;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

/**
 * validates the DDM object controls the transactions to the server
 */
public class DBValidator extends MyObservable
{
	/**
	 * Event keys passed to fireValueChanged; observers compare against these to tell a connection
	 * change from a validity change.
	 */
	public static final String connectionChangedKey = "Connection"; //$NON-NLS-1$
	public static final String dbStatusChangedKey = "DBStatus"; //$NON-NLS-1$

	DDMObject ddm;
	boolean dbValid = false;
	String validationMessage;
	boolean connectionAvailable = false;
	boolean validationfinished;

	/**
	 * Replaced at the start of every startValidation call, so the summary holds only the latest
	 * run's messages, or null before the first run.
	 */
	private StatusList dbStatus;

	/**
	 * Set from VerifyDDM during verifyDDMOnServer and read afterwards when classifying error 3201.
	 */
	private boolean isAdabasPasswordSupported = false;

	public DDMObject getDdm() {
		return ddm;
	}

	public boolean isDbValid() {
		return dbValid;
	}

	public boolean isValidationfinished() {
		return validationfinished;
	}

	protected void writeDebugString(final String debugString) {
		Activator.debug(debugString);
	}

	/**
	 * validates the DDM object
	 * 
	 * @param ddm
	 *            DDM to be validated
	 * @param adabasPassword
	 *            the naturalSourcePassword of the ddm, this parameter must match the ddm in the parameter.
	 */
	public void startValidation(final RemoteDDMObject ddm, final String adabasPassword) {
		dbStatus = new StatusList();

		// With no DDM selected, setConnectionAvailable(false) also marks the DDM invalid and fires
		// both events.
		if (ddm == null) {
			setValidationMessage(Messages.DBValidator_NoDDMSelected);
			setConnectionAvailable(false);
			return;
		}

		this.ddm = ddm.getDdm();
		// The wrapper holds no parsed DDM, and the message shown depends on whether the connection
		// itself worked.
		if (this.ddm == null) {
			writeDebugString("DBValidator.startValidation:   ### No remote DDM found ###"); //$NON-NLS-1$
			if (ddm.isConnectionAvailable()) {
				setValidationMessage(ddm.getExceptionMessage());
				setConnectionAvailable(true);
			} else
			{
				setValidationMessage(ddm.getConnectionExceptionMessage());
				setConnectionAvailable(false);
			}
			return;
		}

		// The finally block calls releaseConnection on every exit after this point, including the
		// early return when not connected.
		final INaturalServer connection = ddm.registerConnection();
		try {
			setConnectionAvailable(connection.isConnected() );
			writeDebugString("DBValidator.startValidation:   --> using " + ddm.showConnectionInformation()); //$NON-NLS-1$

			if (!isConnectionAvailable() ) {
				setValidationMessage(ddm.getConnectionExceptionMessage());
				return;
			}

			// Mainframe servers skip the library logon, while other servers log on to the DDM's
			// library before verifying.
			if (!connection.isMainframeServer()) {
				connection.logon(ddm.getLibraryName());
			}

			verifyDDMOnServer(ddm.getServerStatus(), connection, adabasPassword);
			if (this.ddm.getHeader().getType() == "sql") { //$NON-NLS-1$
				writeDebugString("DBValidator.startValidation:   " + ddm.getSqlAuthenticationHandler().toString()); //$NON-NLS-1$
			}

		} catch (final IOException e) {
			// This path records the error as the validation message and marks the DDM invalid.
			e.printStackTrace();
			setValidationMessage(e.getMessage());
			setDbValid(false);
			return;
		} catch (final PalResultException e) {
			setValidationMessage(e.getMessage());
			dbStatus.addMessage(new Status(Status.ERROR, e.getMessage() ) );
			if (this.ddm.getHeader().getType() == "sql") { //$NON-NLS-1$
				ddm.getSqlAuthenticationHandler().resetProperties();
			}
			setDbValid(false);
			return;
		} catch (final DDMValidationException e) {
			int statusLevel = Status.ERROR;
			// Error code 3201 becomes PASSWORD_MISSING only when VerifyDDM reported Adabas
			// password support, and every other code stays ERROR.
			if (isAdabasPasswordSupported() && e.getErrorCode() != null && e.getErrorCode().intValue() == 3201) {
				statusLevel = Status.PASSWORD_MISSING;
			}
			setValidationMessage(e.getMessage());
			dbStatus.addMessage(new Status(statusLevel, e.getMessage() ) );
			if (this.ddm.getHeader().getType() == "sql") { //$NON-NLS-1$
				ddm.getSqlAuthenticationHandler().resetProperties();
			}
			setDbValid(false);
			return;
		} finally
		{
			ddm.releaseConnection();
		}
	}

	protected void verifyDDMOnServer(final ServerStatus serverStatus, final INaturalServer connection, final String adabasPassword)
	        throws IOException, PalResultException, DDMValidationException {
		final VerifyDDM verifyDDM = new VerifyDDM(serverStatus, connection, adabasPassword, ddm, ddm.getDefaultFieldString() );
		isAdabasPasswordSupported = verifyDDM.isAdabasPasswordSupported();
		setDbValid(verifyDDM.verify() );
	}

	protected boolean isAdabasPasswordSupported() {
		return isAdabasPasswordSupported;
	}

	public String getValidationMessage() {
		return validationMessage;
	}

	public boolean isConnectionAvailable() {
		return connectionAvailable;
	}

	public StatusList getDbValidationSummary() {
		return dbStatus;
	}

	private void setValidationMessage(final String validationMessage) {
		this.validationMessage = validationMessage;
	}

	/**
	 * Losing the connection forces dbValid to false, so two events fire: the status change first,
	 * then the connection change.
	 */
	private void setConnectionAvailable(final boolean connectionAvailable) {
		this.connectionAvailable = connectionAvailable;
		if (!connectionAvailable) {
			setDbValid(false);
		}
		fireValueChanged(connectionChangedKey);
	}

	private void setDbValid(final boolean dbValid) {
		this.dbValid = dbValid;
		fireValueChanged(dbStatusChangedKey);
	}
}

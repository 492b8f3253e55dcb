/*
 * Fetches a report for the editor's template in a background Eclipse job and shows it. run builds
 * a ReportTransactionHandler for the editor's remote DDM and runs the transaction. It sets the
 * report's field delimiter from the project's parser properties, then opens the report view on the
 * UI thread, reporting 70 then 30 of 100 progress units. Any exception becomes an ERROR status
 * carrying the editor's plug-in id.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;
import com.zallador.naturalone.natural.databrowser.gui.views.ReportView;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Report;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PartInitException;

public class ReportJob extends Job
{
	ReportTemplate template;
	TemplateEditor editor;

	public ReportJob(final TemplateEditor editor) {
		super("Receive Report"); //$NON-NLS-1$
		this.editor = editor;

		// The template reference is taken once here, and run uses it rather than calling
		// editor.getTemplate() again.
		template = editor.getTemplate();
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		try
		{
			final ReportTransactionHandler handler = new ReportTransactionHandler("", editor.getRemoteDDM(), template, //$NON-NLS-1$
			        editor.getTextDirection() );

			monitor.beginTask(Messages.ReportJob_MonitorReceivingReport, 100);

			getReport(handler);
			monitor.worked(70);

			final Report report = handler.getReport();
			setReportFieldDelimiter(report);

			showReport(report);
			monitor.worked(30);

			monitor.done();

			return Status.OK_STATUS;
		} catch (final Exception e)
		{
			return new Status(IStatus.ERROR, editor.getSite().getPluginId(), IStatus.ERROR, e.getMessage(), e);
		}
	}

	private void getReport(final ReportTransactionHandler handler) throws Exception {
		try
		{
			handler.startReportTransaction();
			// The handler keeps a failure instead of throwing it.
			if (handler.exception != null) throw handler.exception;
		} catch (final PalResultException e) {
			// For sql DDMs the SQL authentication properties are reset before rethrowing. Both
			// branches rethrow, so run turns the error into an ERROR status.
			if (editor.getRemoteDDM().getDdm().getHeader().getType() == "sql") { //$NON-NLS-1$
				editor.getRemoteDDM().getSqlAuthenticationHandler().resetProperties();
				throw e;
			} else
			{
				throw e;
			}
		}
	}

	private void showReport(final Report report) {
		// syncExec runs the view update on the display thread and blocks this job until it
		// finishes, since workbench views must be used from that thread.
		editor.getEditorSite().getShell().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				ReportView reportview = null;
				try
				{
					if (reportview == null) {
						reportview = (ReportView)editor.getSite().getPage().showView("com.zallador.naturalone.natural.databrowser.views.reportview"); //$NON-NLS-1$
					}
					// The title is "DDM name (template name)", for example "EMPLOYEES (byName)".
					final String name = editor.getRemoteDDM().getDdm().getHeader().getName() + " (" + //$NON-NLS-1$
					        template.getName() + ")"; //$NON-NLS-1$

					reportview.addReport(report, name, editor.getOrientation() );
					reportview.setFocus();

				} catch (final PartInitException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void setReportFieldDelimiter(final Report report) {
		report
		        .setFielddelimiter(editor.getTemplatefile().getNaturalProject().getNaturalParserProperties().getId() );
	}
}

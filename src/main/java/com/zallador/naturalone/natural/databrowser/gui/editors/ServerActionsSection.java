/*
 * Shows the server actions on the report page: a link that requests the number of matching records
 * with a label showing the result, and a link that creates the report. Clicking a link calls
 * getServeractions on the owning ReportPage, passing this section when counting so the result can
 * be shown through updateNumberOfResults. createControls builds the widgets in a two-column
 * layout, and addListeners attaches the cached hyperlink listeners after each template change.
 */
package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class ServerActionsSection extends AbstractReportSection {
	Label numberofresults;
	Hyperlink createreport;
	Hyperlink numberofresultslink;
	

	public ServerActionsSection(Composite parent, ReportPage page) {
		super(parent, page);
	}
	
	public ReportPage getReportPage() {
	    // page is the owner passed to the constructor; the cast holds because both constructors
	    // accept only a ReportPage.
	    return (ReportPage) page;
	}

	public ServerActionsSection(Section section, ReportPage page) {
		super(section, page);
	}
	
    /**
     * A count of zero or more is shown as the number followed by the records text, so 0 reads "0"
     * plus that text; any negative value means no count is available.
     */
    public void updateNumberOfResults(int count) {
     	if (count >= 0) {
     		numberofresults.setText(String.valueOf(count) + Messages.ServerActionsSection_NumberRecords);
     	} else {
     		numberofresults.setText(Messages.ServerActionsSection_NumberNotAvailable);
     	}
    }
    
	@Override
	protected void addListeners() {
		createreport.addHyperlinkListener(getCreateReportListener());
		numberofresultslink.addHyperlinkListener(getNumberOfResultsListener());
	}


	@Override
	protected void createControls() {
		final FormToolkit toolkit = getManagedForm().getToolkit();
		final Section section = getSection();
		section.setText(Messages.ServerActionsSection_SectionActions);
		
		GridData sectdata = new GridData(SWT.FILL, SWT.FILL, true, false);
		section.setLayoutData(sectdata);

		Composite c = toolkit.createComposite(section);

		TableWrapLayout layout = new TableWrapLayout();
		// The count link and its result label share the first row; the create report link spans
		// both columns on the second.
		layout.numColumns = 2;
		c.setLayout(layout);

		section.setClient(c);
		
		numberofresultslink = toolkit.createHyperlink(c, Messages.ServerActionsSection_LinkCalculateReport + ":", SWT.NONE); //$NON-NLS-1$
		numberofresults = toolkit.createLabel(c, Messages.ServerActionsSection_NumberNotRequested);
		TableWrapData numberdata = new TableWrapData();
		// Lets the result label take the remaining width so longer texts such as the not-available
		// message are not cut off.
		numberdata.grabHorizontal = true;
		numberdata.align = TableWrapData.FILL;
		numberofresults.setLayoutData(numberdata);
		
		createreport = toolkit.createHyperlink(c, Messages.ServerActionsSection_LinkCreateReport, SWT.NONE);
		TableWrapData reportdata = new TableWrapData();
		reportdata.colspan = 2;
		createreport.setLayoutData(reportdata);
		
	}
	
	private IHyperlinkListener numberOfResultsListener;
	private IHyperlinkListener createReportListener;
	
	/**
	 * Built once and reused; it passes this section so the count can later be written into
	 * numberofresults.
	 */
	private IHyperlinkListener getNumberOfResultsListener() {
		if (numberOfResultsListener == null) {			
			final ServerActionsSection section = this;			
			numberOfResultsListener = new IHyperlinkListener() {
				public void linkActivated(HyperlinkEvent e) {
					getReportPage().getServeractions().getNumberOfResults(section);
				}

				public void linkEntered(HyperlinkEvent e) { }

				public void linkExited(HyperlinkEvent e) { }
			};
		} 
		return numberOfResultsListener;
	}
	
	/**
	 * Built once and reused; starting the report needs no reference back to the section.
	 */
	private IHyperlinkListener getCreateReportListener() {
		if (createReportListener == null) {			
			createReportListener = new IHyperlinkListener() {
				public void linkActivated(HyperlinkEvent e) {
					getReportPage().getServeractions().createReport();
				}

				public void linkEntered(HyperlinkEvent e) { }

				public void linkExited(HyperlinkEvent e) { }
			};
		} 
		return createReportListener;
	}

	/**
	 * Reloads the section from the new template and then attaches the hyperlink listeners.
	 */
	public void templateChanged(ReportTemplate oldTemplate, ReportTemplate newTemplate) {
		refresh();
		addListeners();		
	}
}

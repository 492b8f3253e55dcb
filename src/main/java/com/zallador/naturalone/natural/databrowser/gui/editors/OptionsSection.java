/*
 * Shows two read-only combo boxes on the report page, for the edit mask and field header options
 * of a ReportTemplate, and writes the user's choice back to that template. The template stores
 * fixed English values, while the combos show translated labels; the map optionitems links the
 * two, and option_defines fixes the order of the entries. createControls builds the widgets,
 * refresh fills them and selects the template's current value, and the shared selection listener
 * turns a chosen label back into its English value. refresh must run before any selection event,
 * since the listener reads optionitems, which refresh creates. A template change reruns refresh
 * and attaches the listeners.
 */
package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class OptionsSection extends AbstractReportSection {
	
	/**
	 * Each combo carries its template property key as widget data, which the selection listener
	 * passes to setValue.
	 */
	CCombo useeditmask;
	CCombo usefieldheader;
    
    /**
     * Maps each stored English option value to its translated label; rebuilt on every refresh and
     * null until the first one.
     */
    private HashMap<String, String> optionitems;
    
    private SelectionListener defaultComboListener;

    /**
     * Fixed display order of the options in both combos and the set of values the listener can
     * write back; each entry must also be a key in optionitems.
     */
    private static final String[] option_defines =
            new String[] {"None", //$NON-NLS-1$
                    "DDM defined", //$NON-NLS-1$
                    "User defined", //$NON-NLS-1$
                    "User or DDM defined"}; //$NON-NLS-1$

    /**
     * Fills optionitems from Messages; the put order does not matter because option_defines alone
     * decides the combo order.
     */
    private void setOptionItems() {
        optionitems.put("None", Messages.OptionsSection_None); //$NON-NLS-1$
        optionitems.put("User defined", Messages.OptionsSection_UserDefined); //$NON-NLS-1$
        optionitems.put("DDM defined", Messages.OptionsSection_DDMDefined);    //$NON-NLS-1$
        optionitems.put("User or DDM defined", Messages.OptionsSection_UserOrDDMDefined);    //$NON-NLS-1$
    }
    
	public OptionsSection(Composite parent, ReportPage page) {
		super(parent, page);
	}

	public OptionsSection(Section section, ReportPage page) {
		super(section, page);
	}
	
	@Override
	protected void addListeners() {
        useeditmask.addSelectionListener(getDefaultComboListener());
        usefieldheader.addSelectionListener(getDefaultComboListener());
	}
	
	@Override
	protected void createControls() {
		final FormToolkit toolkit = getManagedForm().getToolkit();
		final Section section = getSection();
		section.setText(Messages.OptionsSection_SectionOptions);
		
		GridData sectdata = new GridData(SWT.FILL, SWT.FILL, true, false);
		section.setLayoutData(sectdata);

		Composite c = toolkit.createComposite(section);

		TableWrapLayout layout = new TableWrapLayout();
		// Two columns give one row per option: a label on the left and its combo on the right.
		layout.numColumns = 2;
		c.setLayout(layout);

		section.setClient(c);
		
	    //     Use edit mask
        toolkit.createLabel(c, Messages.OptionsSection_LabelEditMask);
        useeditmask = new CCombo(c, SWT.BORDER | SWT.READ_ONLY);
        toolkit.adapt(useeditmask, true, true);
        // The string stored here is the template property name used by the listener in setValue,
        // so it must match a key ReportTemplate accepts.
        useeditmask.setData("Edit Mask"); //$NON-NLS-1$
        TableWrapData editdata = new TableWrapData();
        editdata.align = TableWrapData.FILL;
        editdata.grabHorizontal = true;
        // Keeps the combo from stretching across the whole section width.
        editdata.maxWidth = 50;
        useeditmask.setLayoutData(editdata);
        
        // use field header
        toolkit.createLabel(c, Messages.OptionsSection_LabelFieldHeader);
        usefieldheader = new CCombo(c, SWT.BORDER | SWT.READ_ONLY);
        toolkit.adapt(usefieldheader, true, true);
        usefieldheader.setData("Field Header"); //$NON-NLS-1$
        TableWrapData headerdata = new TableWrapData();
        headerdata.align = TableWrapData.FILL;
        headerdata.grabHorizontal = true;
        headerdata.maxWidth = 50;
        usefieldheader.setLayoutData(headerdata);

		toolkit.paintBordersFor(c);
		
	}
	
    @Override
	public void refresh() {
        super.refresh();
        
        // Clearing first keeps repeated refreshes from appending a second set of four items.
        useeditmask.removeAll();
        usefieldheader.removeAll();
        
        optionitems = new HashMap<String, String>();
        setOptionItems();
        
        for (String s : option_defines) {
        	useeditmask.add(optionitems.get(s));
        	usefieldheader.add(optionitems.get(s));
        }
       
        // Translates the template's stored value to its label and selects that label's position,
        // for example a stored "User defined" becomes index 2 because option_defines lists it
        // third.
        useeditmask.select(useeditmask.indexOf(optionitems.get(getTemplate().getUseeditmask())));
        usefieldheader.select(usefieldheader.indexOf(optionitems.get(getTemplate().getUsefieldheader())));
    }
    
    /**
     * Creates the listener on first use and returns the same instance afterwards, so both combos
     * share one object.
     */
    private SelectionListener getDefaultComboListener() {
        if (defaultComboListener == null) {
            defaultComboListener = new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {}

                public void widgetSelected(SelectionEvent e) {
                    CCombo source = (CCombo)e.getSource();
					// Scans the English values for the one whose label equals the selected item,
					// then stores that English value under the combo's data key; for a selected
					// OptionsSection_DDMDefined label on the edit mask combo this calls
					// setValue("Edit Mask", "DDM defined").
					for (String s : option_defines) {
						if (optionitems.get(s).equals(
								source.getItem(source.getSelectionIndex()))) {
                			getTemplate()
                					.setValue(
                							(String) source
                									.getData(),
                							s);
						}
					}
                }
            };
        }
        return defaultComboListener;
    }
	
	/**
	 * Reloads the combos from the new template before attaching the listeners.
	 */
	@Override
    public void templateChanged(ReportTemplate oldTemplate, ReportTemplate newTemplate) {
		refresh();
		addListeners();
	}
}

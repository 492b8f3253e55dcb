package com.zallador.naturalone.natural.ide.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides a calendar for the choice of a date for the execution of the
 * <b>UNLOCK</b> command.<br>
 * <br>
 * <i>This implementation is used within a <code>Dialog</code>.</i>
 */

public class UnlockCommandPageCalendar extends Dialog {

	/**
	 * Hold the date passed in until OK is pressed, then the chosen one. The month uses SWT
	 * DateTime's zero-based numbering, where 0 is January.
	 */
	private int parmYear, parmMonth, parmDay;
	private DateTime objDateCalender;

	/**
	 * Constructs a <code>Dialog</code>.
	 * 
	 * @param parentShell
	 *            The parent shell, or <code>null</code> to create a top-level
	 *            shell
	 */
	protected UnlockCommandPageCalendar(Shell parentShell) {
		// This constructor leaves the date at year 0, month 0, day 0 and keeps the default shell
		// style.
		super(parentShell);
	}

	/**
	 * Constructs a <code>UnlockCommandPageCalendar</code> with given parameters.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param parmYear
	 *            the year defined previously
	 * @param parmMonth
	 *            the month defined previously
	 * @param parmDay
	 *            the day defined previously
	 * @see Shell
	 */
	public UnlockCommandPageCalendar(Shell parentShell, int parmYear,
			int parmMonth, int parmDay) {

		super(parentShell);

		this.parmYear = parmYear;
		this.parmMonth = parmMonth;
		this.parmDay = parmDay;

		// This must run in the constructor, before the shell is created, or the style has no
		// effect.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt
	 * .widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite compMain = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 9;
		gridLayout.marginWidth = 9;
		gridLayout.verticalSpacing = 9;
		compMain.setLayout(gridLayout);

		// label for calendar
		Label calendarLabel = new Label(compMain, SWT.NONE);
		calendarLabel
				.setText(Messages.UnlockCommandPageCalendar_Group_SpecifyDate);
		GridData gd = new GridData();
		calendarLabel.setLayoutData(gd);

		// calendar
		objDateCalender = new DateTime(compMain, SWT.BORDER | SWT.CALENDAR);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		objDateCalender.setLayoutData(gd);
		// The date is set in one call so SWT checks the day against the month and year together.
		// SWT ignores a date that is not valid.
		objDateCalender.setDate(parmYear, parmMonth, parmDay);

		return compMain;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);
		final String title = "UNLOCK - " //$NON-NLS-1$
				+ Messages.UnlockCommandPageCalendar_Title_DateOfLocking;
		newShell.setText(title);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {

		// The values are read back only on OK. After Cancel the getters still return the
		// constructor values.
		parmYear = objDateCalender.getYear();
		parmMonth = objDateCalender.getMonth();
		parmDay = objDateCalender.getDay();
		super.okPressed();
	}

	/**
	 * Returns the specified year.
	 * 
	 * @return the year
	 */

	public int getParmYear() {
		return parmYear;
	}

	/**
	 * Returns the specified month.
	 * 
	 * @return the month
	 */

	public int getParmMonth() {
		return parmMonth;
	}

	/**
	 * Returns the specified day.
	 * 
	 * @return the day
	 */

	public int getParmDay() {
		return parmDay;
	}
}

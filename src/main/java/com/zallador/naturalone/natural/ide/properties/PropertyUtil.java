package com.zallador.naturalone.natural.ide.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class PropertyUtil {
	/**
	 * Percentage of the parent's width at which tab groups end on the right.
	 */
	public static final int GROUP_RIGHT = 95;
	public static final int VALUE_LEFTPOS_CENTER = 60;
	public static final int VALUE_LEFTPOS_LEFT = 40;
	public static final int ONE_KILO_BYTE = 1024;
	public static final int ONE_MEGA_BYTE = 1024 * 1024;
	public static final int ONE_GIGA_BYTE = 1024 * 1024 * 1024;

	private static final String FORMATTER_FRACT = "%03d"; //$NON-NLS-1$
	private static final String FORMATTER_LEAD_FRACT = "%s.%s"; //$NON-NLS-1$
	private static final String FORMATTER_XX_BYTES = "%s bytes"; //$NON-NLS-1$
	private static final String FORMATTER_XX_KB_XX_BYTES = "%s KB (%s bytes)"; //$NON-NLS-1$
	private static final String FORMATTER_XX_MB_XX_BYTES = "%s MB (%s bytes)"; //$NON-NLS-1$
	private static final String FORMATTER_XX_GB_XX_BYTES = "%s GB (%s bytes)"; //$NON-NLS-1$

	/**
	 * Creates a group for the specified tab.
	 * 
	 * @param parent
	 *            parent of the group
	 * @param factory
	 *            to create the group
	 * @param text
	 *            the title of group
	 * @return Group
	 */
	public static Group createTabGroup(Composite parent,
			TabbedPropertySheetWidgetFactory factory, String text) {
		Group group = factory.createGroup(parent, text);
		group.setLayout(new FormLayout());
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(GROUP_RIGHT, 0);
		data.top = new FormAttachment(0, 0);
		group.setLayoutData(data);
		return group;
	}
	
	/**
	 * Creates a group for the specified tab.
	 * 
	 * @param parent
	 *            parent of the group
	 * @param factory
	 *            to create the group
	 * @param text
	 *            the title of group
	 * @param attachTo
	 *            Control to which the group attached
	 * @return Group
	 */
	public static Group createTabGroup(Composite parent,
			TabbedPropertySheetWidgetFactory factory, String text,
			Control attachTo) {
		Group group = factory.createGroup(parent, text);
		group.setLayout(new FormLayout());
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(GROUP_RIGHT, 0);
		// The top attaches to the bottom of attachTo, stacking this group below it.
		data.top = new FormAttachment(attachTo, 0);
		group.setLayoutData(data);
		return group;
	}

	/**
	 * Creates a CLabel for the specified tab.
	 * 
	 * @param parent
	 *            parent of the label
	 * @param factory
	 *            to create the label
	 * @param text
	 *            the location label text
	 * @param attachTo
	 *            Control to which the label attached
	 * @return CLabel
	 */
	public static CLabel createTabPropertyLabel(Composite parent,
			TabbedPropertySheetWidgetFactory factory, String text,
			Control attachTo) {
		CLabel label = factory.createCLabel(parent, text);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		// The right edge ends 5 pixels left of attachTo and the label is centred vertically on it,
		// so label and control share a row.
		data.right = new FormAttachment(attachTo, -5);
		data.top = new FormAttachment(attachTo, 0, SWT.CENTER);
		label.setLayoutData(data);
		return label;
	}

	/**
	 * Creates a CLabel for the specified tab.
	 * 
	 * @param parent
	 *            parent of the label
	 * @param factory
	 *            to create the label
	 * @param text
	 *            the property label text
	 * @return CLabel
	 */
	public static CLabel createTabPropertyLabel2(Composite parent,
			TabbedPropertySheetWidgetFactory factory, String text) {
		CLabel label = factory.createCLabel(parent, text);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		// Fixed width of 105 pixels from the parent's left edge, 4 pixels down from its top.
		data.right = new FormAttachment(0, 105);
		data.top = new FormAttachment(0, 4);
		label.setLayoutData(data);
		return label;
	}

	/**
	 * Creates a CLabel for the specified tab.
	 * 
	 * @param parent
	 *            parent of the label
	 * @param factory
	 *            to create the label
	 * @param text
	 *            the property label text
	 * @param attachTo
	 *            Control to which the label attached
	 * @return CLabel
	 */
	public static CLabel createTabPropertyLabel2(Composite parent,
			TabbedPropertySheetWidgetFactory factory, String text,
			Control attachTo) {
		CLabel label = factory.createCLabel(parent, text);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(0, 105);
		// Same fixed 105-pixel width, placed 4 pixels below attachTo.
		data.top = new FormAttachment(attachTo, 4);
		label.setLayoutData(data);
		return label;
	}

	/**
	 * Creates a CLabel for the specified tab.
	 * 
	 * @param parent
	 *            parent of the label
	 * @param factory
	 *            to create the label
	 * @param text
	 *            the value label text
	 * @param attachTo
	 *            the control to which the label attached
	 * @return CLabel
	 */
	public static CLabel createTabPropertyValue2(Composite parent,
			TabbedPropertySheetWidgetFactory factory, String text,
			Control attachTo) {
		CLabel value = factory.createCLabel(parent, text);
		FormData data = new FormData();
		// Starts at attachTo's right edge and stretches to 5 pixels short of the parent's right
		// edge, centred vertically on attachTo.
		data.left = new FormAttachment(attachTo, 0);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(attachTo, 0, SWT.CENTER);
		value.setLayoutData(data);
		return value;
	}

	/**
	 * Creates a CLabel for the specified tab.
	 * 
	 * @param parent
	 *            parent of the label
	 * @param factory
	 *            which creates the label
	 * @param text
	 *            the value label text
	 * @param position
	 *            an Attachment of name of the label to the left side
	 * @return CLabel
	 */
	public static CLabel createTabPropertyValue(Composite parent,
			TabbedPropertySheetWidgetFactory factory, String text, int position) {
		CLabel value = factory.createCLabel(parent, text);
		FormData data = new FormData();
		// position is a percentage of the parent's width, e.g. 60 starts the value 60% of the way
		// across.
		data.left = new FormAttachment(position, 0);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 4);
		value.setLayoutData(data);
		return value;
	}

	/**
	 * Creates a CLabel for the specified tab.
	 * 
	 * @param parent
	 *            parent of the label
	 * @param factory
	 *            which creates the label
	 * @param text
	 *            the value label text
	 * @param position
	 *            an Attachment of name of the label to the left side
	 * @param attachTo
	 *            the control to which the label attached
	 * @return CLabel
	 */
	public static CLabel createTabPropertyValue(Composite parent,
			TabbedPropertySheetWidgetFactory factory, String text,
			int position, Control attachTo) {
		CLabel value = factory.createCLabel(parent, text);
		FormData data = new FormData();
		data.left = new FormAttachment(position, 0);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(attachTo, 4);
		value.setLayoutData(data);
		return value;
	}

	/**
	 * Returns iValue divided by format as 'x.yy', the fraction truncated to
	 * two digits. Example: iValue == 100000, format == 1024 -> "97.65"; an
	 * iValue of 0 gives "0".
	 * 
	 * @param iValue
	 *            Value to be converted
	 * @param format
	 *            e.g. 1024
	 * @return String e.g. 97.65
	 */
	public static String longToFormatString(long iValue, long format) {
		String formattedValue = null;

		// Zero returns a bare "0" rather than "0.00".
		if (iValue == 0) {
			return "0"; //$NON-NLS-1$
		}

		String lead = Long.valueOf(iValue / format).toString();

		// fraction in thousandths, formatted to 3 digits
		long fract = 1000L * (iValue % format) / format;

		String sFract = String.format(FORMATTER_FRACT, fract);

		// "%03d" pads any fraction from 0 to 999 to three digits, so for non-negative input the
		// first two are kept and the fraction is truncated, not rounded. Example: 1536 / 1024
		// gives lead 1, remainder 512, fract 500 and "1.50".
		if (sFract.length() > 2) {
			formattedValue = String.format(FORMATTER_LEAD_FRACT, lead, sFract
					.substring(0, 2));
		} else {
			formattedValue = String.format(FORMATTER_LEAD_FRACT, lead, sFract);
		}

		return formattedValue;
	}

	/**
	 * @param iValue
	 *            to convert
	 * @return value like 1,026
	 */
	public static String longToBytes(long iValue) {
		if (iValue == 0) {
			return "0"; //$NON-NLS-1$
		}

		String value = Long.valueOf(iValue).toString();
		String formattedValue = ""; //$NON-NLS-1$
		int length = value.length();
		int digits = 1;

		// Commas go in every three digits counting from the right, always as ',' whatever the
		// locale. Example: "1234567" is built as "7", "67", "567", ",567", "4,567" and so on up to
		// "1,234,567".
		if (length > 3) { // only set the commas

			formattedValue = value.substring(length - 1, length);

			for (int i = length - 1; i > 0; --i) {
				if (digits % 3 == 0) {
					formattedValue = ","	//$NON-NLS-1$
							.concat(formattedValue);
				}

				formattedValue = value.substring(i - 1, i).concat(
						formattedValue);
				++digits;
			}
			
			return formattedValue;
		}

		return value;
	}

	/**
	 * @param iValue
	 *            to convert
	 * @return formatted String
	 */
	public static String buildSizeString(long iValue) {
		String formattedSize = null;

		// Values below 1024, negative ones included, are shown as plain bytes with no unit
		// conversion.
		if (iValue < ONE_KILO_BYTE) { // below 1 kb

			formattedSize = String.format(FORMATTER_XX_BYTES,
					longToBytes(iValue));

		} else if (iValue < ONE_MEGA_BYTE) { // below 1 mb

			formattedSize = String.format(FORMATTER_XX_KB_XX_BYTES,
					longToFormatString(iValue, ONE_KILO_BYTE),
					longToBytes(iValue));

		} else if (iValue < ONE_MEGA_BYTE * 1000L) { // below 1000 mb

			formattedSize = String.format(FORMATTER_XX_MB_XX_BYTES,
					longToFormatString(iValue, ONE_MEGA_BYTE),
					longToBytes(iValue));

		} else {

			formattedSize = String.format(FORMATTER_XX_GB_XX_BYTES,
					longToFormatString(iValue, ONE_GIGA_BYTE),
					longToBytes(iValue));
		}

		return formattedSize;
	}

	/**
	 * @param iYear
	 *            value of the year to convert
	 * @return four digits year e.g. 1965
	 */
	public static int make4DigitYear(int iYear) {
		int i4DigitYear = 0;

		// 0 means no year and returns 0, so the 2000-based mapping starts at 1.
		if (iYear != 0) {
			// Two-digit years pivot at 70: 69 becomes 2069 and 70 becomes 1970. Values of 100 and
			// above are returned unchanged.
			if (iYear < 100) { // is year 2-digit
				if (iYear < 70) { // 00-69 are taken as 2000-2069
					i4DigitYear = 2000 + iYear;
				} else {
					i4DigitYear = 1900 + iYear;
				}
			} else {
				i4DigitYear = iYear;
			}
		}

		return i4DigitYear;
	}

}

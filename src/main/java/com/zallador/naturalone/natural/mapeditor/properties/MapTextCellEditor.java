package com.zallador.naturalone.natural.mapeditor.properties;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Subclass of TextCellEditor which allows the flexible definition of a RTL property source.
 *
 */
public class MapTextCellEditor extends TextCellEditor {

	/**
	 * Unicode left-to-right and right-to-left embedding marks. A leading one is stripped from
	 * values before editing.
	 */
	private static final char LRE = '\u202a';
	private static final char RLE = '\u202b';

	/**
	 * A constant STYLE
	 */
	public static final int DEFAULT_STYLE = SWT.SINGLE;

	/**
	 * A limit of zero or less means no limit: the control gets Text.LIMIT.
	 */
	int textLimit;
	boolean upperCase;
	private org.eclipse.swt.widgets.Control control;

	/**
	 * Constructor
	 */
	public MapTextCellEditor() {
		super();
	}

	/**
	 * Constructor
	 * @param parent the parent
	 * @param style the style
	 */
	public MapTextCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Constructor
	 * @param parent the parent
	 */
	public MapTextCellEditor(Composite parent) {
		super(parent);
	}

	/**
	 * Applies the text limit and the upper case conversion to the created text control.
	 *
	 * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createControl(Composite parent) {
		// The control is kept so later setTextLimit calls can reach it. Before creation only the
		// field is stored, and the limit is applied here.
		this.control = super.createControl(parent);

		if (this.control instanceof Text) {
			applyTextLimit(this.getTextLimit());

			// upperCase is read on each event, so setUpperCase takes effect immediately. Typed and
			// pasted text are both converted.
			this.text.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					if (upperCase) {
						e.text = e.text.toUpperCase();
					}
				}
			});
		}

		return this.control;
	}

	/**
	 * @see org.eclipse.jface.viewers.TextCellEditor#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * @return the textLimit
	 */
	public int getTextLimit() {
		return this.textLimit;
	}

	/**
	 * @param textLimit the textLimit to set
	 */
	public void setTextLimit(int textLimit) {
		// Reapplies only on change. The initial value of 0 never triggers this.
		if (textLimit != this.textLimit) {
			this.textLimit = textLimit;

			applyTextLimit(textLimit);
		}
	}

	private void applyTextLimit(int textLimit) {
		if (this.control instanceof Text) {
			Text text = (Text) this.control;

			if (this.getTextLimit() > 0) {
				text.setTextLimit(this.getTextLimit());
			} else {
				text.setTextLimit(Text.LIMIT);
			}
		}
	}

	/**
	 * @return the upperCase
	 */
	public boolean isUpperCase() {
		return this.upperCase;
	}

	/**
	 * @param upperCase the upperCase to set
	 */
	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	/**
	 * Handle RLE and LRE
	 */
	@Override
	protected void doSetValue(Object value) {
		// Need to check whether string has data or the compares to
		// control characters and remove those
		if (value instanceof String s) {
			if (s.length() > 0) {
				char prefix = s.charAt(0);
				// Only a single leading mark is removed. Marks elsewhere, empty strings and
				// non-String values pass through unchanged.
				if (prefix == RLE || prefix == LRE) {
					value = s.substring(1);
				}
			}
		}

		super.doSetValue(value);
	}

}

package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.parser.external.EFormat;

/**
 * Representation of a data item .
 * 
 * 
 */
public class DataItem extends HierarchyObject implements IDataItem {

	private static final long serialVersionUID = 1L;

	/*
	 * The following strings are part of LRM. Used to generate source for map
	 * item.
	 */
	private static final String DATITEM_DYNAMIC = "DYNAMIC"; //$NON-NLS-1$

	/*
	 * The following constants define the LRM brackets. Used only locally to
	 * produce source.
	 */
	private static final char DATAITEM_OPENING_BRACKET = '(';

	private static final char DATAITEM_CLOSING_BRACKET = ')';

	private static final char DATAITEM_COMMA = ',';

	private static final char DATAITEM_SLASH = '/';

	private static final char DATAITEM_SEPARATOR = '-';

	/**
	 * The type of an item dynamically changes its character. It may be a
	 * separator, a constant or a variable. Constants need to be surrounded by
	 * 'post quotes'. The default type of an item is 'constant'.
	 * Possible Types.
	 */
	public enum ItemType {
		/**
		 * Constant.
		 */
		ITEM_CONSTANT,
		/**
		 * Data Variable.
		 */
		ITEM_DATA_VARIABLE,
		/**
		 * View Variable.
		 */
		ITEM_VIEW_VARIABLE,
		/**
		 * Separator ('-').
		 */
		ITEM_SEPARATOR
	}

	/**
	 * Defaults: constant, empty name, alpha format, length 10, precision 0, no array dimensions,
	 * no init; with the empty name toSource emits nothing.
	 */
	private ItemType itemType = DataItem.ItemType.ITEM_CONSTANT;

	private String name = ""; //$NON-NLS-1$

	private EFormat format = DataItem.FORMAT_A;

	private int length = 10;

	private int precision = 0;

	private FieldArrayDefinition arrayDef = new FieldArrayDefinition();

	private String init = ""; //$NON-NLS-1$

	DataItem() {
	}

	/**
	 * @return the type of the item which shall be shown in the map
	 */
	@Override
	public ItemType getItemType() {
		return itemType;
	}

	/**
	 * @param itemType
	 *            the type of the item.
	 */
	@Override
	public void setItemType(ItemType itemType) {
		// Unlike the other setters, events fire even when the type is unchanged.
		ItemType oldItemType = this.itemType;
		firePrePropertyChange("ITEMTYPE", oldItemType, //$NON-NLS-1$
				itemType);
		this.itemType = itemType;
		firePropertyChange("ITEMTYPE", oldItemType, //$NON-NLS-1$
				itemType);
		firePostPropertyChange("ITEMTYPE", //$NON-NLS-1$
				oldItemType, itemType);
	}

	/**
	 * @return the name which shall be shown in the UI
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            name of the item as shown in the map
	 * @throws MapModelInvalidInputException
	 */
	@Override
	public void setName(String name) throws MapModelInvalidInputException {
		String oldName = this.name;
		// Names longer than 65 characters make validateName throw, leaving the name unchanged; a
		// null name fails at equals.
		if (!name.equals(oldName) && validateName(name)) {
			firePrePropertyChange("ITEMNAME", //$NON-NLS-1$
					oldName, name);
			this.name = name;
			firePropertyChange("ITEMNAME", oldName, //$NON-NLS-1$
					name);
			firePostPropertyChange("ITEMNAME", //$NON-NLS-1$
					oldName, name);
		}
	}

	/**
	 * Validate item name.
	 * 
	 * @param name
	 *            item name
	 * @return true
	 * @throws MapModelInvalidInputException
	 */
	@Override
	public boolean validateName(String name)
			throws MapModelInvalidInputException {
		if (name.length() > DataField.MAX_NAME_LENGTH) {
			throw new MapModelInvalidInputException(
					Messages.DataItem_VariableNameTooLong);
		}
		return true;
	}

	/**
	 * @return the native format of the data item shown.
	 */
	@Override
	public EFormat getFormat() {
		return format;
	}

	/**
	 * @param format
	 *            the native format of the data item.
	 * @see EFormat
	 */
	@Override
	public void setFormat(EFormat format) throws MapModelInvalidInputException {
		EFormat oldFormat = this.format;
		// After the format changes, precision is adapted before length; each setter validates
		// against the other's current value.
		if (format != oldFormat && validateFormat(format)) {
			firePrePropertyChange("ITEMFORMAT", //$NON-NLS-1$
					oldFormat, format);
			this.format = format;
			firePropertyChange("ITEMFORMAT", //$NON-NLS-1$
					oldFormat, format);
			if (format != oldFormat) {
				setPrecision(DataField.adaptPrecision(format, precision));
				setLength(DataField.adaptLength(format, length));
			}
			firePostPropertyChange("ITEMFORMAT", //$NON-NLS-1$
					oldFormat, format);
		}
	}

	/**
	 * Validation of data field format. This function checks if change of format
	 * violates some condition.
	 * 
	 * @param format
	 * @return true if format change is valid
	 * @throws MapModelInvalidInputException
	 */
	public static boolean validateFormat(EFormat format)
			throws MapModelInvalidInputException {
		// Any format not listed throws, so setFormat keeps the old format.
		switch (format) {
		case CONTROL:
		case DATE:
		case LOGICAL:
		case TIME:
		case ALPHA:
		case BINARY:
		case UNICODE:
		case INTEGER:
		case FLOAT:
		case NUMERIC:
		case PACKED:
			break;
		default:
			throw new MapModelInvalidInputException(
					Messages.DataItem_InvalidFormat);

		}
		return true;
	}

	/**
	 * @return array definition of variable format
	 */
	@Override
	public IFieldArrayDefinition getArrayDef() {
		return arrayDef;
	}

	/**
	 * @param arrayDef
	 *            of variable format
	 */
	@Override
	public void setArrayDef(IFieldArrayDefinition arrayDef) {
		FieldArrayDefinition oldArrayDef = this.arrayDef;
		firePrePropertyChange("ITEMARRAYDEF", //$NON-NLS-1$
				oldArrayDef, arrayDef);
		// The argument must be a FieldArrayDefinition; events fire even for the same instance.
		this.arrayDef = (FieldArrayDefinition) arrayDef;
		firePropertyChange("ITEMARRAYDEF", oldArrayDef, //$NON-NLS-1$
				arrayDef);
		firePostPropertyChange("ITEMARRAYDEF", //$NON-NLS-1$
				oldArrayDef, arrayDef);
	}

	/**
	 * The length of the item as shown in the map.
	 * 
	 * @return the length for the item. In case of numeric format this value is
	 *         the precision before point
	 */
	@Override
	public int getLength() {
		return length;
	}

	/**
	 * @param length
	 *            the length to set
	 */
	@Override
	public void setLength(int length) throws MapModelInvalidInputException {
		int oldLength = this.length;
		// The new length is checked against the current format and precision.
		if ((length != oldLength)
				&& DataField.validateLength(format, length, precision)) {
			firePrePropertyChange("ITEMLENGTH", //$NON-NLS-1$
					oldLength, length);
			this.length = length;
			firePropertyChange("ITEMLENGTH", //$NON-NLS-1$
					oldLength, length);
			firePostPropertyChange("ITEMLENGTH", //$NON-NLS-1$
					oldLength, length);
		}
	}

	/**
	 * The precision of the item as shown in the map.
	 * 
	 * @return the precision for the item. The returned value is valid only for
	 *         an item with the format FORMAT_NUMERIC set.
	 */
	@Override
	public int getPrecision() {
		return precision;
	}

	/**
	 * @param precision
	 *            the precision to set
	 */
	@Override
	public void setPrecision(int precision) throws MapModelInvalidInputException {

		int oldPrecision = this.precision;
		EFormat format = getFormat();

		// The new precision is checked against the current length.
		if (precision != oldPrecision
				&& DataField.validateLength(format, length, precision)) {
			firePrePropertyChange("ITEMPRECISION", //$NON-NLS-1$
					oldPrecision, precision);
			this.precision = precision;
			firePropertyChange("ITEMPRECISION", //$NON-NLS-1$
					oldPrecision, precision);
			firePostPropertyChange("ITEMPRECISION", //$NON-NLS-1$
					oldPrecision, precision);
		}
	}

	/**
	 * @param precision
	 *            Sets the precision of the {@link DataItem} without length
	 *            validation. Immediate variant is needed for file loading,
	 *            where temporary values may fail the length validation.
	 */
	@Override
	public void setPrecisionImmediate(int precision) {

		int oldPrecision = this.precision;

		// Skips length validation because values loaded from a file may be temporarily
		// inconsistent.
		if (precision != oldPrecision) {
			firePrePropertyChange("ITEMPRECISION", //$NON-NLS-1$
					oldPrecision, precision);
			this.precision = precision;
			firePropertyChange("ITEMPRECISION", //$NON-NLS-1$
					oldPrecision, precision);
			firePostPropertyChange("ITEMPRECISION", //$NON-NLS-1$
					oldPrecision, precision);
		}
	}

	/**
	 * The init text is appended verbatim to the variable definition with no separator, and only
	 * for variables.
	 */
	public String getInit() {
		return this.init;
	}

	public void setInit(String init) {
		this.init = init;
	}

	@Override
	public String toSource() {
		StringBuffer dataItem = new StringBuffer();
		StringBuffer fb = new StringBuffer();
		int i;

		/*
		 * If an item is empty, it should not be generated. This is also the
		 * default for items.
		 */
		if (getName().length() == 0) {
			return ""; //$NON-NLS-1$
		}

		/*
		 * Handle constants, data and view variables.
		 */
		switch (getItemType()) {
		case ITEM_CONSTANT:
			dataItem.append(String.format(
					"'%s'", getName())); //$NON-NLS-1$
			break;
		case ITEM_DATA_VARIABLE:
		case ITEM_VIEW_VARIABLE:
			/*
			 * Generation of variables differs from format to format (s. LRM).
			 */
			dataItem.append(String.format("%s ", getName())); //$NON-NLS-1$

			switch (getFormat()) {
			case ALPHA:
			case BINARY:
			case UNICODE:
				// With format character X and length 20 this gives "(X020"; length 0 gives "(X"
				// and later " DYNAMIC".
				if (getLength() > 0) {
					dataItem.append(String.format(
							"%c%s%03d", //$NON-NLS-1$
							DATAITEM_OPENING_BRACKET, getFormat()
									.getFormatChar().toUpperCase(), getLength()));
				} else {
					dataItem.append(String.format(
							"%c%s", //$NON-NLS-1$
							DATAITEM_OPENING_BRACKET, getFormat()
									.getFormatChar().toUpperCase()));
				}
				break;
			case NUMERIC:
			case PACKED:
				// Length is padded to two digits, then the decimal character d and the precision,
				// e.g. length 7, precision 2 gives "(X07d2".
				dataItem.append(String.format(
						"%c%s%02d%c%d", //$NON-NLS-1$
						DATAITEM_OPENING_BRACKET, getFormat().getFormatChar()
								.toUpperCase(), getLength(),
						getDecimalCharacter(), getPrecision()));
				break;
			case CONTROL:
			case DATE:
			case LOGICAL:
			case TIME:
				dataItem.append(String.format(
						"%c%s", //$NON-NLS-1$
						DATAITEM_OPENING_BRACKET, getFormat().getFormatChar()
								.toUpperCase()));
				break;
			case FLOAT:
			case INTEGER:
				dataItem.append(String.format(
						"%c%s%d", //$NON-NLS-1$
						DATAITEM_OPENING_BRACKET, getFormat().getFormatChar()
								.toUpperCase(), getLength()));
				break;
			default:
				break;
			}

			/*
			 * Close bracket for all types that do not support array definition.
			 */
			if (getFormat() != null && getArrayDef().getDimensions() == 0) {
				dataItem.append(DATAITEM_CLOSING_BRACKET);

			}
			/*
			 * Generate array definition if existing.
			 */
			for (i = 0; i < getArrayDef().getDimensions(); i++) {
				if (i == 0) {
					dataItem.append(DATAITEM_SLASH);
				}
				try {
					fb.setLength(0);
					// Negative bounds use a signed width of 6, so the digits stay five wide after
					// the minus sign.
					fb.append(getArrayDef().getLowerBounds(i + 1) >= 0 ? "%05d:" //$NON-NLS-1$
							: "%+06d:"); //$NON-NLS-1$
					fb.append(getArrayDef().getUpperBounds(i + 1) >= 0 ? "%05d" //$NON-NLS-1$
							: "%+06d"); //$NON-NLS-1$
					dataItem.append(String.format(fb.toString(),
							getArrayDef().getLowerBounds(i + 1),
							getArrayDef().getUpperBounds(i + 1)));
				} catch (MapModelInvalidInputException e) {
					assert (false) : Messages.DataItem_BuildOfArrayDefinitionFailed;
				}

				if (i < getArrayDef().getDimensions() - 1) {
					dataItem.append(DATAITEM_COMMA);
				} else {
					dataItem.append(DATAITEM_CLOSING_BRACKET);
				}
			}

			/*
			 * initialization or empty fill
			 */
			if (getName().length() > 0 && getFormat() != null
					&& getLength() == 0) {
				switch (getFormat()) {
				case ALPHA:
				case BINARY:
				case UNICODE:
					dataItem.append(String.format(" %s",DATITEM_DYNAMIC)); //$NON-NLS-1$
					break;
				default:
					break;
				}
			}

			if (getInit().length() > 0) {
				dataItem.append(String.format("%s", getInit())); //$NON-NLS-1$
			}

			break;
		default:
			break;
		}

		return dataItem.toString();
	}

	@Override
	public String toString() {
		return toSource();
	}

	@Override
	public String getIdentifier() {
		// Constants are quoted and variables bare, and an empty name yields ""; separators always
		// yield "'-'", whatever the name.
		StringBuffer identifier = new StringBuffer();
		switch (getItemType()) {

		case ITEM_CONSTANT:
			if (getName().length() > 0) {
				identifier.append(String.format(
						"'%s'", getName())); //$NON-NLS-1$
			}
			break;
		case ITEM_DATA_VARIABLE:
		case ITEM_VIEW_VARIABLE:
			if (getName().length() > 0) {
				identifier.append(String.format("%s", getName())); //$NON-NLS-1$
			}
			break;
		case ITEM_SEPARATOR:
			identifier
					.append(String.format("'%c'", DATAITEM_SEPARATOR)); //$NON-NLS-1$
			break;
		default:
			break;

		}
		return identifier.toString();
	}

}

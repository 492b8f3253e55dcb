package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IBitmap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * An item of a map layout which represents a bitmap field. Attributes might
 * refer to arrays, a function key is provided, and the bitmap supports an
 * optional label.
 */
public class Bitmap extends Field implements IFunctionKeySupport,
		IDataDefinition, IBitmap {

	private static final long serialVersionUID = 1L;

	private static final String PREFIX_BM = "BM="; //$NON-NLS-1$

	/**
	 * key, label and fileName start as fresh instances, so their getters return non-null until a
	 * caller replaces them.
	 */
	private IFunctionKey key = new FunctionKey();

	private IDataItem label = new DataItem();

	/**
	 * Null means no array assignment; toSource emits the plain SET KEY form only when both array
	 * fields are null.
	 */
	private IDataField labelArray = null;

	private IDataItem fileName = new DataItem();

	private IDataField fileNameArray = null;

	private boolean scaled;

	/**
	 * @return the file name item of the bitmap
	 */
	@Override
	public IDataItem getFileName() {
		return this.fileName;
	}

	/**
	 * Set the file name item.
	 * 
	 * @param name
	 *            item to be set
	 */
	@Override
	public void setFileName(IDataItem name) {
		// The item is assigned before setParent, so it is kept even if setParent throws; a null
		// argument fails at setParent.
		this.fileName = name;
		try {
			fileName.setParent(this);
		} catch (MapModelInvalidInputException e) {
			assert (false);
		}
	}

	/**
	 * @return the scaled
	 */
	@Override
	public boolean isScaled() {
		return scaled;
	}

	/**
	 * @param scaled
	 *            the scaled to set
	 */
	@Override
	public void setScaled(boolean scaled) {
		// Events fire only on a real change, in the order pre, assign, change, post, so pre
		// listeners still see the old value.
		boolean oldScaled = this.scaled;
		if (scaled != oldScaled) {
			firePrePropertyChange("BITMAP_SCALED", //$NON-NLS-1$
					oldScaled, scaled);
			this.scaled = scaled;
			firePropertyChange("BITMAP_SCALED", //$NON-NLS-1$
					oldScaled, scaled);
			firePostPropertyChange("BITMAP_SCALED", //$NON-NLS-1$
					oldScaled, scaled);
		}
	}

	/**
	 * @return the function key the bitmap is assigned to
	 */
	@Override
	public IFunctionKey getKey() {
		return key;
	}

	/**
	 * @return the item which is shown when the function key is pressed i.e. the
	 *         label of the pushbutton
	 */
	@Override
	public IDataItem getItem() {
		// The pushbutton text of the function key is the bitmap label itself.
		return getLabel();
	}

	/**
	 * @return the label of the bitmap
	 */
	@Override
	public IDataItem getLabel() {
		return label;
	}

	/**
	 * Set the label.
	 * 
	 * @param data
	 *            the label to set
	 */
	@Override
	public void setLabel(IDataItem data) {
		this.label = data;
		try {
			data.setParent(this);
		} catch (MapModelInvalidInputException e) {
			assert (false);
		}
	}

	/**
	 * @return the dynamic array this element is assigned to. null if no array
	 *         assignment exists
	 */
	@Override
	public IDataField getFileNameArray() {
		return this.fileNameArray;
	}

	/**
	 * @param fileNameArray
	 *            the name which shall be shown as the array representation
	 */
	@Override
	public void setFileNameArray(IDataField fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	/**
	 * @return the dynamic array this element is assigned to. null if no array
	 *         assignment exists
	 */
	@Override
	public IDataField getLabelArray() {
		return this.labelArray;
	}

	/**
	 * @param labelArray
	 *            the name which shall be shown as the array representation
	 */
	@Override
	public void setLabelArray(IDataField labelArray) {
		this.labelArray = labelArray;
	}

	/**
	 * @return true since a bitmap is a gui element
	 */
	@Override
	public boolean isGUIField() {
		return true;
	}

	/**
	 * @return the page size of the map, or 250 if no map is assigned
	 */
	@Override
	protected int getMaxScalarHeight() {
		// Without a map the height limit falls back to 250.
		return getMap() != null ? getMap().getPageSize() : MapProfile.MAX_PAGESIZE;
	}

	@Override
	public String toSource() {
		StringBuffer bitmap = new StringBuffer();
		StringBuffer position = new StringBuffer();
		IFunctionKey key = getKey();
		ArrayManager<?> labelArrayManager = getLabelArray() != null ? (ArrayManager<?>) getLabelArray()
				.getArrayManager() : null;
		ArrayManager<?> fileArrayManager = getFileNameArray() != null ? (ArrayManager<?>) getFileNameArray()
				.getArrayManager() : null;
		IDataItem item = getItem();

		// Each value is zero-padded to three digits, e.g. row 5, col 10, height 3, width 20 gives
		// "005/010/003/020"; unscaled only "005/010".
		if (isScaled()) {
			position.append(String.format("%03d/%03d/%03d/%03d", //$NON-NLS-1$
					getRow(), getCol(), getHeight(), getWidth()));
		} else {
			position.append(String.format("%03d/%03d", //$NON-NLS-1$
					getRow(), getCol()));
		}

		if (fileArrayManager == null && labelArrayManager == null) {
			bitmap.append(String.format("%s %s (%s%s,%s)", //$NON-NLS-1$
					"SET KEY", getKey().toString(), PREFIX_BM, //$NON-NLS-1$
					fileName.getIdentifier(), position));
			String functionKeyName = item.getIdentifier();
			// The default label has an empty name and so an empty identifier, which omits NAMED.
			if (functionKeyName.length() > 0) {
				bitmap.append(String.format(" %s %s", "NAMED", //$NON-NLS-1$ //$NON-NLS-2$
						functionKeyName));
			}
			bitmap.append(String.format("%n")); //$NON-NLS-1$
		} else {
			/*
			 * First translate array attributes into array start values.
			 */
			StringBuffer[] startValue = new StringBuffer[2];
			StringBuffer index = new StringBuffer();
			StringBuffer[] adl = new StringBuffer[2];

			// Slot 0 holds the file-name array and slot 1 the label array; the same slots are used
			// for startValue and adl.
			for (int i = 0; i < 2; i++) {
				ArrayManager<?> manager = i == 0 ? fileArrayManager
						: labelArrayManager;
				if (manager != null) {
					int dimensions = manager.getDimensions();
					index = new StringBuffer();
					for (int dimension = 1; dimension <= dimensions; dimension++) {
						// A dimension whose start value cannot be read is skipped, e.g. start
						// values 1 and 3 give "1,3," before trimming.
						try {
							index.append(String.format("%s,", //$NON-NLS-1$
									manager.getStartValue(dimension)));
						} catch (MapModelInvalidInputException e) {
						}
					}
					if (index.length() > 0) {
						// Drops the trailing comma, so "1,3," becomes "(1,3)".
						index.setLength(index.length() - 1);
						startValue[i] = new StringBuffer();
						startValue[i].append(String.format("(%s)", index)); //$NON-NLS-1$
					}
					adl[i] = new StringBuffer();
					// The cast requires every array manager reached here to be a
					// FieldArrayManager.
					adl[i].append(String.format("%s", //$NON-NLS-1$
							((FieldArrayManager) manager)
									.generateArrayDefinitionLine()));
				} else {
					// Empty buffers make the format below print nothing for a side without an
					// array.
					startValue[i] = new StringBuffer();
					adl[i] = new StringBuffer();
				}
			}
			bitmap.append(String.format("%s %s (%s%s%s,%s)", //$NON-NLS-1$
					"SET KEY", getKey().toString(), //$NON-NLS-1$
					PREFIX_BM, fileName.getIdentifier(), startValue[0], position));

			String functionKeyName = item.getIdentifier();
			if (functionKeyName.length() > 0) {
				bitmap.append(String.format(" %s %s%s", //$NON-NLS-1$
						"NAMED", functionKeyName, startValue[1])); //$NON-NLS-1$
			}
			bitmap.append(String.format("%n")); //$NON-NLS-1$

			/*
			 * Insert array definition lines if existent.
			 */
			for (int i = 0; i < 2; i++) {
				if (adl[i] != null && adl[i].length() > 0) {
					bitmap.append(String.format("   %s%n", adl[i])); //$NON-NLS-1$
				}
			}

		}

		/*
		 * Generate length key for item. A disabled function key adds a
		 * trailing 0.
		 */

		int fileNameLength = fileName.getItemType() != DataItem.ItemType.ITEM_CONSTANT ? fileName
				.getLength()
				: 0;
		int labelLength = item.getItemType() != DataItem.ItemType.ITEM_CONSTANT ? item
				.getLength()
				: 0;

		bitmap.append(String.format("/* %03d %03d %03d %03d", fileNameLength, //$NON-NLS-1$
				0, labelLength, 0));

		// A disabled key adds " 0" to the length line and then its own source on the following
		// line.
		if (!key.isEnabled()) {
			bitmap.append(String.format(" %d%n", 0)); //$NON-NLS-1$
		} else {
			bitmap.append(String.format("%n")); //$NON-NLS-1$
		}

		if (!key.isEnabled()) {
			bitmap.append(String.format("%s%n", key.toSource())); //$NON-NLS-1$
		}

		// The trailing newline is dropped so the caller decides the line ending after this item.
		Map.removeLastNewLine(bitmap);

		return bitmap.toString();
	}

	@Override
	public String toString() {
		// Shows the plain name of the file-name item, not generated source.
		return getFileName().getName();
	}
}

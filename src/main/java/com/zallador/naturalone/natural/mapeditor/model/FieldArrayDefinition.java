package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * Implements an array definition.<br>
 * The array definition stores information about each array dimension.
 */
public class FieldArrayDefinition extends HierarchyObject implements
		IFieldArrayDefinition {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** Minimum allowed number of array dimensions */
	public static final int MIN_DIM = 0;

	/** Maximum allowed number of array dimensions */
	public static final int MAX_DIM = 3;

	/** Default array lower bound */
	public static final int DEF_LOWER_BOUNDS = 1;

	/** Default array upper bound */
	public static final int DEF_UPPER_BOUNDS = 1;

	/** Minimum allowed value for the array lower bound */
	public static final int MIN_LOWER_BOUNDS = -1073741824;

	/** Maximum allowed value for the array lower bound */
	public static final int MAX_LOWER_BOUNDS = 1073741824;

	/** Minimum allowed value for the array upper bound */
	public static final int MIN_UPPER_BOUNDS = -1073741824;

	/** Maximum allowed value for the array upper bound */
	public static final int MAX_UPPER_BOUNDS = 1073741824;

	/** Maximum allowed value for the array lower bounds used for the old metadata model */
	public static final int MAX_OLD_LOWER_BOUNDS = 99999;

	/** Maximum allowed value for the array upper bounds used for the old metadata model */
	public static final int MAX_OLD_UPPER_BOUNDS = 99999;
	
	/** Default array occurrences */
	static final int DEF_OCC = 1;

	/** Minimum allowed number of array occurrences */
	static final int MIN_OCC = 1;

	/** Maximum allowed number of array occurrences */
	static final int MAX_OCC = 999;

	/** Default column spacing */
	static final int DEF_COL_SPACING = 1;

	/** Minimum allowed column spacing */
	static final int MIN_COL_SPACING = 1;

	/** Maximum allowed column spacing */
	static final int MAX_COL_SPACING = 99;

	/** Default line spacing */
	static final int DEF_LINE_SPACING = 0;

	/** Minimum allowed line spacing */
	static final int MIN_LINE_SPACING = 0;

	/** Maximum allowed line spacing */
	static final int MAX_LINE_SPACING = 99;

	/** Dimension of the array definition */
	private int dimensions;

	/** Line spacing */
	private int lineSpacing = DEF_LINE_SPACING;

	/** Column spacing */
	private int columnSpacing = DEF_COL_SPACING;

	/** Group spacing */
	private int groupSpacing = 0;

	/** Layout */
	private ArrayLayout[] layout;

	/** Occurrences */
	private int[] occurrences;

	/** Upper bounds */
	private int[] upperBounds;

	/** Lower bounds */
	private int[] lowerBounds;

	/** Start value */
	private String[] startValue;

	/** Flag which is set if the array is wrapped */
	private boolean wrapped;

	/** Array layout definitions */
	public enum ArrayLayout {
		HORIZONTAL, VERTICAL, HORIZONTAL_GROUPED, VERTICAL_GROUPED
	}

	/**
	 * Constructor for a FieldArrayDefinition
	 */
	FieldArrayDefinition() {
		super();
		lineSpacing = DEF_LINE_SPACING;
		columnSpacing = DEF_COL_SPACING;
		groupSpacing = 0;

		// The per-dimension arrays always hold MAX_DIM slots, whatever the declared dimensions.
		// Values set for a dimension survive when the dimension count is lowered and raised again.
		// dimensions itself starts at 0.
		lowerBounds = new int[] { DEF_LOWER_BOUNDS, DEF_LOWER_BOUNDS,
				DEF_LOWER_BOUNDS };
		startValue = new String[] { "", "", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		upperBounds = new int[] { DEF_UPPER_BOUNDS, DEF_UPPER_BOUNDS,
				DEF_UPPER_BOUNDS };
		occurrences = new int[] { DEF_OCC, DEF_OCC, DEF_OCC };
		// The three default layouts are distinct, matching sequence numbers 1, 2 and 3 in
		// getSequenceNumber.
		layout = new ArrayLayout[] { ArrayLayout.VERTICAL,
				ArrayLayout.HORIZONTAL, ArrayLayout.VERTICAL_GROUPED };
	}

	/**
	 * Returns the array dimension.
	 * 
	 * @return the array dimension
	 */
	@Override
	public int getDimensions() {
		return dimensions;
	}

	/**
	 * Sets the array dimension.<br>
	 * 
	 * @param newDimension
	 *            dimension to set. Valid values are within the range
	 *            [<code>MIN_DIM</code>,&nbsp;<code>MAX_DIM</code>].
	 * @throws MapModelInvalidInputException
	 *             if <code>newDimension</code> is not valid
	 */
	@Override
	public void setDimensions(int newDimension)
			throws MapModelInvalidInputException {
		// Setting the current value again is a no-op, with neither validation nor events.
		int oldDimension = dimensions;

		if (oldDimension != newDimension) {
			if (validateDimension(newDimension)) {
				// Each setter fires the pre event, writes the field, then fires the change and
				// post events, so pre event listeners still read the old value.
				firePrePropertyChange("ARRAY_DIMENSION", oldDimension,
						newDimension);

				dimensions = newDimension;

				firePropertyChange("ARRAY_DIMENSION", oldDimension,
						newDimension);
				// The wrapped flag is written directly, so clearing it on a dimension change fires
				// no ARRAY_WRAPPED events. It is cleared only after the dimension property change
				// has fired.
				wrapped = false;

				firePostPropertyChange("ARRAY_DIMENSION", oldDimension,
						newDimension);
			}
		}
	}

	/**
	 * Validates the array dimension.
	 * <p>
	 * This method returns <code>true</code>, if the value of the dimension is
	 * within the following range: <code>0 &lt;= dim &lt;= 3</code>.
	 * </p>
	 * 
	 * @param dimension
	 *            array dimension
	 * @return <code>true</code>, if the value is valid.
	 * @throws MapModelInvalidInputException
	 *             if the dimension is invalid
	 */
	@Override
	public boolean validateDimension(int dimension)
			throws MapModelInvalidInputException {
		// Every validate method here returns true or throws, never false, so the callers' if
		// statements proceed whenever no exception is thrown.
		if (dimension >= MIN_DIM && dimension <= MAX_DIM) {
			return true;
		} else {
			throw new MapModelInvalidInputException(
					Messages.FieldArrayDefinition_InvalidDimension);
		}
	}

	/**
	 * Returns the lower bounds for an array dimension.
	 * 
	 * @param dimension
	 *            array dimension to retrieve the lower bounds
	 * @return lower bounds at the specified dimension.
	 * @throws MapModelInvalidInputException
	 *             if <code>dimension</code> is invalid
	 */
	@Override
	public int getLowerBounds(int dimension)
			throws MapModelInvalidInputException {
		int result = 1;
		// Dimensions are 1-based and stored at slot dimension - 1. Dimension 0 passes validation
		// and returns the default without touching the array.
		int dim = dimension - 1;

		if (validateDimension(dimension)) {
			if (dimension > 0) {
				result = lowerBounds[dim];
			}
		}

		return result;
	}

	/**
	 * Sets the lower bounds for an array dimension.
	 * 
	 * @param newBound
	 *            lower bounds to set
	 * @param dimension
	 *            array dimension for which to set the lower bounds
	 * @throws MapModelInvalidInputException
	 *             if <code>newBound</code> or <code>dimension</code> is invalid
	 */
	@Override
	public void setLowerBounds(int newBound, int dimension)
			throws MapModelInvalidInputException {
		int dim = dimension - 1;

		if (validateDimension(dimension)) {
			if (dimension > 0) {
				int oldBound = lowerBounds[dim];

				if (oldBound != newBound) {
					if (validateLowerBounds(newBound, dimension)) {
						firePrePropertyChange(
								"ARRAY_LOWERBOUNDS",
								oldBound, newBound);

						lowerBounds[dim] = newBound;

						firePropertyChange("ARRAY_LOWERBOUNDS",
								oldBound, newBound);

						postSetLowerBounds(newBound, dimension);

						firePostPropertyChange(
								"ARRAY_LOWERBOUNDS", oldBound,
								newBound);
					}
				}
			}
		}
	}

	/**
	 * Sets the lower bounds for an array dimension.
	 * This method does not use dirty field optimization or checking
	 * @param newBound
	 *            lower bounds to set
	 * @param dimension
	 *            array dimension for which to set the lower bounds
	 */
	@Override
	public void setLowerBoundsImmediate(int newBound, int dimension) {
		// Immediate setters skip dimension and value validation and the post adjustments. A
		// dimension of 0 or less is ignored, and one above MAX_DIM makes the array index fail.
		int dim = dimension - 1;
		if (dimension > 0) {
			int oldBound = lowerBounds[dim];
			if (oldBound != newBound) {
				firePrePropertyChange(
						"ARRAY_LOWERBOUNDS",
						oldBound, newBound);
				lowerBounds[dim] = newBound;
				firePropertyChange("ARRAY_LOWERBOUNDS",
						oldBound, newBound);
				firePostPropertyChange(
						"ARRAY_LOWERBOUNDS", oldBound,
						newBound);
			}
		}
	}

	/**
	 * Handles values which are dependent upon the lower bounds change.
	 * 
	 * @param newBound
	 *            new lower bounds
	 * @param dimension
	 *            array dimension for which the lower bounds has changed
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	private void postSetLowerBounds(int newBound, int dimension)
			throws MapModelInvalidInputException {
		// Bounds and occurrences are read once before any adjustment, so the occurrence check
		// below uses these local values and not values a nested setter may already have changed.
		int upperBound = getUpperBounds(dimension);
		int occurrence = getOccurrences(dimension);
		IFieldArrayManager iArray = getArrayManager();

		// Raising the upper bound to the new lower bound keeps lower <= upper; for example, lower
		// 5 against upper 3 makes upper 5. The change goes through the array manager when the
		// parent is one, otherwise through this definition with full validation.
		if (newBound > upperBound) {
			// lower bound may not exceed upper bound
			upperBound = newBound;

			if (iArray != null) {
				iArray.setUpperBounds(upperBound, dimension);
			} else {
				setUpperBounds(upperBound, dimension);
			}
		}

		// Occurrences are clamped to the size of the bound range; for example, bounds 5 to 5 allow
		// only 1 occurrence, so 2 becomes 1.
		if (occurrence > upperBound - newBound + 1) {
			// number of occurrence exceeds the range between the lower
			// and the upper bounds.
			occurrence = upperBound - newBound + 1;

			if (iArray != null) {
				iArray.setOccurrences(occurrence, dimension);
			} else {
				setOccurrences(occurrence, dimension);
			}
		}
	}

	/**
	 * Checks whether the specified lower bounds is valid for the current array
	 * definition.
	 * <p>
	 * The lower bounds is valid if its value is within the range
	 * [<code>MIN_LOWER_BOUNDS</code>,&nbsp;<code>MAX_LOWER_BOUNDS</code>].
	 * </p>
	 * 
	 * @param newBound
	 *            lower bounds to check
	 * @param dimension
	 *            array dimension for which to check the lower bounds
	 * @return <code>true</code>, if the lower bounds is valid.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public boolean validateLowerBounds(int newBound, int dimension)
			throws MapModelInvalidInputException {
		// For a field with a concrete data field type, neither UNDEFINED nor USER_DEFINED, the
		// lower bound is fixed and any other value is rejected. setLowerBounds validates only
		// changed values, so a typed field never gets a new lower bound through it. This method
		// returns true or throws; it never returns false.
		boolean result = true;
		DataField.DataFieldType type = getDataFieldType();
		int oldBound = getLowerBounds(dimension);

		// check if the new bound is within the allowed range
		if (newBound < MIN_LOWER_BOUNDS || newBound > MAX_LOWER_BOUNDS) {
			result = false;
		}

		// check if the new bound is equal to the old bound if the data field
		// has already a data field type assigned.
		if (result && !type.equals(DataField.DataFieldType.UNDEFINED)
				&& !type.equals(DataField.DataFieldType.USER_DEFINED)
				&& newBound != oldBound) {
			result = false;
		}

		if (!result) {
			throw new MapModelInvalidInputException(
					Messages.FieldArrayDefinition_InvalidLowerBounds);
		}

		return true;
	}

	/**
	 * Returns the upper bounds for an array dimension.
	 * 
	 * @param dimension
	 *            array dimension to retrieve the upper bounds
	 * @return upper bounds at the specified dimension.
	 * @throws MapModelInvalidInputException
	 *             if <code>dimension</code> is invalid
	 */
	@Override
	public int getUpperBounds(int dimension)
			throws MapModelInvalidInputException {
		int result = 1;
		int dim = dimension - 1;

		if (validateDimension(dimension)) {
			if (dimension > 0) {
				result = upperBounds[dim];
			}
		}

		return result;
	}

	/**
	 * Sets the upper bounds for an array dimension.
	 * 
	 * @param newBound
	 *            upper bounds to set
	 * @param dimension
	 *            array dimension for which to set the upper bounds
	 * @throws MapModelInvalidInputException
	 *             if <code>newBound</code> or <code>dimension</code> is invalid
	 */
	@Override
	public void setUpperBounds(int newBound, int dimension)
			throws MapModelInvalidInputException {
		int dim = dimension - 1;

		if (validateDimension(dimension)) {
			if (dimension > 0) {
				int oldBound = upperBounds[dim];

				if (oldBound != newBound) {
					if (validateUpperBounds(newBound, dimension)) {
						firePrePropertyChange(
								"ARRAY_UPPERBOUNDS",
								oldBound, newBound);

						upperBounds[dim] = newBound;

						firePropertyChange("ARRAY_UPPERBOUNDS",
								oldBound, newBound);

						postSetUpperBounds(newBound, dimension);

						firePostPropertyChange(
								"ARRAY_UPPERBOUNDS", oldBound,
								newBound);
					}
				}
			}
		}
	}

	/**
	 * Sets the upper bounds for an array dimension.
	 * This method does not use dirty field optimization or checking
	 * @param newBound
	 *            upper bounds to set
	 * @param dimension
	 *            array dimension for which to set the upper bounds
	 */
	@Override
	public void setUpperBoundsImmediate(int newBound, int dimension) {
		// Like setLowerBoundsImmediate: no validation, and no adjustment of the lower bound or the
		// occurrences.
		int dim = dimension - 1;
		if (dimension > 0) {
			int oldBound = upperBounds[dim];
			if (oldBound != newBound) {
					firePrePropertyChange(
							"ARRAY_UPPERBOUNDS",
							oldBound, newBound);
					upperBounds[dim] = newBound;
					firePropertyChange("ARRAY_UPPERBOUNDS",
							oldBound, newBound);
					firePostPropertyChange(
							"ARRAY_UPPERBOUNDS", oldBound,
							newBound);
			}
		}
	}

	/**
	 * Handles values which are dependent upon the upper bounds change.
	 * 
	 * @param newBound
	 *            new upper bounds
	 * @param dimension
	 *            array dimension for which the upper bounds has changed
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	private void postSetUpperBounds(int newBound, int dimension)
			throws MapModelInvalidInputException {
		int lowerBound = getLowerBounds(dimension);
		int occurrence = getOccurrences(dimension);
		IFieldArrayManager iArray = getArrayManager();

		// Mirror of the lower bound case: a new upper bound below the lower bound pulls the lower
		// bound down to it, and the occurrences are then clamped to upper - lower + 1.
		if (newBound < lowerBound) {
			// lower bound may not exceed upper bound
			lowerBound = newBound;

			if (iArray != null) {
				iArray.setLowerBounds(lowerBound, dimension);
			} else {
				setLowerBounds(lowerBound, dimension);
			}
		}

		if (occurrence > newBound - lowerBound + 1) {
			// number of occurrence exceeds the range between the lower
			// and the upper bounds.
			occurrence = newBound - lowerBound + 1;

			if (iArray != null) {
				iArray.setOccurrences(occurrence, dimension);
			} else {
				setOccurrences(occurrence, dimension);
			}
		}
	}

	/**
	 * Checks whether the specified upper bounds is valid for the current array
	 * definition.
	 * <p>
	 * The upper bounds is valid if its value is within the range
	 * [<code>MIN_UPPER_BOUNDS</code>,&nbsp;<code>MAX_UPPER_BOUNDS</code>].
	 * </p>
	 * 
	 * @param newBound
	 *            upper bounds to check
	 * @param dimension
	 *            array dimension for which to check the upper bounds
	 * @return <code>true</code>, if the upper bounds is valid.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public boolean validateUpperBounds(int newBound, int dimension)
			throws MapModelInvalidInputException {
		// Same rule as for the lower bound: the range check always applies, and typed fields
		// reject any change of the upper bound.
		boolean result = true;
		DataField.DataFieldType type = getDataFieldType();
		int oldBound = getUpperBounds(dimension);

		// check if the new bound is within the allowed range
		if (newBound < MIN_UPPER_BOUNDS || newBound > MAX_UPPER_BOUNDS) {
			result = false;
		}

		// check if the new bound is equal to the old bound if the data field
		// has already a data field type assigned.
		if (result && !type.equals(DataField.DataFieldType.UNDEFINED)
				&& !type.equals(DataField.DataFieldType.USER_DEFINED)
				&& newBound != oldBound) {
			result = false;
		}

		if (!result) {
			throw new MapModelInvalidInputException(
					Messages.FieldArrayDefinition_InvalidUpperBounds);
		}

		return true;
	}

	/**
	 * Returns the number of occurrences of the specified array dimension.<br>
	 * 
	 * @param dimension
	 *            dimension associated with the bounds to retrieve
	 * @return number of occurrences of the specified array dimension.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public int getOccurrences(int dimension)
			throws MapModelInvalidInputException {
		int result = DEF_OCC;
		int dim = dimension - 1;

		if (validateDimension(dimension)) {
			if (dimension > 0) {
				result = occurrences[dim];
			}
		}

		return result;
	}

	/**
	 * Sets the number of occurrences of the specified array dimension.
	 * 
	 * @param newOccurrence
	 *            number of occurrences to set
	 * @param dimension
	 *            array dimension for which to set the occurrences
	 * @throws MapModelInvalidInputException
	 *             if <code>newOccurrence</code> or <code>dimension</code> is invalid
	 */
	@Override
	public void setOccurrences(int newOccurrence, int dimension)
			throws MapModelInvalidInputException {
		int dim = dimension - 1;

		if (validateDimension(dimension)) {
			if (dimension > 0) {
				int oldOccurrence = occurrences[dim];

				if (oldOccurrence != newOccurrence) {
					if (validateOccurrences(newOccurrence, dimension)) {
						firePrePropertyChange(
								"ARRAY_OCCURRENCES",
								oldOccurrence, newOccurrence);

						occurrences[dim] = newOccurrence;

						firePropertyChange("ARRAY_OCCURRENCES",
								oldOccurrence, newOccurrence);

						// Wrapping is decided only when the changed dimension lies beyond the
						// declared number of dimensions. An occurrence above 1 there wraps the
						// array. A value of 1 leaves it wrapped only while some other slot beyond
						// the declared dimensions still holds more than 1.
						if (dimension > getDimensions()) {
							boolean setWrapped = false;

							if (newOccurrence <= 1) {
								// check if array is wrapped
								for (int i = getDimensions(); i < MAX_DIM; i++) {
									if (occurrences[i] > 1) {
										setWrapped = true;
										break;
									}
								}
							} else {
								setWrapped = true;
							}

							setWrapped(setWrapped);
						}

						// Bound adjustments run after the new occurrence is stored and its
						// property change has fired, so their nested events fire inside this
						// change's pre and post notifications.
						postSetOccurrences(newOccurrence, dimension);

						firePostPropertyChange(
								"ARRAY_OCCURRENCES", oldOccurrence,
								newOccurrence);
					}
				}
			}
		}
	}

	/**
	 * Sets the number of occurrences of the specified array dimension.<br>
	 * This method does not use dirty field optimization or checking
	 * 
	 * @param newOccurrence
	 *            number of occurrences to set
	 * @param dimension
	 *            array dimension for which to set the occurrences
	 */
	@Override
	public void setOccurrencesImmediate(int newOccurrence,
			int dimension) {
		// Still updates the wrapped flag like setOccurrences, but leaves the bounds unadjusted
		// even when the array is wrapped.
		int dim = dimension - 1;
		if (dimension > 0) {
			int oldOccurrence = occurrences[dim];
			if (oldOccurrence != newOccurrence) {

					firePrePropertyChange(
							"ARRAY_OCCURRENCES",
							oldOccurrence, newOccurrence);
					occurrences[dim] = newOccurrence;
					firePropertyChange("ARRAY_OCCURRENCES",
							oldOccurrence, newOccurrence);
					if (dimension > getDimensions()) {
						boolean setWrapped = false;
						if (newOccurrence <= 1) {
							// check if array is wrapped
							for (int i = getDimensions(); i < MAX_DIM; i++) {
								if (occurrences[i] > 1) {
									setWrapped = true;
									break;
								}
							}
						} else {
							setWrapped = true;
						}
						setWrapped(setWrapped);
					}
					firePostPropertyChange(
							"ARRAY_OCCURRENCES", oldOccurrence,
							newOccurrence);
			}
		}
	}

	/**
	 * Handles values which are dependent upon the occurrences change.
	 * 
	 * @param newOccurrence
	 *            new number of occurrences
	 * @param dimension
	 *            array dimension for which the occurrences have changed
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	private void postSetOccurrences(int newOccurrence, int dimension)
			throws MapModelInvalidInputException {
		// handle the adjustment of the upper and lower bounds if the array is
		// wrapped
		if (isWrapped()) {
			// the wrapped array is adjusted in the first dimension using the
			// product of the occurrences of all dimensions
			dimension = 1;
			// For a wrapped array the occurrences of all three slots are multiplied and checked
			// against the bounds of the first dimension only. For example, occurrences 2, 3 and 1
			// give 6, so with lower bound 1 the first upper bound must reach at least 6. Unused
			// slots keep occurrence 1 by default and leave the product unchanged.
			newOccurrence = 1;

			for (int d = 1; d <= MAX_DIM; d++) {
				newOccurrence = newOccurrence * getOccurrences(d);
			}
		}

		int lowerBound = getLowerBounds(dimension);
		int upperBound = getUpperBounds(dimension);
		IFieldArrayManager iArray = getArrayManager();

		// The upper bound is raised until it covers every occurrence counted from the lower bound.
		// For example, lower bound 3 with 5 occurrences needs an upper bound of at least 7.
		if (upperBound < lowerBound + newOccurrence - 1) {
			// the upper bound must cover all occurrences
			upperBound = lowerBound + newOccurrence - 1;

			if (iArray != null) {
				iArray.setUpperBounds(upperBound, dimension);
			} else {
				setUpperBounds(upperBound, dimension);
			}
		}

		if (lowerBound > upperBound - newOccurrence + 1) {
			// number of occurrence exceeds the range between the lower
			// and the upper bounds.
			lowerBound = upperBound - newOccurrence + 1;

			if (iArray != null) {
				iArray.setLowerBounds(lowerBound, dimension);
			} else {
				setLowerBounds(lowerBound, dimension);
			}
		}
	}

	/**
	 * Checks whether the specified occurrence value is valid for the current
	 * array definition.
	 * <p>
	 * The occurrence value is valid if its value is within the range
	 * [<code>MIN_OCC</code>,&nbsp;<code>MAX_OCC</code>].
	 * </p>
	 * <p>
	 * Additionally, for data fields with a data field type the value must be
	 * consistent with the current lower bounds, the upper bounds and the start
	 * value.
	 * </p>
	 * 
	 * @param newOccurrence
	 *            occurrence value to check
	 * @param dimension
	 *            array dimension for which to check the occurrence
	 * @return <code>true</code>, if the occurrence value is valid.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public boolean validateOccurrences(int newOccurrence, int dimension)
			throws MapModelInvalidInputException {
		DataField.DataFieldType type = getDataFieldType();
		boolean result = true;

		// check if the occurrence value is within the allowed range.
		if (newOccurrence < MIN_OCC || newOccurrence > MAX_OCC) {
			result = false;
		}

		// special checking for the new occurrence value of data fields
		// with a data field type.
		if (result && !type.equals(DataField.DataFieldType.UNDEFINED)
				&& !type.equals(DataField.DataFieldType.USER_DEFINED)) {
			// Typed fields must fit all occurrences into the bound range and, counted from the
			// start value, must not run past the upper bound. For example, bounds 1 to 10 with
			// start value "3" allow at most 8 occurrences. A non-numeric or empty start value
			// leaves the start index at 0, so the second check becomes occurrences - 1 <= upper
			// bound.
			int lowerBound = getLowerBounds(dimension);
			int upperBound = getUpperBounds(dimension);
			int possibleOccurrences = upperBound - lowerBound + 1;
			int startIndex = 0;

			try {
				String stringStartValue = getStartValue(dimension);
				startIndex = Integer.parseInt(stringStartValue);
			} catch (NumberFormatException nfe) {
				// exception on parsing the start value is ignored
				// - evaluate possibleOccurrence checking only
			}

			int maxIndex = startIndex + newOccurrence - 1;

			if ((newOccurrence > possibleOccurrences)
					|| (maxIndex > upperBound)) {
				result = false;
			}
		}

		if (!result) {
			throw new MapModelInvalidInputException(
					Messages.FieldArrayDefinition_InvalidOccurrences);
		}

		return true;
	}

	/**
	 * Returns the start value of a array dimension.
	 * 
	 * @param dimension
	 *            array dimension for which to retrieve the start value
	 * @return start value of the specified array dimension.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public String getStartValue(int dimension)
			throws MapModelInvalidInputException {
		String result = ""; //$NON-NLS-1$
		int dim = dimension - 1;

		if (validateDimension(dimension)) {
			if (dimension > 0) {
				result = startValue[dim];
			}
		}

		return result;
	}

	/**
	 * Sets the start value of a array dimension.<br>
	 * For data fields without a data field type, the lower bounds will be set
	 * depending on the start value.
	 * 
	 * @param newValue
	 *            new start value to set
	 * @param dimension
	 *            array dimension for which to set the start value
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public void setStartValue(String newValue, int dimension)
			throws MapModelInvalidInputException {
		int dim = dimension - 1;

		if (validateDimension(dimension)) {
			if (dimension > 0) {
				String oldValue = startValue[dim];

				// A null newValue passes this comparison and then fails in validateStartValue,
				// which reads its length.
				if (!oldValue.equals(newValue)) {
					if (validateStartValue(newValue, dimension)) {
						DataField.DataFieldType type = getDataFieldType();
						// For typed fields the current lower bound is kept, which makes the
						// setLowerBounds call below a no-op.
						int newBound = getLowerBounds(dimension);

						// for undefined or user defined types the lower bounds
						// is 1 unless the start value is numeric and not
						// positive, in which case it is the start value.
						switch (type) {
						case UNDEFINED:
						case USER_DEFINED:
							boolean isNumeric = true;
							int startIndex = 0;
							try {
								startIndex = Integer.parseInt(newValue);
							} catch (NumberFormatException nfe) {
								isNumeric = false;
							}

							if (!isNumeric) {
								// An identifier or any other non-numeric value gives lower bound
								// 1.
								newBound = 1;
							} else {
								// Examples for untyped fields: "7" gives lower bound 1, "0" gives
								// 0, "-5" gives -5.
								newBound = startIndex > 0 ? 1 : startIndex;
							}
							break;
							
						default:
							break;
						}

						// The lower bound is updated, with its own events and its bound and
						// occurrence adjustments, before the start value is stored. Listeners of
						// those changes therefore still see the old start value.
						setLowerBounds(newBound, dimension);
						
						firePrePropertyChange("ARRAY_STARTVALUE",
								oldValue, newValue);

						startValue[dim] = newValue;

						firePropertyChange("ARRAY_STARTVALUE",
								oldValue, newValue);
						firePostPropertyChange("ARRAY_STARTVALUE",
								oldValue, newValue);
					}
				}
			}
		}
	}

	/**
	 * Sets the start value of a array dimension.<br>
	 * This method does not use dirty field optimization or checking
	 * 
	 * @param newValue
	 *            new start value to set
	 * @param dimension
	 *            array dimension for which to set the start value
	 */
	public void setStartValueImmediate(String newValue, int dimension) {
		// Unlike the other immediate setters there is no equality check, so the events fire even
		// when the value is unchanged.
		int dim = dimension - 1;
		if (dimension > 0) {
			String oldValue = startValue[dim];
			firePrePropertyChange("ARRAY_STARTVALUE",
					oldValue, newValue);
			startValue[dim] = newValue;
			firePropertyChange("ARRAY_STARTVALUE",
					oldValue, newValue);
			firePostPropertyChange("ARRAY_STARTVALUE",
					oldValue, newValue);
		}
		
	}
	/**
	 * Checks whether the specified start value is valid for the current array
	 * definition.
	 * <p>
	 * The start value must consist of a numeric value or an identifier. For
	 * data fields with a data field type, a numeric value is consistent, if the
	 * lower bounds is smaller or equals the start value and the start value
	 * plus the number of occurrences minus 1 is smaller or equals the upper
	 * bounds.
	 * </p>
	 * 
	 * @param newValue
	 *            start value to check
	 * @param dimension
	 *            array dimension for which to check the start value
	 * @return <code>true</code>, if the value is valid.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public boolean validateStartValue(String newValue, int dimension)
			throws MapModelInvalidInputException {
		boolean result = true;
		DataField.DataFieldType type = getDataFieldType();
		boolean isNumeric = false;
		// Placeholder only; the start index is used just when the value parsed as a number.
		int startIndex = -1073741824;

		// check if new start value is numeric or if it is an identifier.
		if (newValue.length() > 0) {
			// An empty start value is accepted without parsing. Integer.parseInt accepts a leading
			// sign, so "-3" and "+3" count as numeric; anything else must pass isIdentifier.
			try {
				startIndex = Integer.parseInt(newValue);
				isNumeric = true;
			} catch (NumberFormatException nfe) {
				result = isIdentifier(newValue);
			}
		}

		// if the start value is numeric and the field has a type, the start
		// value must be consistent with the lower bounds, the upper bounds and
		// the occurrence.
		if ((result && isNumeric)
				&& (!type.equals(DataField.DataFieldType.UNDEFINED) && !type
						.equals(DataField.DataFieldType.USER_DEFINED))) {
			int lowerBound = getLowerBounds(dimension);
			int upperBound = getUpperBounds(dimension);
			int occurrence = getOccurrences(dimension);

			// For example, bounds 1 to 10 with 3 occurrences accept start values 1 to 8; 9 would
			// put the last occurrence at 11.
			if ((startIndex < lowerBound)
					|| (startIndex + occurrence - 1 > upperBound)) {
				result = false;
			}
		}

		if (!result) {
			throw new MapModelInvalidInputException(
					Messages.FieldArrayDefinition_InvalidStartValue);
		}

		return true;
	}

	/**
	 * Returns the spacing between occurrences for successive lines.
	 * 
	 * @return spacing between occurrences for successive lines.
	 */
	@Override
	public int getLineSpacing() {
		return lineSpacing;
	}

	/**
	 * Sets the spacing between occurrences for successive lines.
	 * 
	 * @param newValue
	 *            value which specifies the line spacing to set.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public void setLineSpacing(int newValue)
			throws MapModelInvalidInputException {
		int oldValue = lineSpacing;

		if (oldValue != newValue) {
			if (validateLineSpacing(newValue)) {
				firePrePropertyChange("ARRAY_LINESPACING",
						oldValue, newValue);

				lineSpacing = newValue;

				firePropertyChange("ARRAY_LINESPACING", oldValue,
						newValue);
				firePostPropertyChange("ARRAY_LINESPACING",
						oldValue, newValue);
			}
		}
	}

	/**
	 * Checks whether the specified line spacing is valid for the current array
	 * definition.
	 * <p>
	 * The line spacing is valid the specified spacing is within the range
	 * [<code>MIN_LINE_SPACING</code>,&nbsp;<code>MAX_LINE_SPACING</code>]
	 * </p>
	 * 
	 * @param newValue
	 *            line spacing to check
	 * @return <code>true</code>, if the line spacing is valid.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public boolean validateLineSpacing(int newValue)
			throws MapModelInvalidInputException {
		if (newValue < MIN_LINE_SPACING || newValue > MAX_LINE_SPACING) {
			throw new MapModelInvalidInputException(
					Messages.FieldArrayDefinition_InvalidLineSpacing);
		}

		return true;
	}

	/**
	 * Returns the spacing between successive columns.
	 * 
	 * @return spacing between successive columns.
	 */
	@Override
	public int getColumnSpacing() {
		return columnSpacing;
	}

	/**
	 * Sets the spacing between occurrences in successive columns.
	 * 
	 * @param newValue
	 *            value which specifies the column spacing to set.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public void setColumnSpacing(int newValue)
			throws MapModelInvalidInputException {
		int oldValue = columnSpacing;

		if (oldValue != newValue) {
			if (validateColumnSpacing(newValue)) {
				firePrePropertyChange(
						"ARRAY_COLUMNSPACING",
						oldValue, newValue);

				columnSpacing = newValue;

				firePropertyChange("ARRAY_COLUMNSPACING",
						oldValue, newValue);
				firePostPropertyChange(
						"ARRAY_COLUMNSPACING", oldValue, newValue);
			}
		}
	}

	/**
	 * Checks whether the specified column spacing is valid for the current
	 * array definition.
	 * <p>
	 * The column spacing is valid the specified spacing is within the range
	 * [<code>MIN_COL_SPACING</code>,&nbsp;<code>MAX_COL_SPACING</code>]
	 * </p>
	 * 
	 * @param newValue
	 *            column spacing to check
	 * @return <code>true</code>, if the column spacing is valid.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public boolean validateColumnSpacing(int newValue)
			throws MapModelInvalidInputException {
		if (newValue < MIN_COL_SPACING || newValue > MAX_COL_SPACING) {
			throw new MapModelInvalidInputException(
					Messages.FieldArrayDefinition_InvalidColumnSpacing);
		}

		return true;
	}

	/**
	 * Returns the spacing between successive groups.
	 * 
	 * @return spacing between successive groups.
	 */
	@Override
	public int getGroupSpacing() {
		return groupSpacing;
	}

	/**
	 * Sets the spacing between occurrences in successive groups.
	 * 
	 * @param newValue
	 *            value which specifies the group spacing to set.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public void setGroupSpacing(int newValue)
			throws MapModelInvalidInputException {
		int oldValue = groupSpacing;

		if (oldValue != newValue) {
			if (validateGroupSpacing(newValue)) {
				firePrePropertyChange("ARRAY_GROUPSPACING",
						oldValue, newValue);

				groupSpacing = newValue;

				firePropertyChange("ARRAY_GROUPSPACING", oldValue,
						newValue);
				firePostPropertyChange("ARRAY_GROUPSPACING",
						oldValue, newValue);
			}
		}
	}

	/**
	 * Checks whether the specified group spacing is valid for the current array
	 * definition.
	 * <p>
	 * The group spacing is valid the specified spacing is within the range
	 * [<code>MIN_COL_SPACING</code>,&nbsp;<code>MAX_COL_SPACING</code>] or
	 * within the range [<code>MIN_LINE_SPACING</code>,&nbsp;
	 * <code>MAX_LINE_SPACING</code>], depending on whether a dimension layout
	 * is horizontal grouped or vertical grouped.
	 * </p>
	 * 
	 * @param newValue
	 *            group spacing to check
	 * @return <code>true</code>, if the group spacing is valid.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public boolean validateGroupSpacing(int newValue)
			throws MapModelInvalidInputException {
		// Group spacing is checked against the column range for a horizontally grouped layout and
		// against the line range for a vertically grouped one. Without a grouped layout among the
		// checked dimensions, any value is accepted.
		for (int i = 1; i <= getDimensions(); i++) {
			if (getLayout(i) == ArrayLayout.HORIZONTAL_GROUPED) {
				if (newValue < MIN_COL_SPACING || newValue > MAX_COL_SPACING) {
					throw new MapModelInvalidInputException(
							Messages.FieldArrayDefinition_InvalidGroupSpacing);
				}
			} else if (getLayout(i) == ArrayLayout.VERTICAL_GROUPED) {
				if (newValue < MIN_LINE_SPACING || newValue > MAX_LINE_SPACING) {
					throw new MapModelInvalidInputException(
							Messages.FieldArrayDefinition_InvalidGroupSpacing);
				}
			}
		}

		return true;
	}

	/**
	 * Returns the array layout of the specified dimension.
	 * 
	 * @param dimension
	 *            array dimension to get the array layout for
	 * @return the array layout of the specified dimension.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public ArrayLayout getLayout(int dimension)
			throws MapModelInvalidInputException {
		ArrayLayout result = ArrayLayout.VERTICAL;
		int dim = dimension - 1;

		if (validateDimension(dimension)) {
			if (dimension > 0) {
				result = layout[dim];
			}
		}

		return result;
	}

	/**
	 * Sets the array layout of the specified dimension.
	 * <p>
	 * The specified array layout is only set if the array layout passed
	 * the validation. Another dimension using a conflicting layout gets the
	 * previous layout of the specified dimension.
	 * </p>
	 * 
	 * @param layoutDef
	 *            array layout to set
	 * @param dimension
	 *            array dimension for which to set the array layout
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public void setLayout(ArrayLayout layoutDef, int dimension)
			throws MapModelInvalidInputException {
		int dim = dimension - 1;
		// The old layout is read before validateDimension, but getLayout validates the dimension
		// itself, so an invalid dimension already throws here.
		ArrayLayout oldLayout = getLayout(dimension);

		if (validateDimension(dimension)) {
			if ((dimension > 0) && (oldLayout != layoutDef)) {
				if (validateLayout(layoutDef, dimension)) {

					firePrePropertyChange("ARRAY_LAYOUT",
							oldLayout, layoutDef);

					layout[dim] = layoutDef;

					firePropertyChange("ARRAY_LAYOUT", oldLayout,
							layoutDef);

					// After the change, any other dimension holding the same layout, or the
					// opposite grouped layout, is given this dimension's previous layout, which
					// swaps the two. Each swap is a full setLayout call with validation and its
					// own events.
					for (int d = 1; d <= MAX_DIM; d++) {
						if (d != dimension) {
							ArrayLayout compareLayoutDef = getLayout(d);

							if ((layoutDef == compareLayoutDef)
									|| (layoutDef == ArrayLayout.HORIZONTAL_GROUPED && compareLayoutDef == ArrayLayout.VERTICAL_GROUPED)
									|| (layoutDef == ArrayLayout.VERTICAL_GROUPED && compareLayoutDef == ArrayLayout.HORIZONTAL_GROUPED)) {
								setLayout(oldLayout, d);
							}
						}
					}

					firePostPropertyChange("ARRAY_LAYOUT",
							oldLayout, layoutDef);
				}
			}
		}
	}

	/**
	 * Sets the array layout of the specified dimension.
	 * This method does not use dirty field optimization or checking
	 * 
	 * @param layoutDef
	 *            array layout to set
	 * @param dimension
	 *            array dimension for which to set the array layout
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	void setLayoutImmediate(ArrayLayout layoutDef, int dimension)
			throws MapModelInvalidInputException {
			// Only the dimension is validated, through getLayout; the layout rules and the
			// swapping of conflicting layouts done by setLayout are skipped.
			ArrayLayout oldLayout = getLayout(dimension);
			if (oldLayout != layoutDef) {
					firePrePropertyChange("ARRAY_LAYOUT",
							oldLayout, layoutDef);
					layout[dimension - 1] = layoutDef;
					firePropertyChange("ARRAY_LAYOUT", oldLayout,
							layoutDef);
					firePostPropertyChange("ARRAY_LAYOUT",
							oldLayout, layoutDef);
			}

	}

	/**
	 * Validates whether the specified layout definition is valid for the
	 * specified dimension of the current array definition.
	 * <p>
	 * The layout definition for a 1-dimensional array must be
	 * {@link ArrayLayout#VERTICAL VERTICAL} or
	 * {@link ArrayLayout#HORIZONTAL HORIZONTAL}. For 2- and 3-dimensional
	 * arrays every layout is accepted. Any other number of dimensions is
	 * invalid.
	 * </p>
	 * 
	 * @param layoutDef
	 *            array layout to validate.
	 * @param dimension
	 *            array dimension for which to validate the array layout
	 * @return <code>true</code>, if the array layout is valid.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	@Override
	public boolean validateLayout(ArrayLayout layoutDef, int dimension)
			throws MapModelInvalidInputException {
		int dimensions = getDimensions();

		// Only the declared number of dimensions decides; the dimension argument is not consulted.
		// With 0 dimensions no layout is accepted, and a 1-dimensional array rejects both grouped
		// layouts.
		switch (dimensions) {
		case 1:
			if (layoutDef == ArrayLayout.HORIZONTAL_GROUPED
					|| layoutDef == ArrayLayout.VERTICAL_GROUPED) {
				throw new MapModelInvalidInputException(
						Messages.FieldArrayDefinition_InvalidLayout);
			}
			break;

		case 2:
		case 3:
			break;

		default:
			throw new MapModelInvalidInputException(
					Messages.FieldArrayDefinition_InvalidLayout);
		}

		return true;
	}

	/**
	 * Returns the array dimension assigned to the specified sequence number.
	 * <p>
	 * The following table shows the sequence numbers depending on the layout:
	 * <table>
	 * <thead>
	 * <tr>
	 * <th>Layout</th>
	 * <th>Sequence number</th>
	 * </tr>
	 * </thead> <tbody>
	 * <tr>
	 * <td>VERTICAL</td>
	 * <td>1</td>
	 * </tr>
	 * <tr>
	 * <td>HORIZONTAL</td>
	 * <td>2</td>
	 * </tr>
	 * <tr>
	 * <td>grouped</td>
	 * <td>3</td>
	 * </tr>
	 * </tbody>
	 * </table>
	 * </p>
	 * <p>
	 * 0 is returned if the assigned dimension exceeds the current number of
	 * dimensions.
	 * </p>
	 * 
	 * @param dimension
	 *            sequence number for which to get the array dimension
	 * @param groupedBy2D
	 *            array is a grouped 2D
	 * @return the array dimension assigned to the sequence number.
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	int getSequenceNumber(int dimension, boolean groupedBy2D)
			throws MapModelInvalidInputException {
		int result = 0;
		int dimensions = getDimensions();
		int[] dimSeq = new int[MAX_DIM];
		int pos = 0;

		// Each slot of dimSeq receives the dimension whose layout matches it: slot 0 VERTICAL,
		// slot 1 HORIZONTAL, slot 2 either grouped layout. The default layouts VERTICAL,
		// HORIZONTAL, VERTICAL_GROUPED give [1, 2, 3]. If two dimensions share a layout the later
		// one wins, and an unmatched slot stays 0.
		if (groupedBy2D == false) {
			for (int i = 1; i <= MAX_DIM; i++) {
				switch (getLayout(i)) {
				case VERTICAL:
					pos = 0;
					break;

				case HORIZONTAL:
					pos = 1;
					break;

				default:
					pos = 2;
					break;
				}

				dimSeq[pos] = i;
			}
		} else {
			// For grouped 2D arrays only dimension 1 can fill slots 0 and 1; a later dimension
			// with that layout writes 0. Any grouped layout maps slot 2 to dimension 2. For
			// example, layouts HORIZONTAL, VERTICAL_GROUPED, VERTICAL give [0, 1, 2].
			for (int i = 1; i <= MAX_DIM; i++) {
				switch (getLayout(i)) {
				case VERTICAL:
					dimSeq[0] = i == 1 ? 1 : 0;
					break;

				case HORIZONTAL:
					dimSeq[1] = i == 1 ? 1 : 0;
					break;

				case HORIZONTAL_GROUPED:
				case VERTICAL_GROUPED:
					dimSeq[2] = 2;
					break;

				default:
					break;
				}
			}
		}

		// The sequence number must be 1 to 3, or the array index fails. A mapped dimension beyond
		// the declared count yields 0; for example, sequence 3 with the default layouts and 2
		// dimensions gives 0.
		int dim = dimSeq[dimension - 1];

		if (dim <= dimensions) {
			result = dim;
		}

		return result;
	}

	/**
	 * Sets the sequence number for the specified dimension.
	 * <p>
	 * The following table shows the layout depending on the sequence number:
	 * <table>
	 * <thead>
	 * <tr>
	 * <th>Sequence number</th>
	 * <th>Layout</th>
	 * </tr>
	 * </thead> <tbody>
	 * <tr>
	 * <td>1</td>
	 * <td>VERTICAL</td>
	 * </tr>
	 * <tr>
	 * <td>2</td>
	 * <td>HORIZONTAL</td>
	 * </tr>
	 * <tr>
	 * <td>3</td>
	 * <td>VERTICAL_GROUPED</td>
	 * </tr>
	 * </tbody>
	 * </table>
	 * </p>
	 * <p>
	 * Sequence numbers less than 1 are ignored.
	 * </p>
	 * 
	 * @param number
	 *            sequence number to set
	 * @param dimension
	 *            array dimension for which to set the sequence number
	 * @param groupedBy2D
	 *            the sequence number should be used as a grouped 2D layout
	 * @param grouped2DOrientation
	 *            the orientation of the grouped 2D array
	 * @throws MapModelInvalidInputException
	 *             if an input parameter is invalid
	 */
	void setSequenceNumber(int number, int dimension, boolean groupedBy2D,
			ArrayLayout grouped2DOrientation) throws MapModelInvalidInputException {
		if (groupedBy2D == false) {
			if (number > 0) {
			switch (number) {
			case 1:
				// Through setLayout, the dimension already holding the requested layout receives
				// this dimension's old layout. Numbers above 3 are ignored.
				setLayout(ArrayLayout.VERTICAL, dimension);
				break;

			case 2:
					setLayout(ArrayLayout.HORIZONTAL, dimension);
				break;

			case 3:
				setLayout(ArrayLayout.VERTICAL_GROUPED, dimension);
				break;

			default:
				break;
			}
			}
		} else {
			if (number > 0) {
				// In grouped 2D mode only sequence numbers 1 and 2 act. A dimension below 3 sets
				// dimension 1 to the plain orientation: HORIZONTAL for HORIZONTAL_GROUPED,
				// VERTICAL otherwise. Any other dimension sets dimension 2 to the grouped
				// orientation itself. These immediate calls skip the layout rules and the swapping
				// done by setLayout.
				switch (number) {
				case 1:
				case 2:
					// specific logic is used for 2D - grouped arrays
					if (dimension < 3) {
						setLayoutImmediate(grouped2DOrientation == ArrayLayout.HORIZONTAL_GROUPED ? ArrayLayout.HORIZONTAL : ArrayLayout.VERTICAL, 1);
					} else {
						setLayoutImmediate(grouped2DOrientation, 2);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Checks whether the current array definition equals the passed array
	 * definition. This is fulfilled, if the dimensions of the passed field
	 * array definition equals the dimension of the current array definition,
	 * the lower and the upper bounds of all dimensions are equal.
	 * 
	 * @param iFieldArrayDefinition
	 *            <code>IFieldArrayDefinition</code> array definition to be
	 *            compared with the current array definition
	 * @return <code>boolean</code> <code>true</code>, if the passed object
	 *         equals the current object, <code>false</code> otherwise
	 */
	@Override
	public boolean isEqual(IFieldArrayDefinition iFieldArrayDefinition) {
		// Only the dimension count and the bounds of the declared dimensions are compared.
		// Occurrences, start values, layouts, spacing and the wrapped flag are ignored.
		if (iFieldArrayDefinition.getDimensions() == getDimensions()) {
			// check each dimension
			try {
				for (int i = 1; i <= getDimensions(); i++) {
					if (iFieldArrayDefinition.getLowerBounds(i) != getLowerBounds(i)
							|| iFieldArrayDefinition.getUpperBounds(i) != getUpperBounds(i)) {
						return false;
					}
				}
			} catch (MapModelInvalidInputException mie) {
				// should never happen because the dimensions have been
				// checked already
				assert (false);
			}

			return true;
		}

		return false;
	}

	/**
	 * Returns <code>true</code> if the array is wrapped.
	 * 
	 * @return <code>true</code> if the array is wrapped.<br>
	 *         <code>false</code> otherwise
	 */
	@Override
	public boolean isWrapped() {
		return wrapped;
	}

	/**
	 * Sets the array definition to be wrapped or not wrapped.
	 * 
	 * @param newWrapped
	 *            <code>true</code> if the array is to be wrapped.<br>
	 *            <code>false</code> otherwise
	 */
	@Override
	public void setWrapped(boolean newWrapped) {
		boolean oldWrapped = wrapped;

		if (newWrapped != oldWrapped) {
			firePrePropertyChange("ARRAY_WRAPPED", oldWrapped,
					newWrapped);

			wrapped = newWrapped;

			firePropertyChange("ARRAY_WRAPPED", oldWrapped,
					newWrapped);
			firePostPropertyChange("ARRAY_WRAPPED", oldWrapped,
					newWrapped);
		}
	}

	/**
	 * Returns the array manager for this array definition.
	 * 
	 * @return the array manager for this array definition.
	 */
	private IFieldArrayManager getArrayManager() {
		IFieldArrayManager arrayManager = null;
		IHierarchyObject parent = getParent();

		// A definition without an array manager parent adjusts its own bounds and occurrences. It
		// also counts as UNDEFINED in getDataFieldType, so the type-specific checks never apply to
		// it.
		if (parent instanceof IFieldArrayManager) {
			arrayManager = (IFieldArrayManager) parent;
		}

		return arrayManager;
	}

	/**
	 * Returns the data field type of the data field for this array
	 * definition.
	 * 
	 * @return the data field type of the data field for this array
	 *         definition.
	 */
	private DataField.DataFieldType getDataFieldType() {
		DataField.DataFieldType type = DataField.DataFieldType.UNDEFINED;
		IFieldArrayManager iArrayManager = getArrayManager();

		if (iArrayManager == null) {
			return type;
		}

		// The type comes from the manager's parent. If that is not an IDataField the field is
		// treated as UNDEFINED, which relaxes the bound, occurrence and start value checks.
		IHierarchyObject iHierarchyObject = iArrayManager.getParent();

		if (iHierarchyObject instanceof IDataField) {
			IDataField iDataField = (IDataField) iHierarchyObject;
			type = iDataField.getType();
		}

		return type;
	}
}

/*
 * Exposes one dimension of an ArrayManager as editable start index, upper bound and occurrences
 * entries. The dimension number is stored on the instance and passed with every validate, get and
 * set call on the manager, so one manager can back several sources, one per dimension. Validators
 * check the trimmed text against the manager before a value is written, and setPropertyValue logs
 * failures rather than rethrowing them.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.model.ArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

import java.util.List;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This is the <strong>PropertySource</strong> for a ArrayManager dimension.
 * 
 * 
 */
public class DimensionPropertySource extends
		PropertyAwareObjectPropertySource<ArrayManager<?>> {

	protected static final String PROPERTY_START_INDEX = "dimension.01.startindex"; //$NON-NLS-1$

	protected static final String PROPERTY_UPPER_BOUND = "dimension.02.upperbound"; //$NON-NLS-1$

	protected static final String PROPERTY_OCCURRENCES = "dimension.03.occurrences"; //$NON-NLS-1$

	protected static final String START_INDEX_CAPTION = Messages.DimensionPropertySource_StartIndexCaption;

	protected static final String UPPER_BOUND_CAPTION = Messages.DimensionPropertySource_UpperBoundCaption;

	protected static final String OCCURRENCES_CAPTION = Messages.DimensionPropertySource_OccurrencesCaption;

	protected static final String START_INDEX_DESCRIPTION = Messages.DimensionPropertySource_StartIndexDescription;

	protected static final String UPPER_BOUND_DESCRIPTION = Messages.DimensionPropertySource_UpperBoundDescription;

	protected static final String OCCURRENCES_DESCRIPTION = Messages.DimensionPropertySource_OccurrencesDescription;

	/**
	 * Holds the current dimension.
	 */
	private int dimension;

	/**
	 * Creates a new <strong>DimensionPropertySource</strong>.
	 * 
	 * @param arrayManager
	 *            The supported {@link ArrayManager ArrayManager}
	 *            implementation.
	 * @param dimension
	 *            The current dimension.
	 */
	public DimensionPropertySource(final ArrayManager<?> arrayManager,
			final int dimension) {
		super(arrayManager);
		this.dimension = dimension;
	}

	/* Overwritten method */
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		final List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		// With no element, only the superclass entries are returned.
		if (getElement() != null) {
			PropertyDescriptor propertyDescriptor;
			// Start index and upper bound are offered for every dimension of a multi-dimensional
			// manager, but for a one-dimensional manager only when this source's dimension is 1;
			// occurrences is listed in either case.
			if (this.getElement().getDimensions() > 1 || getDimension() == 1) {
				propertyDescriptor = new MapTextPropertyDescriptor(
						PROPERTY_START_INDEX, START_INDEX_CAPTION);
				propertyDescriptor
						.setCategory(FieldPropertySource.ARRAY_CATEGORY);
				propertyDescriptor.setDescription(START_INDEX_DESCRIPTION);
				propertyDescriptorList.add(propertyDescriptor);
				((MapTextPropertyDescriptor) propertyDescriptor)
						.setUpperCase(true);
				propertyDescriptor.setValidator(new ICellEditorValidator() {
					public String isValid(final Object value) {
						String message = null;
						try {
							// The start value is passed on as trimmed text with no number parsing,
							// so its format is judged entirely by validateStartValue.
							getElement().validateStartValue(
									((String) value).trim(), getDimension());
						} catch (MapModelException e) {
							message = e.getMessage();
						} catch (RuntimeException e) {
							message = invalidInputMessage(value);
						}

						return message;
					}
				});
				propertyDescriptor = new MapTextPropertyDescriptor(
						PROPERTY_UPPER_BOUND, UPPER_BOUND_CAPTION);
				propertyDescriptor
						.setCategory(FieldPropertySource.ARRAY_CATEGORY);
				propertyDescriptor.setDescription(UPPER_BOUND_DESCRIPTION);
				propertyDescriptorList.add(propertyDescriptor);
				propertyDescriptor.setValidator(new ICellEditorValidator() {
					public String isValid(final Object value) {
						String message = null;
						try {
							// Upper bound and occurrences are parsed first: " 10 " becomes 10,
							// while "ten" throws NumberFormatException and yields the
							// invalid-input message without the manager being asked.
							getElement().validateUpperBounds(
									Integer.valueOf(((String) value).trim()),
									getDimension());
						} catch (MapModelException e) {
							message = e.getMessage();
						} catch (RuntimeException e) {
							message = invalidInputMessage(value);
						}

						return message;
					}
				});
			}

			propertyDescriptor = new MapTextPropertyDescriptor(
					PROPERTY_OCCURRENCES, OCCURRENCES_CAPTION);
			propertyDescriptor.setCategory(FieldPropertySource.ARRAY_CATEGORY);
			propertyDescriptor.setDescription(OCCURRENCES_DESCRIPTION);
			propertyDescriptorList.add(propertyDescriptor);
			propertyDescriptor.setValidator(new ICellEditorValidator() {
				public String isValid(final Object value) {
					String message = null;
					try {
						getElement().validateOccurrences(
								Integer.valueOf(((String) value).trim()),
								getDimension());
					} catch (MapModelException e) {
						message = e.getMessage();
					} catch (RuntimeException e) {
						message = invalidInputMessage(value);
					}

					return message;
				}
			});
		}

		return propertyDescriptorList;
	}

	/* Overwritten method */
	public Object getPropertyValue(final Object propertyName) {
		try {
			if (propertyName.equals(PROPERTY_START_INDEX)) {
				return String.valueOf(getElement().getStartValue(getDimension()));
			} else if (propertyName.equals(PROPERTY_UPPER_BOUND)) {
				return Integer.toString(getElement().getUpperBounds(getDimension()));
			} else if (propertyName.equals(PROPERTY_OCCURRENCES)) {
				return Integer.toString(getElement().getOccurrences(getDimension()));
			} else {
				return super.getPropertyValue(propertyName);
			}
		} catch (MapModelInvalidInputException e) {
			e.printStackTrace();
		}
		return super.getPropertyValue(propertyName);
	}

	/* Overwritten method */
	public void setPropertyValue(final Object propertyName, final Object value) {
		try {
			if (propertyName.equals(PROPERTY_START_INDEX)) {
				getElement().setStartValue(((String) value).trim(),
						getDimension());
			} else if (propertyName.equals(PROPERTY_UPPER_BOUND)) {
				getElement().setUpperBounds(
						Integer.valueOf(((String) value).trim()),
						getDimension());
			} else if (propertyName.equals(PROPERTY_OCCURRENCES)) {
				getElement().setOccurrences(
						Integer.valueOf(((String) value).trim()),
						getDimension());
			} else {
				super.setPropertyValue(propertyName, value);
			}
		} catch (RuntimeException e) {
			this.logException(e);
		} catch (MapModelException e) {
			this.logException(e);
		}
	}

	/**
	 * Determines the current dimension.
	 * 
	 * @return the current dimension
	 */
	public int getDimension() {
		return this.dimension;
	}

	/**
	 * Sets the current dimension.
	 * 
	 * @param dimension
	 *            the new dimension
	 */
	public void setDimension(final int dimension) {
		this.dimension = dimension;
	}

}

/*
 * Exposes a Natural debug watchpoint to the Eclipse Properties view by adding a break condition
 * category to the object info and hit count categories inherited from the breakpoint property
 * source. The category holds three properties: variable, comparison operator and comparison value.
 * Reads go through getPropertyValue, which turns the watchpoint's integer operator code into a
 * label with one hashtable and then into a combo-box index. Writes go through setPropertyValue,
 * which reverses that path with the second hashtable. The labels and both hashtables are static
 * and shared by all instances, while descriptors are built lazily and cached per instance.
 */
package com.zallador.naturalone.natural.execdebug.core.properties;

import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugBreakpoint;
import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugWatchpoint;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.execdebug.core.properties.internal.NaturalDebugWatchpointConstants;

import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The Class NaturalDebugWatchpointPropertySource.
 *
 * Specifies properties and PropertyDescriptors for a NaturalDebugWatchpoint.
 */
public class NaturalDebugWatchpointPropertySource extends NaturalDebugBreakpointPropertySource {

	/** The Constant PROPERTY_VARIABLE. */
	private static final String PROPERTY_VARIABLE = "com.zallador.naturalone.natural.execdebug.core.properties.watchpoint.variable"; //$NON-NLS-1$

	/** The Constant PROPERTY_OPERATOR. */
	private static final String PROPERTY_OPERATOR = "com.zallador.naturalone.natural.execdebug.core.properties.watchpoint.operator"; //$NON-NLS-1$

	/** The Constant PROPERTY_VALUE. */
	private static final String PROPERTY_VALUE = "com.zallador.naturalone.natural.execdebug.core.properties.watchpoint.value"; //$NON-NLS-1$

	/** The breakCondition descriptors. */
	private ArrayList<IPropertyDescriptor> breakConditionDescriptors = null;



	/**
	 * Instantiates a new natural debug watchpoint property source.
	 *
	 * @param breakpoint
	 *            the breakpoint
	 */
	public NaturalDebugWatchpointPropertySource(NaturalDebugBreakpoint breakpoint) {
		super(breakpoint);
		// Refills the shared static label array on each construction, before
		// getBreakConditionDescriptors hands it to the combo descriptor; the array order defines
		// the combo indices used for reading and writing the operator.
		fillComboBoxLabels();
	}



	/** The combo box labels. */
	private static String[] operatorComboBoxLabels;

	/** Fills combo box label array. */
	private synchronized static void fillComboBoxLabels() {
		operatorComboBoxLabels = new String[] { NaturalDebugWatchpointConstants.getWpOpChanges(), NaturalDebugWatchpointConstants.getWpOpEq(), NaturalDebugWatchpointConstants.getWpOpNe(), NaturalDebugWatchpointConstants.getWpOpGt(), NaturalDebugWatchpointConstants.getWpOpLt(), NaturalDebugWatchpointConstants.getWpOpGe(), NaturalDebugWatchpointConstants.getWpOpLe() };
	}
	
	
	
	/**
	 * Gets the natural debug watchpoint.
	 *
	 * @return the natural debug watchpoint
	 */
	private NaturalDebugWatchpoint getWatchpoint() {
		// Relies on the constructor having received a NaturalDebugWatchpoint; any other breakpoint
		// makes this cast throw ClassCastException.
		return (NaturalDebugWatchpoint) breakpoint;
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors
	 * ()
	 */
	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// The list is built once per instance, so the category order object info, break condition,
		// hit count is fixed at the first call.
		if (propertyDescriptors == null) {
			propertyDescriptors = new ArrayList<IPropertyDescriptor>();
			propertyDescriptors.addAll(getObjInfoDescriptors());
			propertyDescriptors.addAll(getBreakConditionDescriptors());
			propertyDescriptors.addAll(getHitCountInfoDescriptors());
		}
		// A new array is returned on each call, while the list behind it stays cached.
		return (IPropertyDescriptor[]) propertyDescriptors.toArray(new PropertyDescriptor[0]);
	}
	
	
	
	/**
	 * Gets the property descriptors for the break condition category.
	 *
	 * @return all property descriptors for the break condition category
	 */
	protected ArrayList<IPropertyDescriptor> getBreakConditionDescriptors() {
		// Cached after the first build, so whether validators and editors are attached depends on
		// the Property Sheet state at that first call only.
		if (breakConditionDescriptors == null) {
			TextPropertyDescriptor variableDescriptor = new TextPropertyDescriptor(PROPERTY_VARIABLE, NaturalDebugWatchpointConstants.getWpPropVariable());
			// The combo shows operatorComboBoxLabels, and the position of each label is the
			// Integer value the Properties view exchanges for this property.
			ComboBoxPropertyDescriptor operatorDescriptor = new ComboBoxPropertyDescriptor(PROPERTY_OPERATOR, NaturalDebugWatchpointConstants.getWpPropOperator(), operatorComboBoxLabels);
			TextPropertyDescriptor valueDescriptor = new TextPropertyDescriptor(PROPERTY_VALUE, NaturalDebugWatchpointConstants.getWpPropValue());
				
			// all the descriptors are in the same category
			variableDescriptor.setCategory(NaturalDebugWatchpointConstants.getWpPropBreakCondition());
			operatorDescriptor.setCategory(NaturalDebugWatchpointConstants.getWpPropBreakCondition());
			valueDescriptor.setCategory(NaturalDebugWatchpointConstants.getWpPropBreakCondition());

			// Editors and validators are attached only when a workbench, an active page and an
			// open Property Sheet are all found; otherwise the three descriptors are kept without
			// validators.
			if (PlatformUI.getWorkbench() != null) {
				IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				
				if (workbenchWindow.getActivePage() != null) {
					// Looks up the standard Properties view by its id; when it is not open the
					// lookup yields null, which the instanceof check below rejects.
					IViewPart viewPart = workbenchWindow.getActivePage().findView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$

					if (viewPart instanceof PropertySheet) {
						PropertySheet sheet = (PropertySheet) viewPart;
						IPage page = sheet.getCurrentPage();
						
						// The current page's control is cast to a Tree, and the three cell editors
						// are created on it.
						Tree treeControl = (Tree) page.getControl();
						variableDescriptor.setValidator(new NaturalDebugVariableCellEditorValidator());
						variableDescriptor.createPropertyEditor(treeControl);
						
						valueDescriptor.setValidator(new NaturalDebugTextCellEditorValidator());
						valueDescriptor.createPropertyEditor(treeControl);

						// Operator edits arrive as combo indices, so the operator's validator
						// accepts only Integer values.
						operatorDescriptor.setValidator(new NaturalDebugIntegerCellEditorValidator());
						operatorDescriptor.createPropertyEditor(treeControl);

					}
				}
			}

			// The insertion order decides the display order inside the category: variable,
			// operator, value.
			breakConditionDescriptors = new ArrayList<IPropertyDescriptor>();
			breakConditionDescriptors.add(variableDescriptor);
			breakConditionDescriptors.add(operatorDescriptor);
			breakConditionDescriptors.add(valueDescriptor);	
		}
		return breakConditionDescriptors;
	}
	
	
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java
	 * .lang.Object)
	 */
	@Override
	public Object getPropertyValue(Object id) {

		if (id instanceof String) {
			String propertyId = (String) id;

			// BreakCondition block
			if (propertyId.equals(PROPERTY_VARIABLE) ) {
				return getWatchpoint().getVariable();
			} else if (propertyId.equals(PROPERTY_OPERATOR)) {
				// Maps the stored code to its label, then to that label's position in the combo.
				// For example, code 32 gives the Gt label, which sits at index 3 of
				// operatorComboBoxLabels. A code missing from the table yields null.
				String operator = getInstanceOperatorName().get(getWatchpoint().getOperator());
				if ( operator != null) {
					return getOperatorComboBoxIndex(operator);
				} else {
					return null;
				}
			} else if (propertyId.equals(PROPERTY_VALUE)) {
				String operator = getInstanceOperatorName().get(getWatchpoint().getOperator());
			
				// The comparison value is shown for every operator except the changes label; an
				// operator code with no label also shows the value.
				if ( operator == null || !operator.equals(NaturalDebugWatchpointConstants.getWpOpChanges()) ){
					String breakConditionValue = ((NaturalDebugWatchpoint) breakpoint).getBreakConditionValue();
					if (breakConditionValue != null) {
						return breakConditionValue;
					} else {
						// A missing condition value appears as an empty string rather than null.
						return ""; //$NON-NLS-1$
					}
				} else {
					// While the operator is the changes label, the value is withheld as null.
					return null;
				}
			} 
		}
		// Any other id, and any id that is not a String, is passed to the superclass.
		return super.getPropertyValue(id);
	}

	private Integer getOperatorComboBoxIndex(String value) {
		int index = -1;
		// The loop stops at the first match, so the lowest index wins if labels repeat; a label
		// found nowhere in the array gives null.
		for( int i = 0; i < operatorComboBoxLabels.length && index == -1; i++) {
			if( operatorComboBoxLabels[i].equals(value)) {
				index = i;
			}
		}
		if(index != -1) {
			return Integer.valueOf(index);
		} else {
			return null;
		}
	}
	
	
	
	/**
	 * Only String values are accepted for the variable and value properties, and only Integer
	 * values for the operator property. Any other combination is dropped without effect.
	 */
	@Override
	public void setPropertyValue(Object id, Object value) {
		if (id instanceof String) {
			if (value instanceof String) {
				String propertyId = (String) id;
				if (propertyId.equals(PROPERTY_VARIABLE)) {
					// The superclass flag is set before the watchpoint is changed, and this
					// happens in the same order for each of the three writable properties.
					setIgnoreBreakpointUpdate(true);
					try {
						// A CoreException from the setter is caught here, and the call ends with
						// no further action.
						getWatchpoint().setVariable((String) value);
					} catch (CoreException e) {
					}
				} else if (propertyId.equals(PROPERTY_VALUE)) {
					setIgnoreBreakpointUpdate(true);
					try {
						getWatchpoint().setBreakConditionValue((String) value);
					} catch (CoreException e) {
					}
				} else {
					// Other String-valued ids fall through to the superclass.
					super.setPropertyValue(id, value);
				}	
			} else if (value instanceof Integer) {
				String propertyId = (String) id;
				if (propertyId.equals(PROPERTY_OPERATOR)) {
					setIgnoreBreakpointUpdate(true);
					// The index is turned into a label and then into a code. For example, index 5
					// picks the Ge label, which getInstanceNameOperator maps to 16. An index
					// outside 0 to 6 throws ArrayIndexOutOfBoundsException.
					Integer operator = getInstanceNameOperator().get(operatorComboBoxLabels[((Integer) value).intValue()]);
					try {
							getWatchpoint().setOperator(operator);
					} catch (CoreException e) {
					}
				}
			}
		}
	}
	
	
	
	/**
	 * The Class NaturalDebugVariableCellEditorValidator.
	 */
	protected class NaturalDebugVariableCellEditorValidator implements ICellEditorValidator {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ICellEditorValidator#isValid(java.lang
		 * .Object)
		 */
		public String isValid(Object value) {
			// When no active debug thread can be obtained, the name is accepted unchecked. With a
			// thread, the name is rejected when lookupVariable returns null or throws, and the
			// message ends with the entered name.
			if (value instanceof String) {
				String watchVariable = (String) value;
				NatDebugThread debugThread;
				try {
					debugThread = NatDebugThread.getActiveThread();
				} catch (DebugException e) {
					debugThread = null;
				}
				
				if (debugThread != null) {
					IVariable debugVariable = null;
					try {
						debugVariable = getWatchpoint().lookupVariable(watchVariable, null);
					} catch (Exception e) {
						debugVariable = null;
					}
					if (debugVariable == null) {
						return NaturalDebugWatchpointConstants.getWpErrorVarNotFound() + watchVariable;
					}	
				}
			} else {
				// A value that is not a String gets the not-found message with no name appended.
				return NaturalDebugWatchpointConstants.getWpErrorVarNotFound();
			}
			// Returning null tells the cell editor the value is valid.
			return null;
		}
	}

	/**
	 * The Class NaturalDebugTextCellEditorValidator.
	 */
	protected static class NaturalDebugTextCellEditorValidator implements ICellEditorValidator {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ICellEditorValidator#isValid(java.lang
		 * .Object)
		 */
		public String isValid(Object value) {
			// Any String is accepted, the empty string included.
			if (value instanceof String) {
				return null;
			} else {
				return "Internal error";
			}
		}
	}
	
	/**
	 * The Class NaturalDebugIntegerCellEditorValidator.
	 */
	protected static class NaturalDebugIntegerCellEditorValidator implements ICellEditorValidator {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ICellEditorValidator#isValid(java.lang
		 * .Object)
		 */
		public String isValid(Object value) {
			// Any Integer is accepted; its range against the label array is not checked here.
			if (value instanceof Integer) {
				return null;
			} else {
				return "Internal error";
			}
		}

	}
	
	/** The operator hashtable */
	private static Hashtable<Integer, String> wpOpNames = null;
	
	
	/** Returns an instance of the operator hashtable */
	private synchronized static Hashtable<Integer, String> getInstanceOperatorName() {
		// Built once and shared. Its keys are the operator codes 0, 1, 2, 4, 8, 16 and 32, and its
		// values are the matching labels. It is the inverse of wpNamesOp, so adding an operator
		// means changing both tables and operatorComboBoxLabels together.
		if (wpOpNames == null) {
			wpOpNames = new Hashtable<Integer, String>();
			wpOpNames.put(Integer.valueOf(1), NaturalDebugWatchpointConstants.getWpOpEq());
			wpOpNames.put(Integer.valueOf(16), NaturalDebugWatchpointConstants.getWpOpGe());
			wpOpNames.put(Integer.valueOf(32), NaturalDebugWatchpointConstants.getWpOpGt());
			wpOpNames.put(Integer.valueOf(2), NaturalDebugWatchpointConstants.getWpOpLe());
			wpOpNames.put(Integer.valueOf(8), NaturalDebugWatchpointConstants.getWpOpLt());
			wpOpNames.put(Integer.valueOf(4), NaturalDebugWatchpointConstants.getWpOpNe());
			wpOpNames.put(Integer.valueOf(0), NaturalDebugWatchpointConstants.getWpOpChanges());
		}
		// Returns a shallow copy, so callers cannot alter the shared table.
		return (Hashtable<Integer, String>) wpOpNames.clone();
	}

	/** The operator hashtable */
	private static Hashtable<String, Integer> wpNamesOp = null;

	/** Returns an instance of the operator hashtable */
	private synchronized static Hashtable<String, Integer> getInstanceNameOperator() {
		// Label-to-code table used when writing the operator. For example, the Ne label maps to 4,
		// and getInstanceOperatorName maps 4 back to that label.
		if (wpNamesOp == null) {
			wpNamesOp = new Hashtable<String, Integer>();
			wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpEq(), Integer.valueOf(1));
			wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpGe(), Integer.valueOf(16));
			wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpGt(), Integer.valueOf(32));
			wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpLe(), Integer.valueOf(2));
			wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpLt(), Integer.valueOf(8));
			wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpNe(), Integer.valueOf(4));
			wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpChanges(), Integer.valueOf(0));
		}
		// Also returns a copy, keeping the shared table unchanged by callers.
		return (Hashtable<String, Integer>) wpNamesOp.clone();
	}
	
}

/*
 * Edits a Natural watchpoint in a detail pane through a label, a variable text field, an operator
 * drop-down and a compare-value field. setInput loads a watchpoint into the widgets with their
 * listeners detached, and user edits then mark the editor dirty through focus, selection and
 * modify listeners. doSave writes back only the fields that differ from the stored watchpoint.
 * Operators are stored as the integer codes 0, 1, 2, 4, 8, 16 and 32 and shown by name, and two
 * lazily built static tables translate between the two forms. The "changes" operator, code 0,
 * takes no compare value, so its value field is kept empty and read-only.
 */
package com.zallador.naturalone.natural.execdebug.ui.detailpane;

import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugWatchpoint;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;
import com.zallador.naturalone.natural.execdebug.core.properties.internal.NaturalDebugBreakpointConstants;
import com.zallador.naturalone.natural.execdebug.core.properties.internal.NaturalDebugWatchpointConstants;

import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NaturalWatchpointEditor extends AbstractNaturalBreakpointEditor
{
  /**
   * The watchpoint being edited; it stays null until setInput receives a watchpoint, and while it
   * is null doSave only clears the dirty state.
   */
  private NaturalDebugWatchpoint fBreakpoint;
  private Text watchVariable = null;
  private Combo breakConditionOperator = null;
  private Text breakConditionValue = null;
  private ModifyListener modifyVariableListener = null;
  private ModifyListener modifyValueListener = null;
  /**
   * Set by any edit of the variable field and cleared on every focus loss, so a variable edit is
   * judged only once the field is left.
   */
  private boolean isVariableModified = false;
  /**
   * Shared by all editors; it is built once under the class lock and handed out only as copies.
   */
  private static Hashtable<Integer, String> wpOpNames = null;
  private static Hashtable<String, Integer> wpNamesOp = null;

  public Control createControl(final Composite parent)
  {
    return createStandardControls(parent);
  }

  /**
   * Adds the four controls straight into the given parent and returns that same parent, so the
   * parent's layout arranges them.
   */
  protected Control createStandardControls(final Composite parent)
  {
    createBreakConditionGroup(parent);
    return parent;
  }

  protected Composite createComposite(Composite parent)
  {
    final Composite comp = new Composite(parent, SWT.NONE);
    final GridLayout gridLayout = new GridLayout();
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.marginTop = 0;
    gridLayout.marginBottom = 0;
    gridLayout.marginLeft = 0;
    gridLayout.marginRight = 0;
    gridLayout.numColumns = 4;
    gridLayout.makeColumnsEqualWidth = false;
    comp.setLayout(gridLayout);
    return comp;
  }

  protected void createBreakConditionGroup(Composite parent)
  {
    final Label label = new Label(parent, SWT.NONE);
    label.setText(NaturalDebugWatchpointConstants.getWpPropBreakCondition());
    watchVariable = new Text(parent, SWT.BORDER);
    watchVariable.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {
      }

      // A changed variable marks the editor dirty only if it checks out: against the running
      // session when a debug thread is active, otherwise through the watchpoint's own validation.
      // The flag is cleared whether or not the check passed, so a rejected name is not checked
      // again until it is edited again.
      public void focusLost(FocusEvent event)
      {
        if (isVariableModified)
        {
          if (isDebuggerActive())
          {
            if (isVariableAvailable())
            {
              setDirty(4107);
            }
          }
          else
          {
            if (fBreakpoint.isVariableValid(watchVariable.getText()))
            {
              setDirty(4107);
            }
          }
        }
        isVariableModified = false;
      }
    });
    modifyVariableListener = new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        isVariableModified = true;
      }
    };
    watchVariable.addModifyListener(modifyVariableListener);
    // Items are added in the order changes, eq, ne, gt, lt, ge, le; the selected text is later
    // looked up by name, not by index.
    breakConditionOperator = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
    breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpChanges());
    breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpEq());
    breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpNe());
    breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpGt());
    breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpLt());
    breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpGe());
    breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpLe());
    breakConditionOperator.addSelectionListener(new SelectionListener()
    {
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

      public void widgetSelected(SelectionEvent e)
      {
        // The value field is created after the combo, so it can still be null when this listener
        // first exists.
        if (breakConditionValue != null)
        {
          // Choosing "changes" clears and locks the value field; clearing it also fires the value
          // modify listener, so both 4108 and 4109 are reported.
          if (breakConditionOperator.getText().equals(NaturalDebugWatchpointConstants.getWpOpChanges()))
          {
            breakConditionValue.setText(NaturalDebugBreakpointConstants.getEmptyString());
            breakConditionValue.setEditable(false);
          }
          else
          {
            breakConditionValue.setEditable(true);
          }

          setDirty(4109);
        }
      }
    });
    breakConditionValue = new Text(parent, SWT.BORDER);
    // Starts empty and read-only, matching the "changes" operator until a watchpoint is loaded.
    breakConditionValue.setText(NaturalDebugBreakpointConstants.getEmptyString());
    breakConditionValue.setEditable(false);
    modifyValueListener = new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        setDirty(4108);
      }
    };
    breakConditionValue.addModifyListener(modifyValueListener);
  }

  protected void updateStatus(String message)
  {
  }

  /**
   * Returns a copy of the code-to-name table so callers cannot alter the cached one; for example
   * code 16 maps to the ge name and code 0 to the changes name.
   */
  public static synchronized Hashtable<Integer, String> getInstanceOperatorName()
  {
    if (wpOpNames == null)
    {
      wpOpNames = new Hashtable<Integer,String>();
      wpOpNames.put(1, NaturalDebugWatchpointConstants.getWpOpEq());
      wpOpNames.put(16, NaturalDebugWatchpointConstants.getWpOpGe());
      wpOpNames.put(32, NaturalDebugWatchpointConstants.getWpOpGt());
      wpOpNames.put(2, NaturalDebugWatchpointConstants.getWpOpLe());
      wpOpNames.put(8, NaturalDebugWatchpointConstants.getWpOpLt());
      wpOpNames.put(4, NaturalDebugWatchpointConstants.getWpOpNe());
      wpOpNames.put(0, NaturalDebugWatchpointConstants.getWpOpChanges());
    }
    return (Hashtable<Integer,String>)(wpOpNames.clone());
  }

  private boolean isDebuggerActive()
  {
    NatDebugThread debugThread = null;

    try
    {
      // A DebugException is treated the same as having no active thread.
      debugThread = NatDebugThread.getActiveThread();
    }
    catch (DebugException e)
    {
      debugThread = null;
    }

    return (debugThread != null);
  }

  private boolean isVariableAvailable()
  {
    IVariable debugVariable = null;

    try
    {
      // Resolves the typed name through the watchpoint with a null second argument; any exception
      // counts as not found.
      debugVariable = getBreakpoint().lookupVariable(watchVariable.getText(), null);
    }
    catch (Exception e1)
    {
      debugVariable = null;
    }

    // Non-null results that are not NatDebugVariable are accepted as they are; only a
    // NatDebugVariable can reject itself through canBeWatchpoint.
    boolean canBeWatchpoint = true;

    if (debugVariable instanceof NatDebugVariable)
    {
      canBeWatchpoint = ((NatDebugVariable)debugVariable).canBeWatchpoint();
    }

    return (debugVariable != null && canBeWatchpoint);
  }

  public void setInput(Object breakpoint) throws CoreException
  {
    // A null input is ignored, and the previously loaded watchpoint stays in place.
    if (breakpoint != null)
    {
      try
      {
        // Property changes are suppressed while the widgets are refilled, and the finally block
        // restores them even if setBreakpoint throws.
        suppressPropertyChanges(true);

        if (breakpoint instanceof NaturalDebugWatchpoint)
        {
          setBreakpoint((NaturalDebugWatchpoint) breakpoint);
        }
        else
        {
          // Any other breakpoint type clears fBreakpoint; setBreakpoint then returns early, and
          // the widgets keep their previous text.
          setBreakpoint(null);
        }
      }
      finally
      {
        suppressPropertyChanges(false);
      }
    }
  }

  public Object getInput()
  {
    return fBreakpoint;
  }

  protected void setBreakpoint(NaturalDebugWatchpoint breakpoint)
      throws CoreException
  {
    fBreakpoint = breakpoint;

    if (breakpoint == null)
    {
      return;
    }

    // Listeners are detached while text is set from code, so loading a watchpoint neither sets
    // isVariableModified nor marks the editor dirty. getVariable must not be null, since its
    // length places the caret at the end.
    watchVariable.removeModifyListener(modifyVariableListener);
    watchVariable.setText(getBreakpoint().getVariable());
    watchVariable.setSelection(getBreakpoint().getVariable().length());
    watchVariable.addModifyListener(modifyVariableListener);

    // The stored operator must be one of the seven mapped codes; an unmapped code yields a null
    // name for the combo.
    breakConditionOperator.setText((getInstanceOperatorName().get(getBreakpoint().getOperator())));

    breakConditionValue.removeModifyListener(modifyValueListener);

    // Only an operator other than "changes" shows and unlocks its stored value; code 0 leaves the
    // field empty and read-only.
    if (getBreakpoint().getOperator() != 0)
    {
      String value = getBreakpoint().getBreakConditionValue();
      // A null stored value shows as an empty field.
      if (value == null)
      {
        value = NaturalDebugBreakpointConstants.getEmptyString();
      }
      breakConditionValue.setText(value);
      breakConditionValue.setSelection(value.length());
      breakConditionValue.setEditable(true);
    }
    else
    {
      breakConditionValue.setText(NaturalDebugBreakpointConstants.getEmptyString());
      breakConditionValue.setEditable(false);
    }

    breakConditionValue.addModifyListener(modifyValueListener);
  }

  protected NaturalDebugWatchpoint getBreakpoint()
  {
    return fBreakpoint;
  }

  public void setFocus()
  {
  }

  public void doSave() throws CoreException
  {
    if (fBreakpoint != null)
    {
      // Set operator first
      int oldOperator = getBreakpoint().getOperator();
      // Translates the combo text back to its code, so the combo must hold one of the seven names;
      // for example the ge name gives 16.
      int newOperator = getInstanceNameOperator().get((breakConditionOperator.getText())).intValue();

      if (oldOperator != newOperator)
      {
        getBreakpoint().setOperator(newOperator);
      }

      // With "changes" selected, the stored compare value is left untouched rather than cleared.
      if (newOperator != 0)
      {
        // operators other than "changes" need a compare value
        String oldValue = getBreakpoint().getBreakConditionValue();
        String newValue = breakConditionValue.getText();

        // Null-aware comparison: a stored null and a typed "" count as different, while a stored
        // "5" and a typed "5" cause no write.
        if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue)))
        {
          getBreakpoint().setBreakConditionValue(newValue);
        }
      }

      String oldVariable = getBreakpoint().getVariable();
      String newVariable = watchVariable.getText();

      // The stored variable must be non-null for this comparison.
      if (!oldVariable.equals(newVariable))
      {
        getBreakpoint().setVariable(newVariable);
      }
    }
    // Runs even when no watchpoint is loaded, so saving always clears the dirty state.
    setDirty(false);
  }

  public IStatus getStatus()
  {
    return Status.OK_STATUS;
  }

  /**
   * The inverse of getInstanceOperatorName, built and copied the same way; its keys are the
   * display names, so the two tables must list the same seven pairs.
   */
  private static synchronized Hashtable<String, Integer> getInstanceNameOperator()
  {
    if (wpNamesOp == null)
    {
      wpNamesOp = new Hashtable<String, Integer>();
      wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpEq(), 1);
      wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpGe(), 16);
      wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpGt(), 32);
      wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpLe(), 2);
      wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpLt(), 8);
      wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpNe(), 4);
      wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpChanges(), 0);
    }
    return (Hashtable<String, Integer>)(wpNamesOp.clone());
  }
}

/*
 * Shows the selected DDM, header or field in a properties tab and lets the user edit a header's
 * database ID and file number. setInput registers this section as a property change listener on
 * the selected header or field and keeps it in oldPao, so the listener can be removed on
 * reselection or dispose and so propertyChange can redisplay values changed elsewhere. refresh
 * hides every control and then shows only those that fit the selected object's kind. Edits are
 * checked on each keystroke, with errors on the status line. They are committed on Enter or focus
 * loss through addOperationToHistory, which builds a HeaderOperation and executes it on the active
 * editor's operation history so it can be undone. The database combo is filled from a remote
 * database list when it is first clicked.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.PropertyAwareObject;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.SqlHeader;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlHeader;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.HeaderOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.IDDMEditorOperation;
import com.zallador.naturalone.natural.ddmeditor.wizards.DDMRemoteAccess;
import com.zallador.naturalone.natural.ddmeditor.wizards.NaturalDatabase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * <p>
 * Title: General properties tab
 * </p>
 * 
 * <p>
 * Description: Dialog for general properties of a PropertyAwareObject
 * </p>
 * 
 * <p>
 * This class is used to handle the name, database ID and file number
 * </p>
 * 
 */
public class GeneralPropertySection extends PropertySectionBase implements
    PropertyChangeListener, IDDMEditorOperation
{
  /**
   * Label texts come from the NLS bundle in Messages, so they follow the bundle's locale.
   */
  public static final String STR_NAME = Messages.GeneralPropertySection_Name;

  public static final String STR_DBID = Messages.GeneralPropertySection_DatabaseID;

  public static final String STR_FNR = Messages.GeneralPropertySection_FileNumber;

  public static final String STR_TYPE = Messages.GeneralPropertySection_DdmType;

  /**
   * Set once, by the first setInput call, from the active editor; later selections keep this
   * project. It is used only to reach the server for the database list.
   */
  INaturalProject naturalProject;

  /**
   * Cache of the server's databases: null until the first fetch, and fetched again while it is
   * null or empty.
   */
  private ArrayList<NaturalDatabase> databases = null;

  /**
   * The object this section is registered on as a listener. setInput stores only Header or Field
   * objects here, so a selected DDM leaves the previous value in place.
   */
  private PropertyAwareObject oldPao;

  private CLabel paoName;

  /**
   * Editable drop-down; its text is parsed as an int on every check and commit.
   */
  private CCombo databaseID;

  /**
   * Editable only for headers other than SqlHeader and XmlHeader (see showHeader).
   */
  private Text fileNumber;

  private CLabel ddmType;

  // The labels.
  /**
   * The label for the PAO-entry.
   * 
   */
  private CLabel labelPaoName;

  /**
   * The label for the database id entry.
   * 
   */
  private CLabel labelDbID;

  /**
   * The label for the filenumber entry.
   * 
   */
  private CLabel labelFnr;

  /**
   * The label for the DDM type entry.
   * 
   */
  private CLabel labelDdmType;

  /*
   * (non-Javadoc)
   * 
   * @see org. eclipse .ui.views.properties.tabbed.AbstractPropertySection
   * #setInput(org.eclipse .ui.IWorkbenchPart,
   * org.eclipse.jface.viewers.ISelection)
   */
  @Override
  public void setInput(IWorkbenchPart part, ISelection selection)
  {
    super.setInput(part, selection);

    // remember the natural project of the active editor once
    if (getNaturalProject() == null)
    {
      // Only done when no project is known yet, so the project of the first editor seen sticks for
      // the life of this section.
      setNaturalProject(getCurrentNaturalProject(part));
    }

    // Reference comparison: selecting the same object again does not register the listener a
    // second time.
    if (getObject() != getOldPao())
    {
      // Only headers and fields are listened to. When a DDM is selected, the old registration
      // stays, and propertyChange then drops events because the selection differs from oldPao.
      if (((Object) getObject() instanceof Header)
          || ((Object) getObject() instanceof Field))
      {
        if (getOldPao() != null)
        {
          // Detach from the previous object first so its later changes no longer redraw these
          // controls.
          getOldPao().removePropertyChangeListener(this);
        }
        setOldPao(getObject());
        // A null selection is remembered but never registered.
        if (getObject() != null)
        {
          getObject().addPropertyChangeListener(this);
        }
      }
    }
  }

  /**
   * 
   * @return Returns the old PAO
   */
  private PropertyAwareObject getOldPao()
  {
    return this.oldPao;
  }

  /**
   * 
   * @param oldPao
   *          Value for the old PAO
   */
  private void setOldPao(PropertyAwareObject oldPao)
  {
    this.oldPao = oldPao;
  }

  private ArrayList<NaturalDatabase> getDatabases()
  {
    return this.databases;
  }

  private void setDatabases(ArrayList<NaturalDatabase> databases)
  {
    this.databases = databases;
  }

  private INaturalProject getNaturalProject()
  {
    return this.naturalProject;
  }

  /**
   * Sets the INaturalProject
   * 
   * @param naturalProject
   *          the INaturalProject
   */
  private void setNaturalProject(INaturalProject naturalProject)
  {
    this.naturalProject = naturalProject;
  }

  /**
   * 
   * Removes the property change listener before disposing.
   * 
   */
  @Override
  public void dispose()
  {
    // Detaches from the object it listens to, so the model stops notifying this section once its
    // controls are gone.
    if (getOldPao() != null)
    {
      getOldPao().removePropertyChangeListener(this);
    }

    // The base dispose runs after the listener is removed, while oldPao is still reachable.
    super.dispose();
  }

  /**
   * Creates the composite in the "General" tab.
   * 
   * @see com.zallador.naturalone.natural.ddmeditor.editor.properties.PropertySectionBase#createControls(org.eclipse.swt.widgets.Composite,
   *      org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
   * 
   */
  @Override
  public void createControls(Composite parent,
      TabbedPropertySheetPage aTabbedPropertySheetPage)
  {
    super.createControls(parent, aTabbedPropertySheetPage);

    // create composite
    setComposite(getWidgetFactory().createFlatFormComposite(parent));

    // Order matters: each value control is laid out under the control passed as its second
    // argument, so the chain is name, database ID, file number, then DDM type.
    createNameControl(getComposite());
    createHeaderControls(getComposite());
  }

  private void createNameControl(Composite composite)
  {
    paoName = getWidgetFactory().createCLabel(composite, STR_EMPTY);
    // The name is the first value control, so it has no control above it.
    initReadOnlyValue(paoName, null, 85);
    labelPaoName = getWidgetFactory().createCLabel(composite, STR_NAME);
    // Each caption label is placed next to the value control it describes.
    initLabel(labelPaoName, paoName);
  }

  private void createHeaderControls(Composite composite)
  {
    // Create Label "Database ID"
    databaseID = getWidgetFactory().createCCombo(composite, SWT.DROP_DOWN);
    initCCombo(databaseID, paoName, 85);
    // Runs on every text change, including changes made by setText. It only reports to the status
    // line and never changes the model.
    databaseID.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        validateDbid();
      }
    });
    // Both mouse down and double-click trigger the fetch; getServerDatabaseList adds items only
    // while the combo is empty, so repeated clicks do not duplicate entries.
    databaseID.addMouseListener(new MouseListener()
    {
      /*
       * (non-Javadoc)
       * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick
       * (org.eclipse.swt.events.MouseEvent)
       */
      public void mouseDoubleClick(MouseEvent e)
      {
        getServerDatabaseList();
      }

      /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.swt.events.MouseListener#mouseDown( org.eclipse.swt.events.MouseEvent)
       */
      public void mouseDown(MouseEvent e)
      {
        getServerDatabaseList();
      }

      /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.swt.events.MouseListener#mouseUp( org.eclipse.swt.events.MouseEvent)
       */
      public void mouseUp(MouseEvent e)
      {

      }
    });
    // Leaving the combo commits the typed value and then redisplays the header.
    databaseID.addFocusListener(new FocusListener()
    {
      /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.swt.events.FocusListener#focusGained( org.eclipse.swt.events.FocusEvent)
       */
      public void focusGained(FocusEvent e)
      {
      }

      /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent )
       */
      public void focusLost(FocusEvent e)
      {
        dbidFocusLost();
      }
    });
    databaseID.addKeyListener(new KeyListener()
    {
      /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
       */
      public void keyPressed(KeyEvent e)
      {
        handleDbidKeyEvent(e);
      }

      /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.swt.events.KeyListener#keyReleased( org.eclipse.swt.events.KeyEvent)
       */
      public void keyReleased(KeyEvent e)
      {
      }
    });

    labelDbID = getWidgetFactory().createCLabel(composite, STR_DBID);
    initLabel(labelDbID, databaseID);

    // Create Label "File number"
    fileNumber = getWidgetFactory().createText(composite, STR_EMPTY);
    // File number is laid out under the database ID combo.
    initText(fileNumber, databaseID, 85, true, true);
    fileNumber.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        validateFileNumber();
      }
    });
    fileNumber.addFocusListener(new FocusListener()
    {
      /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.swt.events.FocusListener#focusGained( org.eclipse.swt.events.FocusEvent)
       */
      public void focusGained(FocusEvent e)
      {
      }

      /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent )
       */
      public void focusLost(FocusEvent e)
      {
        fileNumberFocusLost();
      }
    });
    fileNumber.addKeyListener(new KeyListener()
    {
      /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
       */
      public void keyPressed(KeyEvent e)
      {
        handleFileNumberKeyEvent(e);
      }

      /*
       * (non-Javadoc)
       * 
       * @see org.eclipse.swt.events.KeyListener#keyReleased( org.eclipse.swt.events.KeyEvent)
       */
      public void keyReleased(KeyEvent e)
      {
      }
    });
    labelFnr = getWidgetFactory().createCLabel(composite, STR_FNR);
    initLabel(labelFnr, fileNumber);

    // Create Label "DDM type"
    ddmType = getWidgetFactory().createCLabel(composite, STR_EMPTY);
    initReadOnlyValue(ddmType, fileNumber, 85);
    labelDdmType = getWidgetFactory().createCLabel(composite, STR_TYPE);
    initLabel(labelDdmType, ddmType);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.zallador.naturalone.natural.ddmeditor.editor.properties.
   * PropertySectionBase#refresh()
   */
  @Override
  public void refresh()
  {
    // Everything is hidden first so controls from a previous selection do not linger. For example,
    // after a header was shown, selecting a field leaves only the name and its label visible.
    showAllControls(false);

    // Field is tested before Header, and DDM last; anything else leaves all controls hidden.
    if ((Object) getObject() instanceof Field)
    {
      // The PAO is a field
      showField();
    }
    else if ((Object) getObject() instanceof Header)
    {
      // The PAO is a header
      showHeader();
    }
    else if (getObject() instanceof DDM)
    {
      // The PAO is a DDM
      showDDM();
    }
    // The base refresh runs after the controls have been set up for the current object.
    super.refresh();
  }

  private void showAllControls(boolean visible)
  {
    paoName.setVisible(visible);
    databaseID.setVisible(visible);
    fileNumber.setVisible(visible);
    ddmType.setVisible(visible);
    labelPaoName.setVisible(visible);
    labelDbID.setVisible(visible);
    labelFnr.setVisible(visible);
    labelDdmType.setVisible(visible);
  }

  private void showDDM()
  {
    // A DDM shows the name stored in its header.
    paoName.setText(((DDM) getObject()).getHeader().getName());
    paoName.setVisible(true);
    labelPaoName.setVisible(true);
  }

  private void showHeader()
  {
    paoName.setText(((Header) (Object) getObject()).getName());
    paoName.setVisible(true);
    labelPaoName.setVisible(true);

    databaseID.setText(Integer.toString(((Header) (Object) getObject())
        .getDbid()));
    databaseID.setVisible(true);
    labelDbID.setVisible(true);

    fileNumber.setText(Integer.toString(((Header) (Object) getObject())
        .getFnr()));
    fileNumber.setVisible(true);
    // SqlHeader and XmlHeader file numbers are read-only. The database ID combo's editability is
    // not changed here.
    boolean modifiable = !(((Object) getObject() instanceof SqlHeader) || ((Object) getObject() instanceof XmlHeader));
    fileNumber.setEditable(modifiable);
    labelFnr.setVisible(true);

    // The same type string is matched against each database's type when the combo is filled.
    ddmType.setText(((Header) (Object) getObject()).getType().toString());
    ddmType.setVisible(true);
    labelDdmType.setVisible(true);
  }

  private void showField()
  {
    paoName.setText(((Field) (Object) getObject()).getName());
    paoName.setVisible(true);
    labelPaoName.setVisible(true);
  }

  /**
   * Validates the typed ID without committing it. An unchanged value clears the status line;
   * otherwise the header's validateDbid decides. A false result leaves the status line as it was,
   * and a thrown exception or a non-numeric text such as "12a" writes its message there. It casts
   * to Header, matching the fact that only showHeader makes the combo visible.
   */
  private void validateDbid()
  {
    String strDbid = databaseID.getText();
    try
    {
      int dbid = Integer.parseInt(strDbid);
      if (((Header) (Object) getObject()).getDbid() == dbid)
      {
        // No change
        resetErrorStatusLine();
      }
      else if (((Header) (Object) getObject()).validateDbid(dbid))
      {
        resetErrorStatusLine();
      }
    }
    catch (DDMModelInvalidInputException e)
    {
      writeErrorToStatusLine(e.getMessage());
    }
    catch (NumberFormatException eNumber)
    {
      writeErrorToStatusLine(eNumber.getMessage());
    }
  }

  /**
   * Commits the typed ID. Only an exception stops it; validateDbid's boolean result is not checked
   * here. Example: header ID 10 and text "12" gives an OP_CHANGE_DBID operation from 10 to 12,
   * while text "10" returns at once without adding anything to the history.
   */
  private void dbidCommitted()
  {
    String strDbid = databaseID.getText();
    try
    {
      int dbid = Integer.parseInt(strDbid);
      if (dbid == ((Header) (Object) getObject()).getDbid())
      {
        // No change
        return;
      }
      ((Header) (Object) getObject()).validateDbid(dbid);
      addOperationToHistory(getObject(), Integer.valueOf(dbid),
          DDMEditorOperation.OperationCode.OP_CHANGE_DBID);
      resetErrorStatusLine();
    }
    catch (DDMModelInvalidInputException e)
    {
      writeErrorToStatusLine(e.getMessage());
    }
    catch (NumberFormatException eNumber)
    {
      writeErrorToStatusLine(eNumber.getMessage());
    }
  }

  /**
   * Redisplaying after the commit puts the header's current values back into the controls. A
   * rejected entry such as "abc" is shown again as the stored ID.
   */
  private void dbidFocusLost()
  {
    dbidCommitted();
    showHeader();
  }

  /**
   * Fills the combo with the IDs of databases whose type matches the selected header's type.
   */
  private void getServerDatabaseList()
  {
    if (getDatabases() == null || getDatabases().size() == 0)
    {
      // showWhile with a null display runs the fetch synchronously on the current thread and shows
      // a busy cursor while it runs.
      BusyIndicator.showWhile(null, new Runnable()
      {
        public void run()
        {
          DDMRemoteAccess access = new DDMRemoteAccess(getNaturalProject());
          // Get all databases
          setDatabases((ArrayList) access.getDatabaseList());
        }
      });
    }
    // The combo is filled only once, while it still has no items.
    if (databaseID.getItemCount() == 0)
    {
      // insert into databaseID
      for (NaturalDatabase database : getDatabases())
      {
        if (((Header) (Object) getObject()).getType().toString().equals(
            database.getType().toString()))
        {
          databaseID.add(Integer.toString(database.getDbid()));
          if (database.getDbid() == ((Header) (Object) getObject())
              .getDbid())
          {
            // The entry equal to the header's current ID becomes the selected item.
            databaseID.select(databaseID.getItemCount() - 1);
          }
        }
      }
      // Shrinks the drop-down to the number of entries so it shows no blank rows. For example,
      // with 3 matching databases and a larger default visible count, the count becomes 3.
      if (databaseID.getItemCount() < databaseID.getVisibleItemCount())
      {
        databaseID.setVisibleItemCount(databaseID.getItemCount());
      }
    }
  }

  /**
   * Same checks as validateDbid, applied to the file number through the header's validateFnr.
   */
  private void validateFileNumber()
  {
    String strFileNumber = fileNumber.getText();
    try
    {
      int filenumber = Integer.parseInt(strFileNumber);
      if (((Header) (Object) getObject()).getFnr() == filenumber)
      {
        // No change
        resetErrorStatusLine();
      }
      else if (((Header) (Object) getObject()).validateFnr(filenumber))
      {
        resetErrorStatusLine();
      }
    }
    catch (DDMModelInvalidInputException e)
    {
      writeErrorToStatusLine(e.getMessage());
    }
    catch (NumberFormatException eNumber)
    {
      writeErrorToStatusLine(eNumber.getMessage());
    }
  }

  /**
   * Same commit path as dbidCommitted. For example, file number 5 and text "7" yields an
   * OP_CHANGE_FILENUMBER operation from 5 to 7.
   */
  private void fileNumberCommitted()
  {
    String strFileNumber = fileNumber.getText();
    try
    {
      int newFilenumber = Integer.parseInt(strFileNumber);
      if (newFilenumber == ((Header) (Object) getObject()).getFnr())
      {
        // No change
        return;
      }
      ((Header) (Object) getObject()).validateFnr(newFilenumber);
      addOperationToHistory(getObject(), Integer.valueOf(newFilenumber),
          DDMEditorOperation.OperationCode.OP_CHANGE_FILENUMBER);
      resetErrorStatusLine();
    }
    catch (DDMModelInvalidInputException e)
    {
      writeErrorToStatusLine(e.getMessage());
    }
    catch (NumberFormatException eNumber)
    {
      writeErrorToStatusLine(eNumber.getMessage());
    }
  }

  /**
   * As with the database ID, redisplay restores the stored file number after a rejected entry.
   */
  private void fileNumberFocusLost()
  {
    fileNumberCommitted();
    showHeader();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.beans.PropertyChangeListener
   * #propertyChange(java.beans.PropertyChangeEvent)
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    String property = evt.getPropertyName();
    // Events are ignored unless the current selection is the object this section listens to.
    if (getObject() != getOldPao())
    {
      return;
    }
    if (property.equals("NAME"))
    {
      handleNameChange(evt);
    }
    // Either header property redraws the whole header, so the event's old and new values are not
    // used.
    if (property.equals("HEADER_DBID"))
    {
      handleHeaderChange(evt);
    }
    if (property.equals("HEADER_FNR"))
    {
      handleHeaderChange(evt);
    }
  }

  private void handleNameChange(PropertyChangeEvent evt)
  {
    showField();
  }

  /**
   * Values are read again from the header rather than from the event.
   */
  private void handleHeaderChange(PropertyChangeEvent evt)
  {
    showHeader();
  }

  private void handleFileNumberKeyEvent(KeyEvent e)
  {
    switch (e.keyCode)
    {
    // Enter commits and selects all text, so the next keystrokes replace the value.
    case SWT.CR:
      fileNumberCommitted();
      fileNumber.selectAll();
      break;
    // Escape discards the typed text and shows the header's stored file number.
    case SWT.ESC:
      fileNumber.setText(Integer.toString(((Header) (Object) getObject())
          .getFnr()));
      fileNumber.selectAll();
      break;
    default:
    }
  }

  /**
   * Handles the keyboard actions of the databaseID: Enter commits the value,
   * Escape restores the current database ID.
   * 
   */
  private void handleDbidKeyEvent(KeyEvent e)
  {
    // Unlike the file number handler, neither key selects the combo's text afterwards.
    switch (e.keyCode)
    {
    case SWT.CR:
      dbidCommitted();
      break;
    case SWT.ESC:
      databaseID.setText(Integer.toString(((Header) (Object) getObject())
          .getDbid()));
      break;
    default:
    }
  }

  /**
   * Gets the natural project
   * 
   * @param aPart
   * @return the natural project of the active editor
   */
  private INaturalProject getCurrentNaturalProject(IWorkbenchPart aPart)
  {
    return getActiveEditor(aPart).getNaturalProject();
  }

  /**
   * Add elements to the History Stack
   * @param element
   * @param value
   * @param code
   */
  public void addOperationToHistory(Object element, Object value,
      DDMEditorOperation.OperationCode code)
  {
    // block all actions if "value" is empty
    if (value == null)
    {
      // A null value executes nothing and only clears the status line.
      resetErrorStatusLine();
      return;
    }
    // get the actual editor
    DDMEditor activeEditor = getActiveEditor(getPart());

    // create Operation
    IUndoableOperation operation = createOperation(code, activeEditor
        .getSite().getShell(), activeEditor, element, value);

    // add operation to history
    try
    {
      // The editor's undo context ties the operation to that editor's undo stack. execute both
      // runs the operation and records it for undo.
      operation.addContext(activeEditor.getUndoContext());
      activeEditor.getOperationHistory().execute(operation, null, null);
    }
    catch (ExecutionException e)
    {
      // An ExecutionException only reaches this assertion, so with assertions disabled it has no
      // effect.
      assert (false);
    }

  }

  /**
   * Create elements for the History Stack
   * @param code
   * @param shell
   * @param editor
   * @param element
   * @param value
   * @return IUndoableOperation (implemented in HeaderOperation)
   */
  public IUndoableOperation createOperation(DDMEditorOperation.OperationCode code, Shell shell,
      DDMEditor editor, Object element, Object value)
  {
    // Codes other than the two header changes below leave the result null.
    IUndoableOperation operation = null;
    switch (code)
    {
    case OP_CHANGE_DBID:
      // The old value is read from the header before the change, so undo can restore it. The new
      // value is parsed from value's string form, for example Integer 12 to "12" to 12.
      operation = new HeaderOperation.Builder(shell, editor, code).ddmHeader(
          (Header) element).oldInt(
          ((Header) element).getDbid()).newInt(
          Integer.parseInt(value.toString())).build();
      break;
    case OP_CHANGE_FILENUMBER:
      operation = new HeaderOperation.Builder(shell, editor, code).ddmHeader(
          (Header) element).oldInt(
          ((Header) element).getFnr()).newInt(
          Integer.parseInt(value.toString())).build();
      break;
    default:
    }
    return operation;
  }

}

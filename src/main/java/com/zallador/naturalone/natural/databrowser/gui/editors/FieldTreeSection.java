/*
 * Shows a report template's fields in a checkbox tree inside a form section, keeps check marks
 * consistent between parents and children, and shows validation results as icons, tooltips and
 * form messages. The content provider puts the template's general fields at the top level,
 * followed by one RootDDM node whose children are the template's field options. Checking a node
 * updates the model options and mirrors them into the viewer. It then runs either the
 * general-field validator or the local and remote DDM validators. One shared observer reacts to
 * every validator by posting or removing form messages and relabelling the tree. createControls
 * must run before addListeners, initializeTree or any viewer update, because only it assigns the
 * viewer field.
 */
package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.security.internal.AdabasPasswordDialog;
import com.zallador.naturalone.natural.common.security.internal.AdabasPasswordStorage;
import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.StatusList;
import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.DDMValidation;
import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.GeneralFieldValidation;
import com.zallador.naturalone.natural.databrowser.model.IContent;
import com.zallador.naturalone.natural.databrowser.model.ILabel;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.GeneralFieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.DBValidator;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class FieldTreeSection extends AbstractReportSection {

	/**
	 * Viewer whose elements are the model's FieldOption objects plus the RootDDM node; its check
	 * boxes are kept equal to FieldOption.isChecked() by updateElementStateInViewer and
	 * initializeTree.
	 */
	private CheckboxTreeViewer fieldtree;
	/**
	 * Single DDM root node, created lazily by the content provider's getElements and reused
	 * afterwards, so checking, graying and selecting always target the same object; it is null
	 * until the viewer's input has been set to a ReportTemplate.
	 */
	private RootDDM root;
	
    
    /**
     * Listener instances are cached by their getters so each getter hands out the same object on
     * every call.
     */
    private ICheckStateListener checkListener;
    private ITreeViewerListener treeListener;
    
    /**
     * One observer instance is registered with the general-field, local DDM, remote DDM and DB
     * validators, and tells them apart inside update.
     */
    private Observer validationChangedObserver;
	
	public FieldTreeSection(Composite parent, FieldPage page) {
		super(parent, page);
	}

	/**
	 * Registers the check, expansion and validation listeners and builds the context menu; it
	 * dereferences fieldtree, so createControls must have run first.
	 */
	protected void addListeners() {
        fieldtree.addCheckStateListener(getCheckListener());
        fieldtree.addTreeListener(getTreeListener());
        page.getEditor().getGeneralFieldValidator().addObserver(
                getValidationChangedObserver());
        page.getEditor().getLocalDDMValidator().addObserver(
                getValidationChangedObserver());
        page.getEditor().getRemoteDDMValidator().addObserver(
                getValidationChangedObserver());
        page.getEditor().getDbValidator().addObserver(getValidationChangedObserver());
        createContextMenu("tree", fieldtree); //$NON-NLS-1$
		
	}

    /**
     * Builds the section client: a bordered SWT tree with check boxes, wrapped in a
     * CheckboxTreeViewer with this class's content provider, label provider and descriptor filter.
     */
    protected void createControls() {
    	FormToolkit toolkit = getManagedForm().getToolkit();
        Section section = getSection();        
        section.setLayoutData(new GridData(GridData.FILL_BOTH));
        section.setText(Messages.FieldTreeSection_SectionAvailableFields);
        section.setDescription(Messages.FieldTreeSection_SectionDescrAvailableFields);
        section.getParent().layout();

        Composite c = toolkit.createComposite(section);
        c.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        c.setLayout(new FillLayout());
        fieldtree = new CheckboxTreeViewer(toolkit.createTree(c, SWT.BORDER|SWT.CHECK));
        fieldtree.setContentProvider(createTreeContentProvider());
        // Needed for the label provider's getToolTipText to be shown at all; without it the
        // validation messages would not appear on hover.
        ColumnViewerToolTipSupport.enableFor(fieldtree);
        fieldtree.setLabelProvider(createCellLabelProvider());
        fieldtree.addFilter(createTreeFilter());
        section.setClient(c);
    }

    /**
     * On expansion, pushes the checked state of the expanded node's direct children from the model
     * into the viewer; only checked children are set, so unchecked children keep whatever state
     * their items already show.
     */
    private ITreeViewerListener getTreeListener() {
        if (treeListener == null) {
            treeListener = new ITreeViewerListener() {
                public void treeCollapsed(TreeExpansionEvent event) {
                }
    
                public void treeExpanded(TreeExpansionEvent event) {
    
                    if (!(event.getElement() instanceof FieldOption)) {
                        return;
                    }
                    FieldOption o = (FieldOption) event.getElement();
                    for (FieldOption child : o.getChildren()) {
                        if (child.isChecked()) {
                            fieldtree.setChecked(child, true);
                        }
                    }
                }
            };
        }
    
        return treeListener;
    }

    /**
     * Returns null when the workbench has no active window, in which case the password dialog
     * below is opened with a null parent shell.
     */
    private Shell getShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		} else {
			return null;
		}
	}
    
    private Observer getValidationChangedObserver() {
        if (validationChangedObserver == null) {
            validationChangedObserver = new Observer() {
    
                // Picks a message key per validator kind ("generalerror", "localerror",
                // "remoteerror") and a message text; an empty text means no error, which removes
                // any message stored under that key instead of adding one.
                public void update(Observable o, Object arg) {
                    if (!(o instanceof GeneralFieldValidation)
                            && !(o instanceof DDMValidation)
                            && !(o instanceof DBValidator)) {
                        return;
                    }
                    String message = ""; //$NON-NLS-1$
                    String msgKey = ""; //$NON-NLS-1$
                    if (o instanceof GeneralFieldValidation) {
                        msgKey = "generalerror"; //$NON-NLS-1$
                        if (((GeneralFieldValidation) o).getValidationSummary()
                                .isErrorLevel()) {
                        	message = Messages.FieldTreeSection_GeneralValidationError;
                        }
                    }
                    if (o instanceof DDMValidation) {
                        // Local and remote DDM validation share one class, so the source is
                        // identified by identity against the editor's local validator; any other
                        // DDMValidation counts as remote.
                        if (editor.getLocalDDMValidator() == (DDMValidation) o) {
                            msgKey = "localerror"; //$NON-NLS-1$
                        } else {
                            msgKey = "remoteerror"; //$NON-NLS-1$
                        }
                        if (((DDMValidation) o).getValidationSummary()
                                .isErrorLevel()) {
                            if (msgKey == "localerror") //$NON-NLS-1$
                            {
                                message = Messages.FieldTreeSection_LocalValidationError;
                            } else {
                                message = Messages.FieldTreeSection_RemoteValidationError;
                            }
                        }
                    }
                    if (o instanceof DBValidator) {
                        StatusList validationSummary = 
                            ((DBValidator) o).getDbValidationSummary();
						if (validationSummary.isErrorLevel()) {
                            // When the DB validation failed only because the Adabas password is
                            // missing and the notification argument is "DBStatus", the user is
                            // asked for it, prefilled with any stored password. On OK the password
                            // is stored, the connection retried and the method returns early, so
                            // no error message is posted and no relabel happens. On cancel it
                            // falls through to the remote error.
                            if (validationSummary.isPasswordMissingLevel() 
                                    && arg.equals("DBStatus")) { //$NON-NLS-1$
                                INaturalSource ddmNaturalSource = page
									.getEditor().getDdmNaturalSource();
		                        AdabasPasswordDialog passwordDialog = 
		                            new AdabasPasswordDialog(getShell(), 
									AdabasPasswordStorage
									.retrievePassword(ddmNaturalSource));
		                        int rc = passwordDialog.open();
		                        if (rc == Window.OK) {
		                            AdabasPasswordStorage.addPassword(
											ddmNaturalSource,
		                                    passwordDialog.getAdaPassword());
		                            page.getEditor().retryDBConnection();
                                    return;
		                        }
                            }
							// DB failures are reported under the same "remoteerror" key as remote
							// DDM validation, so either source replaces the other's message in the
							// message manager.
							msgKey = "remoteerror"; //$NON-NLS-1$
                            message = Messages.FieldTreeSection_RemoteValidationError;
						}
                    }
                    // The message manager keys messages by msgKey, so adding again under the same
                    // key replaces the earlier text rather than stacking messages.
                    if (!message.isEmpty()) {
                        // submit message
                        managedForm.getMessageManager().addMessage(msgKey,
                                message, null, IMessageProvider.ERROR);
                    } else {
                        // remove message
                        managedForm.getMessageManager()
                                .removeMessage(msgKey);
                    }
                    // Relabels the tree so icons and tooltips follow the new validation state.
                    refreshValidationInformation();
                }
            };
        }
        return validationChangedObserver;
    }
    

	
	

    /**
     * Leaves return their own status. Groups take the highest numeric level found among their
     * descendants and return null when every descendant yields null or level 0. Example: a group
     * whose own message is "x" and whose children report a warning and an error gets the higher of
     * the two levels and the message "x", a newline, then the group-errors text.
     */
    private Status getGroupErrorStatus(FieldOption o) {
        if (!o.hasChildren()) {
            return getErrorStatus(o);
        } else {
            int status = 0;
            Status groupstatus;
            for (FieldOption child : o.getChildren()) {
                if ((groupstatus = getGroupErrorStatus(child)) != null) {
                    status = Math.max(status, groupstatus.getLevel());
                }
            }
            if (status == 0) {
                return null;
            }
            // The group's own level is not part of the maximum; only its own message text is kept,
            // placed before the summary line.
            String msg = getErrorStatus(o).getMessage();
            if (status > Status.OK) {
            	
                if (msg.length() > 0) {
                    msg += "\n"; //$NON-NLS-1$
                }
                switch (status) {
                case Status.WARNING:
                    msg += Messages.FieldTreeSection_GroupWarnings;
                    break;
                case Status.ERROR:
                    msg += Messages.FieldTreeSection_GroupErrors;
                    break;
                default:
                    break;
                }
            }

            return new Status(status, msg);
        }

    }

    /**
     * The level and the text both come from the editor, keyed by the field option, so the tree
     * shows whatever the editor's validation currently holds.
     */
    private Status getErrorStatus(FieldOption o) {
        int statusID = page.getEditor().getFieldErrorID(o);
        String msg = page.getEditor().getFieldMessageText(o);
        return new Status(statusID, msg);
    }
    
    
    private CellLabelProvider createCellLabelProvider() {
        return new CellLabelProvider() {
            
            // Returning null suppresses the tooltip, both when no status exists and when the
            // status message is empty.
            public String getToolTipText(Object element) {
                if (element instanceof FieldOption) {
                    Status status = getGroupErrorStatus((FieldOption) element);
                    if (status == null) {
                        return null;
                    }
                    String text = status.getMessage();
                    if (text != null && text.length() == 0) {
                        return null;
                    }
                    return text;
                } else if (element instanceof RootDDM) {
                    
                }
                return super.getToolTipText(element);
            }
            
            // For FieldOption cells the text, icon and colour are derived from the group status;
            // other labelled elements such as the root only get their text.
            public void update(ViewerCell cell) {
                Object element = cell.getElement();
                if (element instanceof ILabel) {
                    if (element instanceof FieldOption) {
                        FieldOption o = (FieldOption) element;
                        cell.setText(o.getText(true));
                        // Clears any icon from an earlier update, so a field whose errors went
                        // away shows no icon.
                        cell.setImage(null);
                        if (getGroupErrorStatus((FieldOption)element) != null) {
                            int testlevel = getGroupErrorStatus((FieldOption)element).getLevel();
                            // An error icon is used for error level and level 0, and a warning
                            // icon for warning level. The text is greyed only when the field
                            // itself, not merely one of its descendants, has such a level.
                            if (testlevel == Status.ERROR || testlevel == 0) {
                                Image image = PlatformUI
                                        .getWorkbench().getSharedImages()
                                        .getImage(
                                                ISharedImages.IMG_OBJS_ERROR_TSK);
                                cell.setImage(image);
                                if (getErrorStatus(o).getLevel() == Status.ERROR || getErrorStatus(o).getLevel() == 0) {
                                    cell.setForeground(getFieldPage().getSite().getShell().getDisplay().getSystemColor(
                                            SWT.COLOR_GRAY));
                                }
                            } else if (testlevel == Status.WARNING) {
                                Image image = PlatformUI
                                        .getWorkbench().getSharedImages()
                                        .getImage(
                                                ISharedImages.IMG_OBJS_WARN_TSK);
                                cell.setImage(image);
                            } else {
                                cell.setForeground(getFieldPage().getSite().getShell().getDisplay().getSystemColor(
                                        -1));
                            }
                        }
                    } else {
                        cell.setText(((ILabel) cell.getElement()).getText());
                    }
                }
            }
        };
    }
    
    
    private FieldPage getFieldPage() {
        return (FieldPage) page;
    }
	
	/**
	 * After any check change, model and viewer states are updated for the node and its subtree.
	 * General fields then trigger only the general-field validator; everything else recomputes the
	 * root check box and reruns local and remote DDM validation.
	 */
	private ICheckStateListener getCheckListener() {
        if (checkListener == null) {
            checkListener = new ICheckStateListener() {
                public void checkStateChanged(CheckStateChangedEvent event) {
                    if (event.getElement() instanceof FieldOption) {
                        FieldOption field = (FieldOption) event.getElement();
                        // update check status of all subchild elements
                        updateCheckState(field, event.getChecked());
                    } else {
                        // update check status of all subchild elements
                        for (FieldOption o : getTemplate().getChildren()) {
                            updateCheckState(o, event.getChecked());
                        }
                    }
                    if (!(event.getElement() instanceof GeneralFieldOption)) {
    
                        // The root is shown checked exactly when at least one top-level template
                        // field is checked.
                        boolean atleastonechecked = false;
                        for (FieldOption o : getTemplate().getChildren()) {
                            if (o.isChecked()) {
                                atleastonechecked = true;
                                break;
                            }
                        }
                        if (atleastonechecked) {
                            fieldtree.setChecked(root, true);
                        } else {
                            fieldtree.setChecked(root, false);
                        }
                        editor.getLocalDDMValidator().validate(getTemplate(),
                                editor.getLocalDDM());
                        // Remote validation always runs; it is given a null DDM when no remote DDM
                        // object exists, so its result and message are still refreshed.
                        if (editor.getRemoteDDM() != null
                                && editor.getRemoteDDM()
                                        .remoteDdmObjectExists()) {
                            editor.getRemoteDDMValidator().validate(
                                    getTemplate(),
                                    editor.getRemoteDDM().getDdm());
                        } else {
                            editor.getRemoteDDMValidator().validate(
                                    getTemplate(), null);
                        }
                    } else {
                        editor.getGeneralFieldValidator().validate(getTemplate());
                    }
                }
            };
        }
        return checkListener;
    }
	
    /**
     * Hides field options whose descriptor is "P" or "H"; options with an empty or any other
     * descriptor, and all non-field elements such as the root, stay visible.
     */
    private ViewerFilter createTreeFilter() {
        return new ViewerFilter() {
		    public boolean select(Viewer viewer,
		            Object parentElement, Object element) {
	            if (element instanceof FieldOption) {
	                FieldOption o = (FieldOption)element;
	                String descriptor=o.getDescriptor();
	                if (descriptor.length()==0) {
                        return true;
                    }
                    if (descriptor.equals("P")) { //$NON-NLS-1$
                        return false;
                    } else if (descriptor.equals("H")) { //$NON-NLS-1$
                        return false;
                    }
                    return true;
	            } else {
	                return true;
	            }    
		    };
		};
	}
    
    private void createContextMenu(String id, final Viewer viewer) {
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied before each showing, so fillContextMenu rebuilds it from scratch and
        // actions never accumulate.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager, viewer);
            }
        });
        Menu contextmenu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(contextmenu);
    }

    private void fillContextMenu(IMenuManager m, Viewer viewer) {
		if (viewer instanceof TreeViewer) {
            m.add(new Action(Messages.FieldTreeSection_ContextExpandAll) {
                public void run() {
                    fieldtree.expandAll();
                }
            });
			m.add(new Action(Messages.FieldTreeSection_ContextCollapseAll) {
				public void run() {
					// After collapsing everything, expanding to level 2 keeps the top-level nodes
					// open, so the root's direct fields stay visible.
					fieldtree.collapseAll();
					fieldtree.expandToLevel(2);
				}
			});
		}
    }

    private ITreeContentProvider createTreeContentProvider() {
		return new ITreeContentProvider() {
			public void dispose() {
			}

			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof IContent) {
				    return ((IContent) parentElement).getChildren();
				}
				return null;
			}

			// Top-level elements are the general fields followed by the root node. Example: three
			// general fields give a four-element array with the root at index 3. Any other input
			// yields null.
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof IContent
						&& inputElement instanceof ReportTemplate) {
					FieldOption[] generalfields = 
					    ((ReportTemplate) inputElement).getGeneralFields();
                    Object[] firstlevelelements = 
                        new Object[generalfields.length + 1];

					for (int i = 0; i < generalfields.length; i++) {
                        firstlevelelements[i] = generalfields[i];
                    }
					// The root is created only once, so later inputs reuse it; its content is read
					// from the current template on each call.
					if (root == null) {
					    root = new RootDDM();
					}
					firstlevelelements[generalfields.length] = root;
                    return firstlevelelements;
				}
				return null;
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				if (element instanceof IContent) {
					return ((IContent) element).hasChildren();
				}
				return false;
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		};
	}
	
	/**
	 * Tree node for the DDM. It holds no state and asks the current template for its children,
	 * text and child flag on every call, so it follows template changes without being recreated.
	 */
	public class RootDDM implements IContent, ILabel {
		public Object[] getChildren() {
			return getTemplate().getChildren();
		}

		public Image getImage() {
			return null;
		}

		public String getText() {
			return getTemplate().getDDMName();
		}

		public boolean hasChildren() {
			return getTemplate().hasChildren();
		}
		
        public DDMObject getDDMSelection() {
            return editor.getLocalDDM();
        }
	}
    
    
    /**
     * Entry point for programmatic check changes; it also propagates the new state to the field's
     * ancestors.
     */
    public void updateCheckState(FieldOption field, boolean checked) {
        updateCheckState(field, checked, true);
    }

    /**
     * Sets the field and its whole subtree to the same state in model and viewer. Recursive calls
     * pass false so that the ancestor chain is updated once, from the field that started the
     * change.
     */
    private void updateCheckState(FieldOption field, boolean checked,
            boolean updateparent) {
        field.setChecked(checked);
        updateElementStateInViewer(field);
        if (field.hasChildren()) {

            for (FieldOption c : field.getChildren()) {
                updateCheckState(c, checked, false);
            }
        }
        if (updateparent && field.getParent() != null) {
            updateCheckStateOfParent(field.getParent(), checked);
        }
    }
    
    /**
     * Checking marks every ancestor up to the top. Unchecking clears a parent only when none of
     * its children is still checked, and climbs further only in that case. Example: a parent with
     * checked children A and B stays checked after A is unchecked, and propagation stops there.
     */
    private void updateCheckStateOfParent(FieldOption parent, boolean checked) {
        if (checked) {
            // if the child is checked, all parent are also checked
            parent.setChecked(true);
            updateElementStateInViewer(parent);

            if (parent.getParent() != null) {
                updateCheckStateOfParent(parent.getParent(), checked);
            }

        } else {
            // the parent element becomes deselected, if all children are
            // deselected too

            boolean atleastonechecked = false;
            for (FieldOption c : parent.getChildren()) {
                atleastonechecked = atleastonechecked || c.isChecked();
            }
            if (!atleastonechecked) {
                parent.setChecked(false);
                updateElementStateInViewer(parent);

                if (parent.getParent() != null) {
                    updateCheckStateOfParent(parent.getParent(), checked);
                }
            }
        }
	}
    
    private void updateElementStateInViewer(FieldOption element) {
        fieldtree.setChecked(element, element.isChecked());
    }


    /**
     * Setting the input makes the content provider create the root, so root can be dereferenced
     * afterwards. Expansion comes before the check and gray calls so they act on items that have
     * already been expanded.
     */
    private void initializeTree() {
        fieldtree.setInput(editor.getTemplate());
        fieldtree.expandAll();
        fieldtree.setGrayed(root, root.hasChildren());
        // The root's check box reflects whether the template reports any selected fields, and it
        // is grayed when it has children.
        fieldtree.setChecked(root, getTemplate().getSelectedFields().length > 0);
        for (FieldOption o : getTemplate().getFields()) {
            fieldtree.setChecked(o, o.isChecked());
            fieldtree.setGrayed(o, o.hasChildren());
        }
        GeneralFieldOption[] generalFields = getTemplate().getGeneralFields();
        for (FieldOption o : generalFields) {
            fieldtree.setChecked(o, o.isChecked());
            fieldtree.setGrayed(o, o.hasChildren());
        }
    }
    
    /**
     * Relabels the general fields, the root and the template's fields without rebuilding the tree
     * structure, so expansion and check states stay as they are.
     */
    protected void refreshValidationInformation() {
        fieldtree.update(getTemplate().getGeneralFields(), null);
        fieldtree.update(root, null);
        fieldtree.update(getTemplate().getFields(), null);
    }

    public CheckboxTreeViewer getTree() {
        return fieldtree;

    }

	
    /**
     * Re-runs the full initialization after the base refresh, which resets the input, expands the
     * tree and reapplies the check and gray states.
     */
    public void refresh() {
        super.refresh();
        initializeTree();
    }



    /**
     * Selects the root node, reveals it, then moves focus to the section.
     */
    public void setFileSelection() {
        StructuredSelection selection = new StructuredSelection(root);
        fieldtree.setSelection(selection, true);
        setFocus();
        
    }


	/**
	 * Rebuilds the tree from the editor's current template and then registers the listeners and
	 * validation observer.
	 */
	@Override
	public void templateChanged(
			final ReportTemplate oldTemplate,
			final ReportTemplate newTemplate) {
		refresh();
		addListeners();
	}

	/**
	 * Structural refresh only; check and gray states are not reapplied here, unlike refresh().
	 */
	public void templateFieldsChanged() {
	    fieldtree.refresh();
	}
}

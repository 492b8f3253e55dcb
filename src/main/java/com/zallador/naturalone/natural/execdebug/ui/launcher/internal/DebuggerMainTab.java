/*
 * A launch configuration tab that edits a Natural program path, a parameter, an application server
 * type, host, port and application name. initializeFrom fills the widgets from configuration
 * attributes. When no program is stored, it falls back to the selected workspace file and saves
 * that into the configuration. Each widget edit calls updateLaunchConfigurationDialog, so the
 * dialog re-checks the tab through isValid and writes it back through performApply, which stores
 * trimmed text with empty values as null. Choosing a server type overwrites the application name
 * and decides whether that field is enabled.
 */
package com.zallador.naturalone.natural.execdebug.ui.launcher.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;
import com.zallador.naturalone.natural.ide.execution.internal.LaunchAttributes;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Tab Main of the Natural Application launch configuration dialog.
 * 
 */
public class DebuggerMainTab extends AbstractLaunchConfigurationTab {

	// Program widgets
	private Text fProgramText;
	private Text fParameterText;
	private Text fappServerText;
	/**
	 * Free text, but isValid accepts it only when Integer.valueOf can parse it.
	 */
	private Text fappServerPort;

	/**
	 * This field and its label are enabled only while the server type combo has index 0 selected.
	 */
	private Text fappApplicationName;
	private Label appApplicationName;
	// Buttons
	private Button fProgramButton;

	/**
	 * Read-only, and it has no items until initializeFrom calls setItems with
	 * LaunchAttributes.SERVER_TYPES. Its selection index drives handleEnableWidgets.
	 */
	private Combo appServerTypes;

	/**
	 * All widget fields are assigned here, and initializeFrom, performApply and isValid all read
	 * or write them.
	 */
	@Override
	public void createControl(Composite parent) {
		Font font = parent.getFont();

		Composite compMain = new Composite(parent, SWT.NONE);
		setControl(compMain);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.verticalSpacing = 20;
		compMain.setLayout(gridLayout);

		Group groupSource = new Group(compMain, SWT.NONE);
		groupSource.setText("Source");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		groupSource.setLayoutData(gd);
		gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		// Three columns fit the program row of label, text and Browse button. The parameter row
		// uses only the first two cells.
		gridLayout.numColumns = 3;
		groupSource.setLayout(gridLayout);

		groupSource.setFont(font);

		Label programLabel = new Label(groupSource, SWT.NONE);
		programLabel.setText("&Program:");
		gd = new GridData(GridData.BEGINNING);
		programLabel.setLayoutData(gd);
		programLabel.setFont(font);

		fProgramText = new Text(groupSource, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fProgramText.setLayoutData(gd);
		fProgramText.setFont(font);
		fProgramText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

		fProgramButton = createPushButton(groupSource, "&Browse...", null);
		fProgramButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseDebuggerFiles();
			}
		});

		Label parameterLabel = new Label(groupSource, SWT.NONE);
		parameterLabel.setText("&Parameter:");
		gd = new GridData(GridData.BEGINNING);
		parameterLabel.setLayoutData(gd);
		parameterLabel.setFont(font);

		fParameterText = new Text(groupSource, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fParameterText.setLayoutData(gd);
		fParameterText.setFont(font);
		fParameterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

		// application server

		Group groupAppServer = new Group(compMain, SWT.NONE);
		groupAppServer.setText("Application/Web server");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		groupAppServer.setLayoutData(gd);
		gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 20;
		// Two columns pair each label with its field, so the rows below must stay in
		// label-then-field order.
		gridLayout.numColumns = 2;
		groupAppServer.setLayout(gridLayout);

		groupAppServer.setFont(font);

		Label appServerTypeLabel = new Label(groupAppServer, SWT.NONE);
		appServerTypeLabel.setText("&Server type:");
		gd = new GridData(GridData.BEGINNING);
		appServerTypeLabel.setLayoutData(gd);
		appServerTypeLabel.setFont(font);

		// SWT.READ_ONLY means the text can only be one of the listed items, which is why
		// initializeFrom sets the items before the text.
		appServerTypes = new Combo(groupAppServer, SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.minimumWidth = 100;
		appServerTypes.setLayoutData(gd);
		appServerTypes.setFont(font);
		appServerTypes.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Choosing SERVER_TYPES[1] replaces any typed application name with "natuniweb",
				// and any other choice with "cisnatural". Example: choosing index 1 fills
				// "natuniweb" and then disables the field, because only index 0 enables it.
				// widgetSelected repeats the same steps.
				if (appServerTypes.getText().equals(LaunchAttributes.SERVER_TYPES[1])) {
					fappApplicationName.setText("natuniweb"); //$NON-NLS-1$
				} else {
					fappApplicationName.setText("cisnatural"); //$NON-NLS-1$
				}
				handleEnableWidgets(appServerTypes.getSelectionIndex());
				updateLaunchConfigurationDialog();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (appServerTypes.getText().equals(LaunchAttributes.SERVER_TYPES[1])) {
					fappApplicationName.setText("natuniweb"); //$NON-NLS-1$
				} else {
					fappApplicationName.setText("cisnatural"); //$NON-NLS-1$
				}
				handleEnableWidgets(appServerTypes.getSelectionIndex());
				updateLaunchConfigurationDialog();
			}
		});

		Label appServerLabel = new Label(groupAppServer, SWT.NONE);
		appServerLabel.setText("&Host name:");
		gd = new GridData(GridData.BEGINNING);
		appServerLabel.setLayoutData(gd);
		appServerLabel.setFont(font);

		fappServerText = new Text(groupAppServer, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.minimumWidth = 100;
		fappServerText.setLayoutData(gd);
		fappServerText.setFont(font);
		// Besides refreshing the dialog, host edits reapply enablement from the current combo
		// index. initializeFrom sets this field after filling the combo, which brings the name
		// field's enablement in line with the loaded server type.
		fappServerText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
				handleEnableWidgets(appServerTypes.getSelectionIndex());
			}
		});

		Label appServerPort = new Label(groupAppServer, SWT.NONE);
		appServerPort.setText("P&ort number:");
		gd = new GridData(GridData.BEGINNING);
		appServerPort.setLayoutData(gd);
		appServerPort.setFont(font);

		fappServerPort = new Text(groupAppServer, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fappServerPort.setLayoutData(gd);
		fappServerPort.setFont(font);
		fappServerPort.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

		appApplicationName = new Label(groupAppServer, SWT.NONE);
		appApplicationName.setText("&Application name:");
		gd = new GridData(GridData.BEGINNING);
		appApplicationName.setLayoutData(gd);
		appApplicationName.setFont(font);

		fappApplicationName = new Text(groupAppServer, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.minimumWidth = 100;
		fappApplicationName.setLayoutData(gd);
		fappApplicationName.setFont(font);
		fappApplicationName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
	}

	/**
	 * Show a dialog that lets the user select a source module.
	 */
	protected void browseDebuggerFiles() {
		// Only workspace files are offered, and the stored text is the full workspace path, which
		// isValid later resolves with findMember.
		ResourceListSelectionDialog dialog = new ResourceListSelectionDialog(getShell(),
				ResourcesPlugin.getWorkspace().getRoot(), IResource.FILE);
		dialog.setTitle("Debugger Program");
		dialog.setMessage("Select Debugger Program");
		if (dialog.open() == Window.OK) {
			Object[] files = dialog.getResult();

			// Only the first chosen file is used.
			IFile file = (IFile) files[0];
			fProgramText.setText(file.getFullPath().toString());
		}
	}

	@Override
	public String getName() {
		return "Natural Application";
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			IResource resource = null;
			String program = null;

			// The working copy is used both to save a fallback program path and to look up the
			// server attributes below.
			ILaunchConfigurationWorkingCopy configurationCopy = configuration.getWorkingCopy();
			// A stored program path takes priority; the file resource is then obtained from
			// DebugCorePlugin for the project lookup further down.
			program = configuration.getAttribute("nat.debugModel.ATTR_NAT_PROGRAM", (String) null); //$NON-NLS-1$
			if (program != null) {
				fProgramText.setText(program);

				resource = DebugCorePlugin.getDefault().getFileResource(configuration);
			} else {
				// Try to construct a path from the first selected object in
				// the workbench
				resource = getSelectedResource();
				IFile file = null;
				// A selected folder or project is ignored here, so the program field stays
				// unchanged and nothing is saved.
				if (resource instanceof IFile) {
					file = (IFile) resource;
				}
				if (file != null) {
					program = file.getFullPath().toString();
					fProgramText.setText(program);

					configurationCopy.setAttribute("nat.debugModel.ATTR_NAT_PROGRAM", program); //$NON-NLS-1$
					// Saving here persists the derived program path into the configuration
					// immediately, independent of performApply.
					configurationCopy.doSave();
				}
			}

			String parameter = configuration.getAttribute("nat.debugModel.ATTR_NAT_PARAMETER", (String) null); //$NON-NLS-1$
			// A missing parameter leaves the field's current text untouched.
			if (parameter != null)
				fParameterText.setText(parameter);

			// When no resource was found, the project stays null and is passed as such to each
			// attribute lookup below.
			INaturalProject naturalProject = null;
			if (resource != null)
				naturalProject = NaturalProject.getNaturalProject(resource.getProject());

			String appServerType = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, naturalProject,
					"nat.debugModel.ATTR_NAT_APPSERVERTYPE"); //$NON-NLS-1$
			// The items must be set before setText, since the read-only combo only accepts text
			// matching an item. A null or empty stored type selects SERVER_TYPES[0].
			appServerTypes.setItems(LaunchAttributes.SERVER_TYPES);
			if (appServerType != null && appServerType.length() > 0)
				appServerTypes.setText(appServerType);
			else
				appServerTypes.setText(LaunchAttributes.SERVER_TYPES[0]);

			String appServerName = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, naturalProject,
					"nat.debugModel.ATTR_NAT_APPSERVERNAME"); //$NON-NLS-1$
			// Host, port and application name all fall back to an empty field when the lookup
			// yields nothing.
			if (appServerName != null)
				fappServerText.setText(appServerName);
			else
				fappServerText.setText(""); //$NON-NLS-1$

			String appServerPort = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, naturalProject,
					"nat.debugModel.ATTR_NAT_APPSERVERPORT"); //$NON-NLS-1$
			if (appServerPort != null && appServerPort.length() > 0)
				fappServerPort.setText(appServerPort);
			else {
				fappServerPort.setText(""); //$NON-NLS-1$
			}

			String appApplicationName = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy,
					naturalProject, "nat.debugModel.ATTR_NAT_APPNAME"); //$NON-NLS-1$
			if (appApplicationName != null && appApplicationName.length() > 0)
				fappApplicationName.setText(appApplicationName);
			else
				fappApplicationName.setText(""); //$NON-NLS-1$
		} catch (CoreException e) {
			// A CoreException from reading attributes or saving is shown as the tab's error, and
			// the fields not yet reached keep their previous contents.
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Each text value is trimmed, and an empty result is stored as null.
		String program = fProgramText.getText().trim();
		if (program.length() == 0)
			program = null;
		configuration.setAttribute("nat.debugModel.ATTR_NAT_PROGRAM", program); //$NON-NLS-1$

		String parameter = fParameterText.getText().trim();
		if (parameter.length() == 0)
			parameter = null;
		configuration.setAttribute("nat.debugModel.ATTR_NAT_PARAMETER", parameter); //$NON-NLS-1$

		// The server type is stored even when empty, unlike the other values.
		String appServerType = appServerTypes.getText().trim();
		configuration.setAttribute("nat.debugModel.ATTR_NAT_APPSERVERTYPE", appServerType); //$NON-NLS-1$

		String appServerName = fappServerText.getText().trim();
		if (appServerName.length() == 0)
			appServerName = null;
		configuration.setAttribute("nat.debugModel.ATTR_NAT_APPSERVERNAME", appServerName); //$NON-NLS-1$

		String appServerPort = fappServerPort.getText().trim();
		if (appServerPort.length() == 0)
			appServerPort = null;
		configuration.setAttribute("nat.debugModel.ATTR_NAT_APPSERVERPORT", appServerPort); //$NON-NLS-1$

		String appApplicationName = fappApplicationName.getText().trim();
		if (appApplicationName.length() == 0)
			appApplicationName = null;
		configuration.setAttribute("nat.debugModel.ATTR_NAT_APPNAME", appApplicationName); //$NON-NLS-1$

		// The process factory ID is rewritten on every apply, whatever the widgets hold.
		configuration.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID,
				"com.zallador.naturalone.natural.execdebug.core.processFactory"); //$NON-NLS-1$
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Do nothing by default.
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Both messages are cleared first, so only the first failing check below is reported.
		setErrorMessage(null);
		setMessage(null);

		String text = fProgramText.getText();
		// Checks run in order: extension, existence in the workspace, then port. Example:
		// "/P/HELLO.NSP" passes the extension test because the comparison ignores case, while
		// "/P/HELLO" fails as missing and "/P/HELLO.txt" fails as wrong.
		if (text.length() > 0) {
			// check for a valid file extension
			IPath path = new Path(text);
			String fileExtension = path.getFileExtension();
			if (fileExtension != null) {
				if (fileExtension.compareToIgnoreCase("nsp") != 0) //$NON-NLS-1$
				{
					setErrorMessage("The specified path is not valid (file extension must be .nsp)");
					return false;
				}
			} else {
				setErrorMessage("The specified path is not valid (missing file extension .nsp)");
				return false;
			}
			if (ResourcesPlugin.getWorkspace().getRoot().findMember(path) == null) {
				setErrorMessage("The specified Natural program does not exist");
				return false;
			}
			// Because Integer.valueOf rejects an empty string, a blank port makes the
			// configuration invalid. "8080" passes, "80a" fails, and the port is only checked once
			// a program is given.
			String portText = fappServerPort.getText();
			try {
				Integer.valueOf(portText);
			} catch (NumberFormatException ne) {
				setErrorMessage("invalid format of port number");
				return false;
			}
		} else {
			// An empty program is reported as a plain message rather than an error, but still
			// makes the tab invalid.
			setMessage("Specify a Natural program (extension .nsp)");
			return false;
		}
		return true;
	}

	/**
	 * Enables the application name widgets only for the first server type.
	 */
	protected void handleEnableWidgets(int serverTypeIndex) {
		// getSelectionIndex returns -1 when nothing is selected, which also disables both widgets.
		appApplicationName.setEnabled(serverTypeIndex == 0);
		fappApplicationName.setEnabled(serverTypeIndex == 0);
	}

	@Override
	public Image getImage() {
		return NaturalCommonPlugin.getDefault().getImageRegistry().get("NATURAL16"); //$NON-NLS-1$
	}

	/**
	 * An active NaturalSourceEditor's file is preferred. Otherwise a tree selection of exactly one
	 * IResource is returned, which may be a folder or project. Every other case yields null.
	 */
	protected static IResource getSelectedResource() {
		IWorkbenchWindow workbenchWindow = null;
		IWorkbenchPage page = null;

		if (PlatformUI.getWorkbench() != null) {
			workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (workbenchWindow != null && workbenchWindow.getActivePage() != null) {
				page = workbenchWindow.getActivePage();

				IWorkbenchPart part = page.getActivePart();
				if (part instanceof NaturalSourceEditor) {
					IEditorInput editorInput = ((NaturalSourceEditor) part).getEditorInput();
					if (editorInput instanceof FileEditorInput) {
						return ((FileEditorInput) editorInput).getFile();
					}
				}

				ISelection selection = page.getSelection();
				if (selection != null && selection instanceof TreeSelection) {
					TreeSelection treeSelection = (TreeSelection) selection;

					// Selecting two or more elements yields null rather than the first one.
					if (treeSelection.size() == 1) {
						Object obj = treeSelection.getFirstElement();

						if (obj instanceof IResource) {
							return (IResource) obj;
						}
					}
				}

				return null;
			}
			return null;
		}
		return null;
	}

}

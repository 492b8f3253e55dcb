/*
 * Lets the user choose which view filters apply to the selected libraries and system files.
 * isEnabled builds the NdvViewFilterUtil that execute later uses. execute prefills an
 * NdvViewSetFilterDialog with the filters currently assigned to the selection. On OK it assigns
 * the chosen filters to every selected library or system file and unassigns dropped ones. Changes
 * are saved once, and the active view is told about each change through the private listener list,
 * which holds the view only during that OK branch.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.dialogs.NdvViewSetFilterDialog;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterUtil;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvView;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class SetFilterHandler extends AbstractNaturalHandler {

	/**
	 * Created anew on every isEnabled call and reused by execute, so execute depends on isEnabled
	 * having run before it.
	 */
	private NdvViewFilterUtil filterUtil = null;
	private INdvViewRefreshListener ndvView = null;

	/**
	 * Constructor
	 */
	public SetFilterHandler() {
		super();
	}

	@Override
	protected boolean isEnabled(ISelection selection) {
		boolean isEnabled = false;
		filterUtil = new NdvViewFilterUtil();
		if (filterUtil.getFilters() != null) {
			isEnabled = true;
		}
		return isEnabled;
	}

	/**
	 * Receives the active view at the start of the OK branch and loses it at the end;
	 * addUpdateObject and updateFinished notify whatever it holds.
	 */
	private List<INdvViewRefreshListener> listeners = new ArrayList<INdvViewRefreshListener>();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		NdvViewSetFilterDialog dialog = null;
		ArrayList<String> tempFilters = null;
		ArrayList<String> activeFilters = null;
		INdvSystemFile sysFile = null;
		INdvLibrary library = null;
		boolean useLibraryFilters = false;

		// get active Part
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part instanceof INdvViewRefreshListener) {
			ndvView = (INdvViewRefreshListener) part;
		}

		// get selection
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		IStructuredSelection sel = null;
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			sel = (IStructuredSelection) selection;
			@SuppressWarnings("unchecked")
			List<Object> list = sel.toList();
			// Each library or system file overwrites what was collected so far, so the dialog is
			// prefilled from the last such element. Example: for a selection of library L followed
			// by system file S, activeFilters come from S and useLibraryFilters is false, yet
			// library still refers to L and sysFile to S.
			for (Object obj : list) {
				tempFilters = null;
				if (obj instanceof INdvLibrary) {
					library = (INdvLibrary) obj;
					// For a library, sysFile is taken from its parent in the selection only when
					// that parent is a system file.
					Object parent = library.getParent(sel);
					if (parent instanceof INdvSystemFile) {
						sysFile = (INdvSystemFile) parent;
					}
					tempFilters = filterUtil.getLibraryFilterList(
							library.getNaturalServer().getNdvConnection().getEnvironment(),
							library.getSystemFile(), library.getLibrary());
					useLibraryFilters = true;
				} else if (obj instanceof INdvSystemFile) {
					sysFile = (INdvSystemFile) obj;
					tempFilters = filterUtil.getSystemFileFilterList(
							sysFile.getNaturalServer().getNdvConnection().getEnvironment(),
							sysFile.getSystemFile());
					useLibraryFilters = false;
				}
				// A copy is kept so that the later comparison with the dialog result uses the list
				// as it stood before any change; elements of other types leave activeFilters as it
				// was.
				if (tempFilters != null) {
					activeFilters = new ArrayList<String>(tempFilters);
				}
			}
			dialog = new NdvViewSetFilterDialog(
					HandlerUtil.getActiveShell(event), filterUtil.getFilters()
							.toArray(), activeFilters, sysFile, library,
					useLibraryFilters);

			dialog.open();
			if (dialog.getReturnCode() == Window.OK) {
				addRefreshListener((NdvView) ndvView);
				Object[] objects = dialog.getResult();
				boolean doSave = false;
				// Every chosen filter is assigned to every selected element, whether or not it was
				// assigned before, and any non-empty result marks the settings for saving.
				if (objects != null && objects.length > 0) {
					for (Object obj : objects) {
						addFilterAssigments((NdvViewFilterInfo) obj, sel);
					}
					doSave = true;
				}
				// remove old filters that are no longer selected
				if (activeFilters != null) {
					for (String oldFilter : activeFilters) {
						boolean notContained = true;
						if (objects != null && objects.length > 0) {
							for (int i = 0; i < objects.length; i++) {
								if (oldFilter
										.equals(((NdvViewFilterInfo) objects[i])
												.getName())) {
									notContained = false;
									break;
								}
							}
						}
						if (notContained) {
							doSave = true;
							removeFilterAssigments(oldFilter, sel);
						}
					}
				}
				if (doSave) {
					filterUtil.saveFiltersAssignments();
				}
				// The view hears updateFinished only after saving, and it is then removed from the
				// list, so a later run starts with only its own view.
				updateFinished();
				removeRefreshListener((NdvView) ndvView);
			}
		}
		return null;
	}

	private void addRefreshListener(INdvViewRefreshListener listener) {
		listeners.add(listener);
	}

	private void removeRefreshListener(INdvViewRefreshListener listener) {
		listeners.remove(listener);
	}

	private void updateFinished() {
		for (INdvViewRefreshListener listener : listeners) {
			listener.updateFinished(false, false);
		}
	}

	/**
	 * Each listener is told of the system file and library, with library null for a system file,
	 * always with the fixed type 131072.
	 */
	private void addUpdateObject(IPalTypeSystemFile systemFile, String library,
			INaturalServer palTransactions) {
		for (INdvViewRefreshListener listener : listeners) {
			listener.addUpdateObject(systemFile, library,
					131072,
					palTransactions);
		}
	}

	/**
	 * Each selected library or system file gets the filter by name and signals the view. It is
	 * then told that its filter setting changed through its AbstractNdvBase base class.
	 */
	private void addFilterAssigments(NdvViewFilterInfo filter,
			IStructuredSelection sel) {

		for (Object obj : sel.toList()) {
			if (obj instanceof INdvLibrary) {
				INdvLibrary library = (INdvLibrary) obj;
				filterUtil.addLibrary(
						library.getNaturalServer().getNdvConnection().getEnvironment(),
						library.getSystemFile(), library.getLibrary(),
						filter.getName());
				addUpdateObject(library.getSystemFile(), library.getLibrary(),
						library.getNaturalServer());
				((AbstractNdvBase) obj).filterSettingChanged();
			} else if (obj instanceof INdvSystemFile) {
				INdvSystemFile sysFile = (INdvSystemFile) obj;
				filterUtil.addSystemFile(
						sysFile.getNaturalServer().getNdvConnection().getEnvironment(),
						sysFile.getSystemFile(), filter.getName());
				addUpdateObject(sysFile.getSystemFile(), null,
						sysFile.getNaturalServer());
				((AbstractNdvBase) obj).filterSettingChanged();
			}
		}

	}

	/**
	 * Unlike adding, an element is signalled and marked as changed only when the filter utility
	 * reports that it actually removed the assignment.
	 */
	private void removeFilterAssigments(String filter, IStructuredSelection sel) {

		for (Object obj : sel.toList()) {
			if (obj instanceof INdvLibrary) {
				INdvLibrary library = (INdvLibrary) obj;
				if (filterUtil.removeLibrary(library.getNaturalServer()
						.getNdvConnection().getEnvironment(), library.getSystemFile(), library
						.getLibrary(), filter)) {
					addUpdateObject(library.getSystemFile(),
							library.getLibrary(), library.getNaturalServer());
					((AbstractNdvBase) obj).filterSettingChanged();
				}
			} else if (obj instanceof INdvSystemFile) {
				INdvSystemFile sysFile = (INdvSystemFile) obj;
				if (filterUtil.removeSystemFile(sysFile.getNaturalServer()
						.getNdvConnection().getEnvironment(), sysFile.getSystemFile(), filter)) {
					addUpdateObject(sysFile.getSystemFile(), null, sysFile
							.getNaturalServer());
					((AbstractNdvBase) obj).filterSettingChanged();
				}
			}
		}

	}
}

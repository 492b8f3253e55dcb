/*
 * Shows NATdoc documentation for Natural sources in an SWT browser inside an Eclipse view, and
 * keeps a doubly linked back/forward history of what was shown. When linking with selection is on,
 * selections from a Navigator tree, Natural source editors and DDM editors become history entries.
 * setNewBrowserText renders each entry through setBrowserText and splices it in after the current
 * entry only if the content changed. setBrowserText gets the source text by entry type and passes
 * it to genDoc, which configures the shared NATdocParseSource parser and fills HTML templates by
 * placeholder replacement. The fields history, naturalLibrary, lastdocument and lastCurrentSource
 * carry state between calls and are used to detect changes and resolve links clicked inside the
 * page.
 */
package com.zallador.naturalone.natural.natdoc.views;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceAccess;
import com.zallador.naturalone.natural.auxiliary.structure.external.WorkspaceAccessFactory;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectStructure;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.ide.main.internal.INaturalDDMEditor;
import com.zallador.naturalone.natural.natdoc.NATdocNaturalParserObjectProvider;
import com.zallador.naturalone.natural.natdoc.NATdocNaturalParserOptions;
import com.zallador.naturalone.natural.natdoc.NATdocParseSource;
import com.zallador.naturalone.natural.natdoc.NATdocResourceManager;
import com.zallador.naturalone.natural.natdoc.wizard.NATdocPluginActivator;
import com.zallador.naturalone.natural.natdoc.wizard.NATdocWizard;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * View that renders the NATdoc documentation of the selected Natural source in
 * a browser and keeps a back/forward navigation history.
 */
public class NatDocView extends ViewPart implements IMenuListener, ISelectionListener {
	/**
	 * Post-selection events reach the view through selectionChanged; partVisible calls this and
	 * partHidden undoes it, so a hidden view does not re-render on every selection.
	 */
	protected void addPostSelectionListener() {
		getSite().getPage().addPostSelectionListener(this);
	}

	protected void removePostSelectionListener() {
		getSite().getPage().removePostSelectionListener(this);
	}

	/**
	 * Only events for this view's own part id matter: hiding detaches selection tracking, and
	 * showing immediately renders the current selection of the active part before tracking
	 * resumes.
	 */
	private IPartListener2 fPartListener = new IPartListener2() {

		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partDeactivated(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partHidden(IWorkbenchPartReference partRef) {
			// The id comparison keeps other parts being hidden from detaching this view's
			// listener.
			if (partRef.getId().equals(getSite().getId())) {
				removePostSelectionListener();
			}
		}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {
			if (!partRef.getId().equals(getSite().getId())) {
				return;
			}
		}

		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
			return;
		}

		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
			// The current selection is fed in first so the view catches up with whatever was
			// selected while it was hidden.
			if (partRef.getId().equals(getSite().getId())) {
				IWorkbenchPart activePart = partRef.getPage().getActivePart();
				if (activePart != null) {
					selectionChanged(activePart, partRef.getPage().getSelection());
				}
				addPostSelectionListener();
			}
		}
	};

	/**
	 * Platform path separator, used in genDoc to split and rebuild filesystem paths and in
	 * normalizeWorkspacePath to turn them into forward-slash form.
	 */
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	private static final String NATDOCVIEW = "NATdocView";
	/**
	 * Key, inside the NATDOCVIEW dialog-settings section, under which the checked state of the
	 * link-with-selection toggle is stored as VALUE_TRUE or VALUE_FALSE.
	 */
	private static final String NATDOCVIEW_LINK_SELECTION = "link.selection";
	public static final String VALUE_TRUE = "true";
	public static final String VALUE_FALSE = "false";

	private TableViewer viewer;
	private Action backAction;
	private Action forwardAction;
	private Action openInputAction;
	private Action linkSelectionAction;
	private Browser aBrowser;
	private INaturalLibrary naturalLibrary = null;
	private static final String fileSeparator = System.getProperty("file.separator");
	private NATdocResourceManager rm = new NATdocResourceManager();
	private String templatePath = "bundleresource://";
	/**
	 * Created once in the constructor and reconfigured for each source's project on every genDoc
	 * call.
	 */
	private NATdocParseSource parseSource = null;
	/**
	 * Last HTML handed to the browser with setText; setBrowserText skips reloading when the new
	 * text equals it.
	 */
	private Object lastCurrentSource;
	/**
	 * Current entry of the history list; the oldest entry has type TOP and marks the start.
	 */
	private NatDocViewHistory history = null;
	/**
	 * Source text last rendered; the EDITOR and DDMEDITOR branches compare against it to skip
	 * reparsing unchanged content.
	 */
	private String lastdocument;

	/**
	 * Tells how an entry's link is read: URL, HTML, FILE and FILENAME hold strings, SOURCE an
	 * INaturalSource, EDITOR an ITextEditor, DDMEDITOR a DDM editor part, and TOP marks the start
	 * of the history.
	 */
	public enum ENatDocViewHistory {
		NULL, URL, TOP, HTML, FILE, FILENAME, SOURCE, EDITOR, DDMEDITOR
	}

	/**
	 * Outcome of setBrowserText: CHANGED when new content was shown, NOTCHANGED when the page
	 * stayed the same, NOTFOUND when the target could not be read, EDITORLOST when the editor has
	 * no usable document.
	 */
	public enum EHistory {
		NULL, CHANGED, NOTCHANGED, NOTFOUND, SOURCECHANGED, EDITORLOST
	}

	/**
	 * Entry of the doubly linked navigation history of the view.
	 */
	private static class NatDocViewHistory {
		private NatDocViewHistory previous = null;
		private NatDocViewHistory next = null;
		private ENatDocViewHistory type = ENatDocViewHistory.NULL;
		private String osString = "";
		private Object link = null;

		/**
		 * Points previous at last and copies last's next, but neither neighbour is updated here;
		 * setNewBrowserText does the actual linking.
		 */
		public NatDocViewHistory(final NatDocViewHistory last, final ENatDocViewHistory aType, final Object aLink) {
			previous = last;
			if (last != null) {
				next = last.getNext();
			}
			setTypeLink(aType, aLink);
		}

		/**
		 * Besides storing type and link, this derives osString, the key used together with the
		 * type to decide whether two entries are the same. Sources and file-backed editors yield
		 * their workspace full path, and strings yield themselves, so an HTML entry's key is its
		 * whole markup. Other links leave the previous osString in place.
		 */
		public void setTypeLink(final ENatDocViewHistory aType, final Object aLink) {
			type = aType;
			link = aLink;
			if (link instanceof INaturalSource) {
				osString = ((INaturalSource) link).getFile().getFullPath().toOSString();
				return;
			}
			if (link instanceof ITextEditor) {
				ITextEditor editor = ((ITextEditor) link);
				IEditorInput editorInput = editor.getEditorInput();
				if (editorInput instanceof IFileEditorInput) {
					osString = ((IFileEditorInput) editorInput).getFile().getFullPath().toOSString();
					return;
				}
			}
			if (link instanceof INaturalDDMEditor) {
				INaturalDDMEditor editor = ((INaturalDDMEditor) link);
				if (editor instanceof EditorPart) {
					EditorPart editorPart = (EditorPart) editor;
					IEditorInput editorInput = editorPart.getEditorInput();
					if (editorInput instanceof IFileEditorInput) {
						osString = ((IFileEditorInput) editorInput).getFile().getFullPath().toOSString();
						return;
					}
				}
			}
			if (link instanceof String) {
				osString = new String(((String) link));
			}
		}

		public ENatDocViewHistory getType() {
			return type;
		}

		/**
		 * The TOP entry is hidden here, so moving back stops at the first real entry and the back
		 * action is disabled there.
		 */
		public NatDocViewHistory getPrevious() {
			if (previous != null) {
				if (previous.getType() == ENatDocViewHistory.TOP) {
					return null;
				}
			}
			return previous;
		}

		public void setPrevious(final NatDocViewHistory previous) {
			this.previous = previous;
		}

		public NatDocViewHistory getNext() {
			return next;
		}

		public void setNext(final NatDocViewHistory next) {
			this.next = next;
		}

		public Object getLink() {
			return link;
		}

		public String getOSString() {
			return osString;
		}

		/**
		 * Releases this entry and, recursively, every entry after it; earlier entries are not
		 * touched, so callers cut the next link first when only one entry should go.
		 */
		public void dispose() {
			previous = null;
			if (next != null) {
				next.dispose();
				next = null;
			}
			link = null;
		}
	}

	public NatDocView() {
		// Template and tag folders are resolved once here; both come from the class loader while
		// templatePath keeps its initial value.
		parseSource = new NATdocParseSource(rm, this.getTemplatePath(), this.getTagsPath(), "<:docRoot>", null);
	}

	@Override
	public void createPartControl(final Composite parent) {
		Display display = parent.getShell().getDisplay();

		// Registered on the window's part service so visibility changes attach and detach
		// selection tracking; dispose removes it.
		getSite().getWorkbenchWindow().getPartService().addPartListener(this.fPartListener);

		aBrowser = new Browser(parent, SWT.NONE);

		Color color = new Color(display, 240, 255, 240);
		aBrowser.setBackground(color);
		// The first page is a generated info page, and the history starts as a TOP entry, so the
		// first real entry added later has no back target.
		aBrowser.setText(genDocInfo("<!-- NATdoc View -->&nbsp;"));
		history = new NatDocViewHistory(history, ENatDocViewHistory.TOP, genDocInfo("<!-- NATdoc View Back -->&nbsp;"));

		aBrowser.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(final MouseEvent e) {
			}

			@Override
			public void mouseDown(final MouseEvent e) {
			}

			@Override
			public void mouseUp(final MouseEvent e) {
			}

		});
		aBrowser.addMenuDetectListener(new MenuDetectListener() {

			@Override
			public void menuDetected(final MenuDetectEvent e) {
			}
		});
		// Handles navigation started inside the browser, such as clicked links. Because rendered
		// pages are loaded with setText at about:blank, relative links arrive as "about:" URLs.
		aBrowser.addLocationListener(new LocationListener() {

			@Override
			public void changed(final LocationEvent event) {
				// With a library known, the project's workspace path becomes the prefix for
				// resolving about: links as FILENAME entries.
				String templPath = "";
				if (naturalLibrary != null) {
					IProject currentProject = naturalLibrary.getNaturalProject().getProject();
					templPath = currentProject.getFullPath().toString();
				}
				// setBrowserText sets about:blank before every setText, so this check keeps the
				// view from reacting to its own renders.
				if (!aBrowser.getUrl().equals("about:blank")) {
					if (aBrowser.getUrl().startsWith("about:")) {
						String fileName = templPath + aBrowser.getUrl().replace("about:", "");
						setNewBrowserText(new NatDocViewHistory(history, ENatDocViewHistory.FILENAME, fileName));
					}
					if (naturalLibrary == null) {
						setNewBrowserText(new NatDocViewHistory(history, ENatDocViewHistory.HTML,
								genDocInfo("<b>nix</b><br>No Natural Library for " + aBrowser.getUrl())));
					} else {
						// A link such as "about:PROG.html" becomes object PROG in the current
						// library. A link such as "about:../lib/PROG.html" becomes "../lib/PROG",
						// which splits into three parts: library LIB is then looked up in the same
						// project and PROG is searched as any source type.
						String objectName = aBrowser.getUrl();
						String libraryName = naturalLibrary.getName();
						INaturalLibrary natLib = naturalLibrary;
						if (objectName.startsWith("about:")) {
							objectName = objectName.replace(".html", "");
							objectName = objectName.replace("about:", "");
							// Only the exact three-segment form "../library/object" switches
							// library; any other relative path stays in the current library.
							if (objectName.startsWith("..")) {
								String[] parts = objectName.split("/");
								if (parts.length == 3) {
									libraryName = parts[1].toUpperCase();
									objectName = parts[2];
									natLib = naturalLibrary.getNaturalProject().getNaturalLibrary(libraryName);
								}
							}
							if (natLib != null) {
								try {
									INaturalObject naturalObject = natLib
											.getNaturalObject(objectName.toUpperCase(), ENaturalObjectType.ANYSOURCE);
									if (naturalObject instanceof INaturalSource) {
										setNewBrowserText(new NatDocViewHistory(history, ENatDocViewHistory.SOURCE,
												(INaturalSource) naturalObject));
										return;
									}
								} catch (NaturalLibraryException e) {
									// The suffix ends up inside the "No object" message built
									// below, since the lookup failed.
									objectName += " not found.";
								}
								setNewBrowserText(new NatDocViewHistory(history, ENatDocViewHistory.HTML,
										genDocInfo("<b>" + aBrowser.getUrl() + "</b><hr>" + "No object <b>"
												+ objectName.toUpperCase() + "</b> for Natural library <b>" + libraryName
												+ "</b> found.")));
							} else {
								setNewBrowserText(new NatDocViewHistory(history, ENatDocViewHistory.HTML,
										genDocInfo("<b>" + aBrowser.getUrl() + "</b><hr>" + "No Natural library <b>"
												+ libraryName + "</b> found.")));
							}
						}
					}
					// Every other non-blank URL, including about: links that were not resolved to
					// a source above, is recorded as a URL entry.
					setNewBrowserText(new NatDocViewHistory(history, ENatDocViewHistory.URL, aBrowser.getUrl()));
				}
			}

			@Override
			public void changing(final LocationEvent event) {
			}
		});
		makeActions();
		hookContextMenu();
		contributeToActionBars();
	}

	/**
	 * setRemoveAllWhenShown makes menuAboutToShow rebuild the menu each time it opens; registering
	 * the manager lets other contributions add to the "additions" group.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);
		Menu menu = menuMgr.createContextMenu(aBrowser);
		aBrowser.setMenu(menu);
		getSite().registerContextMenu(menuMgr, getViewSite().getSelectionProvider());
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();

		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(backAction);
		manager.add(forwardAction);
		manager.add(linkSelectionAction);
		manager.add(openInputAction);
	}

	/**
	 * Must run before contributeToActionBars adds the actions and before selectionChanged reads
	 * linkSelectionAction.
	 */
	private void makeActions() {
		backAction = new Action() {
			@Override
			public void run() {
				// A run of adjacent entries that match by type and osString is skipped as one
				// step. For example, with TOP, A, A' and the current entry A'' all showing /p/X as
				// SOURCE, one click moves from A'' to A, and then on to TOP's neighbour if A has a
				// different predecessor.
				while (history != null && history.getPrevious() != null
						&& history.getType().equals(history.getPrevious().getType())
						&& history.getOSString().equals(history.getPrevious().getOSString())) {
					history = history.getPrevious();
				}
				if (history != null && history.getPrevious() != null) {
					history = history.getPrevious();
					EHistory result = setBrowserText(history);
					// drop history entries whose target no longer exists
					while (result == EHistory.NOTFOUND || result == EHistory.SOURCECHANGED) {
						if (result == EHistory.SOURCECHANGED) {
							history.setTypeLink(ENatDocViewHistory.FILE, history.getOSString());
							result = setBrowserText(history);
						}
						// An entry that can no longer be rendered is unlinked: its predecessor is
						// joined to its successor, and next is cleared before dispose so that only
						// this entry is freed. The loop then renders the predecessor and stops
						// when there is no predecessor or no successor.
						NatDocViewHistory previous = history.getPrevious();
						NatDocViewHistory next = history.getNext();
						if (previous != null) {
							previous.setNext(next);
							history.setNext(null);
							history.setPrevious(null);
							history.dispose();
							history = previous;
							if (next == null) {
								break;
							}
							next.setPrevious(previous);
							result = setBrowserText(history);
						} else {
							break;
						}
					}
				}
				// Both buttons are recomputed from the new position, because unlinking may have
				// removed neighbours.
				backAction.setEnabled(history.getPrevious() != null);
				forwardAction.setEnabled(history.getNext() != null);
			}
		};
		backAction.setText("Back");
		backAction.setToolTipText("Back");
		backAction.setImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_BACK));
		backAction.setEnabled(false);

		forwardAction = new Action() {
			@Override
			public void run() {
				// Mirror of the back action: it skips duplicate runs forwards and unlinks
				// unreadable entries while moving towards the newer end.
				while (history != null && history.getNext() != null
						&& history.getType().equals(history.getNext().getType())
						&& history.getOSString().equals(history.getNext().getOSString())) {
					history = history.getNext();
				}
				if (history != null && history.getNext() != null) {
					history = history.getNext();
					EHistory result = setBrowserText(history);
					while (result == EHistory.NOTFOUND || result == EHistory.SOURCECHANGED) {
						if (result == EHistory.SOURCECHANGED) {
							history.setTypeLink(ENatDocViewHistory.FILE, history.getOSString());
							result = setBrowserText(history);
						}
						NatDocViewHistory previous = history.getPrevious();
						NatDocViewHistory next = history.getNext();
						if (next != null) {
							next.setPrevious(previous);
							history.setNext(null);
							history.setPrevious(null);
							history.dispose();
							history = next;
							if (previous == null) {
								break;
							}
							previous.setNext(next);
							result = setBrowserText(history);
						} else {
							break;
						}
					}
				}
				backAction.setEnabled(history.getPrevious() != null);
				forwardAction.setEnabled(history.getNext() != null);
			}
		};
		forwardAction.setText("Forward");
		forwardAction.setToolTipText("Forward");
		forwardAction.setImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));
		forwardAction.setEnabled(false);

		// The run method is empty; the toggle's checked state is what counts, read by
		// selectionChanged and saved in dispose.
		linkSelectionAction = new Action() {
			@Override
			public void run() {
			}
		};
		linkSelectionAction.setText("Link with Selection");
		linkSelectionAction.setToolTipText("Link with Selection");
		linkSelectionAction.setImageDescriptor(
				ImageDescriptor.createFromFile(NATdocWizard.class, "/icons/linkSelection.gif"));
		// The checked state comes from dialog settings, and this call also creates the settings
		// section that setStateLinkSelection later needs.
		linkSelectionAction.setChecked(getStateLinkSelection());

		// Opens an editor for the current entry according to its type: SOURCE opens the object
		// directly, while EDITOR and FILE entries first build an INaturalSource from the file.
		// Failures to open are ignored.
		openInputAction = new Action() {
			@Override
			public void run() {
				showMessage("Open input");
				if (history.getType() == ENatDocViewHistory.SOURCE) {
					try {
						INaturalSource naturalSource = (INaturalSource) history.getLink();
						naturalSource.edit();
					} catch (PartInitException e) {
					} catch (NaturalObjectException e) {
					}
				} else if (history.getType() == ENatDocViewHistory.EDITOR) {
					IEditorInput editorInput = ((ITextEditor) history.getLink()).getEditorInput();
					if (editorInput instanceof IFileEditorInput) {
						IFile naturalFile = ((IFileEditorInput) editorInput).getFile();
						try {
							INaturalSource naturalSource = NaturalSource.create(naturalFile);
							naturalSource.edit();
						} catch (PartInitException e) {
						} catch (NaturalLibraryException e) {
						} catch (NaturalObjectException e) {
						}
					}
				} else if (history.getType() == ENatDocViewHistory.FILE) {
					// FILE entries hold a workspace-relative path string, which is resolved
					// against the workspace root.
					IFile naturalFile = ResourcesPlugin.getWorkspace().getRoot()
							.getFile(new Path((String) history.getLink()));
					try {
						INaturalSource naturalSource = NaturalSource.create(naturalFile);
						naturalSource.edit();
					} catch (PartInitException e) {
					} catch (NaturalLibraryException e) {
					} catch (NaturalObjectException e) {
					}
				}
			}
		};
		openInputAction.setText("Open input");
		openInputAction.setToolTipText("Open input");
		openInputAction.setImageDescriptor(
				ImageDescriptor.createFromFile(NATdocWizard.class, "/icons/openInput.gif"));

	}

	/**
	 * @return value of {@link NatDocView#NATDOCVIEW_LINK_SELECTION} which is
	 *         saved in dialog settings
	 */
	public static boolean getStateLinkSelection() {

		// Creates the section when it is missing; a missing key counts as false, so linking starts
		// off.
		IDialogSettings dialogSettings = NATdocPluginActivator.getDefault().getDialogSettings()
				.getSection(NATDOCVIEW);
		if (dialogSettings == null) {
			dialogSettings = NATdocPluginActivator.getDefault().getDialogSettings().addNewSection(NATDOCVIEW);
		}

		String value = dialogSettings.get(NATDOCVIEW_LINK_SELECTION);
		if (value == null) {
			return false;
		}
		return value.equals(VALUE_TRUE);

	}

	/**
	 * Value of {@link NatDocView#NATDOCVIEW_LINK_SELECTION} in dialog settings
	 * is stored.
	 * 
	 * @param value
	 *            boolean which is stored in dialog settings
	 */
	public static void setStateLinkSelection(boolean value) {

		// Expects the section to exist already; getStateLinkSelection creates it when makeActions
		// runs.
		IDialogSettings dialogSettings = NATdocPluginActivator.getDefault().getDialogSettings()
				.getSection(NATDOCVIEW);
		dialogSettings.put(NATDOCVIEW_LINK_SELECTION, value ? VALUE_TRUE : VALUE_FALSE);

	}

	/**
	 * Renders the entry first, and links it in only if the browser content actually changed. An
	 * entry equal to the current one by type and osString is rendered but not added, so selecting
	 * the same file again adds no duplicate. The new entry inherits the current entry's next, so
	 * forward entries stay after it instead of being dropped.
	 */
	private void setNewBrowserText(final NatDocViewHistory aHistory) {
		if (setBrowserText(aHistory) == EHistory.CHANGED) {
			if (!aHistory.getType().equals(history.getType())
					|| !aHistory.getOSString().equals(history.getOSString())) {
				aHistory.setNext(history.getNext());
				aHistory.setPrevious(history);
				history.setNext(aHistory);
				history = aHistory;
			}
		}
		backAction.setEnabled(history.getPrevious() != null);
		forwardAction.setEnabled(history.getNext() != null);
	}

	/**
	 * Each branch either produces HTML in text or returns early with a status; the shared tail at
	 * the end then loads text only if it differs from lastCurrentSource.
	 */
	private EHistory setBrowserText(final NatDocViewHistory aHistory) {
		String text = "<!-- NATdoc View -->&nbsp;";
		String document;
		if (aHistory.getType() == ENatDocViewHistory.HTML) {
			text = (String) aHistory.getLink();
			this.lastdocument = "";
		} else if (aHistory.getType() == ENatDocViewHistory.FILE) {
			IPath ipath = new Path((String) aHistory.getLink());
			IFile naturalFile = ResourcesPlugin.getWorkspace().getRoot().getFile(ipath);
			INaturalSource naturalSource = null;
			document = null;
			try {
				naturalSource = NaturalSource.create(naturalFile);
				document = naturalSource.getSource();
			} catch (ConnectionException e) {
				document = null;
			} catch (NaturalObjectException e) {
				document = null;
			} catch (IOException e) {
				document = null;
			} catch (PalResultException e) {
				document = null;
			} catch (NaturalLibraryException e) {
				naturalSource = null;
			}
			this.lastdocument = document;
			if (document == null) {
				text = "file weg";
				return EHistory.NOTFOUND;
			} else {
				history.setTypeLink(ENatDocViewHistory.SOURCE, naturalSource);
				// The path passed to genDoc here is the workspace path of the parent folder,
				// whereas the SOURCE and editor branches pass the filesystem location.
				text = genDoc(naturalSource, naturalFile.getFullPath().removeLastSegments(1).toOSString() + fileSeparator,
						naturalFile.getFullPath().lastSegment(), document);
			}
		} else if (aHistory.getType() == ENatDocViewHistory.SOURCE) {
			INaturalSource naturalSource = (INaturalSource) aHistory.getLink();
			IFile naturalFile = naturalSource.getFile();
			document = null;
			try {
				document = naturalSource.getSource();
			} catch (ConnectionException e) {
				document = null;
			} catch (NaturalObjectException e) {
				document = null;
			} catch (IOException e) {
				document = null;
			} catch (PalResultException e) {
				document = null;
			}
			this.lastdocument = document;
			if (document == null) {
				text = "Object deleted.";
				return EHistory.NOTFOUND;
			} else {
				// If the current entry was an editor on the same file, it becomes a SOURCE entry
				// pointing at the stored object.
				if (history.getType().equals(ENatDocViewHistory.EDITOR)
						&& history.getOSString().equals(naturalSource.getFile().getFullPath().toOSString())) {
					history.setTypeLink(ENatDocViewHistory.SOURCE, naturalSource);
				}

				text = genDoc(naturalSource,
						naturalFile.getLocation().removeLastSegments(1).toOSString() + fileSeparator,
						naturalFile.getFullPath().lastSegment(), document);
			}
		} else if (aHistory.getType() == ENatDocViewHistory.FILENAME) {
			// A read that throws an Error leaves html empty, which yields NOTFOUND just like a
			// missing or empty file.
			String html = "";
			String fileName = (String) aHistory.getLink();
			try {
				html = rm.readFileIntoStringWithLinebreak(fileName);
			} catch (Error e) {
				fileName = "";
			}
			this.lastdocument = "";
			if (html.length() == 0) {
				text = "Filename not found.";
				return EHistory.NOTFOUND;
			} else {
				text = html;
			}
		} else if (aHistory.getType() == ENatDocViewHistory.EDITOR) {
			// The live document text from the editor's provider is rendered, so unsaved edits
			// show. A non-file editor input produces no content and falls through to the default
			// text.
			ITextEditor editor = (ITextEditor) aHistory.getLink();
			IEditorInput editorInput = editor.getEditorInput();
			if (editorInput instanceof IFileEditorInput) {
				IDocumentProvider docProvider = editor.getDocumentProvider();
				if (docProvider == null) {
					return EHistory.EDITORLOST;
				}
				IDocument editorDocument = docProvider.getDocument(editorInput);
				if (!(editorDocument instanceof IDocumentExtension3)) {
					return EHistory.EDITORLOST;
				}
				IFile naturalFile = ((IFileEditorInput) editorInput).getFile();
				INaturalSource naturalSource = null;
				try {
					naturalSource = NaturalSource.create(naturalFile);
					// naturalLibrary is updated so that about: links in the page resolve against
					// this source's library.
					naturalLibrary = naturalSource.getNaturalLibrary();
				} catch (NaturalLibraryException e) {
					naturalSource = null;
					naturalLibrary = null;
				} catch (NaturalObjectException e) {
					naturalSource = null;
					naturalLibrary = null;
				}
				// Caret moves fire text-selection events without edits; equal text returns
				// NOTCHANGED and avoids reparsing on each of them.
				if (editorDocument.get().equals(lastdocument)) {
					return EHistory.NOTCHANGED;
				} else {
					this.lastdocument = editorDocument.get();
					if (naturalSource == null) {
						text = genDocInfo("Editor deleted.");
						return EHistory.NOTFOUND;
					} else {
						if (history.getType().equals(ENatDocViewHistory.SOURCE)
								&& history.getOSString().equals(naturalSource.getFile().getFullPath().toOSString())) {
							history.setTypeLink(ENatDocViewHistory.EDITOR, editor);
						}
						text = genDoc(naturalSource,
								naturalFile.getLocation().removeLastSegments(1).toOSString() + fileSeparator,
								naturalFile.getFullPath().lastSegment(), editorDocument.get());
					}
				}
			}
		} else if (aHistory.getType() == ENatDocViewHistory.DDMEDITOR) {
			// The DDM source comes from getIntermediateDDMSource; if it is null, or no source
			// object can be created, the default placeholder text is shown.
			INaturalDDMEditor editor = (INaturalDDMEditor) aHistory.getLink();
			if (editor instanceof EditorPart) {
				EditorPart editorPart = (EditorPart) editor;
				IEditorInput editorInput = editorPart.getEditorInput();
				if (editorInput instanceof IFileEditorInput) {
					IFile naturalFile = ((IFileEditorInput) editorInput).getFile();
					INaturalSource naturalSource = null;
					String ddmSource;
					ddmSource = editor.getIntermediateDDMSource();
					try {
						naturalSource = NaturalSource.create(naturalFile);
						naturalLibrary = naturalSource.getNaturalLibrary();
					} catch (NaturalLibraryException e) {
						naturalSource = null;
						naturalLibrary = null;
					} catch (NaturalObjectException e) {
						naturalSource = null;
						naturalLibrary = null;
					}
					if (ddmSource != null && ddmSource.equals(lastdocument)) {
						return EHistory.NOTCHANGED;
					} else {
						this.lastdocument = ddmSource;
						if (ddmSource != null && naturalSource != null) {
							if (history.getType().equals(ENatDocViewHistory.SOURCE)
									&& history.getOSString().equals(naturalSource.getFile().getFullPath().toOSString())) {
								history.setTypeLink(ENatDocViewHistory.DDMEDITOR, editor);
							}
							text = genDoc(naturalSource,
									naturalFile.getLocation().removeLastSegments(1).toOSString() + fileSeparator,
									naturalFile.getFullPath().lastSegment(), ddmSource);
						}
					}
				}
			}
		} else if (aHistory.getType() == ENatDocViewHistory.URL) {
			// The browser navigates itself to the URL, and CHANGED is returned either way. Both
			// caches are reset so that the next setText of the same HTML is not skipped.
			String url = (String) aHistory.getLink();
			this.lastCurrentSource = "";
			this.lastdocument = "";
			if (!aBrowser.getUrl().equals(url)) {
				aBrowser.setUrl(url);
				return EHistory.CHANGED;
			}
			return EHistory.CHANGED;
		}
		// Identical HTML, such as re-rendering an unchanged file, returns NOTCHANGED without
		// touching the browser.
		if (!text.equals(lastCurrentSource)) {
			lastCurrentSource = text;
			// Setting about:blank first gives every setText page that base URL, which the location
			// listener ignores.
			aBrowser.setUrl("about:blank");
			aBrowser.setText(text);
			return EHistory.CHANGED;
		} else {
			return EHistory.NOTCHANGED;
		}
	}

	private void showMessage(final String message) {
		if (viewer != null && viewer.getControl() != null) {
			MessageDialog.openInformation(viewer.getControl().getShell(), "NATdoc", message);
		}
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void menuAboutToShow(final IMenuManager menu) {
		menu.add(new Separator("group.open"));
		menu.add(new Separator("group.edit"));
		menu.add(new Separator("additions"));
		IAction action = getCopyToClipboardAction();
		if (action != null) {
			menu.appendToGroup("group.edit", action);
		}
		action = getSelectAllAction();
		if (action != null) {
			menu.appendToGroup("group.edit", action);
		}
	}

	protected IAction getSelectAllAction() {
		return null;
	}

	protected IAction getCopyToClipboardAction() {
		return null;
	}

	/**
	 * Saves the toggle state, then disposes the history from the current entry onward, then
	 * removes the part listener.
	 */
	@Override
	public void dispose() {
		if (linkSelectionAction != null) {
			setStateLinkSelection(linkSelectionAction.isChecked());
		}

		history.dispose();

		getSite().getWorkbenchWindow().getPartService().removePartListener(fPartListener);

		super.dispose();
	}

	/**
	 * Does nothing unless linking is checked. A file-backed DDM editor part is handled regardless
	 * of the selection. A Navigator tree selection uses its first element when that is an IFile,
	 * and a Natural source editor with a text selection renders its live document.
	 */
	@Override
	public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
		if (linkSelectionAction.isChecked()) {
			ISelectionProvider provider = part.getSite().getSelectionProvider();
			if (provider == null) {
				return;
			}
			if ((part instanceof INaturalDDMEditor) && (part instanceof EditorPart)) {
				EditorPart editorPart = (EditorPart) part;
				IEditorInput editorInput = editorPart.getEditorInput();
				if (editorInput instanceof IFileEditorInput) {
					setNewBrowserText(new NatDocViewHistory(history, ENatDocViewHistory.DDMEDITOR, part));
				}
			} 

			if (selection != null && !selection.isEmpty()) {
				// The Navigator is recognised by its part name "Navigator" and a TreeSelection;
				// other views are ignored.
				if ((part instanceof ViewPart)
						&& (selection instanceof TreeSelection)
						&& (((ViewPart) part).getPartName().equals("Navigator"))) {
					TreeSelection treeSelection = (TreeSelection) selection;
					if (treeSelection.getFirstElement() instanceof IFile) {
						INaturalSource naturalSource = null;
						IFile naturalFile = (IFile) (treeSelection.getFirstElement());
						try {
							naturalSource = NaturalSource.create(naturalFile);
							naturalLibrary = naturalSource.getNaturalLibrary();
						} catch (NaturalLibraryException e) {
							naturalSource = null;
							naturalLibrary = null;
						} catch (NaturalObjectException e) {
							naturalSource = null;
							naturalLibrary = null;
						}
						if (naturalSource != null) {
							setNewBrowserText(new NatDocViewHistory(history, ENatDocViewHistory.SOURCE, naturalSource));
						}
					}
				}
				if ((part instanceof INaturalSourceEditor) && (selection instanceof ITextSelection)
						&& (part instanceof IEditorPart)) {
					// The cast is unchecked, so parts implementing INaturalSourceEditor are
					// expected to be ITextEditors as well.
					ITextEditor editor = (ITextEditor) part;
					IEditorInput editorInput = editor.getEditorInput();
					if (editorInput instanceof IFileEditorInput) {
						setNewBrowserText(new NatDocViewHistory(history, ENatDocViewHistory.EDITOR, part));
					}
				}
			}
		}
	}

	/**
	 * Locates a known file on the class path and strips its name to get the folder URL:
	 * ".../NATdoc/DOCtags/NATtag_summary-docu.html" becomes ".../NATdoc/DOCtags/". Returns an
	 * empty string when the resource is absent.
	 */
	private String getTagsPath() {
		if (templatePath.equals("bundleresource://")) {
			ClassLoader cl = this.getClass().getClassLoader();
			URL tPath = cl.getResource("/NATdoc/DOCtags/NATtag_summary-docu.html");
			if (tPath != null) {
				return tPath.toExternalForm().replace("NATtag_summary-docu.html", "");
			}
			return "";
		} else {
			return templatePath + fileSeparator + "DOCtags" + fileSeparator;
		}
	}

	private String getTemplatePath() {
		if (templatePath.equals("bundleresource://")) {
			ClassLoader cl = this.getClass().getClassLoader();
			URL tPath = cl.getResource("/NATdoc/DOCtemplate/natdoc-index.html");
			if (tPath != null) {
				return tPath.toExternalForm().replace("natdoc-index.html", "");
			}
			return "";
		} else {
			return templatePath + fileSeparator + "DOCtemplate" + fileSeparator;
		}
	}

	/**
	 * Same lookup as getTemplatePath, with the subfolder name appended between slashes, for
	 * example "view" for the view templates.
	 */
	private String getTemplatePath(final String directory) {
		if (templatePath.equals("bundleresource://")) {
			ClassLoader cl = this.getClass().getClassLoader();
			URL tPath = cl.getResource("/NATdoc/DOCtemplate/natdoc-index.html");
			if (tPath != null) {
				String templPath = tPath.toExternalForm().replace("natdoc-index.html", "");
				return templPath + "/" + directory + "/";
			}
			return "";
		} else {
			return templatePath + fileSeparator + "DOCtemplate" + fileSeparator + directory + fileSeparator;
		}
	}

	/**
	 * Wraps content in the natdoc-info.html template by replacing its $DO_CONTENT$ marker.
	 */
	private String genDocInfo(final String content) {
		String fileContent = "";
		fileContent = rm.readIntoStringWithLinebreak(getTemplatePath("view") + "natdoc-info.html");
		fileContent = fileContent.replace("$DO_CONTENT$", content);
		return fileContent;
	}

	/**
	 * Configures the shared parser with the source project's parser properties and mode, plus an
	 * object provider built from workspace coordinates. It then parses the text and fills
	 * natdoc-view.html. Parse exceptions are swallowed, so the page is still built from whatever
	 * the parser holds. If parseSource is null, the result is an empty string.
	 */
	private String genDoc(final INaturalSource naturalSource, final String path, final String fileName,
			final String fileSource) {
		String fileContent = "";

		if (parseSource != null) {
			parseSource.setAuthor(true);
			parseSource.setNoDeprecated(false);
			parseSource.setNaturalParserProperties(naturalSource.getNaturalProject().getNaturalParserProperties());
			parseSource.setNaturalParserIdentifier(
					naturalSource.getNaturalProject().getNaturalParserProperties().getParserIdentifier());
			String sourcepath = NaturalProjectStructure.getInstance(naturalSource.getNaturalProject())
					.getLibraryRootContainer().getLocation().toOSString();
			File projectFile;
			String workspacePath;
			String workspaceProject;
			String workspaceRoot;
			IWorkspaceAccess workspaceAccess;
			// With a root folder, the library root sits one level below the project. On Windows,
			// "C:\ws\proj\libs" splits into C:, ws, proj and libs, giving project folder
			// "C:\ws\proj" (searched for .natural), workspace path "C:/ws", project "proj" and
			// root "libs".
			if (naturalSource.getNaturalProject().hasRootFolder()) {
				String[] folder = sourcepath.replace(FILE_SEPARATOR, "/").split("/");
				StringBuffer newSourcePath = new StringBuffer(folder[0]);
				for (int ii = 1; ii < folder.length - 1; ii++) {
					newSourcePath.append(FILE_SEPARATOR);
					newSourcePath.append(folder[ii]);
				}
				projectFile = getNatProject(newSourcePath.toString());
				newSourcePath = new StringBuffer(folder[0]);
				for (int ii = 1; ii < folder.length - 2; ii++) {
					newSourcePath.append(FILE_SEPARATOR);
					newSourcePath.append(folder[ii]);
				}
				workspacePath = normalizeWorkspacePath(newSourcePath.toString());
				workspaceProject = folder[folder.length - 2];
				workspaceRoot = folder[folder.length - 1];
				workspaceAccess = WorkspaceAccessFactory.create(normalizeWorkspacePath(newSourcePath.toString()),
						folder[folder.length - 2], folder[folder.length - 1], null);
			} else {
				// Without a root folder, the library root is the project folder itself: "/ws/proj"
				// splits into "", ws and proj, giving workspace path "/ws", project "proj" and no
				// root. The .natural file is searched in sourcepath.
				String[] folder = sourcepath.replace(FILE_SEPARATOR, "/").split("/");
				StringBuffer newSourcePath = new StringBuffer(folder[0]);
				for (int ii = 1; ii < folder.length - 1; ii++) {
					newSourcePath.append(FILE_SEPARATOR);
					newSourcePath.append(folder[ii]);
				}
				projectFile = getNatProject(sourcepath);
				workspacePath = normalizeWorkspacePath(newSourcePath.toString());
				workspaceProject = folder[folder.length - 1];
				workspaceRoot = null;
				workspaceAccess = WorkspaceAccessFactory.create(normalizeWorkspacePath(newSourcePath.toString()),
						folder[folder.length - 1], null, null);
			}
			NATdocNaturalParserObjectProvider naturalParserObjectProvider = new NATdocNaturalParserObjectProvider(
					workspaceAccess,
					workspacePath, workspaceProject, workspaceRoot, projectFile);
			parseSource.setNaturalParserObjectProvider(naturalParserObjectProvider);

			NATdocNaturalParserOptions parserOptions = new NATdocNaturalParserOptions();
			parserOptions.setEParserMode(naturalSource.getNaturalProject().getNaturalParserProperties().getParserMode());
			parseSource.setNaturalParserOptions(parserOptions);
			parseSource.initParser();
			try {
				parseSource.setFile(path, fileName, fileSource);
				parseSource.parse();
			} catch (Exception e) {
			}

			fileContent = rm.readIntoStringWithLinebreak(getTemplatePath("view") + "natdoc-view.html");
			fileContent = fileContent.replace("$DO_SOURCETYPE$", naturalSource.getType().getDesc());
			fileContent = fileContent.replace("$DO_SOURCEFILENAME$", fileName);
			// The parser's long name takes precedence over the object name in the title.
			if (parseSource.getLongName() != null) {
				fileContent = fileContent.replace("$DO_SOURCENAME$", parseSource.getLongName());
			} else {
				fileContent = fileContent.replace("$DO_SOURCENAME$", naturalSource.getName());
			}
			fileContent = fileContent.replace("$DO_LIBRARYNAME$", naturalSource.getNaturalLibrary().getName());
			fileContent = fileContent.replace("$DO_SOURCEDESCRIPTIONTAGS$", parseSource.sourceDescriptionTags());
			// One section per detail kind; summaryDetail returns an empty string for kinds the
			// parser found nothing for, so those sections vanish from the page.
			fileContent = fileContent.replace("$SUMMARY(RETURN)$", summaryDetail("Return", 'R'));
			fileContent = fileContent.replace("$SUMMARY(PARAMETER)$", summaryDetail("Parameter", 'P'));
			fileContent = fileContent.replace("$SUMMARY(GLOBAL)$", summaryDetail("Global", 'G'));
			fileContent = fileContent.replace("$SUMMARY(INDEPENDENT)$", summaryDetail("Independent", 'I'));
			fileContent = fileContent.replace("$SUMMARY(OBJECT)$", summaryDetail("Object", 'O'));
			fileContent = fileContent.replace("$SUMMARY(CONTEXT)$", summaryDetail("Context", 'C'));
			fileContent = fileContent.replace("$SUMMARY(DDM)$", summaryDetail("Data Definition Modul", 'D'));
		}
		return fileContent;
	}

	private String normalizeWorkspacePath(String fullPath) {
		fullPath = fullPath.replace(FILE_SEPARATOR, String.valueOf('/'));
		return fullPath;
	}

	/**
	 * Returns the ".natural" file of the given directory, or null when the path is not a directory
	 * or no such file exists.
	 */
	private File getNatProject(final String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(final File dir, final String name) {
					return name.equals(".natural");
				}
			};
			File[] files = file.listFiles(filter);
			if ((files.length == 1) && (files[0] != null) && (files[0].getName().equals(".natural"))) {
				return files[0];
			}
		}
		return null;
	}

	/**
	 * Loads the section template and the line template, and embeds the line template at
	 * $DETAILLINE$. The parser's detail for the type is inserted at $DO_DETAIL$; 'R' uses
	 * returnParameter, the other letters detail(type). Any leftover $DETAILLINE$ markers are then
	 * removed, and inline docRoot, linkplain and link tags are resolved.
	 */
	private String summaryDetail(final String name, final char type) {
		String fileContent = "";
		String fileSummary = rm.readIntoStringWithLinebreak(getTemplatePath("view") + "natdoc-view($DETAIL($TYPE$)$).html");
		String fileSummaryLine = rm
				.readIntoStringWithLinebreak(getTemplatePath("view") + "natdoc-view($DETAILLINE$).html");
		fileContent = fileSummary;
		fileContent = fileContent.replace("$DO_TYPE$", name);
		fileContent = fileContent.replace("$DETAILLINE$", fileSummaryLine);
		String detail = null;
		if (type == 'R') {
			detail = parseSource.returnParameter();
		} else {
			detail = parseSource.detail(type);
		}
		// A blank detail returns an empty string, so the section is dropped entirely instead of
		// being shown without rows.
		if (detail.trim().length() == 0) {
			return "";
		}
		fileContent = fileContent.replace("$DO_DETAIL$", detail);
		fileContent = fileContent.replace("$DETAILLINE$", "");

		fileContent = parseSource.lineTag(fileContent, "docRoot");
		fileContent = parseSource.lineTag(fileContent, "linkplain");
		fileContent = parseSource.lineTag(fileContent, "link");
		return fileContent;
	}
}

/*
 * Imports data fields picked in a selection dialog into the map that owns the selected outline
 * element. The dialog supplies either checked AST nodes from a parsed source or plain
 * data-definition lines, which are wrapped and parsed here. In both cases the AST root is walked
 * by a MapFieldVisitor that adds the fields to the map model. A menu-triggered import starts at
 * the last context-menu row and column stored on the map. Two model tags are set only around that
 * walk.
 */
package com.zallador.naturalone.natural.mapeditor.handlers;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.ddmeditor.wizards.internal.NaturalInsertDataFieldSelectionDialog;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.parser.MapFieldVisitor;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This handler imports the data fields chosen in a selection dialog into
 * the map.
 */
public class ImportDataFieldsHandler extends AbstractHandler {

	/**
	 * Exceptions raised during the import are caught and logged through MapEditorLog, and the
	 * method returns null on every path.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			ISelection selection = HandlerUtil.getCurrentSelection(event);
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				assert (structuredSelection.size() == 1) : "structuredSelection.size !=1 ";
				Object object = structuredSelection.getFirstElement();
				if (object instanceof IHierarchyObject) {
					// the Natural source the map belongs to
					IHierarchyObject hierarchyObject = (IHierarchyObject) object;
					// The owning Natural source comes from the element's NATURAL_OBJECT tag and is
					// handed to the dialog.
					INaturalSource naturalSource = (INaturalSource) hierarchyObject
							.findTag("NATURAL_OBJECT");
					final Shell shell = HandlerUtil.getActiveShell(event);

					final IWorkbenchSite site = HandlerUtil.getActiveSite(event);

					NaturalInsertDataFieldSelectionDialog naturalInsertDataFieldSelectionDialog = new NaturalInsertDataFieldSelectionDialog(
							shell, naturalSource, true);
					IMapModel mapModel = ((IHierarchyObject) object).getModel();

					// Nothing happens unless the dialog is confirmed with OK. naturalASTRootNode
					// stays null until one of the two branches below finds a root, and the import
					// runs only if one does.
					if (naturalInsertDataFieldSelectionDialog.open() == Window.OK) {
						INaturalASTNode naturalASTRootNode = null;

						// Here we get the checked AST nodes;
						// null when the dialog only supplies source lines

						List<INaturalASTNode> checkedASTNodes = naturalInsertDataFieldSelectionDialog
								.getCheckedASTNodes();
						// In this branch checkedASTNodes stays null and is passed to
						// MapFieldVisitor as null, with the freshly parsed root as the node to
						// walk.
						if (checkedASTNodes == null) {
							// Here we get the data definitions as source lines
							String[] dataDefinitionSourceLines = (String[]) naturalInsertDataFieldSelectionDialog
									.getDataDefinitionSourceLines();
							if (dataDefinitionSourceLines != null) {
								StringBuffer generatedNaturalSource = new StringBuffer();
								for (int i = 0; i < dataDefinitionSourceLines.length; i++) {
									generatedNaturalSource
											.append(dataDefinitionSourceLines[i]);
									generatedNaturalSource.append(System
											.getProperty("line.separator"));
								}

								if (NaturalMapEditorPlugin.DEBUG_IMPORT_DATA_FIELDS) {
									NaturalPluginTrace
											.write("com.zallador.naturalone.natural.mapeditor",
													generatedNaturalSource
															.toString());
								}

								/*
								 * here we are parsing the data definitions
								 * inside a dummy Define-data-local clause.
								 */
								INaturalParserInternal naturalParser = naturalInsertDataFieldSelectionDialog
										.getNaturalParser();

								// %s receives the joined lines. For lines L1 and L2 the parsed
								// text is DEFINE DATA LOCAL, then L1 and L2 each followed by the
								// line separator, then END-DEFINE END.
								String defineDataSourceFragment = "DEFINE DATA LOCAL %s END-DEFINE END";

								String s = String.format(
										defineDataSourceFragment,
										generatedNaturalSource.toString());
								// The map model's parser options are used, so the fragment is
								// parsed under the map's own settings.
								naturalParser.parseSource(s, null, null,
										mapModel.getParserOptions());

								naturalASTRootNode = naturalParser
										.getNaturalASTRoot();

								assert (naturalASTRootNode != null) : "naturalASTRootNode is null";
								// A parse error aborts the import before any field is added. The
								// dialog is queued with asyncExec to run later on the display
								// thread, and the same text is logged as an exception.
								if (naturalASTRootNode != null
										&& naturalASTRootNode.isError()) {

									shell.getDisplay().asyncExec(
											new Runnable() {
												public void run() {
													String message = Messages.ImportDataFieldsHandler_Internal_error_occured;
													String infomsg = Messages.ImportDataFieldsHandler_Import_data_fields_failed;
													MessageDialog
															.openInformation(
																	shell,
																	message,
																	infomsg);
													MapEditorLog.logException(

													new Exception(message
															+ " :" + infomsg));

												}
											});

									return null;
								}

							}
						} else {
							// An empty checked list leaves the root null, so nothing is imported.
							if (!checkedASTNodes.isEmpty()) {
								INaturalASTNode naturalASTNode = checkedASTNodes.get(0);
								// Climbs parent links from the first checked node to its enclosing
								// root node, which is what the visitor walks. The checked list
								// itself is still handed to the visitor.
								while (!(naturalASTNode instanceof INaturalASTRootNode)) {
									naturalASTNode = (INaturalASTNode) naturalASTNode.getParent();
								}
								naturalASTRootNode = naturalASTNode;
							}
						}

						if (naturalASTRootNode != null) {
							MapFieldVisitor fmdMapVisitor = new MapFieldVisitor(
									site, mapModel, checkedASTNodes);
							// get the last context menu row and column
							Object eventTrigger = event.getTrigger();
							// The stored position is used only when a menu item triggered the
							// command. Each coordinate is applied only within 1 to the page size
							// for the row and 1 to the line size for the column. On a 24-row page
							// a stored row of 30 is ignored and setRow is not called.
							if (eventTrigger instanceof Event
									&& ((Event) eventTrigger).widget instanceof MenuItem) {
								IMap map = (IMap) mapModel.getRoot();
								// row
								Integer row = (Integer) map
										.getTag("LAST_CONTEXT_MENU_ROW");
								if (row != null
										&& row.intValue() > 0
										&& row.intValue() <= map.getPageSize()) {
									fmdMapVisitor.setRow(row);
								}
								// column
								Integer col = (Integer) map
										.getTag("LAST_CONTEXT_MENU_COLUMN");
								if (col != null
										&& col.intValue() > 0
										&& col.intValue() <= map.getLineSize()) {
									fmdMapVisitor.setCol(col);
								}

							}
							// A DDM import sets IMPORT_VIEW_FIELD_FROM_DEFINE_DATA to false, and
							// any other object type sets it to true.
							boolean isImportFromDDM = naturalInsertDataFieldSelectionDialog
									.getNaturalObjectType()
									.equals(ENaturalObjectType.DDM);
							mapModel
									.setTag(
											"IMPORT_VIEW_FIELD_FROM_DEFINE_DATA",
											!isImportFromDDM);
							mapModel.setTag(
									"IMPORTING_FROM_LAYOUT_EDITOR",
									true);
							naturalASTRootNode.accept(fmdMapVisitor);
							mapModel
									.removeTag("IMPORT_VIEW_FIELD_FROM_DEFINE_DATA");
							mapModel
									.removeTag("IMPORTING_FROM_LAYOUT_EDITOR");
						}
					}
				}
			}
		} catch (Exception e) {
			MapEditorLog.logException(e);
		}

		return null;
	}
}

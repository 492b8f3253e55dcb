package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldList;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRuleList;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTVisitor;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Factory to return positioning visitor suitable for given model element.
 * <p>
 * Summary:
 * <ul>
 * <li>Creation of positioning visitors for currently selected model elements in
 * model view
 * </ul>
 */
public class MapPositioningVisitorFactory {

	/**
	 * Creates suitable positioning visitor for given model element
	 * <p>
	 * 
	 * @param provider
	 *            the selection provider of the active map editor
	 * @param obj
	 *            the model element currently selected in the model view or the
	 *            parent of the selected object
	 * @return positioning visitor
	 */
	public static INaturalASTVisitor create(ISelectionProvider provider, IHierarchyObject obj) {

		// The first matching type wins, so the order of these checks matters for objects that
		// implement several model interfaces. Text constants and data fields are wrapped in
		// MapIOFilterVisitor. Any other object falls back to its parent, recursively, until a
		// known type is found. Returns null for a null object or when no ancestor matches.
		if (obj instanceof IMap) {
			return new MapPositioningVisitor(provider, (IMap) obj);
		} else if (obj instanceof IMapDataSection) {
			return new MapDataSectionPositioningVisitor(provider, (IMapDataSection) obj);
		} else if (obj instanceof IMapData) {
			return new MapDataPositioningVisitor(provider, (IMapData) obj);
		} else if (obj instanceof IFieldList) {
			return new FieldListPositioningVisitor(provider, (IFieldList) obj);
		} else if (obj instanceof ITextConstant) {
			return new MapIOFilterVisitor(new TextConstantPositioningVisitor(
					provider,
					(ITextConstant) obj));
		} else if (obj instanceof IDataField) {
			return new MapIOFilterVisitor(new DataFieldPositioningVisitor(provider, (IDataField) obj));
		} else if (obj instanceof IFieldElement) {
			return new FieldElementPositioningVisitor(provider, (IFieldElement) obj);
		} else if (obj instanceof IRuleList) {
			return new RuleListPositioningVisitor(provider, (IRuleList) obj);
		} else if (obj instanceof IRule) {
			return new RulePositioningVisitor(provider, (IRule) obj);
		} else if (obj != null) {
			return create(provider, obj.getParent());
		} else {
			return null;
		}

	}
}

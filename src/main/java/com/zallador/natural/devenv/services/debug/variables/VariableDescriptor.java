/*
 * Carries one parsed variable reference. The full text, variable and group names are fixed at
 * construction. The array and constant details are set afterwards through setters and read as
 * false, 0 or null until then.
 */
package com.zallador.natural.devenv.services.debug.variables;

import java.util.List;

/**
 * Describes a variable reference as written in the source: its full text (with label and
 * indices), the variable, its group and its array indices.
 */
public class VariableDescriptor {

	private final String fullName;
	private final String variableName;
	private final String groupName;
	private boolean positionedOnQualifierToken;
	private boolean isArray;
	private String arrayIndexString;
	/**
	 * The index string, the dimension and the two index lists are set independently. Nothing here
	 * keeps them consistent, so the list sizes need not equal arrayDimension.
	 */
	private int arrayDimension;
	private List<Integer> arrayIndexList;
	private List<String> arrayIndexExpressionList;
	private boolean simpleConstantReference;
	/**
	 * The two constant-reference flags are independent; setting the second does not set the first.
	 */
	private boolean simpleConstantReferenceResolvedFromExpression;

	/**
	 * @param fullName the reference as written, which is also the variable
	 */
	public VariableDescriptor(String fullName) {
		// For an unqualified reference without indices, e.g. #A, the full text is also the
		// variable name and the group is null.
		this(fullName, fullName, null);
	}

	public VariableDescriptor(String fullName, String variableName) {
		// For text with more than the variable, e.g. #A(1) with variable #A; the group is null.
		this(fullName, variableName, null);
	}

	/**
	 * @param fullName the reference as written, e.g. GRP.#A(#I)
	 * @param variableName the variable, e.g. #A
	 * @param groupName the qualifying group, e.g. GRP, or null
	 */
	public VariableDescriptor(String fullName, String variableName, String groupName) {
		this.fullName = fullName;
		this.variableName = variableName;
		this.groupName = groupName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getVariableName() {
		return variableName;
	}

	public String getGroupName() {
		return groupName;
	}

	public boolean isInGroup() {
		// Qualification depends only on a non-null group name; an empty group string still counts
		// as a group.
		return groupName != null;
	}

	public boolean isPositionedOnQualifierToken() {
		return positionedOnQualifierToken;
	}

	public void setPositionedOnQualifierToken(boolean positionedOnQualifierToken) {
		this.positionedOnQualifierToken = positionedOnQualifierToken;
	}

	public boolean isArray() {
		return isArray;
	}

	public void setIsArray(boolean isArray) {
		// Stored as given, not derived from arrayDimension or the index lists.
		this.isArray = isArray;
	}

	public String getArrayIndexString() {
		return arrayIndexString;
	}

	public void setArrayIndexString(String arrayIndexString) {
		this.arrayIndexString = arrayIndexString;
	}

	public int getArrayDimension() {
		return arrayDimension;
	}

	public void setArrayDimension(int arrayDimension) {
		this.arrayDimension = arrayDimension;
	}

	public List<Integer> getArrayIndexList() {
		return arrayIndexList;
	}

	public void setArrayIndexList(List<Integer> arrayIndexList) {
		// The list is kept by reference, so later changes by the caller show in getArrayIndexList.
		this.arrayIndexList = arrayIndexList;
	}

	public List<String> getArrayIndexExpressionList() {
		return arrayIndexExpressionList;
	}

	public void setArrayIndexExpressionList(List<String> arrayIndexExpressionList) {
		this.arrayIndexExpressionList = arrayIndexExpressionList;
	}

	public boolean isSimpleConstantReference() {
		return simpleConstantReference;
	}

	public void setSimpleConstantReference(boolean simpleConstantReference) {
		this.simpleConstantReference = simpleConstantReference;
	}

	public boolean isSimpleConstantReferenceResolvedFromExpression() {
		return simpleConstantReferenceResolvedFromExpression;
	}

	public void setSimpleConstantReferenceResolvedFromExpression(boolean resolvedFromExpression) {
		this.simpleConstantReferenceResolvedFromExpression = resolvedFromExpression;
	}
}

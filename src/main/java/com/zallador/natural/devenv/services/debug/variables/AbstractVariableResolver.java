/*
 * Resolves a variable reference in three steps that share state: parseVariable splits the
 * reference into label, name and the text inside the parentheses; resolveIndices turns that text
 * into numeric bounds, asking the subclass for the values of index variables; lookupVariable then
 * searches the frame's containers in a fixed order and returns the first hit. The results and
 * lastError are kept in fields between the steps, so an instance handles one lookup at a time and
 * the steps must run in that order. getVariables lists the top-level variables and rereads
 * containers flagged as changed. processParseAndLookupResult keeps one variable object per watch
 * expression across evaluations.
 */
package com.zallador.natural.devenv.services.debug.variables;

import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.PalIndicesFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the debug variables of a stack frame: it parses a variable reference such as
 * LABEL.#VAR(1,#I:3), works out its indices (constants or values of other variables) and looks the
 * variable up in the containers of the frame (local data first, then global data and the
 * containers of the frame's level). The debug model supplies the variable objects
 * through the abstract methods.
 */
public abstract class AbstractVariableResolver {

	/** Index type of indices that select one element in every dimension. */
	public static final int INDEX_TYPE_ELEMENT = 1;
	/** Index type of indices that select a range in some dimension. */
	public static final int INDEX_TYPE_RANGE = 2;

	/** The container types of a stack frame (see AbstractContainer): local, global and the two of the frame's level. */
	private static final int[] CONTAINER_TYPES = { 1, 2, 4, 8 };

	/**
	 * The characters allowed in names and labels besides letters and digits.
	 */
	private static final String NAME_CHARS = "#-_$&@/+"; //$NON-NLS-1$

	protected AbstractContainerPool containerPool;
	protected Object debugTarget;
	/**
	 * Set to 0 at the start of each resolveIndices; the subclass's getIndexValue signals a failure
	 * by making it nonzero.
	 */
	protected int lastError;

	private String label;
	private String variable;
	/**
	 * Left set after a -3 result, so a later resolveIndices would read it; lookupVariable returns
	 * before that happens.
	 */
	private String indicesPart;
	private String variableIndex;
	private IPalIndices indices;
	private boolean requestAiv;
	private boolean requestContext;
	private boolean requestGda;

	/**
	 * @return the integer value of the variable used as an index; lastError tells failures
	 */
	protected abstract int getIndexValue(IPalTypeDbgStackFrame dbgStackFrame, String variable) throws Exception;

	protected abstract IPalTypeDbgSyt getSytfromObject(Object variable);

	protected abstract IPalTypeDbgVarDesc getVarDescfromObject(Object variable);

	protected abstract IPalTypeDbgVarContainer getVarContainerfromObject(Object variable);

	protected abstract void clearVariable(Object variable, boolean action) throws Exception;

	protected abstract boolean isMaterialized(Object natValue);

	protected abstract String getNamefromObject(Object variable) throws Exception;

	protected abstract void setIndices(Object natValue, IPalIndices indices);

	protected abstract boolean hasVariableIndices(Object variable);

	protected abstract IPalIndices getIndices(Object variable);

	protected abstract Object getVarValuefromObject(Object variable) throws Exception;

	protected abstract boolean isValueOf(Object variable, Object exprVariable, boolean checkVariable,
			boolean checkValueChunk) throws Exception;

	protected abstract Object createExprResult(String expression, Object debugValue, String[] errors, Exception exception);

	protected abstract void outputStatus(Object debugTarget, String msg);

	protected abstract AbstractContainer createLookupKey(IPalTypeDbgStackFrame palStackFrame, int variableType);

	public void setContainerPool(AbstractContainerPool containerPool) {
		this.containerPool = containerPool;
	}

	public void setDebugTarget(Object debugTarget) {
		this.debugTarget = debugTarget;
	}

	/** The application independent variables changed: they are read again. */
	public void setRequestAiv(boolean requestAiv) {
		this.requestAiv = requestAiv;
	}

	/** The context variables changed: they are read again. */
	public void setRequestContext(boolean requestContext) {
		this.requestContext = requestContext;
	}

	/** The global data area changed: it is read again. */
	public void setRequestGda(boolean requestGda) {
		this.requestGda = requestGda;
	}

	public String getLabel() {
		return label;
	}

	public String getVariable() {
		return variable;
	}

	/**
	 * @return the text between the parentheses of the last parsed reference, or null
	 */
	public String getIndicesPart() {
		return indicesPart;
	}

	/**
	 * @return the index variable that could not be resolved (last error -5)
	 */
	public String getVariableIndex() {
		return variableIndex;
	}

	/**
	 * @return the indices last resolved, or null
	 */
	public IPalIndices getIndices() {
		return indices;
	}

	/**
	 * @return 0, or -1 (variable not found), -2 (variable of the wrong type), -5 (an index
	 *         variable could not be resolved)
	 */
	public int getLastError() {
		return lastError;
	}

	/**
	 * @return {@link #INDEX_TYPE_ELEMENT} if every dimension selects one element, else
	 *         {@link #INDEX_TYPE_RANGE}
	 */
	public static int getArrayIndexType(int[] lower, int[] upper, int numberDimensions) {
		// Only the first numberDimensions entries are compared: lower {2,1} and upper {2,3} differ
		// in the second dimension, giving INDEX_TYPE_RANGE.
		for (int i = 0; i < numberDimensions; i++) {
			if (lower[i] != upper[i]) {
				return INDEX_TYPE_RANGE;
			}
		}
		return INDEX_TYPE_ELEMENT;
	}

	/**
	 * Parses a variable reference.
	 *
	 * @param text the reference itself (flags 1) or a source text
	 * @param offset the offset in the source text of the reference to parse
	 * @param flags 1 if text is the reference
	 * @return 0, -1 if there is no variable, -3 if the indices cannot be read, -6 (in a source text)
	 *         if the indices give a range
	 */
	public int parseVariable(String text, int offset, int flags) {
		// The earlier results are cleared first, so getters never mix two parses.
		label = null;
		variable = null;
		indicesPart = null;
		indices = null;
		if (text == null) {
			return -1;
		}
		// Tracing "LABEL.#VAR(1,#I:3)" with flags 1: name "LABEL.#VAR" splits at the last dot into
		// label "LABEL" and variable "#VAR", indicesPart becomes "1,#I:3" with 2 parts, and the
		// result is 0.
		String reference = (flags & 1) == 1 ? text.trim() : referenceAt(text, offset);
		int open = reference.indexOf('(');
		String name = open == -1 ? reference : reference.substring(0, open).trim();
		// The label is everything before the last dot, so a label that itself holds a dot fails
		// isName and gives -1.
		int dot = name.lastIndexOf('.');
		if (dot != -1) {
			label = name.substring(0, dot);
			name = name.substring(dot + 1);
		}
		if (name.isEmpty() || !isName(name) || (label != null && !isName(label))) {
			label = null;
			return -1;
		}
		variable = name;
		if (open != -1) {
			int close = reference.lastIndexOf(')');
			if (close < open || !reference.substring(close + 1).trim().isEmpty()) {
				// "A(1" (no close) or "A(1)x" (trailing text) keeps the rest as indicesPart for
				// error messages and returns -3.
				indicesPart = reference.substring(open + 1);
				return -3;
			}
			indicesPart = reference.substring(open + 1, close).trim();
			// The -1 limit keeps empty trailing parts, so "1,2," counts as 3 dimensions; more than
			// 3 cannot be read.
			if (indicesPart.isEmpty() || indicesPart.split(",", -1).length > 3) { //$NON-NLS-1$
				return -3;
			}
			// In a source text, only single elements are accepted, so "#A(1:3)" or "#A(*)" gives
			// -6.
			if ((flags & 1) == 0 && (indicesPart.contains(":") || indicesPart.contains("*"))) { //$NON-NLS-1$ //$NON-NLS-2$
				return -6;
			}
		}
		return 0;
	}

	private static boolean isName(String name) {
		for (char c : name.toCharArray()) {
			if (!Character.isLetterOrDigit(c) && NAME_CHARS.indexOf(c) == -1) {
				return false;
			}
		}
		// An empty string passes the loop, so this check is what rejects it.
		return !name.isEmpty();
	}

	private static boolean isNameChar(char c) {
		// Unlike isName, this takes the dot too, so "LABEL.#VAR" in a source text is scanned as
		// one reference.
		return Character.isLetterOrDigit(c) || NAME_CHARS.indexOf(c) != -1 || c == '.';
	}

	/** The name (with label) around offset, followed by its parenthesized indices, if any. */
	private static String referenceAt(String text, int offset) {
		// The offset is clamped into the text, so an offset outside it scans from the nearer end.
		int start = Math.min(Math.max(offset, 0), text.length());
		int end = start;
		while (start > 0 && isNameChar(text.charAt(start - 1))) {
			start--;
		}
		while (end < text.length() && isNameChar(text.charAt(end))) {
			end++;
		}
		int next = end;
		while (next < text.length() && text.charAt(next) == ' ') {
			next++;
		}
		// In "X := #A (2)" with the offset on "A", the scan gives "#A", skips the space, finds "("
		// and returns "#A (2)".
		if (next < text.length() && text.charAt(next) == '(') {
			int close = text.indexOf(')', next);
			int lineEnd = text.indexOf('\n', next);
			// Only a ")" on the same line closes the indices, and the first ")" ends them;
			// otherwise the reference runs to the line end without ")", and parseVariable then
			// returns -3.
			if (close != -1 && (lineEnd == -1 || close < lineEnd)) {
				end = close + 1;
			}
			else {
				end = lineEnd == -1 ? text.length() : lineEnd;
			}
		}
		return text.substring(start, end).trim();
	}

	/**
	 * Works out the indices of the last parsed reference: numbers, ranges (a:b) and variables, whose
	 * values are read in the given frame.
	 *
	 * @return the indices, or null if the reference has none or an index variable cannot be
	 *         resolved (last error -5)
	 */
	public IPalIndices resolveIndices(IPalTypeDbgStackFrame frame) throws Exception {
		lastError = 0;
		variableIndex = null;
		indices = null;
		if (indicesPart == null) {
			return null;
		}
		// Unlike parseVariable, this split drops empty trailing parts, so "1,2," yields 2
		// dimensions here.
		String[] dimensions = indicesPart.split(","); //$NON-NLS-1$
		// Four slots leave room for the at most 3 dimensions parseVariable accepts.
		int[] lower = new int[4];
		int[] upper = new int[4];
		int flags = 0;
		for (int i = 0; i < dimensions.length; i++) {
			String dimension = dimensions[i].trim();
			if (dimension.equals("*")) { //$NON-NLS-1$
				// A "*" dimension leaves its bounds at 0 and sets flag 0x40, which forces
				// INDEX_TYPE_RANGE below.
				flags |= 0x40;
				continue;
			}
			int colon = dimension.indexOf(':');
			String low = colon == -1 ? dimension : dimension.substring(0, colon).trim();
			// A single index gives the same text for both bounds, so an index variable is read
			// twice; with #I = 2, "#I:3" gives lower 2 and upper 3.
			String high = colon == -1 ? dimension : dimension.substring(colon + 1).trim();
			Integer lowValue = indexValue(frame, low);
			// When the lower bound fails, the upper one is not tried, so variableIndex names the
			// first unresolved index.
			Integer highValue = lowValue == null ? null : indexValue(frame, high);
			if (highValue == null) {
				return null;
			}
			lower[i] = lowValue;
			upper[i] = highValue;
		}
		indices = PalIndicesFactory.newInstance(lower, upper, dimensions.length, false,
				(flags & 0x40) != 0 ? INDEX_TYPE_RANGE : getArrayIndexType(lower, upper, dimensions.length), flags);
		return indices;
	}

	private Integer indexValue(IPalTypeDbgStackFrame frame, String index) throws Exception {
		try {
			// Plain numbers, including negative ones such as "-1", never reach the subclass.
			return Integer.valueOf(index);
		}
		catch (NumberFormatException e) {
			int value = getIndexValue(frame, index);
			if (lastError != 0) {
				// Whatever the subclass set is replaced by -5, the one code callers check for an
				// unresolved index.
				lastError = -5;
				variableIndex = index;
				return null;
			}
			return value;
		}
	}

	/**
	 * @return the 1-based dimension whose index lies outside the defined bounds, or 0
	 */
	public int getDimInvalidIndex(IPalIndices defined, IPalIndices given) {
		for (int i = 0; i < given.getNumberDimensions(); i++) {
			// Defined bounds 1..10 and given 0..5 return 1; a reversed range such as 5:2 is
			// invalid too.
			if (given.getLower()[i] < defined.getLower()[i] || given.getUpper()[i] > defined.getUpper()[i]
					|| given.getLower()[i] > given.getUpper()[i]) {
				return i + 1;
			}
		}
		return 0;
	}

	/** The global data area container counts only for a frame that names one. */
	private static int[] containerTypes(IPalTypeDbgStackFrame frame) {
		// Null, empty or blank GDA names all drop type 2 from the search.
		boolean hasGda = frame != null && frame.getGdaObject() != null && !frame.getGdaObject().trim().isEmpty();
		return hasGda ? CONTAINER_TYPES : new int[] { 1, 4, 8 };
	}

	/**
	 * Looks a variable up in the containers of the frame.
	 *
	 * @return the variable, or null
	 */
	public Object lookupVariable(IPalTypeDbgStackFrame frame, String label, String variable, IPalIndices indexInfo,
			int lineReference, int flags) throws Exception {
		for (int type : containerTypes(frame)) {
			// A key with no pooled container is returned as it is, so the lookup still runs on a
			// fresh container.
			AbstractContainer container = containerPool.get(createLookupKey(frame, type));
			Object found = container.lookupVariable(label, variable, indexInfo, lineReference, flags);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Parses the reference and looks it up in the containers of the frame.
	 *
	 * @return the variable, or null (see {@link #getLastError()})
	 */
	public Object lookupVariable(String reference, int flags, IPalTypeDbgStackFrame frame) throws Exception {
		// Any parse failure, including -3 for unreadable indices, is reported as -1.
		if (parseVariable(reference, 0, 1) != 0) {
			lastError = -1;
			return null;
		}
		String name = this.variable;
		String group = this.label;
		IPalIndices indexInfo = resolveIndices(frame);
		// Here lastError can only be -5, set by indexValue.
		if (lastError != 0) {
			return null;
		}
		Object found = lookupVariable(frame, group, name, indexInfo, 0, flags);
		lastError = found == null ? -1 : 0;
		return found;
	}

	/**
	 * Looks the variable of the descriptor up in the containers of the frame.
	 */
	public Object lookupVariable(VariableDescriptor variableDescriptor, IPalTypeDbgStackFrame frame, int flags)
			throws Exception {
		return lookupVariable(variableDescriptor.getFullName(), flags, frame);
	}

	/**
	 * @return the top level variables of the frame: its local variables and one node each for the
	 *         other containers
	 */
	public Object[] getVariables(IPalTypeDbgStackFrame frame, boolean isMainframe) throws Exception {
		List<Object> variables = new ArrayList<Object>();
		for (int type : containerTypes(frame)) {
			AbstractContainer container = containerPool.get(createLookupKey(frame, type));
			IPalTypeDbgVarContainer palContainer = container.getPalContainer();
			// Containers flagged as changed are emptied so that getVariables reads them again.
			if ((palContainer.isGlobal() && requestGda) || (palContainer.isAiv() && requestAiv)
					|| (palContainer.isContext() && requestContext)) {
				container.resetVariables();
			}
			for (Object variable : container.getVariables()) {
				variables.add(variable);
			}
		}
		// The flags are cleared only after every container has been read, so a refresh applies to
		// exactly one call; if a container throws, they stay set for the next call.
		requestGda = false;
		requestAiv = false;
		requestContext = false;
		return variables.toArray();
	}

	/**
	 * Parses the expression and looks its variable up in the frame.
	 */
	public IParseExpressionResult parseExpressionAndLookup(String expression, IPalTypeDbgStackFrame frame,
			boolean isMainframe) {
		ParseExpressionResult result = new ParseExpressionResult();
		try {
			result.variable = lookupVariable(expression, AbstractContainer.LOOKUP_VAR_FLAGS_NONE, frame);
			// Taken from the field set by resolveIndices during this lookup; it is null for a
			// reference without indices.
			result.indexInfo = indices;
			if (result.variable == null) {
				result.error = lastError == -5 ? "The index " + variableIndex + " cannot be resolved" //$NON-NLS-1$ //$NON-NLS-2$
						: "The variable " + expression + " was not found"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				IPalTypeDbgSyt syt = getSytfromObject(result.variable);
				result.xarray = syt != null && syt.isXarray();
			}
		}
		catch (Exception e) {
			// Some exceptions have no message, so toString keeps the error text non-null.
			result.error = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return result;
	}

	/**
	 * Keeps the variable with the watch expression of the pool and makes the evaluation result.
	 */
	public Object processParseAndLookupResult(AbstractExpressionPool expressionPool, String expression,
			IParseExpressionResult parseResult) {
		Object found = parseResult.getVariable();
		if (found == null) {
			outputStatus(debugTarget, parseResult.getError());
			// The error text goes both to the status output and into the result.
			return createExprResult(expression, null, new String[] { parseResult.getError() }, null);
		}
		try {
			NatWatchExpression watchExpression = expressionPool == null ? null : expressionPool.lookup(expression);
			if (watchExpression != null) {
				Object previous = watchExpression.getVariable();
				// When the new variable stands for the same value as the one kept before, the new
				// object is cleared and the old one kept, so the watch expression holds one object
				// across evaluations.
				if (previous != null && isValueOf(previous, found, true, false)) {
					clearVariable(found, true);
					found = previous;
				}
				else if (previous != null) {
					// A kept variable for a different value is cleared before it is replaced.
					clearVariable(previous, true);
				}
				watchExpression.setVariable(found);
			}
			Object value = getVarValuefromObject(found);
			parseResult.setResult(value);
			return createExprResult(expression, value, null, null);
		}
		catch (Exception e) {
			// String.valueOf turns a missing message into the text "null", so the error array
			// never holds null.
			return createExprResult(expression, null, new String[] { String.valueOf(e.getMessage()) }, null);
		}
	}

	/**
	 * The outer class fills the fields directly; callers get only the interface getters and
	 * setResult.
	 */
	private static final class ParseExpressionResult implements IParseExpressionResult {
		private Object variable;
		private IPalIndices indexInfo;
		private boolean xarray;
		private Object result;
		private String error;

		public Object getVariable() {
			return variable;
		}

		public boolean isVArrayElement() {
			return indexInfo != null && indexInfo.isVirtualArrayElement();
		}

		public boolean isXarray() {
			return xarray;
		}

		public Object getResult() {
			return result;
		}

		public void setResult(Object result) {
			this.result = result;
		}

		public IPalIndices getIndexInfo() {
			return indexInfo;
		}

		public String getError() {
			return error;
		}
	}
}

/*
 * Tests how the variable resolver splits a Natural variable reference into label, name and index
 * text, and how it turns that text into numeric indices. Index variables are looked up through
 * getIndexValue, which the test resolver overrides. A parse must come before resolveIndices, which
 * works on the parsed parts. getLastError reports the outcome of the last step.
 */
package com.zallador.natural.devenv.services.debug.variables;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.PalIndicesFactory;

import org.junit.jupiter.api.Test;

/**
 * The variable references of watch expressions, hovers and watchpoints: their parts and indices.
 */
class AbstractVariableResolverTest {

	/** #I has the value 3 in the frame; other index variables are not found. */
	private final AbstractVariableResolver resolver = new AbstractVariableResolver() {
		// Sets the protected lastError as a real lookup would: 0 and the value 3 for #I, and -1
		// with value 0 for any other name.
		protected int getIndexValue(IPalTypeDbgStackFrame frame, String variable) {
			lastError = variable.equals("#I") ? 0 : -1;
			return lastError == 0 ? 3 : 0;
		}

		// The remaining hooks return null, false or nothing, because these tests only parse and
		// resolve indices.
		protected IPalTypeDbgSyt getSytfromObject(Object variable) {
			return null;
		}

		protected IPalTypeDbgVarDesc getVarDescfromObject(Object variable) {
			return null;
		}

		protected IPalTypeDbgVarContainer getVarContainerfromObject(Object variable) {
			return null;
		}

		protected void clearVariable(Object variable, boolean action) {
		}

		protected boolean isMaterialized(Object natValue) {
			return false;
		}

		protected String getNamefromObject(Object variable) {
			return null;
		}

		protected void setIndices(Object natValue, IPalIndices indices) {
		}

		protected boolean hasVariableIndices(Object variable) {
			return false;
		}

		protected IPalIndices getIndices(Object variable) {
			return null;
		}

		protected Object getVarValuefromObject(Object variable) {
			return null;
		}

		protected boolean isValueOf(Object variable, Object exprVariable, boolean checkVariable, boolean checkValueChunk) {
			return false;
		}

		protected Object createExprResult(String expression, Object debugValue, String[] errors, Exception exception) {
			return null;
		}

		protected void outputStatus(Object debugTarget, String msg) {
		}

		protected AbstractContainer createLookupKey(IPalTypeDbgStackFrame palStackFrame, int variableType) {
			return null;
		}
	};

	@Test
	void parsesLabelVariableAndIndices() {
		// A result of 0 means success. The text before the dot is the label, and the text inside
		// the parentheses is kept unparsed as the indices part.
		assertEquals(0, resolver.parseVariable("GRP.#A(1,#I:5)", 0, 1));
		assertEquals("GRP", resolver.getLabel());
		assertEquals("#A", resolver.getVariable());
		assertEquals("1,#I:5", resolver.getIndicesPart());

		String source = "WRITE #TOTAL(2) 'x'";
		// The offset points inside the name, after the "#", yet the whole reference "#TOTAL" is
		// found.
		assertEquals(0, resolver.parseVariable(source, source.indexOf("TOTAL"), 0));
		assertEquals("#TOTAL", resolver.getVariable());
		assertNull(resolver.getLabel());

		// Offset 8 is again inside TOTAL. With the range 1:2 and a third argument of 0 the result
		// is -6, while the same call with the single index (2) succeeded.
		assertEquals(-6, resolver.parseVariable(source.replace("(2)", "(1:2)"), 8, 0));
		// An unclosed parenthesis and four index positions both give -3.
		assertEquals(-3, resolver.parseVariable("#A(1", 0, 1));
		assertEquals(-3, resolver.parseVariable("#A(1,2,3,4)", 0, 1));
		// A quoted literal is not a variable and gives -1.
		assertEquals(-1, resolver.parseVariable("'text'", 0, 1));
	}

	@Test
	void resolvesIndicesWithVariablesAndChecksBounds() throws Exception {
		resolver.parseVariable("#A(1,#I:5)", 0, 1);
		// The frame is null because the test getIndexValue ignores it. "#I:5" resolves to the
		// range 3 to 5 in the second dimension.
		IPalIndices indices = resolver.resolveIndices(null);
		assertEquals(0, resolver.getLastError());
		assertEquals(2, indices.getNumberDimensions());
		assertArrayEquals(new int[] { 1, 3 }, new int[] { indices.getLower()[0], indices.getLower()[1] });
		assertEquals(5, indices.getUpper()[1]);
		assertEquals(AbstractVariableResolver.INDEX_TYPE_RANGE, indices.getIndexType());

		IPalIndices defined = PalIndicesFactory.newInstance(new int[] { 1, 1 }, new int[] { 10, 4 }, 2, false, 2, 0);
		// Against bounds 1..10 and 1..4, the upper 5 in the second dimension is out of range. The
		// result 2 is the number of that dimension.
		assertEquals(2, resolver.getDimInvalidIndex(defined, indices));
		// Index 2,4 lies inside both bounds, so 0 means no invalid dimension.
		assertEquals(0, resolver.getDimInvalidIndex(defined, PalIndicesFactory.newInstance(new int[] { 2, 4 },
				new int[] { 2, 4 }, 2, false, 1, 0)));

		resolver.parseVariable("#A(#J)", 0, 1);
		// #J is not found, so resolution returns null. The error becomes -5, not the -1 set by the
		// lookup, and the failing name is kept for messages.
		assertNull(resolver.resolveIndices(null));
		assertEquals(-5, resolver.getLastError());
		assertEquals("#J", resolver.getVariableIndex());
	}
}

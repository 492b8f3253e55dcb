/*
 * Holds a session's watch expressions in a list guarded by the pool's own lock. A subclass
 * supplies the text comparison that lookup uses to find an expression by its text.
 */
package com.zallador.natural.devenv.services.debug.variables;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch expressions of a debug session.
 */
public abstract class AbstractExpressionPool {

	private final List<NatWatchExpression> pool = new ArrayList<NatWatchExpression>();

	/**
	 * @param expression an expression of the pool
	 * @param strExpression the text looked for
	 * @return whether the expression has that text
	 */
	protected abstract boolean isEqual(Object expression, String strExpression);

	public synchronized boolean add(NatWatchExpression expression) {
		// Duplicates are allowed; ArrayList.add always returns true.
		return pool.add(expression);
	}

	public synchronized boolean remove(Object expression) {
		// Removes only the first element equal to the argument and reports whether one was found.
		return pool.remove(expression);
	}

	/**
	 * @param strExpression the text of the expression
	 * @return the watch expression with that text, or null
	 */
	public synchronized NatWatchExpression lookup(String strExpression) {
		for (NatWatchExpression watchExpression : pool) {
			// Expressions with no expression object are skipped; the first match in insertion
			// order wins.
			if (watchExpression.getExpression() != null && isEqual(watchExpression.getExpression(), strExpression)) {
				return watchExpression;
			}
		}
		return null;
	}
}

package com.zallador.naturalone.natural.ide.propertytester.internal;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Special scenarios exist where certain action contributions are not wanted
 * such as during Natural development. Generically describe cases using this
 * class, then associate with the wanted action as a visibilityCondition.
 */
public class NaturalDevelopmentPropertyTester extends PropertyTester
{
	private static final String ISUNDERDEVELOPMENT_PROPERTY = "isUnderDevelopment";
	private static final String ISSHOWDEPENDENCIES_PROPERTY = "isShowDependencies";
	
	/*
	 * Currently always reports being under development.
	 */
	private boolean isUnderDevelopment()
	{
		return true;
	}

	/**
	 * Any property other than the two named ones evaluates to false, so a visibility condition
	 * naming an unknown property hides its contribution. Receiver, args and expectedValue are
	 * ignored.
	 */
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
	{
		
		if (property.equals(ISUNDERDEVELOPMENT_PROPERTY))
		{
			return isUnderDevelopment();
		}
		
		if (property.equals(ISSHOWDEPENDENCIES_PROPERTY))
		{
			// The answer comes from NaturalBuilder at each evaluation and is not cached here.
			return NaturalBuilder.isShowDependencies();
		}
		return false;
	}
}

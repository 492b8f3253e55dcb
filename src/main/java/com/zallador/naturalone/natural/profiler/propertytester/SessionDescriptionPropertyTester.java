/*
 * Answers Eclipse expression property tests on session descriptors by casting the receiver to
 * ISessionDescriptor and checking its active flag. The property name and arguments are not
 * consulted: with no expected value the test passes when the descriptor is active, otherwise when
 * the active flag equals the given Boolean.
 */
package com.zallador.naturalone.natural.profiler.propertytester;

import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ISessionDescriptor;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester for session description.
 */
public class SessionDescriptionPropertyTester extends PropertyTester
    {
        /**
         * {@inheritDoc}
         */
        public boolean test (final Object receiver, final String property, final Object[] args, final Object expectedValue)
            {
                ISessionDescriptor descriptor = (ISessionDescriptor)receiver;
                if (expectedValue == null)
                    {
                        return descriptor.isActive();
                    }
                else
                    {
                        return (descriptor.isActive() == ((Boolean)expectedValue).booleanValue());
                    }
            }
    }

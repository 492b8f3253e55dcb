/*
 * Exposes the common Natural preference context unchanged under the IDE package.
 */
package com.zallador.naturalone.natural.ide.preferences.external;

public class NaturalPreferenceContext extends com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext
{
}

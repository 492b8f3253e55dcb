/*
 * Callback for general-property changes that receives the project and the qualified name of the
 * changed property.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.core.runtime.QualifiedName;

public abstract interface INaturalProjectGeneralPropertiesChangedListener {

	public abstract void listen(INaturalProject naturalProject,
			QualifiedName propertyName);
}

/*
 * Editor input that reaches its profiling session only through a weak reference to the session
 * descriptor, so holding the input does not keep the descriptor alive. Every lookup reads the
 * reference again. Once the descriptor is collected, the model and the Natural object come back
 * null and the name falls back to a fixed default. Equality is the identity of the current
 * descriptors, while the hash is taken from the name.
 */
package com.zallador.naturalone.natural.profiler.editor;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.profiler.main.Checks;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ISessionDescriptor;

import java.lang.ref.WeakReference;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for the whole data model.
 */
public class ProfilerModelEditorInput implements IEditorInput {

	private final WeakReference<ISessionDescriptor> weakDescriptor;

	public ProfilerModelEditorInput(ISessionDescriptor descriptor) {
		Checks.ensureIsNotNull(descriptor);
		this.weakDescriptor = new WeakReference<>(descriptor);
	}

	private ISessionDescriptor getSessionDescriptor() {
		return weakDescriptor.get();
	}

	public IProfilerModel getProfilerModel() {
		ISessionDescriptor descriptor = getSessionDescriptor();
		return descriptor != null ? descriptor.getProfilerModel() : null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		if (INaturalObject.class.equals(adapter)) {
			ISessionDescriptor descriptor = getSessionDescriptor();
			return descriptor != null ? descriptor.getNaturalObject() : null;
		}
		return null;
	}

	@Override
	public boolean exists() {
		// Returning false tells Eclipse the input cannot be reopened later, so it is left out of
		// the recently opened editors list.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		ISessionDescriptor descriptor = getSessionDescriptor();
		return descriptor != null ? descriptor.getName() : "Natural Profiler";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return "";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on the name, so inputs that are equal by descriptor share it.
		// After the descriptor is collected, the name turns into the default and the hash changes
		// with it.
		result = prime * result + this.getName().hashCode();

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (this.getClass() != obj.getClass()) {
			return false;
		}

		ProfilerModelEditorInput other = (ProfilerModelEditorInput) obj;
		// Equal only when both hold the very same descriptor. Two inputs whose descriptors have
		// both been collected also compare equal, since both yield null here.
		if (getSessionDescriptor() == other.getSessionDescriptor()) {
			return true;
		}

		return false;
	}
}

/*
 * Starts a debug launch for a single executable Natural file chosen in a structured selection.
 * isEnabled resolves the selection and keeps the file in a field. It returns true only when the
 * file maps to a Natural object whose type is executable, and execute then reads that field. When
 * a debug attach environment is active, attaching is started for the file before the default debug
 * launch.
 */
package com.zallador.naturalone.natural.execdebug.ui.handlers;

import com.zallador.natural.devenv.services.attach.DebugAttachException;
import com.zallador.natural.devenv.services.attach.IDebugAttachEnv;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.attach.external.DebugAttachUtil;
import com.zallador.naturalone.natural.ide.execution.internal.NaturalLaunch;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Start debugging
 */
public class NaturalDebugStartDebugHandler extends SelectionSensitiveHandler {

    /**
     * Written only by isEnabled; null means the last checked selection did not qualify, and
     * execute then returns without acting.
     */
    private IFile file = null;

    /**
     * Execute command
     * @param event
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        if (file == null) {
            return null;
        }

        try {
            IDebugAttachEnv attachEnv = DebugAttachUtil.getEnv();

            if (attachEnv != null && attachEnv.isActive()) {
                // If getEnv or start throws DebugAttachException, the launch below is skipped
                // because it shares this try block.
                DebugAttachUtil.start(file, true);
            }
            NaturalLaunch.performDefaultLaunch(file, "debug", 0);
        } catch (DebugAttachException e) {

        }
        return null;
    }

    /**
     * Is enabled ?
     * @param selection
     * @return true enabled
     */
    @Override
    protected boolean isEnabled(ISelection selection) {
        // Cleared first so a file from an earlier selection is never launched after a selection
        // that fails the checks.
        file = null;

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            // Selections of zero or several elements disable the command.
            if (structuredSelection.size() == 1) {
                Object element = structuredSelection.getFirstElement();
                if (Adapter.isAdapterAvailable(element, IFile.class)) {
                    IFile file = (IFile) Adapter.getAdapter(element, IFile.class);
                    try {
                        INaturalObject naturalObject = NaturalObject.create(file);
                        // Files whose Natural object type is not executable, or that cannot be
                        // turned into a Natural object, leave the field null.
                        if (!naturalObject.getType().isExecType()) {
                            return false;
                        }
                        this.file = file;
                        return true;
                    } catch (NaturalObjectException exc) {
                        return false;
                    } catch (NaturalLibraryException exc) {
                        return false;
                    }
                }

                return false;
            }
        }
        return false;
    }

}

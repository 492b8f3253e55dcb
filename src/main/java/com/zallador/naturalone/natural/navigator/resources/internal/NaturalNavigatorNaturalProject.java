/*
 * Wraps a workspace project that has the Natural nature and pairs it with its INaturalProject.
 * create is the entry point: it looks up the Natural project and refuses projects without one, so
 * every instance it builds holds a non-null naturalProject. getImage prefers the Natural project
 * image from the common plugin's registry and falls back to the project image of the base class.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

/**
 * A project with the Natural nature in the Natural navigator.
 */
public class NaturalNavigatorNaturalProject extends NaturalNavigatorProject implements INaturalNavigatorNaturalProject {

    private final INaturalProject naturalProject;

    /**
     * Protected, so callers outside this package and subclasses go through create, which
     * guarantees a non-null naturalProject.
     */
    protected NaturalNavigatorNaturalProject(IProject project, INaturalProject naturalProject)
            throws NaturalNavigatorResourceException {
        super(project);
        this.naturalProject = naturalProject;
    }

    /**
     * @throws NaturalNavigatorResourceException if the project is no Natural project
     */
    public static NaturalNavigatorNaturalProject create(IProject project) throws NaturalNavigatorResourceException {
        // A null project skips the lookup and is reported with the same exception as a project
        // without the Natural nature.
        INaturalProject naturalProject = (project == null) ? null : NaturalProject.getNaturalProject(project);
        if (naturalProject == null) {
            throw new NaturalNavigatorResourceException(3, "The project is no Natural project."); //$NON-NLS-1$
        }
        return new NaturalNavigatorNaturalProject(project, naturalProject);
    }

    @Override
    public INaturalProject getNaturalProject() {
        return naturalProject;
    }

    @Override
    public Image getImage() {
        // getDefault is checked for null before the registry is read. A null plugin and a missing
        // image both fall back to super.getImage().
        Image image = NaturalCommonPlugin.getDefault() == null ? null
                : NaturalCommonPlugin.getDefault().getImageRegistry().get(NaturalCommonPlugin.NATIMG_NATURAL_PROJECT);
        return image != null ? image : super.getImage();
    }
}

/*
 * Supplies the icon and text for each element of the selection tree. Root nodes are first replaced
 * by their container's project. A file that parses as a Natural object gets its type image and a
 * name built from the object's names. A folder inside the library root gets a source, resource,
 * error-message, library or library-folder icon. A Natural project gets a project icon. Resources
 * left without an image or name fall back to the decorating workbench provider, which also
 * receives all listener, dispose and label-property calls.
 */
package com.zallador.naturalone.natural.ide.dialogs.selection;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A label provider used to display the NlOs of the naturaldevserver. 
 *
 */
public class NaturalSelectionLabelProvider  implements ILabelProvider {

	/**
	 * The common plugin's image registry, looked up once here and used for the source and resource
	 * folder icons.
	 */
	private ImageRegistry imageRegistry;
	/**
	 * Decorating workbench provider that serves as the fallback for images and text and receives
	 * listener and dispose calls.
	 */
	private ILabelProvider workbenchLabelProvider;

	/**
	 * Creates a new label provider.
	 */
	public NaturalSelectionLabelProvider() {
		super();
		this.imageRegistry = NaturalCommonPlugin.getDefault().getImageRegistry();
		workbenchLabelProvider = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
	}


	/**
	 * @see ILabelProvider#getImage(Object)
	 */
	@Override
	public Image getImage(Object element) {
		Image image = null;
		try {
            // A root node is shown as its container's project, so it gets the project icon and
            // label.
            if (element instanceof NaturalSelectionRootNode) {
				element = ((NaturalSelectionRootNode)element).getContainer().getProject();
			}
			// Elements that are not resources get no image.
			if (!(element instanceof IResource)) {
                return null;
            }
            if (element instanceof IFile) {
                try {
                    // If the file is not a Natural object, the exception leaves the image null;
                    // the file then matches none of the later checks and gets the workbench icon.
                    INaturalObject naturalElement = NaturalObject.create((IFile) element);
                    image = naturalElement.getTypeImage();
                } catch (NaturalObjectException e) {
                    image = null;
                }
				if (image != null) {
					return image;
				}
			}
			if (element instanceof IFolder) {
				INaturalProject naturalProject = NaturalProject.getNaturalProject(((IFolder)element).getProject()); 
				// Only folders inside the project's library root folder get Natural folder icons;
				// other folders fall through to the workbench image.
				if (naturalProject != null && naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder)element)) { 
					try {
						// The created library is discarded; if this throws, the catch clears the
						// image and the folder gets the workbench icon.
						NaturalLibrary.create((IFolder)element);
						// sub folder kinds: 0 sources, 1 resources, 2 error messages
						if (NaturalLibrary.isSubFolder((IFolder)element)) {
							if (NaturalLibrary.isSubFolder((IFolder)element, 0)) {
								image = imageRegistry.get("NATURAL_SRCFOLDER"); //$NON-NLS-1$
							}
							else if (NaturalLibrary.isSubFolder((IFolder)element, 1)) {
								image = imageRegistry.get("NATURAL_RESFOLDER"); //$NON-NLS-1$
							}
							else if (NaturalLibrary.isSubFolder((IFolder)element, 2)) {
								image = NaturalCommonPlugin.getDefault().getImageRegistry().get("NATURAL_ERRFOLDER"); //$NON-NLS-1$
							}
						}
						else if (NaturalLibrary.checkName(naturalProject, ((IFolder)element).getName())){
							image = NaturalCommonPlugin.getDefault().getImageRegistry().get("NATURAL_LIBRARY"); //$NON-NLS-1$
						}
						else {
							image = NaturalCommonPlugin.getDefault().getImageRegistry().get("NATURAL_LIBRARYFOLDER"); //$NON-NLS-1$
						}
					}
					catch (Exception e) {
						image = null;
					}
					if (image != null) {
						return image;
					}
				}
			}
			if (element instanceof IProject) {
				if (NaturalProject.isNaturalProject((IProject) element)) {
					// Old-style Natural projects get their own icon; non-Natural projects keep a
					// null image and fall through to the workbench provider.
					if (NaturalProject.isNaturalOldProject((IProject) element)) {
						image = NaturalCommonPlugin.getDefault().getImageRegistry().get("NATURAL_PROJECTOLD"); //$NON-NLS-1$
					}
					else {
						image = NaturalCommonPlugin.getDefault().getImageRegistry().get("NATURAL_PROJECT"); //$NON-NLS-1$
					}
				}
				if (image != null) {
					return image;
				}
			}
			return workbenchLabelProvider.getImage(element);
		} catch (Exception e) {
            // Any other exception is printed, and the element is shown without an icon instead of
            // failing the viewer.
            e.printStackTrace();
            return null;
		}
	}

	/**
	 * @see ILabelProvider#getText(Object)
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof NaturalSelectionRootNode) {
			element = ((NaturalSelectionRootNode)element).getContainer().getProject();
		}
        if (element instanceof IResource) {
            if (element instanceof IFile) {
                String naturalName = null;
                try {
                    INaturalObject naturalElement = NaturalObject.create((IFile) element);
                    naturalName = naturalElement.getFileName();
                    if (naturalElement instanceof INaturalSource) {
                        INaturalSource naturalSource = (INaturalSource) naturalElement;
                        // Example: a file named "ABC.x" whose object name is "XYZ" is labelled
                        // "ABC.x (XYZ)"; if the names match, nothing is added.
                        if (!naturalSource.getFileNameWithoutFileExtension().equals(naturalSource.getName())) {
                            naturalName += " (" + naturalSource.getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        // DDMs take this branch even without hasLongName; a long name "L" then
                        // adds " (L)", while a null long name adds nothing.
                        if (naturalSource.hasLongName() ||
								naturalSource.getType().equals(ENaturalObjectType.DDM)) {
                            String longName = naturalSource.getLongName();
                            if (longName != null) {
                                naturalName += " (" + longName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // Any failure, including a file that is not a Natural object, clears the name,
                    // so the label falls back to the trimmed workbench text.
                    naturalName = null;
                }
                if (naturalName != null) {
                    return naturalName;
                }
            }
            return workbenchLabelProvider.getText(element).trim();
        }
        // Natural objects that are not resources show their plain name; any other element gets
        // null text.
        if (element instanceof INaturalObject) {
            INaturalObject naturalObject = (INaturalObject) element;
            if (naturalObject instanceof INaturalSource) {
                if (((INaturalSource) naturalObject).getLongName() != null) {
                    ((INaturalSource) naturalObject).getLongName();
                }
            }
            return naturalObject.getName();
        }
        return null;
	}

	/**
	 * @see IBaseLabelProvider#addListener(ILabelProviderListener)
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
		// Listeners are registered on the workbench provider, so they are told only about that
		// provider's label changes.
		workbenchLabelProvider.addListener(listener);
	}

	/**
	 * @see IBaseLabelProvider#dispose()
	 */
	@Override
	public void dispose() {
		// Images from the image registry are not disposed here, since the registry owns them.
		workbenchLabelProvider.dispose();
	}

	/**
	 * @see IBaseLabelProvider#isLabelProperty(Object, String)
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Only resources are reported as needing relabeling when a property changes; any other
		// element returns false.
		if (element instanceof IResource) {
            return workbenchLabelProvider.isLabelProperty(element, property);
        }
        return false;
	}

	/**
	 * @see IBaseLabelProvider#removeListener(ILabelProviderListener)
	 */
	@Override
	public void removeListener(ILabelProviderListener listener) {
		workbenchLabelProvider.removeListener(listener);
	}
}

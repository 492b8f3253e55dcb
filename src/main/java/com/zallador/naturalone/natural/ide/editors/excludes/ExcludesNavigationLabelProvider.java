/*
 * Supplies the text, icon, gray foreground and bold font for each row of the excludes editor's
 * resource tree. Each method branches on the element's type: IFile, IFolder, or an IProject that
 * is a Natural project. Gray means the element is excluded and bold means it carries excludes,
 * both read from the NaturalProjectExcludes passed to setEditorProjectExcludes. File and folder
 * lookups that build a Natural object or library sit in catch-all blocks, so a resource outside a
 * library keeps the default look. Most methods also record the last Natural project they label,
 * and getImage reads that record to decide folder icons.
 */
package com.zallador.naturalone.natural.ide.editors.excludes;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ExcludesNavigationLabelProvider implements ILabelProvider, IColorProvider, IFontProvider {

  /**
   * Same registry as NaturalCommonPlugin.getDefault().getImageRegistry(), which getImage also
   * calls directly; the NATURAL_* keys are looked up in it.
   */
  private ImageRegistry imageRegistry =
                             NaturalCommonPlugin.getDefault().getImageRegistry();

  /**
   * Resolved lazily on the first getFont call and then reused for every row.
   */
  private Font boldFont = null;

  /**
   * A display-owned system color, which SWT code must not dispose; dispose here is empty.
   */
  private Color excludedColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);

  /**
   * Fallback for any element the Natural branches of getImage leave without an image, including
   * every file.
   */
  private ILabelProvider workbenchLabelProvider =
              WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();

  /**
   * Null until setEditorProjectExcludes runs; the file and folder checks dereference it, so it
   * must be set before the viewer asks for colors or fonts.
   */
  private NaturalProjectExcludes projectExcludes;

  /**
   * Overwritten by getForeground, getImage, getFont and getText whenever they meet a Natural
   * project; getImage reads it for folder icons.
   */
  private INaturalProject naturalProject;

  /**
   * {@inheritDoc}
   *
   * Not used.
   */
  public void addListener(final ILabelProviderListener aListener) {
    // empty implementation
  }

  /**
   * {@inheritDoc}
   *
   * Not used.
   */
  public void dispose() {
    // empty implementation
  }

  /**
   * {@inheritDoc}
   *
   * Not used.
   */
  public Color getBackground(final Object aElement) {
    // Null keeps the viewer's default background for every row.
    return null;
  }

  /**
   * {@inheritDoc}
   *
   * If foreground color is gray then element is excluded.
   */
  public Color getForeground(final Object aElement) {
    // Stays null (default color) unless the element is found to be excluded.
    Color foregroundColor = null;
    if (aElement instanceof IFile) {
      try {
        // Throws for files that cannot form a Natural object; the catch leaves the color at
        // default.
        INaturalObject naturalObject = NaturalObject.create((IFile) aElement);
        if (projectExcludes.isExcluded(naturalObject)) {
          foregroundColor = excludedColor;
        }
      } catch (Exception e) {
        // Do nothing
      }
    } else if (aElement instanceof IFolder) {
      try {
        IFolder folder = (IFolder) aElement;
        INaturalLibrary naturalLibrary = NaturalLibrary.create(folder);
        // If the derived library's folder has the same location as this folder, the folder is the
        // library root and the library-wide check applies; any other folder, such as a subfolder,
        // is checked on its own.
        if (naturalLibrary.getFolder().getLocation().equals(folder.getLocation())) {
          if (projectExcludes.isFullyExcluded(naturalLibrary)) {
            foregroundColor = excludedColor;
          }
        } else {
          if (projectExcludes.isFullyExcluded(folder)) {
            foregroundColor = excludedColor;
          }
        }
      } catch (Exception e) {
        // Do nothing
      }
    } else if ((aElement instanceof IProject) && NaturalProject.isNaturalProject((IProject) aElement)) {
      // Remembers the project so later getImage calls can test folders against its library root
      // folder.
      naturalProject = NaturalProject.getNaturalProject((IProject) aElement);
      // Unlike the file and folder branches, this one checks for nulls, so a project row gets the
      // default color before the excludes are set.
      if (naturalProject != null && projectExcludes != null && projectExcludes.isFullyExcluded()) {
        foregroundColor = excludedColor;
      }
    }
    return foregroundColor;
  }

  /**
   * {@inheritDoc}
   *
   * Get image for aElement.
   */
  public Image getImage(final Object aElement) {
    // Null here means the workbench provider supplies the image at the end.
    Image image = null;
    if (aElement instanceof IFile) {
      // Files use the workbench image
    } else if (aElement instanceof IFolder) {
      // Only folders under the library root folder of the last Natural project seen get Natural
      // icons; before any project row has been labelled, naturalProject is null and folders use
      // the workbench image.
      if (naturalProject != null && naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder) aElement)) {
        try {
          // Fails for folders that do not belong to a library
          NaturalLibrary.create((IFolder) aElement);
          if (NaturalLibrary.isSubFolder((IFolder) aElement)) {
            // Indexes 0, 1 and 2 pick the NATURAL_SRCFOLDER, NATURAL_RESFOLDER and
            // NATURAL_ERRFOLDER images; a subfolder that matches none keeps null and falls back.
            if (NaturalLibrary.isSubFolder((IFolder) aElement, 0)) {
              image = imageRegistry.get("NATURAL_SRCFOLDER");
            } else if (NaturalLibrary.isSubFolder((IFolder) aElement, 1)) {
              image = imageRegistry.get("NATURAL_RESFOLDER");
            } else if (NaturalLibrary.isSubFolder((IFolder) aElement, 2)) {
              image = NaturalCommonPlugin.getDefault().getImageRegistry()
                              .get("NATURAL_ERRFOLDER");
            }
          } else {
            // A library folder that is not a subfolder gets the library icon.
            image = NaturalCommonPlugin.getDefault().getImageRegistry()
                            .get("NATURAL_LIBRARY");
          }
        } catch (Exception e) {
          // Do nothing
        }
      }
    } else if ((aElement instanceof IProject) && NaturalProject.isNaturalProject((IProject) aElement)) {
      naturalProject = NaturalProject.getNaturalProject((IProject) aElement);
      // Old-format Natural projects get their own icon.
      if (NaturalProject.isNaturalOldProject((IProject) aElement)) {
        image = NaturalCommonPlugin.getDefault().getImageRegistry()
                        .get("NATURAL_PROJECTOLD");
      } else {
        image = NaturalCommonPlugin.getDefault().getImageRegistry()
                        .get("NATURAL_PROJECT");
      }
    }
    // Covers files, non-Natural projects, and folders for which no Natural image was found.
    if (image == null) {
      image = workbenchLabelProvider.getImage(aElement);
    }
    return image;
  }

  /**
   * {@inheritDoc}
   *
   * Not used.
   */
  public boolean isLabelProperty(final Object aElement, final String aProperty) {
    // Returning false means no property change relabels a row; callers must refresh the viewer, as
    // ExcludesNavigationSection.refreshTree does.
    return false;
  }

  /**
   * {@inheritDoc}
   *
   * Not used.
   */
  public void removeListener(final ILabelProviderListener aListener) {
    // Empty implementation
  }

  /**
   * Set {@code projectExcludes}.
   *
   * @param aProjectExcludes
   *            Editor project excludes
   */
  public void setEditorProjectExcludes(final NaturalProjectExcludes aProjectExcludes) {
    // Shared with ExcludesNavigationSection, which sets it once on first refresh.
    projectExcludes = aProjectExcludes;
  }

  /**
   * {@inheritDoc}
   *
   * Element is bold if it has excludes.
   */
  public Font getFont(final Object aElement) {
    // Walks the default font's data and takes the first name for which the registry returns a bold
    // font; if none yields one, boldFont stays null, the search repeats on every call, and rows
    // with excludes get the normal font.
    if (boldFont == null) {
      FontRegistry fontRegistry = JFaceResources.getFontRegistry();
      Font defaultFont = JFaceResources.getFont(JFaceResources.DEFAULT_FONT);
      FontData[] fontData = defaultFont.getFontData();
      for (int i = 0, max = fontData.length; i < max; i++) {
        boldFont = fontRegistry.getBold(fontData[i].getName());
        if (boldFont != null) {
          break;
        }
      }
    }
    // Bold is independent of gray: an element can carry excludes without being excluded, and the
    // reverse.
    if (aElement instanceof IFile) {
      try {
        INaturalObject naturalObject = NaturalObject.create((IFile) aElement);
        if (projectExcludes.hasExcludes(naturalObject)) {
          return boldFont;
        }
      } catch (Exception e) {
        // Do nothing
      }
    } else if (aElement instanceof IFolder) {
      // For a library folder, the library's excludes are checked first; if they do not apply or
      // creation throws, the folder's own excludes are checked next.
      if (!NaturalLibrary.isSubFolder((IFolder) aElement)) {
        try {
          INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) aElement);
          if (projectExcludes.hasExcludes(naturalLibrary)) {
            return boldFont;
          }
        } catch (Exception e) {
          // Do nothing
        }
      }
      // Reached by subfolders and library folders alike, outside any try block.
      if (projectExcludes.hasExcludes((IFolder) aElement)) {
        return boldFont;
      }
    } else if ((aElement instanceof IProject) && NaturalProject.isNaturalProject((IProject) aElement)) {
      naturalProject = NaturalProject.getNaturalProject((IProject) aElement);
      // The no-argument check asks about excludes anywhere in the project.
      if (projectExcludes.hasExcludes()) {
        return boldFont;
      }
    }
    // Null gives the viewer's default font.
    return null;
  }

  /**
   * {@inheritDoc}
   *
   * Get element text.
   */
  public String getText(final Object aElement) {
    // Elements that are not files, folders or projects get an empty label.
    String elementName = "";
    if (aElement instanceof IFile) {
      elementName = ((IFile) aElement).getName();
    } else if (aElement instanceof IFolder) {
      if (!NaturalLibrary.isSubFolder((IFolder) aElement)) {
        try {
          INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) aElement);
          // A folder whose name differs from its library's name gets the library name as a suffix,
          // so folder "src" in library "LIB1" shows as "src (LIB1)".
          if (!((IFolder) aElement).getName().equals(
                  naturalLibrary.getName())) {
            elementName = " (" + naturalLibrary.getName() + ")";
          }
        } catch (Exception e) {
          // Do nothing
        }
      }
      // Prepends the folder name to the suffix, which stays empty when no library applies or
      // creation threw.
      elementName = ((IFolder) aElement).getName() + elementName;
    } else if (aElement instanceof IProject) {
      elementName = ((IProject) aElement).getName();
      if (NaturalProject.isNaturalProject((IProject) aElement)) {
        naturalProject = NaturalProject.getNaturalProject((IProject) aElement);
        // The Natural project's name replaces the plain project name.
        elementName = naturalProject.getName();
        // The check is on the environment name, but host and port are what get appended: host
        // "srv" and port 2700 give "NAME->srv-2700".
        if (naturalProject.getConnectionProperties() != null
                && naturalProject.getConnectionProperties().getEnvironmentName() != null) {
          elementName += "->"
                           + naturalProject.getConnectionProperties().getHost() + "-"
                           + naturalProject.getConnectionProperties().getPort();
        }
      }
    }
    return elementName;
  }
}

package com.zallador.naturalone.natural.profiler.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective factory for the NaturalONE Profiler perspective.
 * <p>
 * Arranges the project explorer, the profiler sessions view, the outline and the properties view around the editor
 * area.
 * </p>
 */
public class PerspectiveFactory implements IPerspectiveFactory
    {
        /**
         * The 'Navigator' folder id.
         */
        private static final String NAVIGATOR_FOLDER_ID = "Navigator";

        /**
         * The 'Outline' folder id.
         */
        private static final String OUTLINE_FOLDER_ID = "Outline";

        /**
         * {@inheritDoc}
         */
        @Override
        public void createInitialLayout (final IPageLayout layout)
            {
                // Each folder is placed relative to one created before it, so the order of
                // createFolder calls in defineLayout matters.
                defineLayout (layout);
            }

        /**
         * Define layout of the profiler perspective.
         * 
         * @param layout
         */
        private void defineLayout (final IPageLayout layout)
            {
                // get editor area
                String editorArea = layout.getEditorArea ();

                // add 'Navigator' folder
                IFolderLayout topLeft = layout.createFolder (NAVIGATOR_FOLDER_ID, IPageLayout.LEFT, 0.25f, editorArea);

                // add 'Project Explorer' view
                topLeft.addView ("org.eclipse.ui.navigator.ProjectExplorer");

                // add 'Profiler Sessions' view
                IFolderLayout bottomLeft = layout.createFolder ("Profiler Sessions", IPageLayout.BOTTOM, 0.5f,
                        NAVIGATOR_FOLDER_ID);
                // The navigator takes the left 25% of the editor area, and this folder takes the
                // lower half of the navigator folder.
                bottomLeft.addView ("com.zallador.naturalone.natural.profiler.ui.views.profilersessions");

                // add 'Outline' folder
                IFolderLayout topRight = layout.createFolder (OUTLINE_FOLDER_ID, IPageLayout.RIGHT, 0.66f, editorArea);
                // add 'Content Outline' view
                topRight.addView ("org.eclipse.ui.views.ContentOutline");

                // add 'Properties' view
                IFolderLayout bottomRight = layout.createFolder ("Properties", IPageLayout.BOTTOM, 0.5f, OUTLINE_FOLDER_ID);
                // The outline takes the right 34% beside the editor area, which keeps 0.66, and
                // the properties view takes the lower half of the outline folder.
                bottomRight.addView ("org.eclipse.ui.views.PropertySheet");
            }

    }

/*
 * Wraps one Natural problem as an editor annotation whose type, drawing layer and gutter image
 * follow the problem's severity. The constructor picks the type and layer once. getImage and paint
 * choose an image lazily the first time either runs, and that step also settles the quick-fix
 * state by asking the correction processor. Decorated images come from the plug-in image registry
 * and are cached in static fields shared by all instances. Overlaid annotations live in a list
 * built on first use and dropped again once it empties.
 */
package com.zallador.naturalone.natural.sourceeditor.annotation;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.sourceeditor.contentassist.NaturalCorrectionProcessor;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblem;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.quickassist.IQuickFixableAnnotation;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.AnnotationPreferenceLookup;

public class NaturalProblemAnnotation extends Annotation implements
		INaturalAnnotation, IAnnotationPresentation, IQuickFixableAnnotation {
	
	/**
	 * Shared by every instance and read once, when the class loads, from the common plug-in's
	 * default instance.
	 */
	private static ImageRegistry imageRregistry= NaturalCommonPlugin.getDefault().getImageRegistry();
	/**
	 * The layer of this annotation
	 */
	private int annotationLayer = 0;

	/**
	 * The NaturalProblem of this annotation
	 */
	private INaturalProblem naturalProblem = null;

	/**
	 * The image of this annotation
	 */
	private Image problemImage = null;

	/**
	 * All images initialized flag.
	 */
	private boolean imagesInitialized = false;
	
	/**
	 * When true this annotation has a quick fix or assistance
	 * available.
	 */
	private boolean fIsQuickFixable;
	
	/**
	 * When true the quick fixable state of this annotation has been set.
	 */
	private boolean fIsQuickFixableStateSet= false;

	/**
	 * The list of overlaid annotations.
	 */
	private ArrayList<INaturalAnnotation> fOverlaids;

	/*
	 * In plug-in org.eclipse.ui.workbench.texteditor the following extensions
	 * point for annotations are defined: org.eclipse.ui.workbench.texteditor.
	 * markerAnnotationSpecification
	 */

	private static final int TASK_LAYER;
	private static final int INFO_LAYER;
	private static final int WARNING_LAYER;
	private static final int ERROR_LAYER;
	
	static {
		// Layers are computed once per class load from the editor's annotation preferences, so a
		// later change to a presentation layer is not reflected in these constants.
		AnnotationPreferenceLookup lookup = EditorsUI
				.getAnnotationPreferenceLookup();
		TASK_LAYER = computeLayer(
				"org.eclipse.ui.workbench.texteditor.task", lookup);
		INFO_LAYER = computeLayer(
				"org.eclipse.ui.workbench.texteditor.info", lookup);
		WARNING_LAYER = computeLayer(
				"org.eclipse.ui.workbench.texteditor.warning", lookup);
		ERROR_LAYER = computeLayer(
				"org.eclipse.ui.workbench.texteditor.error", lookup);
	}
	
	/**
	 * Builds a throwaway annotation of the standard type only to look up its preference. Returning
	 * the preference's presentation layer plus one puts this annotation one layer above markers of
	 * the same type; for example, a layer of 4 yields 5.
	 */
	private static int computeLayer(String annotationType,
			AnnotationPreferenceLookup lookup) {
		Annotation annotation = new Annotation(annotationType, false, null);
		AnnotationPreference preference = lookup
				.getAnnotationPreference(annotation);
		if (preference != null)
			return preference.getPresentationLayer() + 1;
		// With no preference registered for the type, the layer falls back to 1.
		return 1;
	}
	
	public static final String NATIMG_TASKDECORATOR ="IMG_OBJS_TASK_TSK";
	private static Image infoImage;
	private static Image warningImage;
	private static Image errorImage;
	private static Image taskImage;
	/**
	 * Set once the three decorated problem images are fetched; from then on every instance reuses
	 * the static fields.
	 */
	private static boolean isProblemImagesInitialized = false;
	private static boolean isTaskTagImageInitialized = true;
	
	
	/**
	 * Creates a new annotation for the given Natural problem
	 * 
	 * @param naturalProblem
	 *            the Natural problem
	 */
	public NaturalProblemAnnotation(INaturalProblem naturalProblem) {
		this.naturalProblem = naturalProblem;

		// Severity is tested in this order, so a problem reporting both warning and error becomes
		// a warning, and anything that is none of the three is typed as a task.
		if (naturalProblem.isWarning()) {
			setType("org.eclipse.ui.workbench.texteditor.warning"); //$NON-NLS-1$ 
			annotationLayer = WARNING_LAYER;
		} else if (naturalProblem.isError()) {
			setType("org.eclipse.ui.workbench.texteditor.error"); //$NON-NLS-1$
			annotationLayer = ERROR_LAYER;
		} else if (naturalProblem.isInfo()) {
			setType("org.eclipse.ui.workbench.texteditor.info"); //$NON-NLS-1$
			annotationLayer = INFO_LAYER;
		} else {
			setType("org.eclipse.ui.workbench.texteditor.task"); //$NON-NLS-1$
			annotationLayer = TASK_LAYER;
		}
	}

	/**
	 * Returns the naturalProblem of this annotation.
	 * 
	 * @return The naturalProblem of this annotation.
	 */
	public INaturalProblem getNaturalProblem() {
		return naturalProblem;
	}

	/*
	 * @see Annotation#getLayer()
	 */
	public int getLayer() {
		return annotationLayer;
	}

	/*
	 * @see IAnnotationPresentation#paint(GC, Canvas, Rectangle)
	 */
	public void paint(GC gc, Canvas canvas, Rectangle r) {
		// Drawing triggers the same lazy image setup as getImage, so whichever runs first also
		// settles the quick-fix state.
		initializeImages();
		if (problemImage != null)
			ImageUtilities.drawImage(problemImage, gc, canvas, r,
					SWT.CENTER, SWT.TOP);
	}

	/*
	 * @see Annotation#getImage(Display)
	 */
	public Image getImage(Display display) {
		initializeImages();
		return problemImage;
	}
	
	public String getText() {
		return naturalProblem.getMessage();
	}

	public String[] getArguments() {
		// Task annotations are not problems, so they yield null rather than the problem's
		// arguments.
		return isProblem() ? naturalProblem.getArguments() : null;
	}

	public int getId() {
		return naturalProblem.getID();
	}
	
	public boolean isProblem()
	{
		String type = getType();
		// The task type is not among these, so tasks count as non-problems and are never found
		// quick-fixable by initializeImages.
		return "org.eclipse.ui.workbench.texteditor.warning".equals(type) ||
			"org.eclipse.ui.workbench.texteditor.error".equals(type) ||
			"org.eclipse.ui.workbench.texteditor.info".equals(type);
	}

	/*
	 * @see INaturalAnnotation#hasOverlay()
	 */
	public boolean hasOverlay() {
		return false;
	}
	
	/*
	 * @see INaturalAnnotation#addOverlaid(INaturalAnnotation)
	 */
	public void addOverlaid(INaturalAnnotation annotation) {
		// Created on first use with a capacity of one.
		if (fOverlaids == null)
			fOverlaids= new ArrayList<INaturalAnnotation>(1);

		fOverlaids.add(annotation);
	}

	/*
	 * @see INaturalAnnotation#removeOverlaid(INaturalAnnotation)
	 */
	public void removeOverlaid(INaturalAnnotation annotation) {
		if (fOverlaids != null) {
			fOverlaids.remove(annotation);
			if (fOverlaids.size() == 0)
				fOverlaids= null;
		}
	}

	/*
	 * @see INaturalAnnotation#getOverlaidIterator()
	 */
	public Iterator<INaturalAnnotation> getOverlaidIterator() {
		if (fOverlaids != null)
			return fOverlaids.iterator();
		// Returns null when nothing is overlaid, because removeOverlaid drops the list once it
		// empties; callers must check for null.
		return null;
	}

	/*
	 * @see INaturalAnnotation#getMarkerType()
	 */
	public String getMarkerType() {
		return naturalProblem.getMarkerType();
	}

	/**
	 * Sets whether this annotation is associated with at least one quick fix or
	 * assist.
	 * 
	 * @param state
	 *            whether this annotation is associated with at least one quick
	 *            fix or assist
	 */
	public void setQuickFixable(boolean state) {
		fIsQuickFixable= state;
		// Records that the state was decided; isQuickFixable asserts this before answering, and
		// initializeImages checks it to avoid recomputing.
		fIsQuickFixableStateSet= true;
	}

	/*
	 * @see org.eclipse.jface.text.quickassist.IQuickFixableAnnotation#isQuickFixableStateSet()
	 */
	public boolean isQuickFixableStateSet() {
		return fIsQuickFixableStateSet;
	}

	/*
	 * @see org.eclipse.jface.text.quickassist.IQuickFixableAnnotation#isQuickFixable()
	 */
	public boolean isQuickFixable() {
		// Calling this before the state is set fails the assertion, which is why initializeImages
		// sets the state first.
		Assert.isTrue(isQuickFixableStateSet());
		return fIsQuickFixable;
	}
	
	/*
	 * @see INaturalAnnotation#getType()
	 */
	public String getType() {
		return super.getType();
	}

	/*
	 * @see INaturalAnnotation#getOverlay()
	 */
	public INaturalAnnotation getOverlay() {
		return null;
	}
	
	/**
	 * Initializes all images.
	 */
	private void initializeImages() {

		// Runs at most once per instance, so the chosen image does not follow later changes to the
		// quick-fix state or the preference.
		if (imagesInitialized)
			return;

		// Decided here only if no caller set it. A task, a disabled preference or no corrections
		// gives false, and short-circuiting skips the corrections lookup when either earlier test
		// fails.
		if (!isQuickFixableStateSet())
			setQuickFixable(isProblem() && indicateQuixFixableProblems() && NaturalCorrectionProcessor.hasCorrections(this));

		// Without a quick fix, problemImage stays null, so paint draws nothing and getImage
		// returns null for that annotation.
		if (isQuickFixable()) {
			if(!isProblemImagesInitialized)
			{
				warningImage= imageRregistry.get("WARNINGDECORATOR");
				errorImage= imageRregistry.get("ERRORDECORATOR");
				infoImage= imageRregistry.get("INFODECORATOR");
				isProblemImagesInitialized = true;
			}
			// Error is tested before information and then warning; a type matching none of them
			// leaves the image unset.
			if (isError()) {
				problemImage = errorImage;
			} else if (isInformation()) {
				problemImage = infoImage;
			} else {
				if (isWarning()) {
					problemImage = warningImage;
				}
			}
		}
		// Tasks override whatever the quick-fix branch chose. When the quick-fix state was decided
		// here, that branch never runs for a task, since isProblem is false for it.
		if (isTask()) {
			if (!isTaskTagImageInitialized) {
				ISharedImages sharedImages= PlatformUI.getWorkbench().getSharedImages();
				taskImage = sharedImages.getImage(NATIMG_TASKDECORATOR);
				isTaskTagImageInitialized = true ;
			}
			problemImage = taskImage;
		}
		imagesInitialized = true;
	}

	private boolean indicateQuixFixableProblems() {
		// Reads this boolean key from the Natural preference store; when it is false, no
		// annotation whose state is decided in initializeImages becomes quick-fixable or gets a
		// decorated image.
		return NaturalPreferenceContext.getPreferenceStore().getBoolean(
			"parser.show.error.list");
	}

	public boolean isError() {
		return "org.eclipse.ui.workbench.texteditor.error"
				.equals(getType());
	}

	public boolean isWarning() {
		return "org.eclipse.ui.workbench.texteditor.warning"
				.equals(getType());
	}

	public boolean isInformation() {
		return "org.eclipse.ui.workbench.texteditor.info"
				.equals(getType());
	}

	public boolean isTask() {
		return "org.eclipse.ui.workbench.texteditor.task"
				.equals(getType());
	}

}

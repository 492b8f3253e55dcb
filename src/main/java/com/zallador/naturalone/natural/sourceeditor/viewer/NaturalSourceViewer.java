package com.zallador.naturalone.natural.sourceeditor.viewer;

import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.common.parser.internal.ITokenProvider;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.external.INaturalSourceViewer;
import com.zallador.naturalone.natural.sourceeditor.reconcile.INaturalReconciler;
import com.zallador.naturalone.natural.sourceeditor.reconcile.NaturalReconcilingStrategy;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextPresentationListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Projection viewer for Natural sources. It adds outline and structure presenters, a find/replace
 * target with scope highlighting, protected-line checks, and TAB handling for comment characters.
 */
public class NaturalSourceViewer extends ProjectionViewer implements
		INaturalSourceViewer, VerifyKeyListener {
	/*
	 * References to viewer preferences store
	 */
	private IPreferenceStore preferenceStore;

	/*
	 * Toggle state
	 */
	private boolean isConfigured;

	/*
	 * flag to prevent setting to null before everything is parsed
	 */
	private boolean isSetVisibleDocumentDelayed = false;

	/*
	 * Outline annotation generation
	 */
	public static final int SHOW_OUTLINE = 51;
	public static final int OPEN_STRUCTURE = 52;
	public static final int SHOW_HIERARCHY = 53;

	/* Outline and structure presenter */
	private IInformationPresenter fOutlinePresenter;
	private IInformationPresenter fStructurePresenter;

	private FindReplaceTarget findReplaceTarget;

	private NaturalSourceViewerConfiguration sourceViewerConfiguration;

	/**
	 * Constructor for com.zallador.naturalone.natural.sourceeditor. viewer.
	 */
	public NaturalSourceViewer(Composite parent, IVerticalRuler verticalRuler,
			IOverviewRuler overviewRuler, boolean showAnnotationsOverview,
			int styles, IPreferenceStore store,
			NaturalSourceViewerConfiguration sourceViewerConfiguration) {
		super(parent, verticalRuler, overviewRuler, showAnnotationsOverview,
				styles);

		setPreferenceStore(store);
		this.sourceViewerConfiguration = sourceViewerConfiguration;
	}

	/**
	 * changes the preferenceStore
	 * 
	 * @param store
	 */
	private void setPreferenceStore(IPreferenceStore store) {

		if (isConfigured && preferenceStore != null) {
			preferenceStore = store;
		}

		if (isConfigured && preferenceStore != null) {
			initializeViewerColors();
		}
	}

	@Override
	protected void createControl(Composite parent, int styles) {
		// default to left-to-right orientation if no orientation is given
		if ((styles & SWT.RIGHT_TO_LEFT) == 0 && (styles & SWT.LEFT_TO_RIGHT) == 0) {
			styles = styles | SWT.LEFT_TO_RIGHT;
		}

		super.createControl(parent, styles);
	}

	@Override
	protected void setVisibleDocument(IDocument document) {
		// When a delayed projection was prepared, the flag is cleared before enableProjection, so
		// a re-entrant call into this method passes straight to super instead of repeating this
		// step. If projection produced a different non-null visible document, the document passed
		// in is dropped. Otherwise it falls through to super as usual.
		if (isSetVisibleDocumentDelayed) {
			// 0. step: reset the delay flag
			isSetVisibleDocumentDelayed = false;

			// 1. step: wait until document is *really* updated

			IDocument oldVisibleDocument = getVisibleDocument();
			enableProjection(); // forces visible document to be updated
			IDocument newVisibleDocument = getVisibleDocument();
			if ((newVisibleDocument != null)
					&& newVisibleDocument != oldVisibleDocument) {
				// important: jump out here if document really is changed to omit updating to null
				return;
			}
		}
		
		// 2. step: --- super call

		super.setVisibleDocument(document);
	}

	/**
	 * Initializes viewer colors from colorstore.
	 */
	protected void initializeViewerColors() {
		if (preferenceStore != null) {
		}
	}

	/**
	 * @see ITextOperationTarget#doOperation(int)
	 */
	@Override
	public void doOperation(int operation) {

		// Without a widget no operation runs, including those handled by super.
		if (getTextWidget() == null)
			return;

		switch (operation) {
		case SHOW_OUTLINE:
			if (fOutlinePresenter != null)
				fOutlinePresenter.showInformation();
			return;
		case OPEN_STRUCTURE:
			if (fStructurePresenter != null)
				fStructurePresenter.showInformation();
			return;
		default:
			super.doOperation(operation);

		}
	}
	
	@Override
	public boolean canDoOperation(int operation) {
		switch (operation) {
			case SHOW_OUTLINE:
				return fOutlinePresenter != null;
			case OPEN_STRUCTURE:
		        return fStructurePresenter != null;
			// Operation 100 is allowed only while isEditable holds, so protected lines also block
			// it.
			case MODIFY_NATURAL_SOURCE_COMMAND:
				return isEditable();
		}
		return super.canDoOperation(operation);
	}

	/**
	 * Besides the base check, the current widget selection must not touch a protected line.
	 * Without a document only the base result counts.
	 */
	@Override
	public boolean isEditable(){
		boolean isEditable = super.isEditable();

		IDocument document = getDocument();
		//Get the selection range
		if (isEditable && document != null) {
			Point point = getTextWidget().getSelection();
			isEditable = !isLineProtected(point.x, point.y, true, false, ' ');
		}

		return isEditable;
	}


	/**
	 * Disconnects the viewer.
	 */
	@Override
	public void unconfigure() {

		// Presenters are uninstalled before super.unconfigure, and the configured flag is cleared
		// last.
		if (fOutlinePresenter != null) {
			fOutlinePresenter.uninstall();
			fOutlinePresenter = null;
		}

		if (fStructurePresenter != null) {
			fStructurePresenter.uninstall();
			fStructurePresenter=null;
		}

		super.unconfigure();

		isConfigured = false;
	}

	/**
	 * Connects the viewer.
	 * 
	 */
	@Override
	public void configure(SourceViewerConfiguration configuration) {

		// Disposed colours are reset to the widget defaults before super.configure, since SWT
		// throws when a disposed Color is used.
		StyledText styledText = getTextWidget();
		if (styledText != null && !styledText.isDisposed()) {

			Color color = styledText.getForeground();
			if (color != null && color.isDisposed()) {
				styledText.setForeground(null);
			}

			color = styledText.getBackground();
			if (color != null && color.isDisposed()) {
				styledText.setBackground(null);
			}

			styledText.addVerifyKeyListener(this);
		}
		super.configure(configuration);

		if (configuration instanceof NaturalSourceViewerConfiguration) {

			NaturalSourceViewerConfiguration naturalSVCconfiguration = ((NaturalSourceViewerConfiguration) configuration);

			// The boolean picks the presenter: false yields the outline presenter, true the
			// structure presenter.
			fOutlinePresenter = naturalSVCconfiguration.getOutlinePresenter(
					this, false);
			if (fOutlinePresenter != null)
				fOutlinePresenter.install(this);

			fStructurePresenter = naturalSVCconfiguration.getOutlinePresenter(
					this, true);
			if (fStructurePresenter != null)
				fStructurePresenter.install(this);

		}

		if (preferenceStore != null) {
			initializeViewerColors();
		}

		// Set only after the presenters are installed and the colours initialized.
		isConfigured = true;
	}

	@Override
	public void prepareDelayedProjection() {
		// Only one delayed projection may be pending. The next setVisibleDocument call consumes it
		// by clearing the flag.
		Assert.isTrue(!isSetVisibleDocumentDelayed);
		isSetVisibleDocumentDelayed = true;
	}

	@Override
	public void prependTextPresentationListener(ITextPresentationListener listener) {
		Assert.isNotNull(listener);
		// Removing before inserting at index 0 moves an already registered listener to the front.
		// No listener is ever held twice.
		if (fTextPresentationListeners == null)
			fTextPresentationListeners = new ArrayList<ITextPresentationListener>();
		fTextPresentationListeners.remove(listener);
		fTextPresentationListeners.add(0, listener);
	}

	/**
	 * return the offset in the source string based on the caret position / text
	 * selection
	 * 
	 * @param computeCaret
	 *            - if true, the source offset will be based on the caret
	 *            position, otherwise the return value is the selection offset.
	 * @return the source offset
	 */
	@Override
	public int computeSourceOffset(boolean computeCaret) {
		// Returns 0 without a widget. The caret or selection start is converted from widget to
		// model offsets, so folded regions are accounted for.
		StyledText styledText = this.getTextWidget();
		if (styledText == null)
			return 0;
		int offset = 0;
		if (this instanceof ITextViewerExtension5) {
			Point selection = styledText.getSelection();
			offset = ((ITextViewerExtension5) this)
					.widgetOffset2ModelOffset(computeCaret ? styledText
							.getCaretOffset() : selection.x);
		} else {

			IRegion visibleRegion = this.getVisibleRegion();
			offset = visibleRegion.getOffset() + styledText.getCaretOffset();
		}
		return offset;
	}

	public void replaceSelection(String text, boolean regExReplace) {		
	}

	/**
	 * Implied by FindReplaceAction. Implements full text view function of
	 * searching
	 * @see org.eclipse.jface.text.IFindReplaceTarget
	 * @see org.eclipse.jface.text.IFindReplaceTargetExtension
	 * @see org.eclipse.jface.text.IFindReplaceTargetExtension3
	 */
	public class FindReplaceTarget implements IFindReplaceTarget,
			IFindReplaceTargetExtension, IFindReplaceTargetExtension3 {

		/**
		 * Null means the whole document is searched.
		 */
		private FindReplaceRange fRange; // range to search if not whole document
		private Color fScopeHighlightColor;
		private Map fRememberedPartitioners;
		private DocumentRewriteSession fRewriteSession;

		/**
		 * Keeps the search scope as a document Position under RANGE_CATEGORY, updates it itself on
		 * edits, and paints the scope lines in the highlight colour.
		 */
		class FindReplaceRange implements LineBackgroundListener,
				ITextListener, IPositionUpdater {

			private static final String RANGE_CATEGORY = "org.eclipse.jface.text.TextViewer.find.range"; //$NON-NLS-1$
			private Color fHighlightColor;
			private Position fPosition;

			public FindReplaceRange(IRegion range) {
				setRange(range);
			}

			public void setRange(IRegion range) {
				fPosition = new Position(range.getOffset(), range.getLength());
			}

			public IRegion getRange() {
				return new Region(fPosition.getOffset(), fPosition.getLength());
			}

			public void setHighlightColor(Color color) {
				fHighlightColor = color;
				paint();
			}

			/**
			 * Only lines whose start offset lies inside the range are coloured. A line that begins
			 * before the range is not, even when it reaches into it.
			 */
			public void lineGetBackground(LineBackgroundEvent event) {
				if (getTextWidget() != null) {
					int modelOffset = widgetOffset2ModelOffset(event.lineOffset);
					// highlight lines starting inside the range
					if (fPosition.includes(modelOffset))
						event.lineBackground = fHighlightColor;
				}
			}

			/*
			 * Install the listeners and highlighting.
			 */
			public void install() {
				// Listeners and the position are registered before painting, so the first paint
				// sees the tracked range.
				addTextListener(this);
				getTextWidget().addLineBackgroundListener(this);

				// Add the position updater.
				IDocument document = getDocument();
				try {
					document.addPositionCategory(RANGE_CATEGORY);
					document.addPosition(RANGE_CATEGORY, fPosition);
					document.addPositionUpdater(this);
				} catch (BadPositionCategoryException ex) {
					// should not happen
				} catch (BadLocationException ex) {
					// should not happen
				}
				paint();
			}

			/*
			 * Uninstall the listeners and highlighting.
			 */
			public void uninstall() {
				// Remove the position updater.
				IDocument document = getDocument();
				// A missing document is tolerated, so the widget listener and text listener are
				// still removed.
				if (document != null) {
					document.removePositionUpdater(this);
					document.removePosition(fPosition);
				}

				// Remove highlighting and listener.
				if (getTextWidget() != null && !getTextWidget().isDisposed())
					getTextWidget().removeLineBackgroundListener(this);

				removeTextListener(this);
				clear();
			}

			private void clear() {
				if (getTextWidget() != null && !getTextWidget().isDisposed())
					getTextWidget().redraw();
			}

			private void paint() {

				IRegion region = modelRange2WidgetRange(fPosition);
				int regionStart = region.getOffset();
				int regionLength = region.getLength();

				final int numberOfCharacters = getTextWidget().getCharCount();

				// When the range reaches the end of the widget text, the length is clipped to the
				// character count. A full-width rectangle down to the end line is also repainted,
				// so the highlight past the last character is refreshed. Example: 100 chars,
				// region (90,20) gives length 10.
				if (regionStart + regionLength >= numberOfCharacters) {
					regionLength = numberOfCharacters - regionStart;

					Point regionStartPoint = getTextWidget()
							.getLocationAtOffset(regionStart);
					Point regionEndPoint = getTextWidget().getLocationAtOffset(
							regionStart + regionLength);
					int width = getTextWidget().getClientArea().width;
					int height = getTextWidget().getLineHeight(
							regionStart + regionLength)
							+ regionEndPoint.y - regionStartPoint.y;

					getTextWidget().redraw(regionStartPoint.x,
							regionStartPoint.y, width, height, false);
				}

				getTextWidget().redrawRange(regionStart, regionLength, true);
			}

			public void textChanged(TextEvent event) {
				if (event.getViewerRedrawState())
					paint();
			}

			/**
			 * This is the scope's own position updater. An edit starting before the range shifts
			 * the offset by the length delta, and an edit starting inside it changes the length.
			 * An edit at or after the end leaves it alone. Example: range (10,5); inserting 3
			 * chars at 4 gives (13,5), and inserting 3 at 12 gives (10,8).
			 */
			public void update(DocumentEvent event) {
				int eventOffset = event.getOffset();
				int eventOldLength = event.getLength();
				int eventNewLength = event.getText().length();
				int deltaLength = eventNewLength - eventOldLength;

				if (eventOffset < fPosition.getOffset()) {
					// range after event
					fPosition.setOffset(fPosition.getOffset() + deltaLength);
				} else if (eventOffset < fPosition.getOffset()
						+ fPosition.getLength()) {
					// event inside range
					fPosition.setLength(fPosition.getLength() + deltaLength);
				}
				// range before event

			}
		}

		/**
		 * Returns "" when there is no selection or the range is outside the document.
		 */
		public String getSelectionText() {
			Point selection = getSelectedRange();
			if ((selection.x > -1) && (selection.y > -1)) {
				try {
					IDocument iDocument = getDocument();
					return iDocument.get(selection.x, selection.y);
				} catch (BadLocationException ex) {
					return "";
				}
			}

			return "";
		}

		public void replaceSelection(String text) {
			replaceSelection(text, false);
		}
		
		/**
		 * A selection touching a protected line is left untouched without notice. The protection
		 * check uses model offsets. The selection is reset only when the replacement yields a
		 * positive length, starting at the old selection start.
		 */
		public void replaceSelection(String text, boolean regExReplace) {
			Point selection = getSelectedRange();
			if (selection.x > -1 && selection.y > -1) {

				//Protected lines must not be replaced
				if (isLineProtected(selection.x, selection.x + selection.y, false, false, ' ')) {
					return;
				}
			    
				try {
					IRegion matchRegion = getFindReplaceDocumentAdapter().replace(text, regExReplace);
					int len = -1;
					if (matchRegion != null)
						len = matchRegion.getLength();
					if (text != null && len > 0) {
						setSelectedRange(selection.x, len);
					}
				} catch (BadLocationException x) {
				}
			}
		}

		public boolean isEditable() {
			return NaturalSourceViewer.this.isEditable();
		}

		/**
		 * Widget coordinates. Returns (-1,-1) when the model selection has no widget counterpart.
		 */
		public Point getSelection() {
			Point modelSelection = getSelectedRange();
			Point widgetSelection = modelSelection2WidgetSelection(modelSelection);

			if (widgetSelection != null)
				return widgetSelection;

			return new Point(-1, -1);
		}

		public int findAndSelect(int widgetOffset, String findString,
				boolean searchForward, boolean caseSensitive, boolean wholeWord) {
			// With regular expressions off, no PatternSyntaxException is expected. -1 means the
			// same as not found.
			try{
				return findAndSelect(widgetOffset, findString, searchForward, caseSensitive, wholeWord, false);
			}catch (PatternSyntaxException x){
				// not used in this overloading
			}
			return -1;
		}
		
		public int findAndSelect(int widgetOffset, String findString,
				boolean searchForward, boolean caseSensitive, boolean wholeWord,
				boolean regExSearch) {

			// -1 means no start offset and is passed through unchanged in both directions. Callers
			// get widget offsets back, while the search itself runs on model offsets, limited to
			// the scope when one is set.
			int modelOffset = widgetOffset == -1 ? -1
					: widgetOffset2ModelOffset(widgetOffset);

			if (fRange != null) {
				IRegion range = fRange.getRange();
				modelOffset = NaturalSourceViewer.this.findAndSelectInRange(modelOffset,findString, searchForward, caseSensitive,wholeWord, range.getOffset(),range.getLength(), regExSearch);
			} else {
				modelOffset =  NaturalSourceViewer.this.findAndSelect(modelOffset,findString, searchForward, caseSensitive,wholeWord, regExSearch);
			}
			widgetOffset = modelOffset == -1 ? -1: modelOffset2WidgetOffset(modelOffset);
			return widgetOffset;
		}

		public boolean canPerformFind() {
			return NaturalSourceViewer.this.canPerformFind();
		}

		public void beginSession() {
			fRange = null;
		}

		public void endSession() {
			if (fRange != null) {
				fRange.uninstall();
				fRange = null;
			}
		}

		public IRegion getScope() {
			return fRange == null ? null : fRange.getRange();
		}

		/*
		 * (non-Javadoc) Method declared on IFindReplaceTarget
		 */
		public Point getLineSelection() {
			// return line wrt selection offset
			Point selection = getSelectedRange();

			try {
				IDocument document = getDocument();
				// Expands the selection to whole lines. If the selection ends exactly at a line
				// start, that line is left out. Example: 10-char lines including delimiters,
				// selection (3,17) ends at 20, and the result is (0,20) rather than also covering
				// line 2. On BadLocationException it returns (selection.x, 0).
				int line = document.getLineOfOffset(selection.x); // first selected line
				int lineStartOffset = document.getLineOffset(line);
				IRegion endOfSelection = document
						.getLineInformationOfOffset(selection.x + selection.y);
				int lastline = document
						.getLineOfOffset(selection.x + selection.y);
				int selectionLength;

				// necessary if selection ends at the end of the
				// previous line
				if ((endOfSelection.getOffset() == selection.x + selection.y)
						&& lastline > 0) {
					int lineStartOffetOfSelectionEnd = document
							.getLineOffset(lastline - 1);
					int selectionLineLength = document
							.getLineLength(lastline - 1);
					selectionLength = lineStartOffetOfSelectionEnd
							+ selectionLineLength - lineStartOffset;
				} else {
					selectionLength = endOfSelection.getOffset()
							+ endOfSelection.getLength() - lineStartOffset;
				}

				return new Point(lineStartOffset, selectionLength);
			} catch (BadLocationException e) {
				return new Point(selection.x, 0);
			}
		}

		/*
		 * (non-Javadoc) Method declared on IFindReplaceTargetExtension
		 */
		public void setSelection(int modelOffset, int modelLength) {
			NaturalSourceViewer.this.setSelectedRange(modelOffset, modelLength);
		}

		/*
		 * (non-Javadoc) Method declared on IFindReplaceTargetExtension
		 */
		public void setScope(IRegion scope) {
			// Any previous scope is uninstalled first. A null scope means the whole document. The
			// colour is set before install because install paints.
			if (fRange != null)
				fRange.uninstall();
			if (scope == null) {
				fRange = null;
				return;
			}
			fRange = new FindReplaceRange(scope);
			fRange.setHighlightColor(fScopeHighlightColor);
			fRange.install();
		}

		/*
		 * (non-Javadoc) Method declared on IFindReplaceTargetExtension
		 */
		public void setScopeHighlightColor(Color color) {
			// The colour is remembered so that later scopes created by setScope use it.
			if (fRange != null)
				fRange.setHighlightColor(color);
			fScopeHighlightColor = color;
		}

		/**
		 * Must be called with true and then false. The false branch undoes exactly what the true
		 * branch set up: either the stored rewrite session, or redraw, sequential rewrite mode,
		 * the compound undo change and the removed partitioners.
		 */
		public void setReplaceAllMode(boolean replaceAll) {
			IDocument document = NaturalSourceViewer.this.getDocument();
			if (replaceAll) {
				if (document instanceof IDocumentExtension4) {
					IDocumentExtension4 extension = (IDocumentExtension4) document;
					fRewriteSession = extension
							.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
				} else {
					NaturalSourceViewer.this.setRedraw(false);
					NaturalSourceViewer.this.startSequentialRewriteMode(false); // replace
					// does not modify anything in case of errors, so
					// false
					if (fUndoManager != null)
						fUndoManager.beginCompoundChange();
					fRememberedPartitioners = TextUtilities
							.removeDocumentPartitioners(document);
				}
			} else {
				if (document instanceof IDocumentExtension4) {
					IDocumentExtension4 extension = (IDocumentExtension4) document;
					extension.stopRewriteSession(fRewriteSession);
				} else {
					NaturalSourceViewer.this.setRedraw(true);
					stopSequentialRewriteMode();
					if (fUndoManager != null)
						fUndoManager.endCompoundChange();
					if (fRememberedPartitioners != null)
						TextUtilities.addDocumentPartitioners(document,
								fRememberedPartitioners);
				}
			}
		}
	}

	@Override
	public IFindReplaceTarget getFindReplaceTarget() {
		if (findReplaceTarget == null)
			findReplaceTarget = new FindReplaceTarget();
		return findReplaceTarget;
	}

	@Override
	//the following is reliable iff all protected entities in sourse files are unique
	//if  Reconciling parsing is running, the indices might not be trusted, the tests should be repeated
	public boolean isLineProtected(int offsetLower, int offsetUpper,
			boolean isWidgetOffsets, boolean ignoreReconciling, char keyPressed) {

		int modelOffsetLower = 0;
		int modelOffsetUpper = 0;

	    //Convert the offset from the Styledtext widget to an offset from the editor
		//this makes a difference if the mode is read-only
		if (isWidgetOffsets) {
			modelOffsetLower = widgetOffset2ModelOffset(offsetLower);
			modelOffsetUpper = widgetOffset2ModelOffset(offsetUpper);
		} else {
			modelOffsetLower = offsetLower;
			modelOffsetUpper = offsetUpper;
		}

		try {
			
			//Use the adjusted offsets to get the source line numbers
			int lineLower = getDocument().getLineOfOffset(modelOffsetLower);
			int lineUpper = getDocument().getLineOfOffset(modelOffsetUpper) + 1;

			//If the key pressed is the backspace, the preceding line must not be protected
			if(keyPressed == '\b') {
				int lineLowerPrev = getDocument().getLineOfOffset(modelOffsetLower - 1);
				
				//Are we at the start of the line?
				if(lineLower != lineLowerPrev && this.getNaturalParsingUnit() != null){
					//get the token provider
					IParser parser = ((IAdaptable) this.getNaturalParsingUnit()).getAdapter(IParser.class);
					ITokenProvider naturalTokenProvider = parser.getTokenProvider();
					
					//Is the line preceeding the cursor protected?
					if(naturalTokenProvider.isLineProtected(lineLowerPrev)){
						return true;
					}
				}
				
			}
			
			final INaturalParsingUnit parsingUnit = this
					.getNaturalParsingUnit();

			//if it already fails, we won't go anywhere other times too..
			if (parsingUnit == null || parsingUnit.isParseFailed())
				return false;

			if (!ignoreReconciling && isReconcilerParsing())
				return false;

			//get the token provider
			IParser parser = ((IAdaptable) this.getNaturalParsingUnit()).getAdapter(IParser.class);
			ITokenProvider naturalTokenProvider = parser.getTokenProvider();
			
			//Finally, apply the check against the source lines to see if the 
			//keyLines are protected
			for (int line = lineLower; line < lineUpper; line++) {
				if (naturalTokenProvider.isLineProtected(line)){
					return true;
				}
			}
		} catch (BadLocationException e) {
			NaturalLog.logError(e);
		}
		return false;
	}


	@Override
	public boolean isLineProtectedText(int offsetLower, int offsetUpper, char keyPressed, int numberLines) {

		int modelOffsetLower = 0;
		int modelOffsetUpper = 0;

	    //Convert the offset from the Styledtext widget to an offset from the editor
		//this makes a difference if the mode is read-only
		modelOffsetLower = widgetOffset2ModelOffset(offsetLower);
		modelOffsetUpper = widgetOffset2ModelOffset(offsetUpper);

		try {

			//Use the adjusted offsets to get the source line numbers
			int lineLower = getDocument().getLineOfOffset(modelOffsetLower);
			int lineUpper = getDocument().getLineOfOffset(modelOffsetUpper) + 1;

			//If the key pressed is the backspace, check the preceding line as well
			if(keyPressed == '\b') {
				int lineLowerPrev = getDocument().getLineOfOffset(modelOffsetLower - 1);

				//Are we at the start of the line?
				if(lineLower != lineLowerPrev){
					if(lineLowerPrev <= numberLines){
						return true;
					}
				}
			}

			if(lineUpper > numberLines){
				return false;
			}else{
				return true;
			}
		} catch (BadLocationException e) {
			NaturalLog.logError(e);
		}
		return false;
	}

	/**
	 * Check whether Natural parsing is currently in progress.<br>
	 * For this kind of check, you have to be sure, that the reconciler of this editor supports
	 * {@link INaturalReconciler} interface.
	 * 
	 * @return <code>true</code> if Natural parsing is currently in progress, otherwise <code>false</code>
	 */
	private boolean isReconcilerParsing() {

		// Any INaturalReconciler is expected to hand out a NaturalReconcilingStrategy for the
		// default content type. Other reconcilers report not parsing.
		final IReconciler reconciler = sourceViewerConfiguration.getReconciler(this);
		if (reconciler instanceof INaturalReconciler) {
			final NaturalReconcilingStrategy strategy = (NaturalReconcilingStrategy) reconciler
					.getReconcilingStrategy(IDocument.DEFAULT_CONTENT_TYPE);
			return strategy.isParsing();
		}
		return false;
	}
	
	/**
	 * Null when there is no configuration or reconciler, or when the default strategy is not
	 * IAdaptable.
	 */
	private INaturalParsingUnit getNaturalParsingUnit(){
		INaturalParsingUnit parsingUnit = null;
		if(this.sourceViewerConfiguration != null){
			IReconciler reconciler = this.sourceViewerConfiguration.getReconciler(this);
			if(reconciler != null){
				IReconcilingStrategy reconcilingStrategy = reconciler.getReconcilingStrategy(IDocument.DEFAULT_CONTENT_TYPE);
				IAdaptable iadapt = null;
				if (reconcilingStrategy instanceof IAdaptable){
					iadapt = (IAdaptable) reconcilingStrategy;
					parsingUnit = iadapt.getAdapter(INaturalParsingUnit.class);
				}
			}
		}
		return parsingUnit;
	}
	
	private static final String commentPatternStr = "^[*]([*/\\s])";
	private static final String commmentReplaceStr = "/*$1";
	private static Pattern commentPattern;
	
	private Pattern getCommentReplacementPattern() {
	    if (commentPattern == null) {
	        commentPattern = Pattern.compile(commentPatternStr, Pattern.MULTILINE);
	    }
	    return commentPattern;
	}

	private CharSequence changeLineComments(String inputStr) {
	    Matcher matcher = getCommentReplacementPattern().matcher(inputStr);
	    return matcher.replaceAll(commmentReplaceStr);
	}
	
	/**
	 * Try to change leading "*" comment characters of the selected lines to "/*"
	 * 
	 * @return <code>true</code> if the selected lines are protected
	 */
	private boolean changeCommentCharacter(){
		ISelection selection= getSelection();
		try {
			if (selection instanceof ITextSelection) {
				IDocument document = getDocument();

				ITextSelection textSelection = (ITextSelection) selection;
				int selectionStartOffset = textSelection.getOffset();
				int selectionLength = textSelection.getLength();
				int selectionEndOffset = selectionStartOffset + selectionLength;
				int startLine = document.getLineOfOffset(selectionStartOffset);
				int startOffsetSelectedLine = document.getLineOffset(startLine);	// the offset of the line begin of the first selected line

				int startLineLength = document.getLineLength(startLine);
				int range = selectionEndOffset - startOffsetSelectedLine;
				CharSequence replacetext = null;
				
				// end offset used for the protection check, excluding a trailing line delimiter
				int selectionEndOffsetProt = selectionEndOffset;
				
				int extendedSelectionLength = selectionEndOffset - startOffsetSelectedLine; // the length of the selection, extended to the start of the first line
				
				// The end offset for the protection check steps back over a trailing "\n", "\r" or
				// "\r\n". This keeps a selection ending at the start of the next line from testing
				// that line. Example: an end at 20 after "\r\n" is checked at 17.
				if (extendedSelectionLength > 0) {

					selectionEndOffsetProt = selectionEndOffset - 1;

					if (selectionEndOffsetProt > 0) {
						char lastchar = document.getChar(selectionEndOffsetProt);
						if ((lastchar == '\r') || (lastchar == '\n')) {
							selectionEndOffsetProt--;
						}
					}				
					
					if (selectionEndOffsetProt > 0) {
						char lastchar = document.getChar(selectionEndOffsetProt);
						if (lastchar == '\r') {
							selectionEndOffsetProt--;
						}
					}					
				}

				// first, check if selected line's (or lines') offset is valid or natural editor property file
				if (isLineProtected(selectionStartOffset, selectionEndOffsetProt, false, false, ' ')) {
					return true;
				}
				
				//the selection may span over multiple lines; all of them are converted together
				String str = document.get(startOffsetSelectedLine, range);
				// Lines are counted by any line delimiter.
				String[] s = str.split("\r\n|\r|\n");
				int numberOfLines = s.length;

				//swaps for a single line
				if (numberOfLines == 1) //check if selection is only position
				{ 
					str = document.get(startOffsetSelectedLine, startLineLength);
					range = str.length();
					if (startOffsetSelectedLine != selectionStartOffset) {
							return false;
					}
					if (!str.startsWith("*")) {
							return false;
					}
				}

				// replace leading "*" comment characters by "/*"
				getUndoManager().beginCompoundChange();
				try {
					replacetext = changeLineComments(str);
					document.replace(startOffsetSelectedLine, range, replacetext.toString());
				} finally {
					getUndoManager().endCompoundChange();
				}
				INaturalSourceEditor editor = (INaturalSourceEditor) this.getSourceViewerConfiguration().getEditor();
				// A single line leaves an empty selection at the line start. Multiple lines select
				// the whole converted block.
				editor.setSelection(false,startOffsetSelectedLine,numberOfLines == 1 ? 0 : replacetext.length());
			}

		} catch (BadLocationException e) {
			NaturalLog.logError(e);
		}
		return false;
	}
	
	@Override
	public void ignoreAutoEditStrategies(boolean ignore) {
		super.ignoreAutoEditStrategies(ignore);
	}
	
	/**
	 * The protected lines (the source header, the code Construct generated) take no typing; checked
	 * before a folded region is expanded, since the projection then writes the text itself.
	 */
	@Override
	protected void handleVerifyEvent(VerifyEvent event) {
		if (event.doit && isLineProtected(event.start, event.end, true, false, event.character))
			event.doit = false;
		else
			super.handleVerifyEvent(event);
	}

	public void verifyKey(VerifyEvent event) {
		// Only TAB is examined. The keystroke is cancelled when the selected lines are protected.
		if (event.character == SWT.TAB) {
			event.doit = !(changeCommentCharacter());
		} else {
			return;
		}
	}

	public NaturalSourceViewerConfiguration getSourceViewerConfiguration() {
		return sourceViewerConfiguration;
	}
}

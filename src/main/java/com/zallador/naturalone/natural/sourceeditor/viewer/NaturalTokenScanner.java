/*
 * Turns the Natural parser's token list into styled JFace text tokens for editor syntax
 * highlighting. A list handed to setTokenList is picked up when a scan pass starts. In that pass
 * nextToken skips parser tokens that start before the range from setRange, then converts each
 * following token that fits wholly inside the range. The pass returns EOF at the first token that
 * does not fit, or when the list runs out. Comment tokens carrying task-tag records are split by a
 * small state machine into the text before a tag, the tag itself and the text after it, and
 * getTokenOffset and getTokenLength read its flags to report each piece's span. Styles come from
 * preference keys and the theme foreground; install registers listeners that rebuild the tokens
 * when these change, and uninstall removes them.
 */
package com.zallador.naturalone.natural.sourceeditor.viewer;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.parser.internal.ITaskTagInfo;
import com.zallador.naturalone.natural.common.tools.NaturalThemeManager;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.parser.attributes.internal.EAF;
import com.zallador.naturalone.natural.parser.internal.ICommentToken;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;
import com.zallador.naturalone.natural.sourceeditor.misc.ColorManager;
import com.zallador.naturalone.natural.sourceeditor.misc.INaturalColorConstants;

import java.util.ArrayList;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Scanner for Natural tokens. This scanner reads the tokens provided by the
 * Natural parser.
 */
public class NaturalTokenScanner implements ITokenScanner {

	// Tokens
	private IToken NATURAL_KEYWORD;
	/**
	 * Used for comment text that is not a task tag: plain comments, the gaps between tags and the
	 * text after the last tag.
	 */
	private IToken NATURAL_COMMENT;
	/**
	 * Returned only for the tag word itself, through getTaskTagOrCommentToken.
	 */
	private IToken NATURAL_TASK_TAG;
	private IToken NATURAL_STRING;
	/**
	 * Built from the current theme's foreground. It is the fallback for every disabled category
	 * and for flags with no case. It also covers the whole scan range when no parser tokens exist.
	 */
	private IToken NATURAL_DEFAULT;
	private IToken NATURAL_STATEMENT;
	/**
	 * System variables and system functions read the same color, bold and italic keys and the same
	 * enable flag, so they always look alike.
	 */
	private IToken NATURAL_SYSTEMVARIABLE;
	private IToken NATURAL_SYSTEMFUNCTION;
	private IToken NATURAL_CONSTANT;
	/**
	 * Fixed italic style for the source header comments. It is rebuilt on every initTokens call
	 * whatever the preferences say.
	 */
	private IToken NATURAL_HEADER;
	/**
	 * Unlike the other categories, initTokens never resets this to NATURAL_DEFAULT, so it stays
	 * null until variable coloring is first enabled. convertParserToken returns it only while
	 * isEnableVariable is true.
	 */
	private IToken NATURAL_VARIABLE;
	
	// DAmageRepair if false is for interstitial whitespace
	private boolean isSyntaxHighLighting;
	
	/**
	 * True after a comment holding the header's opening marker on the first line, until the
	 * closing marker is seen. It is cleared at the start of each pass.
	 */
	private boolean isInsideHeaderComment;
	/**
	 * Once set, header detection stops for the rest of the pass and every comment is styled as a
	 * comment or task tag. It is cleared at each EOF.
	 */
	private boolean isHeaderProcessed;
	

	private void setInsideHeaderComment(boolean isInsideHeaderComment) {
		this.isInsideHeaderComment = isInsideHeaderComment;
	}
	private boolean isInsideHeaderComment(){
		return this.isInsideHeaderComment;
	}
	
	private void setHeaderProcessed(boolean isHeaderProcessed) {
		this.isHeaderProcessed = isHeaderProcessed;
	}

	private boolean isHeaderProcessed() {
		return this.isHeaderProcessed;
	}

	// preference
	private boolean isEnableVariable = NaturalPreferenceContext.getPreferenceStore().getBoolean("source.editor.syntax.coloring.variable.enable");

	// preference
	private boolean isEnableSystem = NaturalPreferenceContext.getPreferenceStore().getBoolean("source.editor.syntax.coloring.system.enable");

	// preference
	private boolean isEnableString = NaturalPreferenceContext.getPreferenceStore().getBoolean("source.editor.syntax.coloring.string.enable");

	// preference
	private boolean isEnableStatement = NaturalPreferenceContext.getPreferenceStore().getBoolean(
			"source.editor.syntax.coloring.statement.enable");

	// preference
	private boolean isEnablekeyWord = NaturalPreferenceContext.getPreferenceStore().getBoolean("source.editor.syntax.coloring.keyword.enable");

	// preference
	private boolean isEnableConstant = NaturalPreferenceContext.getPreferenceStore().getBoolean("source.editor.syntax.coloring.constant.enable");

	// preference
	private boolean isEnableComment = NaturalPreferenceContext.getPreferenceStore().getBoolean("source.editor.syntax.coloring.comment.enable");

	// preference
	private boolean isEnableTaskTag = NaturalPreferenceContext.getPreferenceStore().getBoolean("source.editor.syntax.coloring.tasktag.enable");
	
	// Set true if no parser token available
	private boolean isEmpty;
	
	// Set true if it is the first token
	private boolean isFirstToken;
		
	// offset of the range to be scanned
	private int offset;

	// amount of parser tokens
	private int size;

	// index of the next parser token
	private int curr;

	// list of parser tokens
	private ArrayList<ITokenForEditor> parserTokenList;

	// list of parser tokens for the next call
	private ArrayList<ITokenForEditor> parserTokenListNext;
	
	// current parser token
	private ITokenForEditor currentToken;

	// Information about task tags in a comment.
	private ITaskTagInfo[] currentTaskTagInfoList;

	// Index of current task tag
	private int currentTaskTagInfo;

	// Flag for processed current TaskTag
	private boolean currentTaskTagInfoProcessed;

	// Flag for processed text before current task tag
	private boolean beforeCurrentTaskTagInfoProcessed;

	// length of the range to be scanned
	private int length;

	// color management for syntax highlighting
	private ColorManager manager;

	// Listener for changing preferences
	private IPropertyChangeListener propertyChangeListener;
	
	/**
	 * Rebuilds NATURAL_DEFAULT and all tokens derived from it when the theme foreground color
	 * changes.
	 */
	private IPropertyChangeListener themeManagerPropertyChangeListener;

	// constants for all color preference identifiers
	// Forecolor
	// Comment.
	static final String COLOR_COMMENT_STRING = "source.editor.syntax.coloring.comment.color"; //$NON-NLS-1$

	// TaskTag.
	static final String COLOR_TASKTAG_STRING = "source.editor.syntax.coloring.tasktag.color"; //$NON-NLS-1$

	// Keyword.
	static final String COLOR_KEYWORD_STRING = "source.editor.syntax.coloring.keyword.color"; //$NON-NLS-1$

	// String.
	static final String COLOR_STRING_STRING = "source.editor.syntax.coloring.string.color"; //$NON-NLS-1$

	// Statement.
	static final String COLOR_STATEMENT_STRING = "source.editor.syntax.coloring.statement.color"; //$NON-NLS-1$

	// SystemVariable.
	static final String COLOR_SYSVAR_STRING = "source.editor.syntax.coloring.system.color"; //$NON-NLS-1$

	// Variable.
	static final String COLOR_VARIABLE_STRING = "source.editor.syntax.coloring.variable.color";

	// SystemFunction.
	static final String COLOR_SYSFUNC_STRING = "source.editor.syntax.coloring.system.color"; //$NON-NLS-1$

	// Constant.
	static final String COLOR_CONSTANT_STRING = "source.editor.syntax.coloring.constant.color"; //$NON-NLS-1$

	// Bold
	// Comment.
	static final String BOLD_COMMENT_STRING = "source.editor.syntax.coloring.comment.bold"; //$NON-NLS-1$

	// TaskTag.
	static final String BOLD_TASKTAG_STRING = "source.editor.syntax.coloring.tasktag.bold"; //$NON-NLS-1$
	
	// Variable.
	static final String BOLD_VARIABLE_STRING = "source.editor.syntax.coloring.variable.bold"; //$NON-NLS-1$

	// Keyword.
	static final String BOLD_KEYWORD_STRING = "source.editor.syntax.coloring.keyword.bold"; //$NON-NLS-1$

	// String.
	static final String BOLD_STRING_STRING = "source.editor.syntax.coloring.string.bold"; //$NON-NLS-1$

	// Statement.
	static final String BOLD_STATEMENT_STRING = "source.editor.syntax.coloring.statement.bold"; //$NON-NLS-1$

	// SystemVariable.
	static final String BOLD_SYSVAR_STRING = "source.editor.syntax.coloring.system.bold"; //$NON-NLS-1$

	// SystemFunction.
	static final String BOLD_SYSFUNC_STRING = "source.editor.syntax.coloring.system.bold"; //$NON-NLS-1$

	// Constant.
	static final String BOLD_CONSTANT_STRING = "source.editor.syntax.coloring.constant.bold"; //$NON-NLS-1$

	// Italic
	// Comment.
	static final String ITALIC_COMMENT_STRING = "source.editor.syntax.coloring.comment.italic"; //$NON-NLS-1$

	// TaskTag.
	static final String ITALIC_TASKTAG_STRING = "source.editor.syntax.coloring.tasktag.italic"; //$NON-NLS-1$

	// Keyword.
	static final String ITALIC_KEYWORD_STRING = "source.editor.syntax.coloring.keyword.italic"; //$NON-NLS-1$

	// String.
	static final String ITALIC_STRING_STRING = "source.editor.syntax.coloring.string.italic"; //$NON-NLS-1$

	// Statement.
	static final String ITALIC_STATEMENT_STRING = "source.editor.syntax.coloring.statement.italic"; //$NON-NLS-1$

	// SystemVariable.
	static final String ITALIC_SYSVAR_STRING = "source.editor.syntax.coloring.system.italic"; //$NON-NLS-1$

	// SystemFunction.
	static final String ITALIC_SYSFUNC_STRING = "source.editor.syntax.coloring.system.italic"; //$NON-NLS-1$

	// Constant.
	static final String ITALIC_CONSTANT_STRING = "source.editor.syntax.coloring.constant.italic"; //$NON-NLS-1$

	// Variable.
	static final String ITALIC_VARIABLE_STRING = "source.editor.syntax.coloring.variable.italic"; //$NON-NLS-1$


   /**
    *  The constructor simply takes the color manager and creates the token default.
    */
	public NaturalTokenScanner(ColorManager manager) {
		// Must be set before initTokens, because createSourceToken takes its colors from this
		// manager.
		this.manager = manager;
		// Must exist before initTokens, which copies it into every disabled category.
		NATURAL_DEFAULT = new Token(new TextAttribute(NaturalThemeManager.getCurrentThemeForegroundColor()));
		// The enable flags were already read from the preference store by the field initializers,
		// so the first set of tokens matches the stored preferences.
		initTokens();
		// Starts with no active comment (tag index -1).
		resetTaskTagInfo();
	}

	/**
	 * @return true, if the text before the current task tag has been processed.
	 */
	private boolean isBeforeCurrentTaskTagProcessed() {
		return beforeCurrentTaskTagInfoProcessed;
	}

	private void setBeforeCurrentTaskTagInfoProcessed(boolean isProcessed) {
		beforeCurrentTaskTagInfoProcessed = isProcessed;
	}

	private boolean isCurrentTaskTagProcessed() {
		return currentTaskTagInfoProcessed;
	}

	private void setCurrentTaskTagInfoProcessed(boolean isProcessed) {
		currentTaskTagInfoProcessed = isProcessed;
	}

	/**
	 * An index of -1 with a null array makes hasTaskTagInfo false. Offsets and lengths then fall
	 * back to the whole parser token.
	 */
	private void resetTaskTagInfo() {
		currentTaskTagInfoList = null;
		currentTaskTagInfo = -1;
		setCurrentTaskTagInfoProcessed(false);
		setBeforeCurrentTaskTagInfoProcessed(false);
	}

	/**
	 * True only while the index points inside the array of the comment being split.
	 */
	private boolean hasTaskTagInfo() {
		return (currentTaskTagInfoList != null) && (currentTaskTagInfo > -1)
		&& (currentTaskTagInfoList.length > currentTaskTagInfo);
	}

	private ITaskTagInfo getTaskTagInfo() {
		if (hasTaskTagInfo()) {
			return currentTaskTagInfoList[currentTaskTagInfo];
		} else {
			return null;
		}
	}

	/**
	 * Callers reach this only while a tag is active. It returns the record after the current one,
	 * or null when the current tag is the last.
	 */
	private ITaskTagInfo getNextTaskTagInfo() {
		if (!isLastTaskTagInfoActive()) {
			return currentTaskTagInfoList[currentTaskTagInfo + 1];
		} else {
			return null;
		}
	}

	/**
	 * Returns the record before the current one, or null when the current tag is the first. Used
	 * to find where the gap before the current tag begins.
	 */
	private ITaskTagInfo getPreviousTaskTagInfo() {
		if (!isFirstTaskTagInfoActive()) {
			return currentTaskTagInfoList[currentTaskTagInfo - 1];
		} else {
			return null;
		}
	}

	private boolean isLastTaskTagInfoActive() {
		if ((hasTaskTagInfo()) && (currentTaskTagInfo == (currentTaskTagInfoList.length - 1))) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isFirstTaskTagInfoActive() {
		if ((hasTaskTagInfo()) && (currentTaskTagInfo == 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Advances the split of the current comment by one segment and returns the active record, or
	 * null once the comment is finished. Each tag passes through two flags. One call marks the
	 * text before the tag done, so the tag is reported next. The following call marks the tag done
	 * and moves to the next record, whose preceding gap is reported next. For the last tag, if
	 * text follows it, the record is returned once more without advancing, so that trailing text
	 * is reported.
	 */
	private ITaskTagInfo getNextTaskTagPart() {
		int endCurrentToken;
		int endCurrentTaskTag;
		ITaskTagInfo taskTagInfo = null;

		if (!hasTaskTagInfo()) {
			return null;
		} else {
			if (isBeforeCurrentTaskTagProcessed() == true) {
				if (!isCurrentTaskTagProcessed()) {
					setCurrentTaskTagInfoProcessed(true);
					if (isLastTaskTagInfoActive()) {
						taskTagInfo = getTaskTagInfo();
						endCurrentToken = currentToken.getOffset() + currentToken.getLength();
						endCurrentTaskTag = currentToken.getOffset() + taskTagInfo.getStart()
						+ taskTagInfo.getTaskTagDefinition().getTaskTag().length();
						if (endCurrentTaskTag < endCurrentToken) {
							return currentTaskTagInfoList[currentTaskTagInfo];
						}
					}
				}
			} else {
				setBeforeCurrentTaskTagInfoProcessed(true);
			}
			if (isCurrentTaskTagProcessed()) {
				// Moving to the next record clears both flags, so the next segment reported is the
				// gap before the new tag.
				currentTaskTagInfo++;
				setBeforeCurrentTaskTagInfoProcessed(false);
				setCurrentTaskTagInfoProcessed(false);
				if (!hasTaskTagInfo()) {
					// Past the last record, all tag state is cleared and nextToken goes on to the
					// next parser token.
					resetTaskTagInfo();
					return null;
				}
			}
			return currentTaskTagInfoList[currentTaskTagInfo];
		}
	}

	/**
	 * Turns on splitting only when task-tag coloring is enabled and the token is a comment whose
	 * objects form a non-empty ITaskTagInfo array; any other token clears the state. Callers run
	 * this after converting the token. The first segment the viewer then asks about is therefore
	 * the text before the first tag.
	 */
	private void initTaskTagInfo(ITokenForEditor currentTokenIn) {
		if ((isEnableTaskTag) && (currentTokenIn instanceof ICommentToken)) {
			ICommentToken commentToken = (ICommentToken) currentTokenIn;
			// The instanceof test checks the array's runtime type. An Object[] that merely holds
			// ITaskTagInfo elements does not pass it.
			if ((commentToken.getObjects().length > 0 && (commentToken.getObjects() instanceof ITaskTagInfo[]))) {
				currentTaskTagInfoList = (ITaskTagInfo[]) commentToken.getObjects();
				currentTaskTagInfo = 0;
			} else {
				resetTaskTagInfo();
			}
			setCurrentTaskTagInfoProcessed(false);
			setBeforeCurrentTaskTagInfoProcessed(false);
		} else {
			resetTaskTagInfo();
		}
	}

	public void install(ITextViewer viewer) {
		// Drops any list handed over earlier, so the first pass finds no list until setTokenList
		// is called.
		setTokenList(null);
		isEmpty =false;

		// isFirstToken set to true makes the next nextToken call begin a new pass.
		isSyntaxHighLighting = true; //<syntax highlighting> -> parsertoken; <whitespace between a token> -> default token
		isFirstToken = true;

		// create the property change listener
		propertyChangeListener = new IPropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String key = event.getProperty();
				// avoid unnecessary calls and look only for preference
				// changes which are relevant for syntax highlighting
				if (key.startsWith("source.editor.syntax.coloring.")) {
					applySyntaxHighlightingPreferences(event);
				}
			}
		};
		// Registered here and removed in uninstall, so each install should be paired with an
		// uninstall.
		NaturalPreferenceContext.addPropertyChangeListener(propertyChangeListener);
		
		themeManagerPropertyChangeListener = new IPropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if(NaturalThemeManager.isThemeManagerForegroundColorChangeEvent(event)){
					// The default is rebuilt first because initTokens copies it into the disabled
					// categories.
					NATURAL_DEFAULT = new Token(new TextAttribute(NaturalThemeManager.getCurrentThemeForegroundColor()));
					initTokens();
				}	
			}
		};
		NaturalThemeManager.getEclipseThemeManager().addPropertyChangeListener(themeManagerPropertyChangeListener);

	}

	public void uninstall() {
		NaturalPreferenceContext.removePropertyChangeListener(propertyChangeListener);
		NaturalThemeManager.getEclipseThemeManager().removePropertyChangeListener(themeManagerPropertyChangeListener);
		// After this, a pass finds no list and reports the range as one default token until
		// setTokenList supplies a new list.
		this.parserTokenList = null;
		this.parserTokenListNext = null;

	}

	/**
	 * Returns length of the token returned by the last call to
	 * nextToken.
	 */
	@Override
	public int getTokenLength() {
		ITaskTagInfo taskTagInfo = null;
		int taskLength;
		int startOffset;
		int endOffset;

		if(isSyntaxHighLighting) {
			if(this.hasTaskTagInfo()) {
				taskTagInfo = this.getTaskTagInfo();
				if (isBeforeCurrentTaskTagProcessed()) {
					if (isCurrentTaskTagProcessed()) {
						endOffset = this.currentToken.getOffset() + taskTagInfo.getStart() + taskTagInfo.getTaskTagDefinition().getTaskTag().length();
						taskTagInfo = this.getNextTaskTagInfo();
						if (taskTagInfo != null) {
							startOffset = this.currentToken.getOffset() + taskTagInfo.getStart();
						} else {
							startOffset = this.currentToken.getOffset() + this.currentToken.getLength();
						}
						taskLength = startOffset - endOffset;
					} else {
						taskLength = taskTagInfo.getTaskTagDefinition().getTaskTag().length();
					}
				} else {
					startOffset = this.currentToken.getOffset() + taskTagInfo.getStart();
					taskTagInfo = this.getPreviousTaskTagInfo();
					if (taskTagInfo != null) {
						endOffset = this.currentToken.getOffset() + taskTagInfo.getStart() + taskTagInfo.getTaskTagDefinition().getTaskTag().length();
					} else {
						endOffset = this.currentToken.getOffset();
					}
					taskLength = startOffset - endOffset;
				}
				return taskLength;
			} else {
				// Without an active split, the parser token's own length is reported.
				return this.currentToken.getLength();
			}
		} else {
			// whitespace between
			return getLength();
		}

	}

	/**
	 * Returns offset of the token returned by the last call to
	 * nextToken.
	 */
	@Override
	public int getTokenOffset() {
		ITaskTagInfo taskTagInfo = null;
		int taskTagOffset;

		if (isSyntaxHighLighting) {
			if (hasTaskTagInfo()) {
				taskTagInfo = getTaskTagInfo();
				taskTagOffset = currentToken.getOffset();
				if (isBeforeCurrentTaskTagProcessed()) {
					if (isCurrentTaskTagProcessed()) {
						taskTagOffset += taskTagInfo.getStart() + taskTagInfo.getTaskTagDefinition().getTaskTag().length();
					} else {
						taskTagOffset += taskTagInfo.getStart();
					}
				} else {
					// For a gap, the segment starts where the previous tag ends, or at the comment
					// start if there is no previous tag.
					taskTagInfo = getPreviousTaskTagInfo();
					if (taskTagInfo != null) {
						taskTagOffset += taskTagInfo.getStart() + taskTagInfo.getTaskTagDefinition().getTaskTag().length();
					}
				}
				return taskTagOffset;
			} else {
				return currentToken.getOffset();
			}
		} else {
			// whitespace between
			return getOffset();
		}
	}

	/**
	 * Sets the range of the document to be scanned to <code>length</code>
	 * characters starting at <code>offset</code>.
	 *
	 * @param document
	 *        the document to scan
	 * @param offset
	 *        the offset of the document range to scan
	 * @param length
	 *        the length of the document range to scan
	 */
	@Override
	public void setRange(IDocument document, int offset, int length)
	{
		// The document is not read here. Parser tokens already carry their positions, so only the
		// range bounds are kept.
		setOffset(offset);
		setLength(length);
	}

	/**
	 * Returns the next token in the document.
	 */
	@Override
	public synchronized  IToken nextToken() {
		IToken token;

		if (NaturalSourceEditorPlugin.DEBUG_DAMAGEREPAIR) {
			NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", "Enter nextToken");
		}

		// A new pass drops any tag state left over from a pass that ended in the middle of a
		// comment.
		if (this.firstToken()) {
			resetTaskTagInfo();
		}
		// Now try to read TaskTags in a comment.
		if (this.hasTaskTagInfo()) {
			if (this.getNextTaskTagPart() != null) {
				if (this.getTokenOffset() >= this.getOffset()
						&& (this.getTokenOffset() + this.getTokenLength()) <= (this.getOffset() + this.getLength())) {
					// For a comment, convertParserToken uses the current flags to choose the tag
					// style or the comment style for this segment.
					return convertParserToken();
				} else {
					//prepare for next method call
					token = Token.EOF;
					setHeaderProcessed(false);
					setFirstToken(true);
					this.size = 0;
					this.curr = 0;
					if (NaturalSourceEditorPlugin.DEBUG_DAMAGEREPAIR) {
						NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", "EOF - Task Handling");
					}
					return token;
				}
			}
		}

		// Set through emptyTokenList. It makes exactly one call return EOF and is cleared at once.
		// It is checked only after any pending tag segment.
		if(isEmpty){
			isEmpty = false;
			if (NaturalSourceEditorPlugin.DEBUG_DAMAGEREPAIR) {
				NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", "EOF - Empty");
			}
			return Token.EOF;
		}
		

		if (firstToken()) {
			setInsideHeaderComment(false);
			setFirstToken(false);
			
			// The list is swapped only here. A list given to setTokenList during a pass therefore
			// takes effect at the next pass.
			this.parserTokenList = this.parserTokenListNext;
			
			// With no tokens, the whole range is returned as one default token. The next call
			// finds curr still 0 and returns EOF.
			if (!hasParserTokenList()) {
				isSyntaxHighLighting = false;
				this.size = 0;
				return NATURAL_DEFAULT;
			}
			isSyntaxHighLighting = true;
			this.size = this.parserTokenList.size();
			this.curr = 0;
			this.currentToken = this.parserTokenList.get(this.curr++);

			// Skips tokens that start before the range. The loop stops at the first token at or
			// after the range offset, or at the last token in the list.
			while (getTokenOffset() < getOffset() && curr < this.parserTokenList.size()) {
				this.currentToken = this.parserTokenList.get(this.curr++);
			}
			
			// Converted before initTaskTagInfo runs, so a comment here gets the comment style for
			// its first segment, the text before its first tag.
			token = convertParserToken();
			// A pass that starts at a comment splits its task tags too.
			initTaskTagInfo(currentToken);
			return token;
		}

		// curr equal to the list size means every token has been consumed. curr equal to 0 means
		// none was consumed in this pass, which is the case after the default return above.
		if ((this.parserTokenList!=null && this.curr == this.parserTokenList.size()) || this.curr == 0) {
			if (NaturalSourceEditorPlugin.DEBUG_DAMAGEREPAIR) {
				NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", "EOF - curr == size");
				NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", String.format("%d %d",  curr, size));

			}
			token = Token.EOF;
			setInsideHeaderComment(false);
			//prepare for next method call
			setHeaderProcessed(false);
			// Resetting the first-token flag and counters means the next call starts a fresh pass
			// and takes up the latest list.
			setFirstToken(true);
			this.size = 0;
			this.curr = 0;
		} else {
			if (!hasParserTokenList()) {
				return NATURAL_DEFAULT;
			}

			// curr always points one past the token being returned.
			this.currentToken = this.parserTokenList.get(this.curr++);
			
			if(NaturalSourceEditorPlugin.DEBUG_DAMAGEREPAIR) {
				String img = this.currentToken.getImage();
				int currentTokenOffset = this.currentToken.getOffset();
				int currentTokenLength = this.currentToken.getLength();				
				if (null != img) { 
					NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", 
							String.format("TOKEN:: %s %d %d", img, currentTokenOffset, currentTokenLength));
				}
			}
			
			// The token must lie wholly inside the range. Example: a range at 50 with length 20
			// ends at 70, so a token at 65 with length 10 ends at 75 and stops the pass.
			if (this.getTokenOffset() >= this.getOffset()
					&& (this.getTokenOffset() + this.getTokenLength()) <= (this.getOffset() + this.getLength())) {
				token = convertParserToken();
			} else {
				
				if(NaturalSourceEditorPlugin.DEBUG_DAMAGEREPAIR) {
					int tokenOffeset = this.getTokenOffset();
					int tokenLength = this.getTokenLength();
					NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", "EOF - not in area");
					NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", 
							String.format("%d %d %d %d", tokenOffeset, tokenLength, getOffset(), getLength()));				
				}

				token = Token.EOF;
				//prepare for next method call
				setHeaderProcessed(false);
				setFirstToken(true);
				this.size = 0;
				this.curr = 0;
			}
		}
		// Prepares splitting if the token just returned is a comment with task tags; any other
		// token clears the state. On the EOF path this applies to a token that is not returned,
		// and the reset at the start of the next pass clears it.
		initTaskTagInfo(currentToken);
		return token;
	}

	/**
	 * Sets the Natural parser's tokens
	 *
	 * @param tokenList
	 *        contains the natural parser's tokens.
	 */
	public synchronized void setTokenList(ArrayList<ITokenForEditor> tokenList) {
		// Only stored as pending. nextToken reads it at the start of the next pass, under the same
		// lock.
		parserTokenListNext = tokenList;
	}

	public synchronized  void emptyTokenList(boolean isEmpty){
		// A true value makes the next nextToken call return EOF once.
		this.isEmpty = isEmpty;
	}
	/**
	 * Sets the whole source as the range to be scanned
	 * 
	 * @param source
	 *        source to be scanned
	 */
	public void setDocument(String source) {
		setOffset(0);
		// The range starts at 0 and covers every character of the source.
		setLength(source.length());
	}

	/**
	 * True only for a non-null, non-empty list.
	 */
	private boolean hasParserTokenList() {
		return (this.parserTokenList != null && this.parserTokenList.size() > 0);
	}

	
	/**
	 * Listener for changing preferences.
	 * 
	 * @param event
	 *            Provides access to the name, old value and new value of the
	 *            property which has changed and which occurred preference
	 *            changes which are important for syntax highlighting.
	 */
	private void applySyntaxHighlightingPreferences(PropertyChangeEvent event) {
		String key = event.getProperty();
		if ("source.editor.syntax.coloring.variable.enable".equals(key)) {
			Object newValue = event.getNewValue();
			if (newValue != null) {
				// Boolean.valueOf gives true only for the text "true", ignoring case; anything
				// else turns the category off. A null new value leaves the flag unchanged.
				isEnableVariable = Boolean.valueOf(newValue.toString());
			}
		}

		if ("source.editor.syntax.coloring.system.enable".equals(key)) {
			Object newValue = event.getNewValue();
			if (newValue != null) {
				isEnableSystem = Boolean.valueOf(newValue.toString());
			}
		}
		if ("source.editor.syntax.coloring.string.enable".equals(key)) {
			Object newValue = event.getNewValue();
			if (newValue != null) {
				isEnableString = Boolean.valueOf(newValue.toString());
			}
		}
		if ("source.editor.syntax.coloring.statement.enable".equals(key)) {
			Object newValue = event.getNewValue();
			if (newValue != null) {
				isEnableStatement = Boolean.valueOf(newValue.toString());
			}
		}
		if ("source.editor.syntax.coloring.keyword.enable".equals(key)) {
			Object newValue = event.getNewValue();
			if (newValue != null) {
				isEnablekeyWord = Boolean.valueOf(newValue.toString());
			}
		}
		if ("source.editor.syntax.coloring.constant.enable".equals(key)) {
			Object newValue = event.getNewValue();
			if (newValue != null) {
				isEnableConstant = Boolean.valueOf(newValue.toString());
			}
		}
		if ("source.editor.syntax.coloring.comment.enable".equals(key)) {
			Object newValue = event.getNewValue();
			if (newValue != null) {
				isEnableComment = Boolean.valueOf(newValue.toString());
			}
		}
		if ("source.editor.syntax.coloring.tasktag.enable".equals(key)) {
			Object newValue = event.getNewValue();
			if (newValue != null) {
				isEnableTaskTag = Boolean.valueOf(newValue.toString());
			}
		}
		// initialize the tokens with the color and the
		// text style from the preferences
		initTokens();
	}

	/**
	 * Initializes the tokens
	 */
	private void initTokens() {
		// Every category except variables starts as the default and gets its own style only when
		// its enable flag is set.
		NATURAL_STATEMENT = NATURAL_DEFAULT;
		NATURAL_KEYWORD = NATURAL_DEFAULT;
		NATURAL_COMMENT = NATURAL_DEFAULT;
		NATURAL_TASK_TAG = NATURAL_DEFAULT;
		NATURAL_STRING = NATURAL_DEFAULT;
		NATURAL_SYSTEMVARIABLE = NATURAL_DEFAULT;
		NATURAL_SYSTEMFUNCTION = NATURAL_DEFAULT;
		NATURAL_CONSTANT = NATURAL_DEFAULT;
		

		if (isEnableStatement) {
			NATURAL_STATEMENT = createSourceToken(COLOR_STATEMENT_STRING, BOLD_STATEMENT_STRING, ITALIC_STATEMENT_STRING);
		}
				
		if (isEnableComment) {
			NATURAL_COMMENT = createSourceToken(COLOR_COMMENT_STRING, BOLD_COMMENT_STRING, ITALIC_COMMENT_STRING);
		}

		if (isEnableTaskTag) {
			NATURAL_TASK_TAG = createSourceToken(COLOR_TASKTAG_STRING, BOLD_TASKTAG_STRING, ITALIC_TASKTAG_STRING);
		}

		if (isEnableString) {
			NATURAL_STRING = createSourceToken(COLOR_STRING_STRING, BOLD_STRING_STRING, ITALIC_STRING_STRING);
		}
		
		if (isEnablekeyWord) {
			NATURAL_KEYWORD = createSourceToken(COLOR_KEYWORD_STRING, BOLD_KEYWORD_STRING, ITALIC_KEYWORD_STRING);
		}

		// System variables and system functions share one flag and one set of keys, so both tokens
		// get the same attributes.
		if (isEnableSystem) {
			NATURAL_SYSTEMVARIABLE = createSourceToken(COLOR_SYSVAR_STRING, BOLD_SYSVAR_STRING, ITALIC_SYSVAR_STRING);
		}
		if (isEnableSystem) {
			NATURAL_SYSTEMFUNCTION = createSourceToken(COLOR_SYSFUNC_STRING, BOLD_SYSFUNC_STRING, ITALIC_SYSFUNC_STRING);
		}
		
		if (isEnableConstant) {
			NATURAL_CONSTANT = createSourceToken(COLOR_CONSTANT_STRING, BOLD_CONSTANT_STRING, ITALIC_CONSTANT_STRING);
		}
		if (isEnableVariable) {
			NATURAL_VARIABLE = createSourceToken(COLOR_VARIABLE_STRING, BOLD_VARIABLE_STRING, ITALIC_VARIABLE_STRING);
		}
		// The header token is rebuilt on every call, whatever the enable flags say.
		NATURAL_HEADER = createHeaderToken();
	}

	private IToken createHeaderToken() {

		// The header color comes from a fixed constant and is created on the current display, not
		// obtained through the ColorManager.
		Color colorForeground = new Color(Display.getCurrent(), INaturalColorConstants.NAT_HEADERFOREROUND);

		TextAttribute attr = new TextAttribute(colorForeground, null, SWT.ITALIC , null);
		return new Token(attr);

	}

	/**
	 * Builds a token from three preference keys: the RGB under colorId, and two booleans that set
	 * the font style. Example: bold true and italic false give the style SWT.BOLD; both true give
	 * SWT.BOLD | SWT.ITALIC. The background is left null.
	 */
	private IToken createSourceToken(String colorId, String boldId, String italicId) {
		int style = SWT.NONE;
		// PreferenceConverter reads the RGB value stored under the color key.
		RGB rgb = PreferenceConverter.getColor(NaturalPreferenceContext.getPreferenceStore(), colorId);

		Color colorForeground = manager.getColor(rgb);

		Boolean isBold = NaturalPreferenceContext.getPreferenceStore().getBoolean(boldId);
		Boolean isItalic = NaturalPreferenceContext.getPreferenceStore().getBoolean(italicId);
		if (isBold) {
			style |= SWT.BOLD;
		}
		if (isItalic) {
			style |= SWT.ITALIC;
		}
		TextAttribute attr = new TextAttribute(colorForeground, null, style, null);
		return new Token(attr);
	}

	private IToken copySourceToken(IToken token, int style) {
		TextAttribute tokenAttribute = (TextAttribute) token.getData();
		int attrStyle = style | tokenAttribute.getStyle();
		TextAttribute attr = new TextAttribute(tokenAttribute.getForeground(), null, attrStyle, null);
		return new Token(attr);
	}

	/**
	 * Get & Set the boolean flag which is true if the next call to nextToken
	 * starts reading the natural parser tokens from the beginning.
	 */
	private boolean firstToken() {
		// True at install and after each EOF. It is read at the start of nextToken to reset tag
		// state and again to begin a pass.
		return isFirstToken;
	}

	private void setFirstToken(boolean first) {
		isFirstToken = first;
	}

	/**
	 * Converts the Natural parser token to a Text token by setting its style in
	 * the editor.
	 * 
	 * @return the converted token for the Natural parser.
	 */
	private IToken convertParserToken() {

		// getFirstSet picks one of these flags for the current parser token, and the switch below
		// maps it to a style.
		EAF tokenClassificationFlags[] = {
				EAF.STMT_KEYWORD,
				EAF.KEYWORD,
				EAF.IDENTIFIER,
				EAF.NUMBER,
				EAF.COMMENT,
				EAF.STRING, 
				EAF.STRING_UNICODE_HEXADECIMAL,
				EAF.STRING_HEXADECIMAL,
				EAF.TIME,
				EAF.DATE,
				EAF.EXTENDED_DATE_TIME,
				EAF.STRING_UNICODE_SINGLE_QUOTED,
				EAF.STRING_UNICODE_DOUBLE_QUOTED,
				EAF.STRING_DOUBLE_QUOTED, 
				EAF.STRING_SINGLE_QUOTED,
				EAF.SYSTEM_FUNCTION, 
				EAF.SYSTEM_VARIABLE,
				EAF.IDENTIFIER
		};

		EAF firstValidTokenFlag = this.currentToken.getFirstSet(tokenClassificationFlags);

		// A flag without a case here falls to the default token.
		switch (firstValidTokenFlag) {

		case STMT_KEYWORD:
			return isEnableStatement ? NATURAL_STATEMENT : NATURAL_DEFAULT;
			
		case KEYWORD:
			return isEnablekeyWord ? NATURAL_KEYWORD : NATURAL_DEFAULT;
			
		// Comments need extra handling because the source header spans several comment tokens.
		case COMMENT:
			IToken token = NATURAL_DEFAULT;
			String image = this.currentToken.getImage();
			if (!isHeaderProcessed()) {

				if (image.indexOf(">Natural Source Header") != -1) {
					if (this.currentToken.getLine() <= 1) {
						setInsideHeaderComment(true);
						token = NATURAL_HEADER;
					} else {
						token = getTaskTagOrCommentToken();
						setHeaderProcessed(true);
					}
				} else if (image.indexOf("<Natural Source Header") != -1) {
					setInsideHeaderComment(false);
					token = NATURAL_HEADER;
					setHeaderProcessed(true);
				} else if (isInsideHeaderComment()) {
					token = NATURAL_HEADER;
				} else {
					token = getTaskTagOrCommentToken();
				}
			} else {
				token = getTaskTagOrCommentToken();
			}
			return token;
			
		case STRING:
		case STRING_SINGLE_QUOTED:
		case STRING_DOUBLE_QUOTED:	
		case STRING_UNICODE_HEXADECIMAL:
		case STRING_HEXADECIMAL:
		case TIME:
		case DATE:
		case EXTENDED_DATE_TIME:
		case STRING_UNICODE_SINGLE_QUOTED:
		case STRING_UNICODE_DOUBLE_QUOTED:
				return isEnableString ? NATURAL_STRING : NATURAL_DEFAULT;
					
		case SYSTEM_VARIABLE:
			return isEnableSystem ? NATURAL_SYSTEMVARIABLE : NATURAL_DEFAULT;
			
		case SYSTEM_FUNCTION:
			return isEnableSystem ? NATURAL_SYSTEMFUNCTION : NATURAL_DEFAULT;
				
		case NUMBER:
			return isEnableConstant ? NATURAL_CONSTANT : NATURAL_DEFAULT;
			
		case IDENTIFIER:
			return isEnableVariable ? NATURAL_VARIABLE : NATURAL_DEFAULT;
			
		default:
			return NATURAL_DEFAULT;
		}
	}

	/**
	 * The tag style is used only when the text before the current tag is done and the tag itself
	 * is not, that is, for the tag word. All other segments, and comments without tags, get the
	 * comment style.
	 */
	private IToken getTaskTagOrCommentToken() {
		IToken token;
		if (hasTaskTagInfo()) {
			if (isBeforeCurrentTaskTagProcessed()
					&& !isCurrentTaskTagProcessed()) {
				token = NATURAL_TASK_TAG;
			} else {
				token = NATURAL_COMMENT;
			}
		} else {
			token = NATURAL_COMMENT;
		}
		return token;
	}

	/**
	 * Sets the length of the document region to be scanned.
	 */
	private void setLength(int length) {
		this.length = length;
	}

	/**
	 * Returns the length of the document scanning range.
	 */
	private int getLength()
	{
		return this.length;
	}

	/**
	 * Sets the offset of the document region to be scanned.
	 */
	private void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Returns the offset of the document scanning range.
	 */
	private int getOffset()
	{
		return this.offset;
	}
}

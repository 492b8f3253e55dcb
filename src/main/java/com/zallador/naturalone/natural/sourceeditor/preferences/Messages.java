/*
 * Supplies the translatable texts for the Natural source editor's preference pages and outline
 * view as public static String fields, which the pages read directly when they build their
 * widgets. Loading the class runs the static block, where NLS looks up each field's name as a key
 * in the properties bundle for the current locale and assigns that text to the field. A field name
 * with no key in the bundle, or a key with no field, is reported by NLS rather than causing a
 * failure, so field names and bundle keys must be kept in step by hand.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	/**
	 * Base name of the bundle, which resolves to messages.properties in this package plus any
	 * locale variants beside it; the NON-NLS marker keeps the externalization tooling from
	 * flagging this literal as a user-visible text.
	 */
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.sourceeditor.preferences.messages"; //$NON-NLS-1$

	/**
	 * Each field is public, static and non-final because NLS assigns it by reflection at class
	 * load; declaring one final would stop that assignment, and renaming one without renaming its
	 * bundle key leaves it without its text.
	 */
	public static String NaturalPreferencePageCaseTranslation_CaseTranslationOptions;
	public static String NaturalPreferencePageCaseTranslation_Comments;
	public static String NaturalPreferencePageCaseTranslation_DoubleQuoteStrings;
	public static String NaturalPreferencePageCaseTranslation_EnableCaseTranslation;
	public static String NaturalPreferencePageCaseTranslation_NaturalSourceEditorCaseTranslationSettings;
	public static String NaturalPreferencePageCaseTranslation_SingleQuoteStrings;
	public static String NaturalPreferencePageCaseTranslation_UpperCaseTranslationOnSaveStow;
	public static String NaturalPreferencePageFolding_Areas;
	public static String NaturalPreferencePageFolding_Blocks;
	public static String NaturalPreferencePageFolding_Comments;
	public static String NaturalPreferencePageFolding_DefineData;
	public static String NaturalPreferencePageFolding_EnableFolding;
	public static String NaturalPreferencePageFolding_FoldTheseElements;
	public static String NaturalPreferencePageFolding_Groups;
	public static String NaturalPreferencePageFolding_Loops;
	public static String NaturalPreferencePageFolding_Statements;
	public static String NaturalPreferencePageSourceEditor_NATstyleSettings;
	public static String NaturalPreferencePageSourceEditor_CheckSourceOnSave;
	public static String NaturalPreferencePageSourceEditor_ConfirmSaveBeforeCheck;
	public static String NaturalPreferencePageSourceEditor_CommentsSettings;
	public static String NaturalPreferencePageSourceEditor_CommentSymbol;
	public static String NaturalPreferencePageSourceEditor_Asterisk;
	public static String NaturalPreferencePageSourceEditor_SlashAsterisk;
	public static String NaturalPreferencePageSourceEditor_TwoAsterisks;
	public static String NaturalPreferencePageSourceEditor_ContentAssist;
	public static String NaturalPreferencePageSourceEditor_ParserSettings;
	public static String NaturalPreferencePageSourceEditor_SeeTextEditorsForGeneralTextEditorPreferences;
	public static String NaturalPreferencePageSourceEditor_SettingsForNaturalSourceEditor;
	public static String NaturalPreferencePageSourceEditor_ShowErrorList;
	public static String NaturalPreferencePageSourceEditor_ShowErrorListForRemoteEditors;
	public static String NaturalPreferencePageSourceEditor_ShowTheSharedTextEditorPreferences;
	public static String NaturalPreferencePageSourceEditor_SyntaxHighlighting;
	public static String NaturalPreferencePageSourceEditor_HandlingOfReferenced;
	public static String NaturalPreferencePageSourceEditor_Ignore;
	public static String NaturalPreferencePageSourceEditor_ReadFromServer;
	public static String NaturalPreferencePageSourceEditor_DownloadFromServer;
	public static String NaturalPreferencePageStruct_AlignCommentLinesLeftJustified;
	public static String NaturalPreferencePageStruct_DoNotIndentCommentLines;
	public static String NaturalPreferencePageStruct_IndendationAlignmentOfComments;
	public static String NaturalPreferencePageStruct_IndentationSize;
	public static String NaturalPreferencePageStruct_IndentCommentLines;
	public static String NaturalPreferencePageStruct_MustBeANumber1;
	public static String NaturalPreferencePageStruct_MustBeANumber2;
	public static String NaturalPreferencePageStruct_OnlyDigitsAllowed;
	public static String NaturalPreferencePageSyntaxColoring_Bold;
	public static String NaturalPreferencePageSyntaxColoring_Color;
	public static String NaturalPreferencePageSyntaxColoring_Comments;
	public static String NaturalPreferencePageSyntaxColoring_Constants;
	public static String NaturalPreferencePageSyntaxColoring_Enable;
	public static String NaturalPreferencePageSyntaxColoring_Italic;
	public static String NaturalPreferencePageSyntaxColoring_Keywords;
	public static String NaturalPreferencePageSyntaxColoring_Preview;
	public static String NaturalPreferencePageSyntaxColoring_Statements;
	public static String NaturalPreferencePageSyntaxColoring_Strings;
	public static String NaturalPreferencePageSyntaxColoring_SyntaxElements;
	public static String NaturalPreferencePageSyntaxColoring_SystemVariablesAndFunctions;
	public static String NaturalPreferencePageSyntaxColoring_TaskTag;
	/**
	 * Fields are not grouped strictly by page, and this outline-view key and the protection keys
	 * below sit among the preference-page ones; NLS matches by name only, so their order does not
	 * matter.
	 */
	public static String NaturalOutlineView_ShowConstructUserExits;
	public static String NaturalPreferencePageOccurrences_Mark;
	public static String NaturalPreferencePageOccurrences_MarkCallees;
	public static String NaturalPreferencePageSourceEditor_SeeAnnotationsForGeneralAnnotationsPreferences;
	public static String NaturalPreferencePageSourceEditor_ShowTheAnnotationsPreferences;
	public static String NaturalPreferencePageStruct_InvalidMaxLine;
	public static String NaturalPreferencePageStruct_MaxLineLength;
    public static String NaturalPreferencePageProtection_EnableConstruct;
    public static String NaturalPreferencePageProtection_Intro;
    public static String NaturalPreferencePageSyntaxColoring_Variable;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, since the class carries only static fields and no instance is ever
	 * needed.
	 */
	private Messages() {
	}
}

/*
 * Holds one fixed snapshot of the search dialog's checkbox and text values and moves it to and
 * from a JFace IDialogSettings store. It also keeps the remembered entries of five combo-box
 * history lists. store writes each value under its own key, and create reads the same keys back
 * into a new instance, so the two must keep using matching constants. The combo histories live in
 * static lists shared by the whole class. getComboListData pairs each list with its section, count
 * and item keys; createList fills a list from a stored section, and storeList rewrites that
 * section with any new entry in front.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;

class NdvSearchSettings implements INdvSearchSettings
{
	/**
	 * Settings for combo boxes
	 * Use Store key string to access them
	 */
	private static final String STORE_REPLACECOMBO_SIZE = "REPLACECOMBO_SIZE"; //$NON-NLS-1$
	private static final String STORE_REPLACEITEMS = "REPLACEITEMS"; //$NON-NLS-1$
	private static final String STORE_REPLACEITEM = "replaceItem"; //$NON-NLS-1$

	private static final String STORE_SYSFILECOMBO_SIZE = "SYSFILECOMBO_SIZE"; //$NON-NLS-1$
	private static final String STORE_SYSTEMFILES = "SYSTEMFILES"; //$NON-NLS-1$
	private static final String STORE_SYSTEMFILE = "systemFile"; //$NON-NLS-1$

	private static final String STORE_LIBCOMBO_SIZE = "LIBCOMBO_SIZE"; //$NON-NLS-1$
	private static final String STORE_LIBRARIES = "LIBRARIES"; //$NON-NLS-1$
	private static final String STORE_LIBRARY = "library"; //$NON-NLS-1$

	private static final String STORE_NAMECOMBO_SIZE = "NAMECOMBO_SIZE"; //$NON-NLS-1$
	private static final String STORE_NAMES = "NAMES"; //$NON-NLS-1$
	private static final String STORE_NAME = "name"; //$NON-NLS-1$

	private static final String STORE_TYPESCOMBO_SIZE = "TYPESCOMBO_SIZE"; //$NON-NLS-1$
	private static final String STORE_TYPES = "TYPES"; //$NON-NLS-1$
	private static final String STORE_TYPE = "type"; //$NON-NLS-1$

	/**
	 * Settings for check boxes, radio buttons 
	 */
	private static final String IS_CASE_SNSITIVE = "isCaseSensitive"; //$NON-NLS-1$
	private static final String IS_1ST_OCC_ONLY = "is1stOccOnly"; //$NON-NLS-1$
	private static final String IS_WHOLE_WORD = "isWholeWord"; //$NON-NLS-1$
	private static final String IS_CONFIRM_REPLACE = "isConfirmReplace"; //$NON-NLS-1$
	private static final String IS_DELETE_VALUE = "isDeleteValue"; //$NON-NLS-1$
	private static final String IS_LONG_NAMES = "isLongNames"; //$NON-NLS-1$
	private static final String IS_SOURCES = "isSources"; //$NON-NLS-1$
	private static final String IS_GPS = "isGps"; //$NON-NLS-1$
	private static final String IS_MATCHING_ALL = "isMatchingAll"; //$NON-NLS-1$
	private static final String IS_MATCHING_DATES = "isMatchingDates"; //$NON-NLS-1$
	private static final String IS_BETWEENDATES = "isBetweenDates"; //$NON-NLS-1$

	/**
	 * Settings for string values
	 */
	private static final String SEARCH_TEXT = "searchText"; //$NON-NLS-1$
	private static final String REPLACE_TEXT = "replaceText"; //$NON-NLS-1$
	private static final String OBJECT_NAME_PATTERN = "objectNamesPattern"; //$NON-NLS-1$
	private static final String SYSTEM_FILES = "systemFiles"; //$NON-NLS-1$
	private static final String LIBRARIES = "libraries"; //$NON-NLS-1$
	private static final String TYPES = "types"; //$NON-NLS-1$
	private static final String USER_ID = "userId"; //$NON-NLS-1$
	private static final String DATE_TIME_FROM_TO = "dateTimeFromTo"; //$NON-NLS-1$
	private static final String ENVIRONMENT = "environment"; //$NON-NLS-1$
	private static final String IS_NATURAL_SEARCH = "isNaturalSearch"; //$NON-NLS-1$

	/**
	 * Data members
	 */
	private final boolean isCaseSensitive;

	private final boolean is1stOccOnly;

	private final boolean isWholeWord;

	private final boolean isConfirmReplace;

	private final boolean isDeleteValue;

	private final boolean isLongNames;

	private final boolean isSources;

	private final boolean isGps;

	private final boolean isMatchingAll;

	private final boolean isMatchingDates;

	private final boolean isBetweenDates;
	
	private final boolean isNaturalSearch;

	private final String environment;

	private final String searchText;

	private final String replaceText;

	private final String objectNamesPattern;

	private final String systemFiles;

	private final String libraries;

	private final String types;

	private final String userId;

	private final String dateTimeFromTo;

	/**
	 * Dropdown lists (singleton)
	 */
	private static List<String> comboReplaceItemList;

	private static List<String> comboLibraryList;

	private static List<String> comboNameList;

	private static List<String> comboSystemFileList;

	private static List<String> comboTypeList;

	/**
	 * Constructor, create all settings
	 * @param isCaseSensitive
	 * @param is1stOccOnly
	 * @param isWholeWord
	 * @param isConfirmReplace
	 * @param isDeleteValue
	 * @param isLongNames
	 * @param isSources
	 * @param isGps
	 * @param isMatchingAll
	 * @param isMatchingDates
	 * @param isBetweenDates
	 * @param isNaturalSearch
	 * @param searchText
	 * @param replaceText
	 * @param objectNamesPattern
	 * @param systemFiles
	 * @param libraries
	 * @param types
	 * @param userId
	 * @param dateTimeFromTo
	 * @param environment
	 */
	public NdvSearchSettings(boolean isCaseSensitive, boolean is1stOccOnly, boolean isWholeWord, boolean isConfirmReplace,
		boolean isDeleteValue, boolean isLongNames, boolean isSources, boolean isGps, boolean isMatchingAll, boolean isMatchingDates,
		boolean isBetweenDates, boolean isNaturalSearch, String searchText, String replaceText, String objectNamesPattern, String systemFiles,
		String libraries, String types, String userId, String dateTimeFromTo, String environment)
	{
		super();
		this.isCaseSensitive = isCaseSensitive;
		this.is1stOccOnly = is1stOccOnly;
		this.isWholeWord = isWholeWord;
		this.isConfirmReplace = isConfirmReplace;
		this.isDeleteValue = isDeleteValue;
		this.isLongNames = isLongNames;
		this.isSources = isSources;
		this.isGps = isGps;
		this.isMatchingAll = isMatchingAll;
		this.isMatchingDates = isMatchingDates;
		this.isBetweenDates = isBetweenDates;
		this.isNaturalSearch = isNaturalSearch;
		this.searchText = searchText;
		this.replaceText = replaceText;
		this.objectNamesPattern = objectNamesPattern;
		this.systemFiles = systemFiles;
		this.libraries = libraries;
		this.types = types;
		this.userId = userId;
		this.dateTimeFromTo = dateTimeFromTo;
		this.environment = environment;
	}

	/**
	 * Store all dialog settings
	 * @param settings
	 */
	public void store(IDialogSettings settings)
	{
		// Every value goes to the top level of the given settings, not into a combo section, and
		// create must read the same keys.
		settings.put(IS_CASE_SNSITIVE, isCaseSensitive);
		settings.put(IS_1ST_OCC_ONLY, is1stOccOnly);
		settings.put(IS_WHOLE_WORD, isWholeWord);
		settings.put(IS_CONFIRM_REPLACE, isConfirmReplace);
		settings.put(IS_DELETE_VALUE, isDeleteValue);
		settings.put(IS_LONG_NAMES, isLongNames);
		settings.put(IS_SOURCES, isSources);
		settings.put(IS_GPS, isGps);
		settings.put(IS_MATCHING_ALL, isMatchingAll);
		settings.put(IS_MATCHING_DATES, isMatchingDates);
		settings.put(IS_BETWEENDATES, isBetweenDates);
		settings.put(IS_NATURAL_SEARCH, isNaturalSearch);
		settings.put(SEARCH_TEXT, searchText);
		settings.put(REPLACE_TEXT, replaceText);
		settings.put(OBJECT_NAME_PATTERN, objectNamesPattern);
		settings.put(SYSTEM_FILES, systemFiles);
		settings.put(LIBRARIES, libraries);
		settings.put(TYPES, types);
		settings.put(USER_ID, userId);
		settings.put(DATE_TIME_FROM_TO, dateTimeFromTo);
		settings.put(ENVIRONMENT, environment);
	}

	/**
	 * Create settings from the stored dialog settings
	 * @param settings
	 * @return
	 */
	public static NdvSearchSettings create(IDialogSettings settings)
	{
		// IDialogSettings gives false for a boolean key that was never stored and null for a
		// missing string, so a fresh store yields an instance with every option off and null
		// texts.
		boolean isCaseSensitive = settings.getBoolean(IS_CASE_SNSITIVE);
		boolean is1stOccOnly = settings.getBoolean(IS_1ST_OCC_ONLY);
		boolean isWholeWord = settings.getBoolean(IS_WHOLE_WORD);
		boolean isConfirmReplace = settings.getBoolean(IS_CONFIRM_REPLACE);
		boolean isDeleteValue = settings.getBoolean(IS_DELETE_VALUE);
		boolean isLongNames = settings.getBoolean(IS_LONG_NAMES);
		boolean isSources = settings.getBoolean(IS_SOURCES);
		boolean isGps = settings.getBoolean(IS_GPS);
		boolean isMatchingAll = settings.getBoolean(IS_MATCHING_ALL);
		boolean isMatchingDates = settings.getBoolean(IS_MATCHING_DATES);
		boolean isBetweenDates = settings.getBoolean(IS_BETWEENDATES);
		boolean isNaturalSearch = settings.getBoolean(IS_NATURAL_SEARCH);
		String searchText = settings.get(SEARCH_TEXT);
		String replaceText = settings.get(REPLACE_TEXT);
		String objectNames = settings.get(OBJECT_NAME_PATTERN);
		String systemFiles = settings.get(SYSTEM_FILES);
		String libraries = settings.get(LIBRARIES);
		String types = settings.get(TYPES);
		String userId = settings.get(USER_ID);
		String dateTimeFromTo = settings.get(DATE_TIME_FROM_TO);
		String environment = settings.get(ENVIRONMENT);
		// The arguments follow the constructor's order exactly; because many are same-typed
		// booleans or Strings, a swap here would still compile and would mix values up.
		NdvSearchSettings searchSettings = new NdvSearchSettings(isCaseSensitive, is1stOccOnly, isWholeWord,
			isConfirmReplace, isDeleteValue, isLongNames, isSources, isGps, isMatchingAll, isMatchingDates, isBetweenDates,
			isNaturalSearch, searchText, replaceText, objectNames, systemFiles, libraries, types,
			userId, dateTimeFromTo, environment);
		return searchSettings;
	}
	
	/**
	 * Maps a list type to its section key, count key, item prefix and matching static list, and
	 * wraps them in a ComboListData. The returned list is the live shared list, so adding to it
	 * changes what later calls see. A type not handled by the switch gets null for all four.
	 */
	public static IComboListData getComboListData(ELISTTYPE listType)
	{
		String idSection = null;
		String idSize = null;
		String idItem = null;
		List<String> list = null;

		switch (listType)
		{
		case REPLACEITEMS:
			idSize = STORE_REPLACECOMBO_SIZE;
			idSection = STORE_REPLACEITEMS;
			idItem = STORE_REPLACEITEM;
			list = getComboReplaceItemList();
			break;
		case NAMES:
			idSize = STORE_NAMECOMBO_SIZE;
			idSection = STORE_NAMES;
			idItem = STORE_NAME;
			list = getComboNameList();
			break;
		case LIBRARIES:
			idSize = STORE_LIBCOMBO_SIZE;
			idSection = STORE_LIBRARIES;
			idItem = STORE_LIBRARY;
			list = getComboLibraryList();
			break;
		case SYSTEMFILES:
			idSize = STORE_SYSFILECOMBO_SIZE;
			idSection = STORE_SYSTEMFILES;
			idItem = STORE_SYSTEMFILE;
			list = getComboSystemFileList();
			break;
		case TYPES:
			idSize = STORE_TYPESCOMBO_SIZE;
			idSection = STORE_TYPES;
			idItem = STORE_TYPE;
			list = getComboTypeList();
			break;
		default:
			break;
		}
		return new ComboListData(idSection, idSize, idItem, list);
	}

	/**
	 * Reads the count from the type's section and appends each stored item in index order to the
	 * shared list; for example, a count of 2 appends the values under name0 and name1. The section
	 * must already exist in s, and items are added to whatever the list already holds.
	 */
	public static void createList(IDialogSettings s, ELISTTYPE listType)
	{
		IDialogSettings section = null;
		int counter = 0;
		IComboListData comboListData = getComboListData(listType);
		section = s.getSection(comboListData.getSection());
		counter = section.getInt(comboListData.getSize());
		for (int i = 0; i < counter; i++)
		{
			// Item keys are the prefix plus the decimal index, matching the keys storeList writes.
			String text = section.get(comboListData.getId() + i);
			comboListData.getList().add(text);
		}
	}

	/**
	 * Replaces the type's section with a fresh one holding the first counter entries of items,
	 * with comboText put in front when it is non-empty and not already among them. Example: with
	 * counter 3, items a,b,c and comboText x, it stores a count of 4 and x,a,b,c under indexes 0
	 * to 3; with comboText b, it stores a count of 3 and a,b,c in their old order. items must hold
	 * at least counter entries, and comboText must not be null because isEmpty is called on it.
	 */
	public static void storeList(IDialogSettings s, ELISTTYPE listType, String comboText, int counter, String[] items)
	{
		IDialogSettings section = null;
		// numItems starts as the existing count and grows by one only when comboText is added.
		int numItems = counter;
		// An empty combo text is never stored as a new item
		boolean isNewItem = !comboText.isEmpty();
		// iStart becomes 1 when the new entry takes index 0, which shifts the copy loop by one.
		int iStart = 0;

		IComboListData comboListData = getComboListData(listType);
		// The shared list is only emptied here; createList fills it again from the section written
		// below.
		comboListData.getList().clear();
		// Create new section
		section = s.addNewSection(comboListData.getSection());
		// Check if new item is necessary
		if (!comboText.isEmpty())
		{
			// Only an exact, case-sensitive match against the first counter items keeps comboText
			// from being added.
			for (int i = 0; i < counter; i++)
			{
				if (comboText.equals(items[i]))
				{
					isNewItem = false;
					break;
				}
			}
			if (isNewItem)
			{
				numItems++;
			}
		}
		// Put number of items
		section.put(comboListData.getSize(), numItems);
		// Store new item
		if (isNewItem)
		{
			// Index 0 is the first key createList reads, so the newest text is listed first.
			section.put(comboListData.getId() + "0", comboText);
			iStart++;
		}
		// Store other items
		for (int i = iStart; i < counter + iStart; i++)
		{
			// With a new item every old entry moves up one index: items[0] goes to index 1 and
			// items[counter-1] to index counter.
			section.put(comboListData.getId() + i, items[i - iStart]);
		}
	}

	/**
	 * Creates the shared list on first use; the other four getters below work the same way for
	 * their own lists.
	 */
	private static List<String> getComboLibraryList()
	{
		if (comboLibraryList == null)
		{
			comboLibraryList = new ArrayList<String>();
		}
		return comboLibraryList;
	}

	private static List<String> getComboReplaceItemList()
	{
		if (comboReplaceItemList == null)
		{
			comboReplaceItemList = new ArrayList<String>();
		}
		return comboReplaceItemList;
	}

	private static List<String> getComboNameList()
	{
		if (comboNameList == null)
		{
			comboNameList = new ArrayList<String>();
		}
		return comboNameList;
	}

	private static List<String> getComboSystemFileList()
	{
		if (comboSystemFileList == null)
		{
			comboSystemFileList = new ArrayList<String>();
		}
		return comboSystemFileList;
	}

	private static List<String> getComboTypeList()
	{
		if (comboTypeList == null)
		{
			comboTypeList = new ArrayList<String>();
		}
		return comboTypeList;
	}

	// Getters
	public boolean isCaseSensitive()
	{
		return this.isCaseSensitive;
	}

	public boolean is1stOccOnly()
	{
		return this.is1stOccOnly;
	}

	public boolean isWholeWord()
	{
		return this.isWholeWord;
	}

	public boolean isConfirmReplace()
	{
		return this.isConfirmReplace;
	}

	public boolean isDeleteValue()
	{
		return this.isDeleteValue;
	}

	public boolean isLongNames()
	{
		return this.isLongNames;
	}

	public boolean isSources()
	{
		return this.isSources;
	}

	public boolean isGps()
	{
		return this.isGps;
	}

	public boolean isMatchingAll()
	{
		return this.isMatchingAll;
	}

	public boolean isMatchingDates()
	{
		return this.isMatchingDates;
	}

	public boolean isBetweenDates()
	{
		return this.isBetweenDates;
	}

	public String getSearchText()
	{
		return this.searchText;
	}

	public String getReplaceText()
	{
		return this.replaceText;
	}

	public String getObjectNamesPattern()
	{
		return this.objectNamesPattern;
	}

	public String getSystemFiles()
	{
		return this.systemFiles;
	}

	public String getLibraries()
	{
		return this.libraries;
	}

	public String getTypes()
	{
		return this.types;
	}

	public String getUserId()
	{
		return this.userId;
	}

	public String getDateTimeFromTo()
	{
		return this.dateTimeFromTo;
	}

	public String getEnvironment()
	{
		return this.environment;
	}

	public boolean isNaturalSearch()
	{
		return isNaturalSearch;
	}
}

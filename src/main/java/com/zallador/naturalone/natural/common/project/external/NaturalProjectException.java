/*
 * Carries a project failure as an exception with a numeric code from the ERROR_ constants, a
 * severity from the KIND_ constants, a changeable short text and optional long text lines. The
 * coded constructor serves errors raised directly, such as an invalid port. The other constructor
 * wraps a cause and leaves the code at 0 and the kind at KIND_ERROR.
 */
package com.zallador.naturalone.natural.common.project.external;

public class NaturalProjectException extends Exception
	{
	static final long serialVersionUID = -1234567890L;

	public static final int ERROR_NOERROR 						= 0;
	public static final int ERROR_NULLPOINTER 					= 1;
	public static final int ERROR_INVALIDPARAMETER 				= 2;
	public static final int ERROR_PROJECTNOTOPEN 				= 3;
	public static final int ERROR_NONATURALPROJECT 				= 4;
	public static final int ERROR_INVALIDPORT 					= 5;
	public static final int ERROR_INVALIDPRIVATELIBRARY 		= 6;
	public static final int ERROR_NOTSUPPORTEDBYSERVER 			= 7;
	public static final int ERROR_PRIVATELIBRARYDOESNOTEXIST 	= 8;
	public static final int ERROR_CANNOTCREATERIVATELIBRARY 	= 9;
	public static final int ERROR_PRIVATELIBRARYEXISTS 			= 10;
	public static final int ERROR_CANNOTUPDATEPRIVATELIBRARY 	= 11;
	public static final int ERROR_PRIVATEMODENOTACTIVE 			= 12;
	
	/**
	 * No code 13 is defined, so the codes run from 0 to 12 and then from 14 to 26.
	 */
	public static final int ERROR_ACCESSTOPROJECTDESCRIPTION        = 14;
	public static final int ERROR_DOWNLOADINGSERVERHEADER           = 15;
	public static final int ERROR_NOCONNECTIONTOSERVER              = 16;
	public static final int ERROR_FAILDTOFLUSHPATHSFILE             = 17;
	
	public static final int ERROR_READNOTALLOWED                    = 18;
	public static final int ERROR_DOWNLOADNOTALLOWED                = 19;
	public static final int ERROR_SAVENOTALLOWED                    = 20;
	public static final int ERROR_CHECKNOTALLOWED                   = 21;
	public static final int ERROR_CATALOGNOTALLOWED                 = 22;
	public static final int ERROR_STOWNOTALLOWED                    = 23;
	public static final int ERROR_DELETENOTALLOWED                  = 24;
	public static final int ERROR_LIBRARYSEARCHORDERMISMATCH		= 25;
	public static final int ERROR_LOGONFAILED               		= 26;
	
	/**
	 * Ready-made message text; nothing in this class applies it automatically.
	 */
	public static final String ERROR_MESSAGE_NOTSUPPORTEDBYSERVER	= "Not supported by the installed version of NDV. An update to the latest NDV version is required.";

	public static final int KIND_NOERROR 	= 0;
	public static final int KIND_WARNING 	= 1;
	public static final int KIND_ERROR 		= 2;

	/**
	 * Defaults to KIND_ERROR, which the cause-wrapping constructor keeps; isWarning is true only
	 * for KIND_WARNING.
	 */
	private int errorKind = KIND_ERROR;

	private String   shortText;
	/**
	 * Stays null until setLongText is called; no constructor fills it.
	 */
	private String[] longText;
	/**
	 * The initial 0 equals ERROR_NOERROR, and the cause-wrapping constructor leaves it at that
	 * value.
	 */
	private int errorNumber = 0;

	public NaturalProjectException(String shortText, Throwable cause)
		{
		super(shortText, cause);
		this.shortText = shortText;
		}

	public NaturalProjectException(int number, int kind, String shortText)
		{
		// Passes a null cause explicitly, so getCause returns null for exceptions built this way.
		super(shortText, null);
		this.errorNumber = number;
		this.errorKind = kind;
		this.shortText = shortText;
		}

	/**
	 * Gets the long text, line by line
	 */
	public final String[] getLongText()
		{
		return this.longText;
		}

	/**
	 * Gets the short text, initially the same as the inherited message
	 */
	public final String getShortText()
		{
		return this.shortText;
		}

	/**
	 *  Gets the ErrorNumber
	 */
	public final int getErrorNumber()
		{
		return this.errorNumber;
		}

	/**
	 * Sets the long text, line by line 
	 */
	public final void setLongText(String[] longText)
		{
		// Stores the caller's array itself, so later changes to that array show through
		// getLongText.
		this.longText = longText;
		}

	public final int getErrorKind()
		{
		return this.errorKind;
		}
	
	public final boolean isWarning()
		{
		return this.getErrorKind() == KIND_WARNING;
		}

	/**
	 * Sets the short text; the inherited message is not changed
	 */
	public final void setShortText(String shortText)
		{
		this.shortText = shortText;
		}
	}

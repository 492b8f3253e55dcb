package com.zallador.naturalone.natural.databrowser.model.ddm;

/**
 * Exception thrown when DDM cannot be parsed by the <i>DataBrowser</i>.
 * 
 */
public class DDMParseException extends Exception
{
	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 5834380169004723542L;

	/**
	 * Constructs a new <code>DDMParseException</code> with the given message.
	 *         
	 * @param message
	 *            Any message
	 */
	public DDMParseException(String message)
	{
		super(message);
	}

}

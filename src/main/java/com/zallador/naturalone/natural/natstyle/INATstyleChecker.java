package com.zallador.naturalone.natural.natstyle;

/**
 * Base Interface for good code practice check executed by NaturalStyle.
 * 
 */

public interface INATstyleChecker {

	/**
	 * Executed by NaturalStyle to get the results of the check. <br>
	 * <ul>
	 * <li>It has to check the source only.</li>
	 * 
	 * <li>It has to return the result in the following XML format:<br>
	 * <ul>
	 * <li>If there is no error: <code><ok/></code></li>
	 * 
	 * <li>If there are any error: <code><error line="[dec]" message="[string]" [atSource="string"]/>*</code>
	 * <br>
	 * For the non-Parser, and non-Header checks the line numbers start at 0 (the first line).
	 * </li>
	 * <li>The line number attribute is optional.</li>
	 * </ul>
	 * </li>
	 * 
	 * <li>The check can be parametrized with simple string type user
	 * properties as name-value pairs.. The following name and value characters
	 * are allowed in XML: <br>
	 * <ul>
	 * <li>Name: '(Upper and lower case English letters)', '0123456789.', ':',
	 * '-', ' ' and '_'</li>
	 * 
	 * <li>Value: '(Upper and lower case English letters)',
	 * '0123456789.";\/&#{[]}|^$+*?&lt;&gt;- '</li>
	 * </ul>
	 * </li>
	 * 
	 * <li>Throwing exceptions are allowed.</li>
	 * </ul>
	 * 
	 */
	public String run();

	/**
	 * Will be executed after constructor execution to the parameter list
	 * initialization
	 */
	public void initParameterList();

}

/*
 * Collects several Status objects, reports the highest level among them as its own level, and
 * joins their messages one per line.
 */
package com.zallador.naturalone.natural.databrowser;

import java.util.ArrayList;

public class StatusList extends Status {
	ArrayList<Status> messages = new ArrayList<Status>(1);

	public StatusList()
	{
	    super(OK, "");
	}
	
	public StatusList(Status[] messages)
	{
	    super(getLevel(messages),"");
	    for ( Status message: messages )
	    {
	        this.messages.add( message );
	    }
	}
	
	private static int getLevel( Status[] messages )
	{
	    // Starting at 0 means an empty array gives level 0, which is below OK; for WARNING (2) and
	    // PASSWORD_MISSING (4) the result is 4.
	    int result = 0;
	    for ( Status message: messages )
	    {
	    	result = Math.max(result,message.getLevel() );
	    }
	    return result;
	}

	public void addMessage( Status message )
	{
	    messages.add( message );
	    // The level can only rise: adding an OK status to a list at WARNING leaves it at WARNING.
	    setLevel( Math.max( getLevel(), message.getLevel() ) );
	}

	public Status[] getMessages()
	{
	    return messages.toArray( new Status[ messages.size() ] );
	}

	public String getMessage()
	{
	    final StringBuffer text = new StringBuffer();
	    for ( Status message: messages )
	    {
	        if ( text.length() > 0 )
	        {
	            text.append( "\n" );
	        }
	        text.append( message.getMessage() );
	    }
	    return text.toString();
	}
}

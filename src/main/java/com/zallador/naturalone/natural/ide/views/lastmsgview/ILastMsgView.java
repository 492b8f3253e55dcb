package com.zallador.naturalone.natural.ide.views.lastmsgview;

/**
 * 
 * Manages the constants of the LastMessageView. 
 */
public interface ILastMsgView {
	
	/** Eclipse ID of the NaturalOne last message view. */
	String ID_LASTMSG_VIEW = "com.zallador.naturalone.natural.ide.views.lastmsgview"; //$NON-NLS-1$

	}

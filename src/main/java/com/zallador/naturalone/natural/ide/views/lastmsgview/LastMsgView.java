package com.zallador.naturalone.natural.ide.views.lastmsgview;

import org.eclipse.ui.views.markers.MarkerSupportView;

/**
 * The LastMsgView displays errors, warnings, tasks, and information
 * messages which occur on the host system.
 * These information will be 
 * displays and represented as MarkerItems.
 * 
 */
public class LastMsgView extends MarkerSupportView { 
	
  /** 
   * The Constructor creates an new lastmsgview.
   */
  public LastMsgView() {
	  
	/*
	 * We pass an ID for ContentGeneratorDescriptor which is in plug-in.xml are located.
	 */
    super("com.zallador.naturalone.natural.ide.marker.lastmsgcontentgenerator"); //$NON-NLS-1$
  }

}

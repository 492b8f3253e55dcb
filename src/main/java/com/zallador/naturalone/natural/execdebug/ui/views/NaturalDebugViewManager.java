package com.zallador.naturalone.natural.execdebug.ui.views;

/**
 * The view manager the debug UI plug-in holds while it runs. The views of the debugger (the
 * Natural stack) register themselves with the Natural thread, so it keeps no state of its own.
 */
public class NaturalDebugViewManager {
}

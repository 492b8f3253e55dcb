/*
 * Declares an empty marker type for the command console, with no members.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

public interface ICommandConsole {
}

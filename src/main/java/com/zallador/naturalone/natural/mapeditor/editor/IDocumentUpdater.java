package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.IBackgroundUpdater;

/**
 * Interface for map text document updaters.
 */
public interface IDocumentUpdater extends IBackgroundUpdater {
}

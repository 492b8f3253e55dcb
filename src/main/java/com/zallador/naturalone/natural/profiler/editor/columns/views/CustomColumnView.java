package com.zallador.naturalone.natural.profiler.editor.columns.views;

/**
 * Column view that only contains the base columns of {@link EventColumnView}.
 */
public class CustomColumnView extends EventColumnView {
}

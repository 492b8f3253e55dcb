package com.zallador.naturalone.natural.common.parser.internal;

import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.internal.IIncremental;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;

/**
 * A complete parser interface.
 */
public interface IParser
{
    /**
     * Marker type id for parser problems. Changing it means markers created under the old id no
     * longer match lookups by the new one.
     */
    String Natural_Parser_Problems_MARKER_ID = "com.zallador.naturalone.natural.sourceeditor.marker";

    /**
     * Task markers have their own type id, so they can be found and removed separately from
     * problem markers.
     */
    String Natural_Parser_Task_MARKER_ID = "com.zallador.naturalone.natural.sourceeditor.taskmarker";

    /**
     * 
     * @return The content assist provider.
     */
    public IContentAssistProvider getContentAssistProvider();

    /**
     * 
     * @return The message provider.
     */
    public IMessageProvider getMessageProvider();

    /**
     * 
     * @return The task tags provider.
     */
    public ITaskTagsProvider getTaskTagsProvider();

    /**
     * 
     * @return The NaturalASTRoot node as an INaturalASTNode object.
     */
    public INaturalASTNode getNaturalASTRoot();

    /**
     * 
     * @return The token provider.
     */
    public ITokenProvider getTokenProvider();

    /**
     * Installs this parser.
     */
    public void install();

    /**
     * Installs this parser together with an underlying object provider (represented by the INaturalBuilderObjectProviderX object).
     * 
     * @param builderObjectProvider
     *            A Natural Builder Object Provider.
     */
    public void install(INaturalBuilderObjectProviderX builderObjectProvider);

    /**
     * Uninstalls this parser.
     */
    public void uninstall();

    /**
     * Parse a source string.
     * 
     * @param source
     *            Source to parse
     * @param incremental
     *            Incremental data
     * @return true if successful
     */
    public boolean parse(String source, IIncremental incremental);

    /**
     * Update marker for this parser
     */
    public void updateMarkers();

    /**
     * 
     * @return The entire source string.
     */
    public String getSource();

    /**
     * 
     * @return The parser object.
     */
    public INaturalParserInternal getNaturalParser();
}

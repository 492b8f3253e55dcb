/*
 * Buffer processor that EventSubmitter picks for profiler interface versions above 3; it parses
 * through an UnconsolidatedRecordParser.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.deserialization.IRecordParser;
import com.zallador.naturalone.natural.profiler.deserialization.utilityRecordCompressed.UnconsolidatedRecordParser;

public class CompressedBufferProcessor extends AbstractBufferProcessor {

    CompressedBufferProcessor(IPalTransactions pal_pTransactions) {
        super(pal_pTransactions);

    }

    @Override
    protected IRecordParser getRecordParser()
    {
        // Created lazily once and kept in the inherited parser field, so each later buffer handled
        // by this processor reuses the same parser instance.
        if (parser == null)
        {
            parser = new UnconsolidatedRecordParser();
        }
        return parser;
    }

}

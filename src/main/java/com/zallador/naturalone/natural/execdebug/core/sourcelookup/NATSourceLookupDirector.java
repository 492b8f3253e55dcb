/*
 * Sets up the source lookup director so that lookups for Natural stack frames go through a single
 * Natural participant, and a reset of the containers leaves one default container.
 */
package com.zallador.naturalone.natural.execdebug.core.sourcelookup;

import org.eclipse.debug.core.model.IPersistableSourceLocator;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.containers.DefaultSourceContainer;

/**
 * Natural implementation of a Director for mapping Nat file names to underlying
 * source elements.
 */
public class NATSourceLookupDirector extends AbstractSourceLookupDirector implements IPersistableSourceLocator {

   /**
    * Registers only NatSourceLookupParticipant, so every element this director resolves passes
    * through that participant.
    */
   public void initializeParticipants() {
      addParticipants(new ISourceLookupParticipant[]{
            new NatSourceLookupParticipant()
         });
   }

   /**
    * Replaces every container with one DefaultSourceContainer instead of leaving the list empty.
    */
   public void clearSourceContainers() {
      setSourceContainers(new ISourceContainer[]{ new DefaultSourceContainer() });
   }
}

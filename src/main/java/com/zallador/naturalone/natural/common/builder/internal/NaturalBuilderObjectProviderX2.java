/*
 * Adds a start(boolean) that only records the debugging flag, which allows saves in temporary
 * projects; it does not call the parent start.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;

public class NaturalBuilderObjectProviderX2 extends NaturalBuilderObjectProviderX
      implements INaturalBuilderObjectProviderX2
{

   public NaturalBuilderObjectProviderX2(INaturalLibrary naturalLibrary)
   {
      super(naturalLibrary);
   }

   @Override
   public void start(boolean isDebuggingArg)
   {
      this.isDebugging = isDebuggingArg;
   }
   
}

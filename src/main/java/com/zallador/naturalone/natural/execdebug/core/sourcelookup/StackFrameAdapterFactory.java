/*
 * Adapts a debug model presentation to IStackFrame by returning the Natural frame that
 * NatSourceLookupParticipant most recently recorded as active during source lookup.
 */
package com.zallador.naturalone.natural.execdebug.core.sourcelookup;

import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.ui.IDebugModelPresentation;

public class StackFrameAdapterFactory implements IAdapterFactory {

   private static Class[] SUPPORTE_TYPES = new Class[] {
      IStackFrame.class
   };

   public Object getAdapter(Object adaptableObject, Class adapterType) {
      // Only IStackFrame requests on an IDebugModelPresentation are served. The presentation is
      // never consulted; the answer comes from the participant's shared static state.
      if (IStackFrame.class.equals(adapterType) && adaptableObject instanceof IDebugModelPresentation) {
         IDebugModelPresentation myDebugModelPresentation = (IDebugModelPresentation) adaptableObject;
         if (myDebugModelPresentation != null) {
            IStackFrame activeNatStack = NatSourceLookupParticipant.getActiveStack();
            if (activeNatStack instanceof NatDebugStackFrame) {
               return (NatDebugStackFrame) activeNatStack;
            }
         }
      }
      // Null when another type is requested, or when no Natural frame has been looked up yet.
      return null;
   }

   public Class[] getAdapterList() {
      // Builds a new array on each call, holding only IStackFrame.
      return new Class[]{ SUPPORTE_TYPES[0]};
   }
}

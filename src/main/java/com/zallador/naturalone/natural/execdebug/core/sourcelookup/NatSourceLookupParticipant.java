/*
 * Resolves Natural debug stack frames to source elements and records the frame being looked up as
 * the active one. findSourceElements and getSourceName both go through getNaturalObject. For a
 * NatDebugStackFrame, that method first stores the frame in the shared static field and on its
 * thread, and then asks the frame for its Natural object.
 */
package com.zallador.naturalone.natural.execdebug.core.sourcelookup;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

/**
 * Natural implementation of a source lookup participant that resolves Natural
 * debug stack frames to their source elements.
 */
public class NatSourceLookupParticipant extends AbstractSourceLookupParticipant {

   /**
    * Shared by all instances. Written only by setActiveStack and read by getActiveStack, both
    * synchronized on the class.
    */
   static IStackFrame current = null;

   @Override
   public Object[] findSourceElements(Object object) throws CoreException {
      INaturalObject naturalObject = getNaturalObject(object);
      if (naturalObject != null) {
         // A Natural source backed by a workspace file yields that IFile; any other Natural object
         // is returned as itself.
         if (naturalObject instanceof INaturalSource) {
            IFile file = ((INaturalSource)naturalObject).getFile();
            if(file != null) {
               return new IFile[]{naturalObject.getFile()};
            }
         }
         return new INaturalObject[]{naturalObject};
      }
      // Objects that are not Natural frames fall back to the inherited lookup.
      return super.findSourceElements(object);
   }

   public String getSourceName(Object object) throws CoreException {
      INaturalObject naturalObject = getNaturalObject(object);
      if (naturalObject != null) {
         return naturalObject.getFileName();
      }
      // Null whenever the object is not a NatDebugStackFrame.
      return null;
   }
   
   private INaturalObject getNaturalObject(Object object) throws CoreException {
      INaturalObject naturalObject = null;
      if (object instanceof NatDebugStackFrame) {
         NatDebugStackFrame currentStack = (NatDebugStackFrame)object;
         // Every lookup makes the frame active, even if its Natural object later turns out to be
         // null.
         setActiveStack(currentStack);
         naturalObject = currentStack.getNaturalObject(true);
      }
      return naturalObject;
   }

   public static synchronized IStackFrame getActiveStack() {
      return current;
   }
   
   /**
    * The cast requires the frame's thread to be a NatDebugThread.
    */
   public static synchronized void setActiveStack(NatDebugStackFrame currentStack) {
      NatSourceLookupParticipant.current = currentStack;
      ((NatDebugThread) currentStack.getThread()).setActiveStackFrame(currentStack);
   }
}

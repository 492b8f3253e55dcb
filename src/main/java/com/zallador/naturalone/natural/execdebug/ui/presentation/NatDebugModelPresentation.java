/*
 * Supplies labels, icons, value details and editor lookup for Natural debug elements in the
 * Eclipse debug views, and marks runtime errors in the source editor. getText and getImage
 * dispatch on the element's type to private builders; icons are drawn only for NatDebugVariable,
 * chosen first by the kind of container the variable belongs to and then by one precedence list
 * shared by all five icon helpers. addAnnotations turns a thread's pending runtime exception into
 * a marker on the editor's resource and keeps that resource in a field. removeAnnotations and
 * removeRtErrMarker later delete those markers from that resource and clear the field. Only the
 * most recently annotated resource is tracked.
 */
package com.zallador.naturalone.natural.execdebug.ui.presentation;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.server.internal.NaturalServerError;
import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugLineBreakpoint;
import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugWatchpoint;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugTarget;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;
import com.zallador.naturalone.natural.ide.editor.internal.EditorTools;
import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.paltransactions.external.PalCompileResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.IDebugEditorPresentation;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Label provider for Natural debug elements.
 */
@SuppressWarnings("unchecked")
public class NatDebugModelPresentation extends LabelProvider implements
    IDebugModelPresentation, IDebugEditorPresentation, IAdaptable {

  /**
   * Resource that last received a runtime error marker from addAnnotations. It stays null until
   * then and is reset to null once its markers are deleted.
   */
  private IResource resource = null;

  /**
   * Constructor
   */
  public NatDebugModelPresentation() {
    super();
    setAttribute("org.eclipse.debug.ui.displayVariableTypeNames", true);
  }

  /**
   * (non-Javadoc) Method declared on IDebugModelPresentation.
   * 
   * @see org.eclipse.debug.ui.IDebugModelPresentation#setAttribute
   */
  public void setAttribute(String attribute, Object value) {
    // ignore any request to change the attributes
  }

  /**
   * (non-Javadoc) Method declared on ILabelProvider.
   * 
   * @see org.eclipse.jface.viewers.ILabelProvider#getImage
   */
  public Image getImage(Object element) {
    if (element instanceof IVariable) {
      return getVariableImage(element);
    }
    return null;

  }

  /**
   * Returns null for variables that are not NatDebugVariable and for containers whose kind matches
   * none of the checks.
   */
  private Image getVariableImage(Object element) {
    if (!(element instanceof NatDebugVariable)) {
      return null;
    }
    NatDebugVariable var = (NatDebugVariable) element;

    IPalTypeDbgVarContainer palContainer = var.getContainer().getPalContainer();

    Image varImage = null;

    // The variable's indices are prepared before any icon helper reads its descriptor's indices. A
    // DebugException is only logged, and an image is still chosen.
    try {
      var.prepareIndices();
    } catch (DebugException e) {
      NaturalLog.logError(e);
    }

    // Container kinds are tested in a fixed order and the first match wins, so AIV takes
    // precedence over context, global, local and system.
    if (palContainer.isAiv()) {
      varImage = getVariableImageAiv(var);
    } else if (palContainer.isAiv()) {
      varImage = getVariableImageAiv(var);
    } else if (palContainer.isContext()) {
      varImage = getVariableImageContext(var);
    } else if (palContainer.isGlobal()) {
      varImage = getVariableImageGlobal(var);
    } else if (palContainer.isLocal()) {
      varImage = getVariableImageLocal(var);
    } else if (palContainer.isSystem()) {
      varImage = getVariableImageSystem(var);
    }
    
    return varImage;
  }

  /**
   * Precedence: redefinition base, then group, then real array, then array element or virtual
   * array, then read-only, else plain variable. For a group, level 0 gives the folder icon, an
   * X-array gives the X-array icon, and anything else gives the group icon. Example: a non-group
   * syt whose indices are an array, not virtual, with isVarray true yields "AIV VARRAY". The array
   * branches require non-null indices; with null indices the choice falls through to the read-only
   * or plain icon.
   */
  private Image getVariableImageAiv(NatDebugVariable variable) {
    Image varImage = null;
    IPalTypeDbgSyt syt = variable.getSyt();
    IPalTypeDbgVarDesc varDesc = variable.getVardesc();
    IPalIndices indices = varDesc.getIndices();
    

    ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
    
    // Redefinition base is tested first, so a redefined group or array still gets the REDEF icon.
    if (syt.isRedefBase())
      varImage = imageRregistry.get("AIV REDEF");
    else if (syt.isGroup()) {
        if (syt.getLevel() == 0)
          varImage = imageRregistry.get("AIV FOLDER");
        else if (syt.isXarray())
          varImage = imageRregistry.get("AIV XARRAY");
        else
          varImage = imageRregistry.get("AIV GROUP");
    }
    else if ((indices!=null) && (hasArrayImage(indices))) {
			// An X-array wins over a V-array when both flags are set.
			if(syt.isXarray())
      varImage = imageRregistry.get("AIV XARRAY");
			else if (syt.isVarray())
            varImage =	imageRregistry.get("AIV VARRAY");
			else 
				varImage = imageRregistry.get("AIV ARRAY");
		
      } else if ((indices != null) && (hasArrayElementImage(indices))) {
			// Read-only array elements use a key with the container kind in the middle, unlike the
			// other keys, which start with it.
			if (syt.isReadOnly())
				varImage = imageRregistry.get("ARRAY ELEMENT AIV READONLY");
				
			else varImage = imageRregistry.get("AIV ARRAYEL");
	} else if (syt.isReadOnly())
      varImage = imageRregistry.get("AIV READONLY");
    else
      varImage = imageRregistry.get("AIV VARIABLE");

    return varImage;
  }
  
	/**
	 * True only for a real array. A virtual array returns false here and is handled as an element
	 * instead.
	 */
	private boolean hasArrayImage(IPalIndices indices) {
		return ((indices.isArray()) && (!indices.isVirtualArray()));
	}

	/**
	 * Example: isArray true, isVirtualArray true, 2 dimensions makes hasArrayImage false but this
	 * true, so a virtual array gets the element icon. With 0 dimensions neither test holds, and
	 * the read-only or plain icon is used.
	 */
	private boolean hasArrayElementImage(IPalIndices indices) {
		return (indices.isArrayElement() || indices.isVirtualArray())
				&& (indices.getNumberDimensions() > 0);

	}

  /**
   * Same precedence as the AIV helper, with keys prefixed LOCAL.
   */
  private Image getVariableImageLocal(NatDebugVariable variable) {
    Image varImage = null;

    IPalTypeDbgSyt syt = variable.getSyt();
    IPalTypeDbgVarDesc varDesc = variable.getVardesc();
    IPalIndices indices = varDesc.getIndices();

    ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
    
    if (syt.isRedefBase())
      varImage = imageRregistry.get("LOCAL REDEF");
    else if (syt.isGroup()) {
        if (syt.getLevel() == 0)
          varImage = imageRregistry.get("LOCAL FOLDER");
        else if (syt.isXarray())
          varImage = imageRregistry.get("LOCAL XARRAY");
        else
          varImage = imageRregistry.get("LOCAL GROUP");
    }  
    else if ((indices!=null) && (hasArrayImage(indices))) {
			if(syt.isXarray())
          varImage = imageRregistry.get("LOCAL XARRAY");
			else if (syt.isVarray())
      varImage =	imageRregistry.get("LOCAL VARRAY");
			else 
		varImage = imageRregistry.get("LOCAL ARRAY");
      } else if ((indices != null) && (hasArrayElementImage(indices))) {
			if (syt.isReadOnly())
				varImage = imageRregistry.get("ARRAY ELEMENT LOCAL READONLY");
				
			else varImage = imageRregistry.get("LOCAL ARRAYEL");
	} else if (syt.isReadOnly())
      varImage = imageRregistry.get("LOCAL READONLY");
    else
      varImage = imageRregistry.get("LOCAL VARIABLE");
    return varImage;
  }

  /**
   * Same precedence as the AIV helper, with keys prefixed GLOBAL.
   */
  private Image getVariableImageGlobal(NatDebugVariable variable) {
    Image varImage = null;
	    
    IPalTypeDbgSyt syt = variable.getSyt();
    IPalTypeDbgVarDesc varDesc = variable.getVardesc();
    IPalIndices indices = varDesc.getIndices();
    
    ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
    
    if (syt.isRedefBase())
      varImage = imageRregistry.get("GLOBAL REDEF");
    else if (syt.isGroup()) {
        if (syt.getLevel() == 0)
          varImage = imageRregistry.get("GLOBAL FOLDER");
        else if (syt.isXarray())
          varImage = imageRregistry.get("GLOBAL XARRAY");
        else
          varImage = imageRregistry.get("GLOBAL GROUP");
    }
    else if ((indices!=null) && (hasArrayImage(indices))) {
			if(syt.isXarray())
          varImage = imageRregistry.get("GLOBAL XARRAY");
			else if (syt.isVarray())
      varImage =	imageRregistry.get("GLOBAL VARRAY");
			else 
		varImage = imageRregistry.get("GLOBAL ARRAY");
      } else if ((indices != null) && (hasArrayElementImage(indices))) {
			if (syt.isReadOnly())
				varImage = imageRregistry.get("ARRAY ELEMENT GLOBAL READONLY");
				
			else varImage = imageRregistry.get("GLOBAL ARRAYEL");
	} else if (syt.isReadOnly())
      varImage = imageRregistry.get("GLOBAL READONLY");
    else
      varImage = imageRregistry.get("GLOBAL VARIABLE");
    
    return varImage;
  }

  /**
   * Same precedence as the AIV helper, with keys prefixed SYSTEM.
   */
  private Image getVariableImageSystem(NatDebugVariable variable) {
    Image varImage = null;
    
    IPalTypeDbgSyt syt = variable.getSyt();
    IPalTypeDbgVarDesc varDesc = variable.getVardesc();
    IPalIndices indices = varDesc.getIndices();
    
    ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
    
    if (syt.isRedefBase())
      varImage = imageRregistry.get("SYSTEM REDEF");
    else if (syt.isGroup()) {
        if (syt.getLevel() == 0)
          varImage = imageRregistry.get("SYSTEM FOLDER");
        else if (syt.isXarray())
          varImage = imageRregistry.get("SYSTEM XARRAY");
        else
          varImage = imageRregistry.get("SYSTEM GROUP");
    }
    else if ((indices!=null) && (hasArrayImage(indices))) {
			if(syt.isXarray())
          varImage = imageRregistry.get("SYSTEM XARRAY");
			else if (syt.isVarray())
        varImage =	imageRregistry.get("SYSTEM VARRAY");
			else 
        varImage = imageRregistry.get("SYSTEM ARRAY");
      } else if ((indices != null) && (hasArrayElementImage(indices))) {
			if (syt.isReadOnly())
				varImage = imageRregistry.get("ARRAY ELEMENT SYSTEM READONLY");
				
			else varImage = imageRregistry.get("SYSTEM ARRAYEL");
	} else if (syt.isReadOnly())
      varImage = imageRregistry.get("SYSTEM READONLY");
    else
      varImage = imageRregistry.get("SYSTEM VARIABLE");
    
    return varImage;
  }

  /**
   * Same precedence as the AIV helper, with keys prefixed CONTEXT.
   */
  private Image getVariableImageContext(NatDebugVariable variable) {
    Image varImage = null;
 
    
    IPalTypeDbgSyt syt = variable.getSyt();
    IPalTypeDbgVarDesc varDesc = variable.getVardesc();
    IPalIndices indices = varDesc.getIndices();
    
    ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
    
    if (syt.isRedefBase())
      varImage = imageRregistry.get("CONTEXT REDEF");
    else if (syt.isGroup()) {
        if (syt.getLevel() == 0)
          varImage = imageRregistry.get("CONTEXT FOLDER");
        else if (syt.isXarray())
          varImage = imageRregistry.get("CONTEXT XARRAY");
        else
          varImage = imageRregistry.get("CONTEXT GROUP");
    }
    else if ((indices!=null) && (hasArrayImage(indices))) {
			if(syt.isXarray())
          varImage = imageRregistry.get("CONTEXT XARRAY");
			else if (syt.isVarray())
      varImage =	imageRregistry.get("CONTEXT VARRAY");
			else 
		varImage = imageRregistry.get("CONTEXT ARRAY");
      } else if ((indices != null) && (hasArrayElementImage(indices))) {
			if (syt.isReadOnly())
				varImage = imageRregistry.get("ARRAY ELEMENT CONTEXT READONLY");
				
			else varImage = imageRregistry.get("CONTEXT ARRAYEL");
	} else if (syt.isReadOnly())
      varImage = imageRregistry.get("CONTEXT READONLY");
    else
      varImage = imageRregistry.get("CONTEXT VARIABLE");
   
    
    return varImage;
  }

  /**
   * (non-Javadoc) Method declared on ILabelProvider.
   * 
   * @see org.eclipse.jface.viewers.ILabelProvider#getText
   */
  public String getText(Object element) {
    // Variables are checked first, and each other Natural element type goes to its own text
    // builder. Element types not listed here get null.
    if (element instanceof IVariable) {
      return getVariableText((NatDebugVariable) element);
    } else if (element instanceof NatDebugTarget) {
      return getTargetText((NatDebugTarget) element);
    } else if (element instanceof NatDebugThread) {
      return getThreadText((NatDebugThread) element);
    } else if (element instanceof NatDebugStackFrame) {
      return getStackFrameText((NatDebugStackFrame) element);
    } else if (element instanceof NaturalDebugLineBreakpoint) {
      return getBreakpointText((NaturalDebugLineBreakpoint) element);
    } else if (element instanceof NaturalDebugWatchpoint) {
      return getWatchpointText((NaturalDebugWatchpoint) element);
    }
    return null;
  }

  /**
   * (non-Javadoc) Method declared on IValueDetailProvider
   * 
   * @see org.eclipse.debug.ui.IDebugModelPresentation#computeDetail
   */
  public void computeDetail(IValue value, IValueDetailListener listener) {
    // The detail starts empty, and a DebugException leaves it empty. The listener is still called
    // exactly once, so the view never waits for a detail that never comes.
    String detail = "";
    try {
      detail = value.getValueString();
    } catch (DebugException e) {
    }
    listener.detailComputed(value, detail);
  }

  /**
   * (non-Javadoc) Method declared on IBaseLabelProvider
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener
   */
  public void addListener(ILabelProviderListener listener) {
  }

  /**
   * (non-Javadoc) Method declared on IBaseLabelProvider
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose
   */
  public void dispose() {
  }

  /**
   * (non-Javadoc) Method declared on IBaseLabelProvider
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty
   */
  public boolean isLabelProperty(Object element, String property) {
    // No property change ever forces a relabel.
    return false;
  }

  /**
   * (non-Javadoc) Method declared on IBaseLabelProvider
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener
   */
  public void removeListener(ILabelProviderListener listener) {
  }

  /**
   * Method declared on IDebugEditorPresentation.
   * 
   * @see IDebugEditorPresentation#getEditorInput
   */
  public IEditorInput getEditorInput(Object element) {
    // A line breakpoint is opened through the resource of its marker, which is cast to IFile. A
    // Natural source supplies its own input. Any other element gets null.
    if (element instanceof IFile) {
      return new FileEditorInput((IFile) element);
    } else if (element instanceof ILineBreakpoint) {
      return new FileEditorInput(
          (IFile) ((ILineBreakpoint) element).getMarker().getResource());
    } else if (element instanceof INaturalSource) {
      INaturalSource nat = (INaturalSource) element;
      return nat.getNaturalSourceEditorInput();
    }
    return null;
  }

  /**
   * Method declared on IDebugEditorPresentation.
   * 
   * @see IDebugEditorPresentation#getEditorId
   */
  public String getEditorId(IEditorInput input, Object element) {
    // An editor id is only chosen for the three element kinds handled by getEditorInput, and only
    // when the input is file based. The lowercase file extension selects the editor; for example,
    // a file named PGM.NSP is looked up as "nsp". All other cases return null.
    String editorId = null;

    if ((element instanceof IFile) || (element instanceof ILineBreakpoint)
        || (element instanceof INaturalSource)) {
      if (input instanceof IFileEditorInput) {
        IFileEditorInput fileInput = (IFileEditorInput) input;
        IFile file = fileInput.getFile();
        IPath path = file.getFullPath();
        editorId = EditorTools.getSourceEditorId(path.getFileExtension()
            .toLowerCase());
      }
    }
    return editorId;
  }

  /**
   * Only variables whose value has child variables get their name as the label. Leaf variables get
   * null. On a DebugException the stack trace is printed and the empty string is returned.
   */
  private String getVariableText(NatDebugVariable variable) {
    String variableName = "";
    try {
      if (variable.getValue().hasVariables())
        variableName = variable.getName();
      else
        variableName = null;
    } catch (DebugException e) {
      e.printStackTrace();
    }
    return variableName;
  }

  /**
   * Starts as "Natural" and is prefixed with "<terminated>" when the target has ended. With a
   * launch configuration that names a program, the result reads like "<terminated>Natural:: name
   * (type) [library:lib] at host:port". Without a launch configuration it reads "Natural
   * application at host:port". If the configuration has no program attribute, or a CoreException
   * occurs, the text stays "Natural".
   */
  private String getTargetText(NatDebugTarget target) {
    String targetText = "Natural";
    try {
      String label = "";
      if (target.isTerminated())
        label = "<terminated>";
      if (target.getLaunch().getLaunchConfiguration() != null) {
        String pgmPath = target.getLaunch().getLaunchConfiguration()
            .getAttribute("nat.debugModel.ATTR_NAT_PROGRAM", (String) null);
        if (pgmPath != null) {
          // The program attribute is treated as a workspace path and resolved against the
          // workspace root.
          IPath path = new Path(pgmPath);
          IResource resource = ResourcesPlugin.getWorkspace().getRoot()
              .findMember(path);
          String natObject = "";
          String natLibrary = "";
          INaturalObject naturalObject = null;
          // If the path resolves to no resource, or the Natural object cannot be created, the
          // object and library names stay empty but the text is still built.
          if (resource != null) {
            try {
              naturalObject = NaturalObject.create((IFile) resource);
              natLibrary = naturalObject.getNaturalLibrary().getName();
              natObject = naturalObject.getName();
            } catch (NaturalLibraryException e1) {
              NaturalLog.logError(e1);
            } catch (NaturalObjectException e1) {
              NaturalLog.logError(e1);
            }
          }
          // The object type's display name is looked up with the program path's uppercase file
          // extension.
          String typeName = ObjectType.getInstanceExtensionName().get(
              path.getFileExtension().toUpperCase());
          targetText = label + "Natural:: " + natObject + " ("
              + typeName + ") [library:"
              + natLibrary + "] at " + target.getNdvHost() + ":"
              + target.getNdvPort();
        }
      } else
        targetText = label + "Natural application at " + target.getNdvHost()
            + ":" + target.getNdvPort();
    } catch (CoreException e) {
    }
    return targetText;
  }

  /**
   * Returns the frame's name, or null if it cannot be read.
   */
  private String getStackFrameText(NatDebugStackFrame frame) {
    try {
      return frame.getName();
    } catch (DebugException e) {
    }
    return null;
  }

  private String getBreakpointText(NaturalDebugLineBreakpoint breakpoint) {
    return breakpoint.toString();
  }

  private String getWatchpointText(NaturalDebugWatchpoint watchpoint) {
    return watchpoint.toString();
  }

  /**
   * Stepping is checked before suspension, and suspension before termination. A thread suspended
   * without a breakpoint shows its error if one is set, otherwise "(suspended)".
   */
  private String getThreadText(NatDebugThread thread) {
    String label = null;
    try {
      label = thread.getName();
    } catch (DebugException e) {
      e.printStackTrace();
    }
    if (thread.isStepping()) {
      label = label + " (stepping)";
    } else if (thread.isSuspended()) {
      IBreakpoint[] breakpoints = thread.getBreakpoints();
      if (breakpoints.length == 0) {
        if (thread.getError() == null) {
          label = label + " (suspended)";
        } else {
          label = label + " (" + thread.getError() + ")";
        }
      } else {
        // Only the first breakpoint is considered, and only a line breakpoint adds text. A thread
        // suspended at another kind of breakpoint shows just its name.
        IBreakpoint breakpoint = breakpoints[0];
        if (breakpoint instanceof NaturalDebugLineBreakpoint)
          label = label + " (suspended at line breakpoint)";
      }
    } else if (thread.isTerminated()) {
      label = "<terminated> " + label;
    }
    return label;
  }

  /**
   * Reads the pending runtime exception from a NatDebugThread and clears it. If the editor is a
   * decorated text editor whose input adapts to a resource, it creates a runtime error marker for
   * that resource and remembers the resource. Returns true whenever an exception was pending, even
   * if no marker was made.
   */
  public boolean addAnnotations(final IEditorPart editorPartIn, IStackFrame frame) {
        
      IThread debugThread = frame.getThread();
      
      Exception exception = null;
      try {        
        
        if(debugThread instanceof NatDebugThread){          
          NatDebugThread thread = (NatDebugThread) debugThread;
          exception = thread.getRuntimeException();
          // Clearing the exception here means a later call for the same thread will not annotate
          // the same error again.
          thread.setRuntimeException(null);
        }
        
        if(exception!=null){
          
          if (editorPartIn instanceof AbstractDecoratedTextEditor){
            
                  ITextEditor editorPart = (ITextEditor) editorPartIn;
                  // The resource is stored in the field, where removeRtErrMarker later finds it to
                  // delete the marker.
                  resource = editorPart.getEditorInput().getAdapter(IResource.class);
                  
                  if(resource!=null){

                    PalResultException resultException = null;
                    if(exception instanceof PalResultException){
                      resultException = (PalResultException) exception;
                    }
                    
                    // A PAL result exception supplies its short text. Any other exception supplies
                    // its plain message.
                    String message = (resultException != null) ? resultException.getShortText()
                        : exception.getMessage();
                    
                    PalCompileResultException cr = null;
                    int row = 0;
                    
                    // This path requires frame to be a NatDebugStackFrame.
                    NatDebugStackFrame debugStackFrame = (NatDebugStackFrame) frame;
                    int header = debugStackFrame.getSourceHeaderOffset();
                    row = debugStackFrame.getLineNumber()-header;
                    
                        
                    // The message and row are wrapped in a PalCompileResultException so the
                    // builder's marker routine can place the error. The object name is extracted
                    // from the message.
                    cr = new PalCompileResultException(0, 0, message, row, 0, 0, 
                        NaturalServerError.getObjectNameFromMessage(message), null,0,0);
    
                    INaturalObject naturalObject = null;
                    // If the Natural object cannot be created, the failure is logged and
                    // naturalObject stays null.
                    try {
                      naturalObject = NaturalObject.create((IFile) resource);
                    } catch (NaturalLibraryException e1) {
                      NaturalLog.logError(e1);
                    } catch (NaturalObjectException e1) {
                      NaturalLog.logError(e1);
                    }
                    
                       // The marker is created with the runtime error marker type, the same type
                       // removeRtErrMarker deletes.
                       NaturalBuilderManager.getMarkerFromPalException(naturalObject, cr,
                        "com.zallador.naturalone.natural.common.execdebug.runtimeerrormarker");
                       // Pauses the calling thread for 500 ms after the marker request. An
                       // interruption is logged, and the method still returns true.
                       Thread.sleep(500);
                  }
          }

          
        }
        
      } catch (DebugException e) {
        NaturalLog.logError(e);
      } catch (InterruptedException e) {
        NaturalLog.logError(e);
      }      
      
      return exception!=null;
  }
    
  /**
   * Both arguments are ignored. Whatever resource addAnnotations last stored is cleaned up.
   */
  public void removeAnnotations(final IEditorPart editorPart, IThread thread) {

    
    IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
          
      public void run(IProgressMonitor monitor)
          throws CoreException {
        removeRtErrMarker();              
      }
    };
    
    try {       
      // The runnable is invoked directly on the calling thread with a null monitor, not handed to
      // the workspace. A CoreException is logged.
      runnable.run(null);
    } catch (CoreException e) {
      NaturalLog.logError(e);
    }
  }

  /**
   * Deletes the runtime error markers from the last annotated resource.
   */
  public void removeRtErrMarker() {
    // Does nothing when no resource is recorded, so repeated calls are harmless.
    try {
      if (resource!=null) {
        // Deletes runtime error markers, including subtypes, on the resource itself only, not its
        // children.
        resource.deleteMarkers("com.zallador.naturalone.natural.common.execdebug.runtimeerrormarker", true, IResource.DEPTH_ZERO);
        // The field is cleared only after deletion succeeds. If deletion throws, the resource
        // stays recorded and a later call tries again.
        resource = null;
      }
    } catch (CoreException e) {
      NaturalLog.logError(e);
    }
  }

  /**
   * Returns this object when it already implements the requested type. Otherwise the platform
   * adapter manager is asked.
   */
  public Object getAdapter(Class adapter) {
    if (adapter.isInstance(this))
      return this;
    return Platform.getAdapterManager().getAdapter(this, adapter);

 
  }

}

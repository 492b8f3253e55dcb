/*
 * Evaluates watch expressions for the debug platform by moving the work to the UI thread and
 * answering the listener from there. For a Natural stack frame, it gathers the frame's PAL data
 * and the owning thread's variable containers, expression pool and properties. A new
 * VariableResolver then parses and looks up the expression, and the lookup is turned into the
 * result handed to the listener. Each call builds a fresh resolver, so no state is kept between
 * evaluations.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import com.zallador.natural.devenv.services.debug.variables.AbstractContainerPool;
import com.zallador.natural.devenv.services.debug.variables.AbstractExpressionPool;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.VariableResolver;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class NatWatchExpressionDelegate implements IWatchExpressionDelegate
{
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.debug.core.model.IWatchExpressionDelegate#evaluateExpression(java.lang.String,
   *      org.eclipse.debug.core.model.IDebugElement,
   *      org.eclipse.debug.core.model.IWatchExpressionListener)
   */
  public void evaluateExpression(final String expression, final IDebugElement context,
                                 final IWatchExpressionListener listener)
  {
    IWorkbench workBench = PlatformUI.getWorkbench();
    Display display = workBench.getDisplay();

    Runnable runnable = new Runnable() {
      public void run()
      {
        processEvaluation(expression, context, listener);
      }
    };
    // asyncExec returns at once and the listener is called later on the UI thread, so no result
    // exists when this method returns.
    display.asyncExec(runnable);
  }

  private void processEvaluation(final String expression, final IDebugElement context,
                                 final IWatchExpressionListener listener)
  {
    Object res = null;

    // only stack frames are evaluated; any other context yields an empty result
    if (context.getClass().equals(NatDebugStackFrame.class))
    {
      // getClass().equals matches the exact class only, so a subclass of NatDebugStackFrame takes
      // the empty-result branch.
      VariableResolver variableResolver = new VariableResolver();

      NatDebugStackFrame debugStackFrame = (NatDebugStackFrame) context;
      IPalTypeDbgStackFrame palTypeDbgStackFrame = debugStackFrame.getPalStackFrame();
      NatDebugThread naturalThread = (NatDebugThread) debugStackFrame.getThread();
      AbstractContainerPool variableContainers = naturalThread.getVariableContainers();
      AbstractExpressionPool expressionPool = naturalThread.getExpressionPool();
      IPalProperties palProperties = naturalThread.getPalProperties();

      // The resolver gets this thread's container pool and debug target before any parse call is
      // made on it.
      variableResolver.setContainerPool(variableContainers);
      variableResolver.setDebugTarget(naturalThread.getDebugTarget());

      // Mainframe mode is on only when the thread has properties and their NDV type is 1; null
      // properties give false.
      boolean isMainframe = palProperties != null && palProperties.getNdvType() == 1;
      com.zallador.natural.devenv.services.debug.variables.IParseExpressionResult expressionRes =
        variableResolver.parseExpressionAndLookup(expression,
                                                  palTypeDbgStackFrame,
                                                  isMainframe);
      res =
        variableResolver.processParseAndLookupResult(expressionPool,
                                                     expression,
                                                     expressionRes);
    }
    else
    {
      // This result has no value, no errors and no exception, so hasErrors reports false for it.
      res = new NatWatchExpressionResult(expression, null, null, null);
    }

    listener.watchEvaluationFinished((IWatchExpressionResult) res);
  }
}

package com.zallador.naturalone.natural.coverage.view;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;

public abstract class AbstractCoverageViewInput implements ICoverageViewInput {
  
  /**
   * Runnable for loading code coverage data.
   */
  private class CoverageDataRunnable implements Runnable, IWorkbenchListener {
    
    private ICoverageView coverageView;

    /**
     * Constructor.
     * @param coverageView {@link ICoverageView}
     */
    public CoverageDataRunnable(ICoverageView coverageView) {
      this.coverageView = coverageView;
    }

    @Override
    public void run() {
      // Whatever retrieve throws ends this thread only and is not passed back to the caller of
      // loadCodeCovergaeData.
      retrieve(coverageView);
    }

    @Override
    public boolean preShutdown(IWorkbench workbench, boolean forced) {
      return false;
    }

    @Override
    public void postShutdown(IWorkbench workbench) { // Nothing to implement.
    }
  }

  @Override
  public void loadCodeCovergaeData(ICoverageView coverageView) {
    // Each call starts a new background thread, so retrieve runs off the UI thread, and repeated
    // calls load at the same time.
    new Thread(new CoverageDataRunnable(coverageView)).start();    
  }

  /**
   * Retrieve the code coverage data to view.
   * 
   * @param coverageView {@link ICoverageView}
   */
  protected void retrieve(ICoverageView coverageView) { // Nothing to implement.    
  }
}

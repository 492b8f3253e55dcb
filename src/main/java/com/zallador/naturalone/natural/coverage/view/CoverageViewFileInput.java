/*
 * Loads coverage data from a workspace file when the view asks, on the thread that
 * AbstractCoverageViewInput starts. A new model is created and handed to the view through setup
 * before any record is read. The file's records are then parsed into that model, and the model is
 * flagged with whether the data came from a mainframe resource.
 */
package com.zallador.naturalone.natural.coverage.view;

import com.zallador.naturalone.natural.coverage.model.internal.CoverageModelObjectFactory;
import com.zallador.naturalone.natural.coverage.model.internal.ICoverageModel;
import com.zallador.naturalone.natural.coverage.parser.CoverageBufferProcessor;
import com.zallador.naturalone.natural.coverage.resource.IReadResourceFile;
import com.zallador.naturalone.natural.coverage.resource.ReadCoverageResourceFile;
import com.zallador.naturalone.natural.profiler.model.ModelUpdater;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class CoverageViewFileInput extends AbstractCoverageViewInput implements ICoverageViewFileInput {

  private IFile file;
  private ICoverageView coverageView = null;

  public CoverageViewFileInput(IFile file) {
    this.file = file;
  }

  @Override
  public IFile getFile() {
    return file;
  }

  @Override
  protected void retrieve(ICoverageView coverageView) {
    // Kept so createSessionFromFile can reach the view without another parameter.
    this.coverageView = coverageView;
    try {
      createSessionFromFile();
    } catch (CoreException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  private void createSessionFromFile() throws CoreException, IOException {
    InputStream contents = file.getContents();
    try {
      ICoverageModel coverageModel = new CoverageModelObjectFactory().createCoverageModel(null);
      // Binding the view before reading lets it register its listener on the model that the
      // ModelUpdater then fills.
      coverageView.setup(coverageModel);
      IReadResourceFile readResourceFile = new ReadCoverageResourceFile(contents);
      boolean isMFResource = readResourceFile.getRecords(new CoverageBufferProcessor(null), new ModelUpdater(coverageModel));          
      coverageModel.setCreatedFromMainframeData(isMFResource);
    } finally {
      // Closes the stream whether parsing succeeds or throws.
      contents.close();
    }
  }
}

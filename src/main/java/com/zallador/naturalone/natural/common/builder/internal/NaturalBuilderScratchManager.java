package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

/**
 * Scratch manager.
 */
public class NaturalBuilderScratchManager extends  NaturalBuilderObjectManager
{

  public NaturalBuilderScratchManager(INaturalBuilder builder)
  {
      super(builder);
  }
  
  /**
   * Adds the object to the scratch list. The history log records it only when a builder is
   * attached and this is not the initial build, so filling the list during an initial build leaves
   * no scratch entries in the log.
   */
  public void add(INaturalObject naturalObject)
  {
    super.add(naturalObject);
    if(getNaturalBuilder() != null)
    {
      if( !getNaturalBuilder().isInitialBuild())
      {
        getNaturalBuilder().getNaturalBuilderManager().getHistoryLog().logScratch(naturalObject);
      }
    }
  }
  
   /**
   * Preserve states. Must be called before an operation like upload, scratch or catalog to be able to
   * know if a resource was uploaded, scratched, generated, cataloged before the operation
   */
  public void preserveStates()
  {
    super.preserveStates(SCRATCH_STATE);
  }  
  
   /**
   * Removes the preserved states.
   */
  public void removePreservedStates()
  {
    super.removePreservedStates(SCRATCH_STATE);
  }

  /**
   * Checks if the state has been preserved for the given natural object.
   *
   * @param naturalObject the natural object whose file state is checked
   * @return true if the state has been preserved, otherwise false
   */
  public boolean isStatePreserved(INaturalObject naturalObject)
  {
    // The object must be non-null. The lookup is keyed by its file under SCRATCH_STATE, so upload
    // state preserved for the same file does not count here.
    return super.isStatePreserved(naturalObject.getFile(), SCRATCH_STATE);
  }    
}

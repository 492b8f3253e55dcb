package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

/**
 * Manager for uploaded objects.
 * <p>
 */
public class NaturalBuilderUploadManager extends NaturalBuilderObjectManager
{

  public NaturalBuilderUploadManager(INaturalBuilder builder)
  {
    super(builder);
  }
  
  /**
   * The history log records the upload only when a builder is attached and this is not the initial
   * build. The object is added to the list in every case.
   */
  public void add(INaturalObject naturalObject)
  {
    super.add(naturalObject);
    if(getNaturalBuilder() != null)
    {
      if( !getNaturalBuilder().isInitialBuild())
      {
        getNaturalBuilder().getNaturalBuilderManager().getHistoryLog().logUpload(naturalObject);
      }
    }
  }
  
  public void remove(INaturalObject naturalObject)
  {
    super.remove(naturalObject);
  }
    
  /**
   * Preserves states. Must be called before an operation like upload, scratch or catalog to be able to
   * know if a resource was uploaded, scratched, generated, cataloged before the operation
   */
  public void preserveStates()
  {
    // Preserves under UPLOAD_STATE, kept apart from the scratch manager's SCRATCH_STATE, so each
    // manager preserves and removes only its own states.
    super.preserveStates(UPLOAD_STATE);
  }  
  
   /**
   * Removes the preserved states.
   */
  public void removePreservedStates()
  {
    super.removePreservedStates(UPLOAD_STATE);
  }

  /**
   * Checks if the state has been preserved for the given natural object.
   *
   * @param naturalObject the natural object whose file state is checked
   * @return true if the state has been preserved, otherwise false
   */
  public boolean isStatePreserved(INaturalObject naturalObject)
  {
    // The object must be non-null. The lookup is keyed by its file under UPLOAD_STATE, not by the
    // object itself.
    return super.isStatePreserved(naturalObject.getFile(), UPLOAD_STATE);
  }  
}

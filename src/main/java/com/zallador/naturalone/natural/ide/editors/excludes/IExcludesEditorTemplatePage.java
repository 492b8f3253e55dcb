package com.zallador.naturalone.natural.ide.editors.excludes;

import org.eclipse.ui.forms.IManagedForm;

/**
 * Page contract the excludes sections use to reach their editor and the shared managed form.
 */
public interface IExcludesEditorTemplatePage {

  /**
   * Return the Excludes Editor associated with this page.
   *
   * @return the Excludes editor
   */
  ExcludesEditor getEditor();

  /**
   * Return the managed form used by all sections on this page.
   *
   * @return the IManagedForm for this page
   */
  IManagedForm getManagedForm();

}

/*
 * Serves AIV field definitions to the parser through IAivProvider, looking names up ignoring case
 * in one field array taken from a project's per-library AIV list. Built from an object, it uses
 * the entry for that object's library; built from a project, it uses the first entry. addAivField
 * replaces the array with a longer copy, so added fields stay in this provider while the project's
 * entry keeps its own array.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.common.aiv.NaturalAivField;
import com.zallador.naturalone.natural.common.aiv.NaturalLibraryAivFields;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.internal.IAivField;
import com.zallador.naturalone.natural.parser.internal.IAivProvider;

import java.util.ArrayList;

public class NaturalProjectAivProvider
  implements IAivProvider
{
  private INaturalObject naturalObject = null;
  private INaturalProject naturalProject = null;
  private NaturalAivField[] aivFields = null;
  private String libraryName = null;

  /**
   * If several entries share the library name, ignoring case, the last one wins. With no match,
   * aivFields stays null and every lookup returns null.
   */
  public NaturalProjectAivProvider(INaturalObject naturalObject)
  {
    if (naturalObject != null)
    {
      this.naturalProject = naturalObject.getNaturalProject();
      if ((this.naturalProject != null) && (this.naturalProject.getProjectAivs() != null))
      {
        this.libraryName = naturalObject.getNaturalLibrary().getName();
        ArrayList<NaturalLibraryAivFields> libAivFields = this.naturalProject.getProjectAivs().getLibAivList();
        for (int i = 0; i < libAivFields.size(); i++) {
          if (libAivFields.get(i).getLibraryName().equalsIgnoreCase(this.libraryName))
            this.aivFields = libAivFields.get(i).getAivFields();
        }
      }
    }
  }

  /**
   * The project must be non-null and have a non-null AIV holder, and only the first library entry
   * is used.
   */
  public NaturalProjectAivProvider(INaturalProject naturalProject)
  {
    this.naturalProject = naturalProject;
    NaturalProjectAivFields projectAivFields = naturalProject.getProjectAivs();
    if (projectAivFields.getLibAivList().size() > 0) {
      this.aivFields = projectAivFields.getLibAivList().get(0).getAivFields();
    }
  }

  public INaturalObject getNaturalObject()
  {
    return this.naturalObject;
  }

  public IAivField getAivField(String aivName)
  {
    if (this.aivFields != null) {
      return getAivFieldFromList(aivName, this.aivFields);
    }
    return null;
  }

  /**
   * Returns the first field whose name matches ignoring case, so later duplicates are never found.
   */
  private IAivField getAivFieldFromList(String aivName, NaturalAivField[] aivList)
  {
    for (int i = 0; i < aivList.length; i++) {
      if (aivList[i].getName().equalsIgnoreCase(aivName)) {
        return aivList[i];
      }
    }
    return null;
  }

  /**
   * Copies the fields into an array one longer and puts the new field last; for example, 3
   * existing fields give a 4-element array with the new field at index 3.
   */
  public void addAivField(String aivName, EFormat format, long len, int lenAfterDecimalPoint, int dimension, int[] lowerBound, int[] upperBound)
  {
    NaturalAivField[] newAivFields = null;
    int i = 0;
    int lastIndex = 0;
    if (this.aivFields != null)
    {
      lastIndex = this.aivFields.length;
      newAivFields = new NaturalAivField[lastIndex + 1];
      for (i = 0; i < lastIndex; i++) {
        newAivFields[i] = this.aivFields[i];
      }
    }
    else {
      newAivFields = new NaturalAivField[1];
    }
    newAivFields[lastIndex] = new NaturalAivField(aivName, format, len, lenAfterDecimalPoint, dimension, lowerBound, upperBound);

    this.aivFields = newAivFields;
  }
}

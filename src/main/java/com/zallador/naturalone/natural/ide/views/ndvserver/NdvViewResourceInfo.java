package com.zallador.naturalone.natural.ide.views.ndvserver;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Description and icon for one file extension. The fields are package-private because
 * NdvViewResourceUtil reads systemImg directly. Each field stays null until it is set.
 */
public class NdvViewResourceInfo {
  String extension;
  String systemTypeDescription;
  ImageDescriptor systemImg; 

  public NdvViewResourceInfo() {
  }

  /**
   * @return Returns the extension.
   */
  public String getExtension() {
    return extension;
  }

  /**
   * @param extension The extension to set.
   */
  public void setExtension(String extension) {
    this.extension = extension;
  }

  /**
   * @return Returns the systemTypeDesc.
   */
  public String getSystemTypeDesc() {
    return systemTypeDescription;
  }

  /**
   * @param systemTypeDesc The systemTypeDesc to set.
   */
  public void setSystemTypeDesc(String systemTypeDesc) {
    this.systemTypeDescription = systemTypeDesc;
  }

  /**
   * @return Returns the systemImg.
   */
  public ImageDescriptor getSystemImage() {
    return systemImg;
  }

  /**
   * @param systemImg The systemImg to set.
   */
  public void setSystemImage(ImageDescriptor systemImg) {
    this.systemImg = systemImg;
  }
}

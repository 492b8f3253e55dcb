package com.zallador.naturalone.natural.natdoc.wizard;

import org.eclipse.swt.graphics.Image;

/**
 * Information of a single item for the subset of files that NATdoc has 
 * recognized as potentially valid Natural source files with well known 
 * extensions.
 */
class NATdocItem 
{
   /**
    * The name of a single item holding the Eclipse resource path.
    */
   private String name;

   /**
    * Is the file checked?
    */
   private boolean checked;

   /**
    * The image for the file extension.
    */
   private Image mapImage;
   
   /**
    * The file extension.
    */
   private String extension;

   
   /**
    * Constructs a NATdocItem object that is initialized with data from an 
    * existing NATdocItem.
    *
    * @param aItem 
    *        an existing NATdocItem
    */
   NATdocItem(NATdocItem aItem) 
   {
      // This is a shallow copy: both items share the same Image. This class never disposes it, so
      // whoever created the Image owns it.
      this.name = aItem.getName();
      this.extension = aItem.getExtension();
      this.checked = aItem.getChecked();
      this.mapImage = aItem.getMapImage();
   }

   
   /**
    * Constructs a NATdocItem object that has the file name and its selectable 
    * state.
    *
    * @param aName 
    *        file name
    * @param aExtension
    *        extension
    * @param aMapImage
    *        image for the file extension
    * @param aSelected
    *        is the item selected and processable by NATdoc?
    */
   NATdocItem(String aName, String aExtension, Image aMapImage, boolean aSelected) 
   {
      this.name = aName;
      this.extension = aExtension;
      // The selected flag is stored as the checked state, which getChecked and setChecked then
      // read and change.
      this.checked = aSelected;
      this.mapImage = aMapImage;
   }


   /**
    * The name of the file.
    * 
    * @return 
    *        the file name
    */
   public String getName() 
   {
      return name;
   }

   
   /**
    * Set the name of the file.
    * 
    * @param name 
    *        the file name
    */
   public void setName(String name) 
   {
      this.name = name;
   }


   /**
    * Is the file selected and will NATdoc process it? The selected state is 
    * indicated with a check box in front of the file name.
    * 
    * @return 
    *        the selected state
    */
   public boolean getChecked() 
   {
      return checked;
   }

   
   /**
    * Set the selected state of the file.
    * 
    * @param selected 
    *        the selected state
    */
   public void setChecked(boolean selected) 
   {
      this.checked = selected;
   }

   
   /**
    * Returns the image for the file extension.
    * 
    * @return 
    *        the image for the file extension
    */
   public Image getMapImage()
   {
      return mapImage;
   }

   
   /**
    * Set the image for the file extension.
    * 
    * @param mapImage 
    *        the image for the file name extension
    */
   public void setMapImage(Image mapImage)
   {
      this.mapImage = mapImage;
   }

   
   /**
    * Set extension of the file.
    * 
    * @param extension 
    *        extension of the file
    */
   public void setExtension(String extension)
   {
      this.extension = extension;
   }

   
   /**
    * Returns the extension of the file.
    * 
    * @return 
    *        extension of the file
    */
   public String getExtension()
   {
      return extension;
   }

}

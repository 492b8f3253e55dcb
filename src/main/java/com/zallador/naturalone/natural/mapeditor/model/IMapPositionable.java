package com.zallador.naturalone.natural.mapeditor.model;

/**
 * Interface for map items that occupy a rectangular area 
 * (width and height) at a position (row and col).
 */
public interface IMapPositionable
{
  /**
   * With respect to a dialog, the annotated row number.
   * 
   * @return Starting row of this dialog element.
   */
  public int getRow();

  /**
   * With respect to a dialog, the annotated column number.
   * 
   * @return Starting column index of this dialog element.
   */
  public int getCol();

  /**
   * With respect to a dialog, the annotated width of this item.
   * 
   * @return Width of this dialog element.
   */
  public int getWidth();

  /**
   * With respect to a dialog, the annotated height of this item.
   * 
   * @return Height of this dialog element.
   */
  public int getHeight();
}

/*
 * Defines three dark red, green and blue colors shared by the tool drawing code.
 */
package com.cyderia.draw.mathtools;

import java.awt.Color;

public class ToolColor {

  public static final Color mRed=new Color(168, 11, 11);
  public static final Color mGreen=new Color(11, 168, 11);
  public static final Color mBlue=new Color(11, 11, 168);

}

/*
 * Font choices passed to FontCache.getFont; LevelButton asks for FONT_NUMBER when drawing its
 * level label.
 */
package com.lorlara.farmlib;

public enum FontStyle {
  FONT_SCORE,
  FONT_NORMAL,
  FONT_NUMBER
}

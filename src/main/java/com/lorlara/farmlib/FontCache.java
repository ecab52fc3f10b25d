/*
 * Creates each style's BitmapFont on its first request and returns that same instance afterwards.
 * The fonts are kept in an array indexed by the style's ordinal and sized to the number of styles.
 */
package com.lorlara.farmlib;

import com.lorlara.farmfree.R;
import com.lorlara.ui.BitmapFont;

public final class FontCache {

    private FontCache() {
    }

    private static BitmapFont [] fonts = new BitmapFont[FontStyle.values().length];

    public static BitmapFont getFont(FontStyle style) {
        if (fonts[style.ordinal()] == null) {
            switch (style) {
                case FONT_NORMAL:
                    fonts[style.ordinal()] = new BitmapFont(R.drawable.displayfont, 5);
                    break;
                case FONT_SCORE:
                    fonts[style.ordinal()] = new BitmapFont(R.drawable.scorefont, 4);
                    break;
                case FONT_NUMBER:
                    fonts[style.ordinal()] = new BitmapFont(R.drawable.levelnumbers, 4);
                    break;
                default:
                    // A style added to FontStyle without a case here fails on its first request.
                    throw new IllegalArgumentException();
            }
        }

        return fonts[style.ordinal()];
    }
}

/*
 * Holds the clickSound attribute id in a shared one-element array.
 */
package com.lorlara.farmlib;

import com.lorlara.farmfree.R;

/**
 * Attribute ids.
 */
public final class AttributeIds {

    public static final int[] attributeIds = {
            R.attr.clickSound
    };
}

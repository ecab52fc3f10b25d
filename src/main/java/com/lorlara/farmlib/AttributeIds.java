package com.lorlara.farmlib;

/**
 * Attribute ids.
 */
public final class AttributeIds {

    public static final int[] attributeIds = {
            2130771968
    };
}

/*
 * Empty final class that holds no state and has only a public no-argument constructor.
 */
package com.lorlara.farmlib;

public final class Placeholder {

    public Placeholder() {
    }
}

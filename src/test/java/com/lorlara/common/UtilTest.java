/*
 * Checks that interpolate scales inside 0..1 and holds t outside it at the start or end value.
 */
package com.lorlara.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {
  @Test
  public void interpolateHoldsTToZeroToOne() {
    assertEquals(25, Util.interpolate(0.25F, 0, 100));
    assertEquals(255, Util.interpolate(-0.5F, 255, 0));
    assertEquals(-100, Util.interpolate(3F, 200, -100));
  }
}

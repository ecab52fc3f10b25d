package com.lorlara.farmlib;

/**
 * a simple 2D point
 */
final class Point {

    int x, y;

    Point() {
    }
}

/*
 * Stand-in for jPCT-AE's SimpleVector (jPCT-AE is a renderer that no registry here serves):
 * a point or direction in 3D.
 */
package com.threed.jpct;

import java.util.Locale;

public class SimpleVector {
    public float x;
    public float y;
    public float z;

    public SimpleVector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "(%.3f, %.3f, %.3f)", x, y, z);
    }
}

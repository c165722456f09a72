/*
 * Stand-in for jPCT-AE's RGBColor (jPCT-AE is a renderer that no registry here serves).
 */
package com.threed.jpct;

public class RGBColor {
    private final int mRed;
    private final int mGreen;
    private final int mBlue;

    public RGBColor(int red, int green, int blue) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
    }
}

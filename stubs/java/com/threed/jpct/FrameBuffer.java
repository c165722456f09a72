/*
 * Stand-in for jPCT-AE's FrameBuffer (jPCT-AE is a renderer that no registry here serves): keeps
 * its size and the colour it was cleared with; displaying shows nothing, disposing
 * drops the colour.
 */
package com.threed.jpct;

public class FrameBuffer {
    private final int mWidth;
    private final int mHeight;
    private RGBColor mClearColor;

    public FrameBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void clear(RGBColor color) {
        mClearColor = color;
    }

    public void display() {
    }

    public void dispose() {
        mClearColor = null;
    }
}

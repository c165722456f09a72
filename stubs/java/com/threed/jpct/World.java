/*
 * Stand-in for jPCT-AE's World (jPCT-AE is a renderer that no registry here serves): holds the
 * objects and the camera; rendering and drawing only keep the frame buffer they were given.
 */
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
    private final List<Object3D> mObjects = new ArrayList<>();
    private final Camera mCamera = new Camera();
    private FrameBuffer mFrameBuffer;

    public void addObject(Object3D object) {
        mObjects.add(object);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void compileAllObjects() {
    }

    public void renderScene(FrameBuffer frameBuffer) {
        mFrameBuffer = frameBuffer;
    }

    public void draw(FrameBuffer frameBuffer) {
        mFrameBuffer = frameBuffer;
    }
}

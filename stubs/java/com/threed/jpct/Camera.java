/*
 * Stand-in for jPCT-AE's Camera (jPCT-AE is a renderer that no registry here serves): keeps its
 * position and the point it looks at.
 */
package com.threed.jpct;

public class Camera {
    public static final int CAMERA_MOVEOUT = 1;

    private SimpleVector mPosition = new SimpleVector(0, 0, 0);
    private SimpleVector mTarget = new SimpleVector(0, 0, 1);

    /**
     * Moving out steps back from the point looked at, along the camera's z axis.
     */
    public void moveCamera(int mode, float speed) {
        if (mode == CAMERA_MOVEOUT) {
            mPosition = new SimpleVector(mPosition.x, mPosition.y, mPosition.z - speed);
        }
    }

    public void lookAt(SimpleVector target) {
        mTarget = target;
    }
}

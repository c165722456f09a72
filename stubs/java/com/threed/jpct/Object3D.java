/*
 * Stand-in for jPCT-AE's Object3D (jPCT-AE is a renderer that no registry here serves): the
 * vertices of a loaded mesh and the rotation that turns them about the object's origin.
 * Building and stripping prepare nothing here, as nothing is drawn.
 */
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class Object3D {
    private final List<SimpleVector> mVertices;
    /** Row-major 3x3 rotation matrix. */
    private float[] mRotation = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    Object3D(List<SimpleVector> vertices) {
        mVertices = vertices;
    }

    /**
     * Joins the vertices of all the given objects into one object.
     */
    public static Object3D mergeAll(Object3D[] objects) {
        List<SimpleVector> vertices = new ArrayList<>();
        for (Object3D object : objects) {
            vertices.addAll(object.mVertices);
        }
        return new Object3D(vertices);
    }

    public void build() {
    }

    public void strip() {
    }

    public void rotateX(float angle) {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        rotate(new float[]{1, 0, 0, 0, c, -s, 0, s, c});
    }

    public void rotateY(float angle) {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        rotate(new float[]{c, 0, s, 0, 1, 0, -s, 0, c});
    }

    public void rotateZ(float angle) {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        rotate(new float[]{c, -s, 0, s, c, 0, 0, 0, 1});
    }

    /**
     * The centre of the vertices, turned by the object's rotation.
     */
    public SimpleVector getTransformedCenter() {
        float x = 0, y = 0, z = 0;
        for (SimpleVector v : mVertices) {
            x += v.x;
            y += v.y;
            z += v.z;
        }
        int n = Math.max(1, mVertices.size());
        x /= n;
        y /= n;
        z /= n;
        float[] m = mRotation;
        return new SimpleVector(m[0] * x + m[1] * y + m[2] * z,
                m[3] * x + m[4] * y + m[5] * z,
                m[6] * x + m[7] * y + m[8] * z);
    }

    /** Applies the turn r after the rotation the object already has. */
    private void rotate(float[] r) {
        float[] m = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                for (int k = 0; k < 3; k++) {
                    m[row * 3 + col] += r[row * 3 + k] * mRotation[k * 3 + col];
                }
            }
        }
        mRotation = m;
    }
}

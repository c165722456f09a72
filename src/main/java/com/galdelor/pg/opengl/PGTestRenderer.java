/*
 * Renders an OBJ model with the jPCT engine and turns it in steps driven by a three-axis vector.
 * setAngel converts each vector into per-axis increments, and onDrawFrame applies them at most
 * once per 500 ms. A Runnable posted to a Handler clears the flag that gates those steps. The
 * world is built on the first surface creation, and the frame buffer is rebuilt after each size
 * change.
 */
package com.galdelor.pg.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PGTestRenderer implements GLSurfaceView.Renderer {

    private static final float FIELD_OF_VIEW_Y = 30.0f;
    private static final float Z_NEAR = 0.1f;
    private static final float Z_FAR = 100.0f;

    private Context mContext;
    private World mWorld;
    private Object3D mBottle3D;

    private FrameBuffer fb;
    private int width;
    private int height;

    private volatile boolean mUpdate;
    /**
     * Bound to the Looper of the thread that constructs the renderer, which is the thread that
     * clears the flag.
     */
    private Handler mHandler = new Handler();

    /**
     * Running values per axis, where 0 means unset; a running value that returns to exactly 0 is
     * reloaded by the next call.
     */
    private float mLastX = 0;
    private float mLastY = 0;
    private float mLastZ = 0;

    private float angleX = 0, angleY = 0, angleZ = 0;

    public PGTestRenderer(Context context) {
        mContext = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // If test.obj fails to load, the model stays null, nothing is drawn, and the next surface
        // creation tries again.
        if (mBottle3D == null) {
            mWorld = new World();

            try {
                // Loads with no material stream at scale 1 and merges all parts into one object so
                // they turn together.
                mBottle3D = Object3D.mergeAll(Loader.loadOBJ(mContext.getResources().getAssets().open("test.obj"), null, 1));
                mBottle3D.build();
                mBottle3D.strip();
                mWorld.addObject(mBottle3D);

                final Camera cam = mWorld.getCamera();
                cam.moveCamera(Camera.CAMERA_MOVEOUT, 70);
                cam.lookAt(mBottle3D.getTransformedCenter());
                MemoryHelper.compact();
                mWorld.compileAllObjects();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // A new size needs a new frame buffer; onDrawFrame makes it.
        if (fb != null) {
            fb.dispose();
            fb = null;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (fb == null) {
            fb = new FrameBuffer(width, height);
        }

        if (mBottle3D != null) {
            fb.clear(new RGBColor(255, 255, 255));
            mWorld.renderScene(fb);
            mWorld.draw(fb);
            fb.display();

            // jPCT rotations add to the current ones, so each pass turns the model further by
            // these angles; frames in the next 500 ms render without turning.
            if (!mUpdate) {
                mUpdate = true;
                mBottle3D.rotateX(angleX);
                mBottle3D.rotateY(angleY);
                mBottle3D.rotateZ(angleZ);
                // Removing first keeps at most one pending clear in the queue.
                mHandler.removeCallbacks(mUpdateRunnable);
                mHandler.postDelayed(mUpdateRunnable, 500L);
                Log.i("Render", "DRAW-----------------------------------------------------");
            }
        }
    }

    /**
     * The first value per axis is stored and later ones are subtracted from it, then each is
     * divided by the vector length. Example: a first call with (3, 0, 4) has length 5 and gives
     * angles 0.6, 0 and 0.8. A zero vector divides by zero.
     */
    public void setAngel(float x, float y, float z) {
        Log.i("Render", "X: " + x + " Y: " + y + " Z: " + z);
        if (mLastX == 0) {
            mLastX = x;
        } else {
            mLastX -= x;
        }

        if (mLastY == 0) {
            mLastY = y;
        } else {
            mLastY -= y;
        }

        if (mLastZ == 0) {
            mLastZ = z;
        } else {
            mLastZ -= z;
        }

        double len = Math.sqrt(x * x + y * y + z * z);
        angleX = (float) (mLastX / len);
        angleY = (float) (mLastY / len);
        angleZ = (float) (mLastZ / len);

        Log.i("Render", "anX: " + angleX + " anY: " + angleY + " anZ: " + angleZ);
    }

    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            mUpdate = false;
        }
    };
}

/*
 * Draws a textured sphere whose orientation follows a three-axis vector. setAngel turns the vector
 * into rotation angles, using the flag calculateDirection keeps for which axis last changed
 * sharply. onDrawFrame applies those angles each frame after moving the sphere away from the
 * camera.
 */
package com.galdelor.pg.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.galdelor.pg.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PGRenderer implements GLSurfaceView.Renderer {

    // Размер z композиции
    private static final float FIELD_OF_VIEW_Y = 30.0f;
    private static final float Z_NEAR = 0.1f;
    private static final float Z_FAR = 100.0f;
    // Значения начальных углов поворота сцены
    private float angleX = 0.0f, angleY = 0.0f, angleZ = 0.0f;
    // Расстояния до объекта
    private static final float OBJECT_DISTANCE = -10.0f;
    // Параметры
    private float mLastX = 0.0f;
    /**
     * The previous x and z passed to setAngel, kept to measure how far each has moved since the
     * last call.
     */
    private float mLastZ = 0.0f;
    private boolean mClockRotation;

    private final Context mContext;

    // Создание сферы
    private PGSphere mSphere = new PGSphere(5, 2.0f);

    public PGRenderer(Context context) {
        mContext = context;
    }

    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(1f, 1f, 1f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();

        // Translating before rotating makes the sphere spin about its own centre rather than about
        // the eye.
        gl.glTranslatef(0, 0, OBJECT_DISTANCE);

        gl.glRotatef(angleX, 1.0f, 0.0f, 0.0f);
        gl.glRotatef(angleY, 0.0f, 1.0f, 0.0f);
        gl.glRotatef(angleZ, 0.0f, 0.0f, 1.0f);

        mSphere.draw(gl);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Высчитаем соотношение для предотвращения "сжатия" изображения
        float ratio = (float) width / (height == 0 ? 1 : height);
        // Установка область отображения OpenGL
        gl.glViewport(0, 0, width, height);
        // Выбор матрицы проекции
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Расчет перспективы
        GLU.gluPerspective(gl, FIELD_OF_VIEW_Y, ratio, Z_NEAR, Z_FAR);
        // Выбор матрицы
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // Сброс матрицы
        gl.glLoadIdentity();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // This runs for each new GL context, and a texture belongs to its context, so the texture
        // is loaded here rather than once in the constructor.
        mSphere.loadGLTexture(gl, mContext, R.drawable.ic_texture_galdelor);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glClearColor(1f, 1f, 1f, 1f);

        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
    }

    /**
     * The angles come from direction cosines: acos(z/len) in degrees minus 90, so z=0 gives 0 and
     * z=len gives -90. Example: (0, 10, 0) gives both raw angles 0, and then, unless the sharp-x
     * case applies, angleX 0 and angleZ -180. A zero vector divides by zero and gives NaN cosines.
     */
    public void setAngel(float x, float y, float z) {
        calculateDirection(x, z);

        double len = Math.sqrt(x * x + y * y + z * z);
        double cosX = x / len;
        double cosZ = z / len;

        angleX = (float) Math.toDegrees(Math.acos(cosZ)) - 90.0f;
        angleZ = (float) Math.toDegrees(Math.acos(cosX)) - 90.0f;

        if (y < 0) {
            angleX -= 180;
            angleY = 180;
            angleZ -= 180;
        } else {
            if (Math.abs(z) < 20 && mClockRotation) {
                angleX = 180;
                angleZ = -angleZ;
            } else {
                angleX = -angleX;
                angleZ = -180;
            }
        }

    }

    /**
     * A move of more than 10 in z clears the flag and takes precedence; otherwise a move of more
     * than 10 in x sets it, and smaller moves leave it unchanged. Example: from (0, 0) to (15, 5),
     * dz is 5 and dx is 15, so the flag becomes true.
     */
    private void calculateDirection(float x, float z) {
        float dx = Math.abs(mLastX - x);
        float dz = Math.abs(mLastZ - z);
        mLastX = x;
        mLastZ = z;

        if (dz > 10) {
            mClockRotation = false;
        } else if (dx > 10){
            mClockRotation = true;
        }
    }
}

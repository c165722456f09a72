package com.galdelor.pg.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured sphere centred on the origin, drawn as triangles.
 * The texture wraps around it: u follows the longitude and v the latitude.
 */
public class PGSphere {

    /**
     * Number of vertices in the buffers, three for each triangle.
     */
    private final int mVertexCount;

    private final FloatBuffer mVertexBuffer;
    private final FloatBuffer mTextureBuffer;

    /**
     * Texture name given by glGenTextures.
     */
    private final int[] mTextures = new int[1];

    /**
     * @param depth  fineness of the mesh: 2^depth bands of latitude and of longitude
     * @param radius radius of the sphere
     */
    public PGSphere(int depth, float radius) {
        int bands = 1 << depth;
        mVertexCount = bands * bands * 6;
        mVertexBuffer = newFloatBuffer(mVertexCount * 3);
        mTextureBuffer = newFloatBuffer(mVertexCount * 2);

        for (int lat = 0; lat < bands; lat++) {
            for (int lon = 0; lon < bands; lon++) {
                // Two triangles for each quad of the grid.
                addVertex(lat, lon, bands, radius);
                addVertex(lat + 1, lon, bands, radius);
                addVertex(lat, lon + 1, bands, radius);
                addVertex(lat, lon + 1, bands, radius);
                addVertex(lat + 1, lon, bands, radius);
                addVertex(lat + 1, lon + 1, bands, radius);
            }
        }
        mVertexBuffer.position(0);
        mTextureBuffer.position(0);
    }

    private static FloatBuffer newFloatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    private void addVertex(int lat, int lon, int bands, float radius) {
        double theta = Math.PI * lat / bands;
        double phi = 2 * Math.PI * lon / bands;
        mVertexBuffer.put((float) (radius * Math.sin(theta) * Math.cos(phi)));
        mVertexBuffer.put((float) (radius * Math.cos(theta)));
        mVertexBuffer.put((float) (radius * Math.sin(theta) * Math.sin(phi)));
        mTextureBuffer.put((float) lon / bands);
        mTextureBuffer.put((float) lat / bands);
    }

    /**
     * Decodes the drawable and uploads it as the texture that draw binds.
     */
    public void loadGLTexture(GL10 gl, Context context, int texture) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), texture);

        gl.glGenTextures(1, mTextures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    public void draw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, mVertexCount);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}

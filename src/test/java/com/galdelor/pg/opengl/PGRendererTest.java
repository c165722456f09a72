package com.galdelor.pg.opengl;

import static com.galdelor.pg.PGApps.ADDRESS;
import static com.galdelor.pg.PGApps.app;
import static com.galdelor.pg.PGApps.idle;
import static com.galdelor.pg.PGApps.openFirstRow;
import static com.galdelor.pg.PGApps.startList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdelor.pg.activities.PGDataActivity;
import com.galdelor.pg.activities.PGMainActivity;
import com.galdelor.pg.bottle.PGBottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class PGRendererTest {

    /** The GPU is a device: this GL10 records each call, and names every texture 7. */
    private static GL10 recordingGl(List<String> calls) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                    // glGenTextures(n, textures, offset) gets 7 written at the offset, so the
                    // later bind must name texture 7.
                    if (method.getName().equals("glGenTextures")) {
                        ((int[]) args[1])[(int) args[2]] = 7;
                    }
                    // Only the first four arguments are kept, which is enough for glRotatef's
                    // angle and axis, so each log entry compares as a plain string.
                    calls.add(method.getName() + (args == null ? "[]"
                            : Arrays.toString(Arrays.copyOf(args, Math.min(args.length, 4)))));
                    return null;
                });
    }

    @Test
    public void accelerationTurnsTheTexturedSphere() throws Exception {
        PGMainActivity list = startList();
        PGBottle bottle = new PGBottle(ADDRESS);
        bottle.advertise();
        PGDataActivity data = openFirstRow(list).get();
        bottle.tilt(0, 0, 64);
        bottle.tilt(0, -64, 0);
        idle(Duration.ofMillis(10));

        Field field = PGDataActivity.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        PGRenderer renderer = (PGRenderer) field.get(data);
        List<String> calls = new ArrayList<>();
        GL10 gl = recordingGl(calls);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
        // Drops the calls made during surface setup, so the indexes below count from the drawn
        // frame alone.
        calls.clear();
        renderer.onDrawFrame(gl);

        // PGAccData averages (0, 0, 64) and (0, -64, 0) to (0, -32, 32): tilted 45 degrees,
        // upside down
        int turn = calls.indexOf("glRotatef[-225.0, 1.0, 0.0, 0.0]");
        assertTrue(calls.toString(), turn > 0);
        assertEquals("glRotatef[180.0, 0.0, 1.0, 0.0]", calls.get(turn + 1));
        assertEquals("glRotatef[-180.0, 0.0, 0.0, 1.0]", calls.get(turn + 2));
        // 3553 is GL_TEXTURE_2D and draw mode 4 is GL_TRIANGLES; the texture must be bound after
        // the turn and before the draw.
        int bind = calls.indexOf("glBindTexture[3553, 7]");
        assertTrue(bind > turn);
        assertTrue(calls.indexOf("glDrawArrays[4, 0, 6144]") > bind);
    }

    @Test
    public void sidewaysTurnWithLittleZIsClockwise() {
        PGRenderer renderer = new PGRenderer(app());
        renderer.setAngel(0, 60, 10);
        renderer.setAngel(40, 60, 10);  // x moved more than 10, z did not
        List<String> calls = new ArrayList<>();
        renderer.onDrawFrame(recordingGl(calls));
        // the z angle, acos(x / len) - 90 degrees, is mirrored
        float angleZ = 90f - (float) Math.toDegrees(Math.acos(40 / Math.sqrt(5300)));
        // With (40, 60, 10) the length is sqrt(5300) ≈ 72.8, so acos(40 / 72.8) ≈ 56.7 degrees and
        // the expected z turn is about 33.3 degrees.
        int turn = calls.indexOf("glRotatef[180.0, 1.0, 0.0, 0.0]");
        assertTrue(calls.toString(), turn > 0);
        // The text must match exactly, so angleZ stays a float and prints the same digits as the
        // logged argument.
        assertEquals("glRotatef[" + angleZ + ", 0.0, 0.0, 1.0]", calls.get(turn + 2));
    }
}

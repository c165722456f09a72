package com.galdelor.pg.opengl;

import static com.galdelor.pg.PGApps.app;
import static com.galdelor.pg.PGApps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PGTestRendererTest {

    @Test
    public void loadsModelAndTurnsItOncePerHalfSecond() throws Exception {
        PGTestRenderer renderer = new PGTestRenderer(app());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        Field field = PGTestRenderer.class.getDeclaredField("mBottle3D");
        field.setAccessible(true);
        Object3D bottle = (Object3D) field.get(renderer);
        // test.obj is a box from y = 0 to y = 4
        assertEquals("(0.000, 2.000, 0.000)", bottle.getTransformedCenter().toString());

        renderer.setAngel(3, 4, 0);  // turns by 0.6 about x and 0.8 about y
        renderer.onDrawFrame(null);
        // Turning (0, 2, 0) by 0.6 about x gives (0, 2cos0.6, 2sin0.6). Turning that by 0.8 about
        // y then moves sin0.8 of the z part into x and keeps cos0.8 of it in z.
        SimpleVector once = new SimpleVector((float) (2 * Math.sin(0.6) * Math.sin(0.8)),
                (float) (2 * Math.cos(0.6)), (float) (2 * Math.sin(0.6) * Math.cos(0.8)));
        assertEquals(once.toString(), bottle.getTransformedCenter().toString());
        Field buffer = PGTestRenderer.class.getDeclaredField("fb");
        buffer.setAccessible(true);
        Object frames = buffer.get(renderer);
        renderer.onDrawFrame(null);
        assertEquals(once.toString(), bottle.getTransformedCenter().toString());
        assertSame("one frame buffer for the surface", frames, buffer.get(renderer));

        idle(Duration.ofMillis(500));
        renderer.onDrawFrame(null);
        // Half a second has passed, so this draw must apply another turn and move the centre.
        assertEquals(false, once.toString().equals(bottle.getTransformedCenter().toString()));
    }
}

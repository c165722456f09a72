/*
 * Checks that PGAccData reads zero before any sample, then the mean of only its four newest
 * samples, truncated towards zero.
 */
package com.galdelor.pg.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PGAccDataTest {

    @Test
    public void averagesTheLastFourSamples() {
        PGAccData data = new PGAccData();
        assertEquals(0, data.getX());
        // This outlier must drop out of the window once four newer samples arrive.
        data.addData(100, -100, 1);
        for (int i = 0; i < 4; i++) {
            data.addData(i, -i, 2);
        }
        // 0 + 1 + 2 + 3 over four, truncated towards zero
        assertEquals(1, data.getX());
        assertEquals(-1, data.getY());
        assertEquals(2, data.getZ());
    }
}

package io.github.alranex.rgbbeat.render;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Particle3DEngineTest {
    @Test
    public void starCloudGoesAllTheWayRound() {
        float[][][] clouds = {Particle3DEngine.starCloud(200, 1f),
                io.github.alranex.rgbbeat.core.Particle3DEngine.starCloud(200, 1f)};
        for (float[][] cloud : clouds) {
            float minX = 0, maxX = 0, maxY = 0;
            for (float[] p : cloud) {
                minX = Math.min(minX, p[0]); maxX = Math.max(maxX, p[0]); maxY = Math.max(maxY, p[1]);
            }
            // Outer points at -90, -18, 54, 126 and 198 degrees, radius 16: x reaches ±15.2 and y 12.9.
            assertTrue("min x " + minX, minX < -15f);
            assertTrue("max x " + maxX, maxX > 15f);
            assertTrue("max y " + maxY, maxY > 12f);
        }
    }
}

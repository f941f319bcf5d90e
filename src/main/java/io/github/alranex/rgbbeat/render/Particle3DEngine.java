/*
 * Simulates a cloud of points that spring toward home positions on a generated shape, plus a field
 * of stars and a pool of rain drops, and projects all of them to screen coordinates on each call
 * to step. The static generators build float[n][3] shapes; morphTo blends from the current blended
 * home points to a new set over morphDur in the same time units as dt. step does the per-frame
 * work and fills the public screen arrays, which callers read after each step. explode adds
 * outward velocity at once and flags a one-step alpha boost, while rain fills free drop slots that
 * step then moves and expires.
 */
package io.github.alranex.rgbbeat.render;

import java.util.Random;

/**
 * 3D particle engine. Each particle has a home on a target shape; it springs toward
 * that home with inertia, rotates, and projects to screen with perspective.
 */
public final class Particle3DEngine {
    private final int nShape, nStar;
    private final Random rand;

    // shape particles (world space)
    private final float[] x, y, z, vx, vy, vz;          // current pos + velocity
    private final float[] tx, ty, tz;
    private final float[] hueOff;                        // per-particle hue offset
    private final float[] sizeBase;                      // per-particle base size

    // projected to screen each frame
    public final float[] sx, sy, sSize, sAlpha, sDepth;
    // stars
    private final float[] starX, starY, starZ;
    /**
     * Star screen positions, sizes and alphas, rewritten for every star on each step.
     */
    public final float[] ssx, ssy, ssSize, ssAlpha;

    // rain drops
    public static final int RAIN_MAX = 60;
    /**
     * Parallel arrays indexed by drop slot; a slot is free whenever its rainLife is 0 or below.
     */
    private final float[] rainX, rainY, rainV, rainLife, rainHue;
    private int rainCount = 0;

    // rigid rotation
    private float rotY = 0.0f, tiltX = 0.06f, rotSpeed = 0.12f;
    private float breathPhase = 0.0f;
    private boolean exploded = false;

    // morph targets and progress (0 = A, 1 = B)
    private float[][] targetA, targetB;   // per-particle 3D home points
    /**
     * At 1 the morph is finished and currentTarget returns targetB rows directly.
     */
    private float morphT = 1.0f;          // 1 = at B
    /**
     * Morph length in the same units as step's dt; morphT advances by dt / morphDur per step.
     */
    private float morphDur = 1.2f;

    /**
     * Dense mode gives 3000 shape particles and 1000 stars, otherwise 700 and 300; a fixed seed
     * repeats the same offsets, sizes, start points and stars for the same call sequence.
     */
    public Particle3DEngine(boolean dense, long seed) {
        nShape = dense ? 3000 : 700;
        nStar  = dense ? 1000 : 300;
        rand = new Random(seed);
        x = new float[nShape]; y = new float[nShape]; z = new float[nShape];
        vx = new float[nShape]; vy = new float[nShape]; vz = new float[nShape];
        tx = new float[nShape]; ty = new float[nShape]; tz = new float[nShape];
        hueOff = new float[nShape]; sizeBase = new float[nShape];
        sx = new float[nShape]; sy = new float[nShape]; sSize = new float[nShape]; sAlpha = new float[nShape]; sDepth = new float[nShape];
        starX = new float[nStar]; starY = new float[nStar]; starZ = new float[nStar];
        ssx = new float[nStar]; ssy = new float[nStar]; ssSize = new float[nStar]; ssAlpha = new float[nStar];
        rainX = new float[RAIN_MAX]; rainY = new float[RAIN_MAX]; rainV = new float[RAIN_MAX]; rainLife = new float[RAIN_MAX]; rainHue = new float[RAIN_MAX];
        for (int i = 0; i < nShape; i++) {
            hueOff[i] = rand.nextFloat() * 360f;
            // Base sizes fall in [0.6, 1.7).
            sizeBase[i] = 0.6f + rand.nextFloat() * 1.1f;
            // Particles start scattered in a 40 by 40 by 20 box around the origin, so the first
            // frames show them springing into the rose.
            x[i] = (rand.nextFloat() - 0.5f) * 40f; y[i] = (rand.nextFloat() - 0.5f) * 40f; z[i] = (rand.nextFloat() - 0.5f) * 20f;
        }
        for (int i = 0; i < nStar; i++) initStar(i);
        // snap = true sets morphT to 1, so the rose is the home shape at once with no tween.
        setTarget(roseCloud(nShape, 1.0f), true);   // initial shape: rose
    }

    /** Places star i at a random position in front of the camera. */
    private void initStar(int i) {
        starX[i] = (rand.nextFloat() - 0.5f) * 30f;
        starY[i] = (rand.nextFloat() - 0.5f) * 30f;
        // Stars start between depth 10 and 50.
        starZ[i] = 10f + rand.nextFloat() * 40f;
    }

    // ===== 3D shape generators → float[n][3], scaled =====
    /** Rose curve in the (x,y) plane with a slight z wave. */
    public static float[][] roseCloud(int n, float s) {
        float[][] o = new float[n][3];
        for (int i = 0; i < n; i++) {
            // a spans 0 to π across the points and |cos 5a|·16 sets the petal radius; for i = 0, a
            // = 0 and r = 16, giving the point (16s, 0).
            double a = i * Math.PI / (n - 1);
            double r = Math.abs(Math.cos(5 * a) * 16.0);
            o[i][0] = (float)(r * Math.cos(a) * s);
            o[i][1] = (float)(r * Math.sin(a) * s);
            o[i][2] = (float)(Math.cos(5 * a) * s * 0.5);
        }
        return o;
    }

    /**
     * 2D heart point for angle θ in radians.
     * x = 16sin³θ ; y = 13cosθ − 5cos2θ − 2cos3θ − cos4θ.
     */
    private static void heart2D(double theta, double[] out) {
        out[0] = 16.0 * Math.pow(Math.sin(theta), 3);
        out[1] = 13.0 * Math.cos(theta) - 5.0 * Math.cos(2 * theta) - 2.0 * Math.cos(3 * theta) - Math.cos(4 * theta);
    }

    /** Heart lying in the (x,y) plane with a slight z wave, countable + scaled. */
    public static float[][] heartCloud(int n, float s) {
        float[][] o = new float[n][3];
        double[] p = new double[2];
        for (int i = 0; i < n; i++) {
            // Angles step by 2π/n and stop one step short of 2π, so the first point is not
            // repeated.
            double theta = Math.PI * 2 * i / n;
            heart2D(theta, p);
            o[i][0] = (float)(p[0] * s);
            o[i][1] = (float)(-p[1] * s);                 // y flipped for screen orientation
            o[i][2] = (float)(Math.sin(theta) * s * 0.22);
        }
        return o;
    }

    /**
     * Musical note (♪) in the (x,y) plane: notehead ring + stem + curved flag,
     * with a slight z curve.
     */
    public static float[][] noteCloud(int n, float s) {
        float[][] o = new float[n][3];
        // For n = 700 this gives 315 head, 175 stem and 210 flag points; the flag takes the
        // rounding remainder so the total is exactly n.
        int nHead = (int)(n * 0.45), nStem = (int)(n * 0.25), nFlag = n - nHead - nStem;
        int i = 0;
        // notehead: ring of radius 3.8 centered (0, -2)
        for (int k = 0; k < nHead; k++, i++) {
            double u = k * Math.PI * 2 / nHead;
            o[i][0] = (float)(Math.cos(u) * 3.8 * s);
            o[i][1] = (float)((Math.sin(u) * 3.8 - 2) * s);
            o[i][2] = (float)(Math.sin(u) * s * 0.25);
        }
        // stem: vertical line x=3.8, from y=-5.8 down to y=-14
        for (int k = 0; k < nStem; k++, i++) {
            double t = (double) k / nStem;
            o[i][0] = (float)((3.8) * s);
            // t stays in [0, 1), so y runs from -5.8 toward -14 without reaching it.
            o[i][1] = (float)((-8.2 * t - 5.8) * s);
            o[i][2] = (float)(Math.sin(t * 3) * s * 0.2);
        }
        // flag: quarter-sine curve from the stem end, swooping right + up
        for (int k = 0; k < nFlag; k++, i++) {
            // max(1, …) stops a one-point flag from dividing by zero and lets t reach 1, so the
            // flag ends at (8.8, -10)·s.
            double t = (double) k / Math.max(1, nFlag - 1);
            double a = t * Math.PI;
            double half = a / 2;
            o[i][0] = (float)((Math.sin(half) * 5 + 3.8) * s);
            o[i][1] = (float)((Math.sin(half) * 4 - 14) * s);
            o[i][2] = (float)(Math.sin(a) * s * 0.25);
        }
        return o;
    }

    /** 5-pointed star outline (points spread evenly along the outline). */
    public static float[][] starCloud(int n, float s) {
        float[][] o = new float[n][3];
        // star outline vertices (10 points alternating outer/inner)
        double[][] v = new double[10][2];
        for (int i = 0; i < 10; i++) {
            double ang = -Math.PI / 2 + i * 2 * Math.PI / 10.0;
            // Even-indexed vertices use radius 16 and odd ones 6.5.
            double r = (i % 2 == 0) ? 16.0 : 6.5;
            v[i][0] = Math.cos(ang) * r;
            v[i][1] = Math.sin(ang) * r;
        }
        for (int i = 0; i < n; i++) {
            // t runs over [0, 10); for n = 700, i = 35 gives t = 0.5, seg 0, f 0.5, the midpoint
            // of the first edge.
            double t = (double) i * 10 / n;        // walk along the 10 edges
            int seg = (int) t; if (seg >= 10) seg = 9;
            double f = t - seg;
            // Wrapping b to vertex 0 after vertex 9 closes the outline.
            int a = seg, b = (seg + 1) % 10;
            double px = v[a][0] + (v[b][0] - v[a][0]) * f;
            double py = v[a][1] + (v[b][1] - v[a][1]) * f;
            o[i][0] = (float)(px * s);
            o[i][1] = (float)(py * s);
            o[i][2] = (float)(Math.sin(t * Math.PI / 10) * s * 0.45);  // star lives on a plane with a slight bend
        }
        return o;
    }

    public static float[][] diamondCloud(int n, float s) {
        float[][] o = new float[n][3];
        double[][] v = {{0, -16}, {11, 0}, {0, 16}, {-11, 0}};
        for (int i = 0; i < n; i++) {
            // For n = 700, i = 175 gives t = 1, edge 1, f = 0, which is exactly the vertex (11,
            // 0).
            double t = (double) i * 4 / n;
            int edge = (int) t; if (edge >= 4) edge = 3; double f = t - edge;
            int a = edge, b = (edge + 1) % 4;
            double px = v[a][0] + (v[b][0] - v[a][0]) * f;
            double py = v[a][1] + (v[b][1] - v[a][1]) * f;
            o[i][0] = (float)(px * s); o[i][1] = (float)(py * s);
            o[i][2] = (float)(Math.sin(t * Math.PI / 2) * s * 0.35);     // diamond lives on a slight bend
        }
        return o;
    }

    // ===== Morph / switch shape =====
    /** Kick off a tween to the new target cloud (built to nShape). */
    public void morphTo(float[][] target) {
        // Starting from the blended homes means switching shape mid-morph causes no jump; target
        // needs at least nShape rows and is kept by reference.
        targetA = currentCloud();           // snapshot current targets as the start
        targetB = target;
        morphT = 0.0f;                      // start from A, move toward B
    }

    private void setTarget(float[][] t, boolean snap) {
        // targetA gets copies of each row while targetB keeps the caller's array.
        targetA = new float[nShape][]; for (int i = 0; i < nShape; i++) targetA[i] = t[i].clone();
        targetB = t;
        morphT = snap ? 1.0f : 0.0f;
    }

    public interface CloudSource { float[][] pointsFor(String shape, int n); }

    // current effective target per particle (after morph blend)
    private float[] currentTarget(int i) {
        // Returns the live row, so callers must not write into it; mid-morph a new array is built
        // on each call.
        if (morphT >= 1.0f) return targetB[i];
        float[] a = targetA[i], b = targetB[i];
        float t = morphT;
        // Linear blend: a = 0, b = 10, t = 0.25 gives 2.5.
        return new float[]{ a[0] + (b[0]-a[0]) * t, a[1] + (b[1]-a[1]) * t, a[2] + (b[2]-a[2]) * t };
    }

    // copy of the current blended targets, used as the start of a new morph
    private float[][] currentCloud() {
        float[][] c = new float[nShape][3];
        for (int i = 0; i < nShape; i++) { float[] t = currentTarget(i); c[i][0]=t[0]; c[i][1]=t[1]; c[i][2]=t[2]; }
        return c;
    }

    // ===== Per-frame step =====
    /**
     * Advances the simulation by dt and projects shape particles, stars and rain to screen,
     * centered on (cx, cy) at camera distance camDist.
     */
    public void step(float dt, float breathPhase, float level, boolean beat, float beatLevel, float camDist,
            float baseScale, float breathAmp, float cx, float cy) {
        this.breathPhase = breathPhase;
        // The scale swings between baseScale - breathAmp and baseScale + breathAmp.
        float scale = (float) Math.sin(breathPhase) * breathAmp + baseScale;
        // rotY swings between -rotSpeed and +rotSpeed radians instead of growing, so the shape
        // rocks back and forth.
        rotY = rotSpeed * (float) Math.sin(this.breathPhase);
        float cosY = (float) Math.cos(rotY), sinY = (float) Math.sin(rotY);
        float cosX = (float) Math.cos(tiltX), sinX = (float) Math.sin(tiltX);
        // With dt 0.1 and morphDur 1.2 the morph takes 12 steps; the clamp at 1 switches
        // currentTarget to its direct path.
        if (morphT < 1.0f) morphT = Math.min(1.0f, dt / morphDur + morphT);
        for (int i = 0; i < nShape; i++) {
            float[] t = currentTarget(i);
            // spring toward the home point, then damp
            float ax = (t[0] - x[i]) * 4f, ay = (t[1] - y[i]) * 4f, az = (t[2] - z[i]) * 4f;
            // Acceleration is 4 times the offset from home; the 0.9 damping is applied once per
            // call, so its strength depends on how often step runs.
            vx[i] += ax * dt; vy[i] += ay * dt; vz[i] += az * dt;
            vx[i] *= 0.9f; vy[i] *= 0.9f; vz[i] *= 0.9f;
            x[i] += vx[i] * dt; y[i] += vy[i] * dt; z[i] += vz[i] * dt;
            // rotate around y, then tilt around x
            float rx = z[i] * sinY + x[i] * cosY;
            float rz = z[i] * cosY - x[i] * sinY;
            float ry = y[i] * cosX - rz * sinX;
            float depth = rz * cosX + y[i] * sinX + camDist;
            float p;
            // Points closer than 0.35 are hidden and get a fixed p of 0.3 so the screen arrays
            // still hold defined values.
            if (depth < 0.35f) {
                sAlpha[i] = 0f;
                p = 0.3f;
            } else {
                // With camDist 10, depth 5 gives p = 2, while depth 1 gives 10, clamped to 6.
                p = camDist / depth;
                if (p > 6f) p = 6f;
                sAlpha[i] = (0.55f * p + 0.35f) * (0.75f + 0.35f * level);
            }
            sx[i] = rx * p * scale + cx;
            sy[i] = ry * p * scale + cy;
            sDepth[i] = p;
            sSize[i] = sizeBase[i] * (0.7f + 0.9f * p) * (1.0f + 0.5f * level);
            // The explode flag adds 0.3 alpha, capped at 1, to visible points for this one step
            // only, since it is cleared right after the loop.
            if (exploded && sAlpha[i] > 0f) sAlpha[i] = Math.min(1.0f, sAlpha[i] + 0.3f);
        }
        exploded = false;
        // stars fly toward the camera and respawn when they pass it
        float starSpeed = dt * (5f + 14f * level);
        for (int i = 0; i < nStar; i++) {
            // Decrements first, then respawns stars below depth 2 at 10 to 50, so the projection
            // never divides by less than 2.
            if ((starZ[i] -= starSpeed) < 2f) initStar(i);
            float p = camDist / starZ[i];
            ssx[i] = starX[i] * p * 0.6f + cx;
            ssy[i] = starY[i] * p * 0.6f + cy;
            // Size and alpha grow as a star nears: at depth 2 the size is 2.5 and alpha 0.45.
            ssSize[i] = 2.6f / starZ[i] + 1.2f;
            ssAlpha[i] = Math.min(1.0f, 0.9f / starZ[i]);
        }
        for (int i = 0; i < RAIN_MAX; i++) {
            // Free slots are skipped.
            if (rainLife[i] <= 0f) continue;
            rainY[i] -= rainV[i] * dt;
            rainLife[i] -= dt;
            // A drop is freed once it falls below y = -26 or its life runs out.
            if (rainY[i] < -26f || rainLife[i] <= 0f) {
                rainLife[i] = 0f;
                rainCount = 0;
            }
        }
    }

    // ===== Field accessors =====
    public void setTiltX(float defaultTiltX) { tiltX = defaultTiltX; }
    public void setRotSpeed(float defaultRotSpeed) { rotSpeed = defaultRotSpeed; }

    /**
     * Finds the centroid in x and y only; the +1 in d avoids dividing by zero at the centroid,
     * outward pushes are 0.5 to 1.5 times 8 along the direction, and z gets a random kick of ±2.
     */
    public void explode() { exploded = true;
        // push particles outward from the shape's center
        float cx = 0, cy = 0;
        for (int i = 0; i < nShape; i++) { cx += x[i]; cy += y[i]; }
        cx /= nShape; cy /= nShape;
        for (int i = 0; i < nShape; i++) {
            float dx = x[i] - cx, dy = y[i] - cy, d = (float)Math.sqrt(dy*dy+dx*dx)+1f;
            vx[i] += (rand.nextFloat() + 0.5f) * (dx/d * 8f);
            vy[i] += (rand.nextFloat() + 0.5f) * (dy/d * 8f);
            vz[i] += (rand.nextFloat()-0.5f) * 4f;
        }
    }

    public void rain(float level) {
        // level 0.5 gives spawn 11; spawn counts down for every drop placed, so busy slots are
        // passed over until that many free ones are filled.
        int spawn = (int)(level * 14) + 4;
        for (int i = 0; i < RAIN_MAX && spawn > 0; i++) {
            if (rainLife[i] <= 0) {
                spawn--;
                rainX[i] = (rand.nextFloat() - 0.5f) * 46;
                // Drops start at y 24 to 28, fall at 6 to 12 units per time unit and live 1.2 to
                // 2.
                rainY[i] = 24 + rand.nextFloat() * 4;
                rainV[i] = 6 + rand.nextFloat() * 6;
                rainLife[i] = 1.2f + rand.nextFloat() * 0.8f;
                rainHue[i] = rand.nextFloat() * 360f;
            }
        }
    }

    /**
     * Frees every slot by zeroing life; old positions stay but are ignored.
     */
    public void rainReset() { for (int i = 0; i < RAIN_MAX; i++) rainLife[i] = 0; }

    public int shapeCount() { return nShape; }
    public int starCount() { return nStar; }
    /**
     * Counts live drops by scanning all RAIN_MAX slots.
     */
    public int rainCount() { int c = 0; for (float l : rainLife) if (l > 0) c++; return c; }
    public float rainHue(int i) { return rainHue[i]; }
    public float rainX(int i) { return rainX[i]; }
    public float rainY(int i) { return rainY[i]; }
    public float rainLife(int i) { return rainLife[i]; }
    /**
     * For example 300 + 100 = 400 gives 40; a negative baseHue can give a negative result because
     * Java's % keeps the sign.
     */
    public float particleHue(int i, float baseHue) { return (baseHue + hueOff[i]) % 360f; }

}

/*
 * Runs three particle systems and writes their screen-space results into public arrays for a
 * renderer to read each frame. Shape particles are damped springs pulled toward a target point
 * cloud made by the static builders, and morphTo blends from the current targets to a new cloud
 * while step advances morphT. step rotates each particle by a breath-driven yaw and a fixed tilt,
 * applies perspective, and fills sx, sy, sSize, sAlpha and sDepth. Stars fly toward the viewer and
 * respawn, and rain drops fall from pooled slots filled by rain. One seeded Random drives every
 * random value, so a seed plus an identical call sequence gives identical results.
 */
package io.github.alranex.rgbbeat.core;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;

import java.util.Random;

/**
 * 3D particles (perspective) + headlight rain + starfield.
 */
public final class Particle3DEngine {

    /**
     * Rain uses a fixed pool that is reused. A slot is free when its life is 0 or below.
     */
    public static final int RAIN_MAX = 60;
    /**
     * Fixed by the quality flag at construction: 3000 and 1000 when high, 700 and 300 when low.
     * Every per-particle array has this length.
     */
    private final int nShape, nStar;
    private final Random rand;

    // main particles (SoA 3D)
    private final float[] x, y, z, vx, vy, vz, tx, ty, tz, hueOff, sizeBase;
    /**
     * targetA is where a morph starts and targetB is where it ends. morphT runs from 0 to 1, and
     * at 1 targetB is used directly. With morphDur 1.2 and dt 1/60, a morph lasts 72 frames.
     */
    private float[][] targetA, targetB; private float morphT = 1f, morphDur = 1.2f;
    // current projected (main)
    public final float[] sx, sy, sSize, sAlpha, sDepth;

    // starfield
    private final float[] starX, starY, starZ;
    public final float[] ssx, ssy, ssSize, ssAlpha;

    // rain
    private final float[] rainX, rainY, rainV, rainLife, rainHue;
    private int rainCount = 0;

    // breath
    private float breathPhase = 0f, rotY = 0f, rotSpeed = 0.12f, tiltX = 0.06f;

    /**
     * Set by explode, then read and cleared by the next step, so the alpha boost lasts exactly one
     * frame.
     */
    private boolean exploded = false;

    // ---------- cloud builders, centered at 0 ----------
    private static void heart2D(double t, double[] xy) {
        // Heart curve: sin cubed keeps x within -16..16. At t=0, x=0 and y=13-5-2-1=5.
        double x = 16 * pow(sin(t), 3);
        double y = 13 * cos(t) - 5 * cos(2 * t) - 2 * cos(3 * t) - cos(4 * t);
        xy[0] = x; xy[1] = y;
    }
    public static float[][] roseCloud(int n, float scale) {
        float[][] p = new float[n][3];
        for (int i = 0; i < n; i++) {
            // t covers 0..PI inclusive, so n must be at least 2. abs folds the negative lobes of
            // cos 5t into extra petals.
            double t = PI * i / (n - 1);
            double r = Math.abs(cos(t * 5) * 16);
            p[i][0] = (float) (cos(t) * r * scale); p[i][1] = (float) (sin(t) * r * scale);
            p[i][2] = (float) (cos(t * 5) * scale * 0.5);
        }
        return p;
    }
    public static float[][] heartCloud(int n, float scale) {
        float[][] p = new float[n][3]; double[] xy = new double[2];
        for (int i = 0; i < n; i++) {
            // t stops one step short of 2PI so the closed curve does not repeat its first point.
            // The y negation at the next line turns the curve's y=5 at t=0 into -5.
            double t = 2 * PI * i / n; heart2D(t, xy);
            p[i][0] = (float) (xy[0] * scale); p[i][1] = (float) (-xy[1] * scale);
            p[i][2] = (float) (sin(t) * scale * 0.22);
        }
        return p;
    }
    public static float[][] starCloud(int n, float scale) {
        float[][] p = new float[n][3];
        // Ten vertices alternate between radius 16 and radius 6.5. The -PI/2 start puts vertex 0,
        // an outer tip, on the negative y axis.
        int verts = 10; double R = 16, r = 6.5;
        double[][] v = new double[verts][2];
        for (int i = 0; i < verts; i++) {
            double a = 2 * PI * i / verts - PI / 2, rad = (i % 2 == 0) ? R : r;
            v[i][0] = cos(a) * rad; v[i][1] = sin(a) * rad;
        }
        for (int i = 0; i < n; i++) {
            // t measures distance along the outline in edge units. i0 is the edge and f is the
            // fraction along it, and i1 wraps so the last edge closes on vertex 0. For example,
            // n=100 and i=25 give t=2.5, halfway from vertex 2 to vertex 3.
            double t = (double) i * verts / n; int i0 = (int) t; if (i0 >= verts) i0 = verts - 1;
            double f = t - i0; int i1 = (i0 + 1) % verts;
            double x = v[i0][0] + (v[i1][0] - v[i0][0]) * f, y = v[i0][1] + (v[i1][1] - v[i0][1]) * f;
            p[i][0] = (float) (x * scale); p[i][1] = (float) (y * scale);
            p[i][2] = (float) (sin(t * PI / verts) * scale * 0.45);
        }
        return p;
    }
    public static float[][] diamondCloud(int n, float scale) {
        float[][] p = new float[n][3];
        double[][] v = { {0, -16}, {11, 0}, {0, 16}, {-11, 0} };
        for (int i = 0; i < n; i++) {
            // Same edge walk with 4 vertices. z follows sin(PI*t/2), so the first two edges bulge
            // forward and the last two bulge back.
            double t = (double) i * 4 / n; int i0 = (int) t; if (i0 >= 4) i0 = 3;
            double f = t - i0; int i1 = (i0 + 1) % 4;
            double x = v[i0][0] + (v[i1][0] - v[i0][0]) * f, y = v[i0][1] + (v[i1][1] - v[i0][1]) * f;
            p[i][0] = (float) (x * scale); p[i][1] = (float) (y * scale);
            p[i][2] = (float) (sin(PI * t / 2) * scale * 0.35);
        }
        return p;
    }
    public static float[][] noteCloud(int n, float scale) {
        float[][] p = new float[n][3];
        // flagN takes the remainder so the three parts sum to n. For example, n=700 gives 315, 175
        // and 210.
        int headN = (int) (n * 0.45), stemN = (int) (n * 0.25), flagN = n - headN - stemN;
        double hx = 0, hy = -2, hr = 3.8;
        for (int i = 0; i < headN; i++) {
            double a = 2 * PI * i / headN;
            p[i][0] = (float) (scale * (hx + cos(a) * hr)); p[i][1] = (float) (scale * (hy + sin(a) * hr));
            p[i][2] = (float) (sin(a) * scale * 0.25);
        }
        // The stem sits at the head's right edge, x=hr, and rises from the head's top (y -5.8) to
        // -14.
        double sx = hr, sy0 = hy - hr, sy1 = -14;
        for (int i = 0; i < stemN; i++) {
            double f = (double) i / stemN;
            p[headN + i][0] = (float) (scale * (sx));
            p[headN + i][1] = (float) (scale * (sy0 + (sy1 - sy0) * f));
            p[headN + i][2] = (float) (sin(3 * f) * scale * 0.2);
        }
        for (int i = 0; i < flagN; i++) {
            // max(1, ...) keeps the divisor non-zero for a one-point flag. f reaches 1, so the
            // flag ends at (sx+5, sy1+4).
            double f = (double) i / Math.max(1, flagN - 1);
            p[headN + stemN + i][0] = (float) (scale * (sx + sin(f * PI / 2) * 5));
            p[headN + stemN + i][1] = (float) (scale * (sy1 + sin(f * PI / 2) * 4));
            p[headN + stemN + i][2] = (float) (sin(PI * f) * scale * 0.25);
        }
        return p;
    }

    public Particle3DEngine(boolean high, long seed) {
        nShape = high ? 3000 : 700;
        nStar = high ? 1000 : 300;
        rand = new Random(seed);

        x = new float[nShape]; y = new float[nShape]; z = new float[nShape];
        vx = new float[nShape]; vy = new float[nShape]; vz = new float[nShape];
        tx = new float[nShape]; ty = new float[nShape]; tz = new float[nShape];
        hueOff = new float[nShape]; sizeBase = new float[nShape];
        sx = new float[nShape]; sy = new float[nShape]; sSize = new float[nShape];
        sAlpha = new float[nShape]; sDepth = new float[nShape];

        starX = new float[nStar]; starY = new float[nStar]; starZ = new float[nStar];
        ssx = new float[nStar]; ssy = new float[nStar]; ssSize = new float[nStar]; ssAlpha = new float[nStar];

        rainX = new float[RAIN_MAX]; rainY = new float[RAIN_MAX]; rainV = new float[RAIN_MAX];
        rainLife = new float[RAIN_MAX]; rainHue = new float[RAIN_MAX];

        for (int i = 0; i < nShape; i++) {
            hueOff[i] = rand.nextFloat() * 360f;
            sizeBase[i] = 0.6f + rand.nextFloat() * 1.1f;
            // Particles start scattered in a 40 by 40 by 20 box, so the first frames show them
            // flying into the rose.
            x[i] = (rand.nextFloat() - 0.5f) * 40; y[i] = (rand.nextFloat() - 0.5f) * 40;
            z[i] = (rand.nextFloat() - 0.5f) * 20;
        }
        for (int i = 0; i < nStar; i++) initStar(i);
        // Instant sets morphT to 1, so there is no blend from an empty start cloud.
        setTarget(roseCloud(nShape, 1f), true);
    }

    public void setRotSpeed(float rad) { this.rotSpeed = rad; }
    public void setTiltX(float rad) { this.tiltX = rad; }
    private void initStar(int i) {
        starX[i] = (rand.nextFloat() - 0.5f) * 30; starY[i] = (rand.nextFloat() - 0.5f) * 30;
        // Spawn depth 10..50 keeps fov/starZ well bounded until the star passes depth 2.
        starZ[i] = 10 + rand.nextFloat() * 40;
    }

    public int shapeCount() { return nShape; }
    public int starCount() { return nStar; }

    public void morphTo(float[][] cloud) {
        // crossfade from the current (possibly mid-morph) target
        float[][] cur = currentCloud();
        // The new cloud is kept by reference and needs at least nShape rows of 3.
        targetA = cur; targetB = cloud; morphT = 0f;
    }
    private float[][] currentCloud() {
        float[][] out = new float[nShape][3];
        for (int i = 0; i < nShape; i++) {
            float[] c = currentTarget(i); out[i][0] = c[0]; out[i][1] = c[1]; out[i][2] = c[2];
        }
        return out;
    }
    private void setTarget(float[][] cloud, boolean instant) {
        // targetA gets copies of the rows, while targetB keeps the caller's array.
        targetA = new float[nShape][]; for (int i = 0; i < nShape; i++) targetA[i] = cloud[i].clone();
        targetB = cloud; morphT = instant ? 1f : 0f;
    }

    private float[] currentTarget(int i) {
        if (morphT >= 1f) return targetB[i];
        float k = morphT;
        float[] a = targetA[i], b = targetB[i];
        // Linear blend per axis. For example, k=0.25, a=0 and b=8 give 2.
        return new float[] { a[0] + (b[0] - a[0]) * k, a[1] + (b[1] - a[1]) * k, a[2] + (b[2] - a[2]) * k };
    }

    /** Rain: scans a number of slots scaled by energy and spawns drops into the free ones. */
    public void rain(float energy) {
        // Drops spawned, not slots scanned: busy slots are passed over. energy 0.5 gives 11
        // drops, and the scan always starts at slot 0.
        int want = (int) (14f * energy) + 4;
        for (int i = 0; i < RAIN_MAX && want > 0; i++) {
            if (rainLife[i] <= 0) {
                want--;
                rainX[i] = (rand.nextFloat() - 0.5f) * 46;
                rainY[i] = 24 + rand.nextFloat() * 4;
                // Drops fall at 6..12 units per second and live 1.2..2 seconds, starting from y
                // 24..28.
                rainV[i] = 6 + rand.nextFloat() * 6;
                rainLife[i] = 1.2f + rand.nextFloat() * 0.8f;
                rainHue[i] = rand.nextFloat() * 360f;
            }
        }
    }

    public void explode() {
        exploded = true;
        float cx = 0, cy = 0;
        // The centroid uses x and y only. Depth kicks are random and not radial.
        for (int i = 0; i < nShape; i++) { cx += x[i]; cy += y[i]; }
        cx /= nShape; cy /= nShape; float k = 8f;
        for (int i = 0; i < nShape; i++) {
            // The +1 avoids division by zero at the centroid and weakens kicks near it. Each
            // outward unit vector is scaled by 8 times a random 0.5..1.5.
            float dx = x[i] - cx, dy = y[i] - cy, d = (float) Math.sqrt(dx * dx + dy * dy) + 1f;
            vx[i] += (dx / d) * k * (rand.nextFloat() + 0.5f);
            vy[i] += (dy / d) * k * (rand.nextFloat() + 0.5f);
            vz[i] += (rand.nextFloat() - 0.5f) * 4f;
        }
    }

    /**
     * One frame. fov is the perspective factor; particles project at depth (fov + z).
     * cx, cy is the projection center.
     */
    public void step(float dt, float breathPhaseIn, float energy, boolean beat, float pitch,
                     float fov, float worldBase, float worldAmp, float cx, float cy) {
        breathPhase = breathPhaseIn;
        float breath = worldBase + (float) sin(breathPhase) * worldAmp;
        // rotY is set, not accumulated, so the yaw swings within plus or minus rotSpeed radians in
        // time with the breath.
        rotY = rotSpeed * (float) sin(breathPhase);
        float cosY = (float) cos(rotY), sinY = (float) sin(rotY);
        float cosX = (float) cos(tiltX), sinX = (float) sin(tiltX);

        // Advances the blend by dt/morphDur and clamps it at 1. At dt 0.1 this takes 12 steps.
        if (morphT < 1f) morphT = Math.min(1f, morphT + dt / morphDur);
        for (int i = 0; i < nShape; i++) {
            float[] t = currentTarget(i);
            // Spring stiffness is 4. The 0.9 damping below applies once per call, so its strength
            // per second depends on frame rate.
            float ax = (t[0] - x[i]) * 4f, ay = (t[1] - y[i]) * 4f, az = (t[2] - z[i]) * 4f;
            vx[i] += ax * dt; vy[i] += ay * dt; vz[i] += az * dt;
            vx[i] *= 0.9f; vy[i] *= 0.9f; vz[i] *= 0.9f;   // damping
            x[i] += vx[i] * dt; y[i] += vy[i] * dt; z[i] += vz[i] * dt;

            // breath world scale + rotY / tiltX then perspective
            float wx = x[i], wy = y[i], wz = z[i];
            // Yaw around Y first, then tilt around X.
            float x1 = wx * cosY + wz * sinY;
            float z1 = -wx * sinY + wz * cosY;
            float y1 = wy * cosX - z1 * sinX;
            float z2 = wy * sinX + z1 * cosX;
            float zden = fov + z2;
            // Points at or behind the near plane (zden<0.35) are hidden with alpha 0, and scale
            // 0.3 keeps their coordinates finite. Otherwise scale is capped at 6. For example, fov
            // 10 and z2 -5 give scale 2 and base alpha 1.45.
            float scale; if (zden < 0.35f) { scale = 0.3f; sAlpha[i] = 0f; }
            else { scale = fov / zden; if (scale > 6f) scale = 6f; sAlpha[i] = (0.35f + 0.55f * scale) * (0.75f + 0.35f * energy); }
            sx[i] = cx + x1 * scale * breath;
            sy[i] = cy + y1 * scale * breath;
            sDepth[i] = scale;
            sSize[i] = sizeBase[i] * (0.7f + 0.9f * scale) * (1f + 0.5f * energy);
            // After explode, visible particles brighten by 0.3, up to 1.
            if (exploded && sAlpha[i] > 0f) sAlpha[i] = Math.min(1f, sAlpha[i] + 0.3f);
        }
        // Cleared here so the explosion boost only shows on one frame.
        exploded = false;

        // starfield approach (depth shrinks toward 2)
        float starSpeed = 5f + 14f * energy;
        for (int i = 0; i < nStar; i++) {
            starZ[i] -= starSpeed * dt;
            // Stars that pass depth 2 respawn far away, so fov/starZ stays at most fov/2.
            if (starZ[i] < 2f) initStar(i);
            float sc = fov / starZ[i];
            ssx[i] = cx + starX[i] * sc * 0.6f; ssy[i] = cy + starY[i] * sc * 0.6f;
            // Size and alpha grow as the star nears. Alpha is 0.9/z, which reaches 0.45 at depth
            // 2.
            ssSize[i] = 1.2f + (2.6f / starZ[i]); ssAlpha[i] = Math.min(1f, 0.9f / starZ[i]);
        }

        // rain advance + die below floor
        for (int i = 0; i < RAIN_MAX; i++) {
            if (rainLife[i] <= 0) continue;
            rainY[i] -= rainV[i] * dt; rainLife[i] -= dt;
            // A slot is freed when the drop passes below -26 or its life runs out, whichever comes
            // first.
            if (rainY[i] < -26 || rainLife[i] <= 0) { rainLife[i] = 0; rainCount = 0; }
        }
    }

    // accessors
    public float particleHue(int i, float hueBase) { return (hueOff[i] + hueBase) % 360f; }
    public float rainX(int i) { return rainX[i]; } public float rainY(int i) { return rainY[i]; }
    public float rainLife(int i) { return rainLife[i]; } public float rainHue(int i) { return rainHue[i]; }
    /**
     * Counts live slots by scanning rainLife, so it reflects the pool's current state.
     */
    public int rainCount() { int c = 0; for (float l : rainLife) if (l > 0) c++; return c; }
    /**
     * Frees every slot. Old positions stay but are ignored until a slot is respawned.
     */
    public void rainReset() { for (int i = 0; i < RAIN_MAX; i++) rainLife[i] = 0; }

    /** Morph source provider. */
    public interface CloudSource { float[][] pointsFor(String id, int n); }
}

/*
 * Stand-in for the M3G (JSR 184) renderer, for running WRC3D without one.
 * It draws nothing; it only keeps the state and does the maths the game reads back.
 */
package javax.microedition.m3g;

public class Transform {

    /** Row-major 4x4: m[row * 4 + col]; the translation is in m[3], m[7], m[11]. */
    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = 0f;
        }
        m[0] = m[5] = m[10] = m[15] = 1f;
    }

    public void set(Transform transform) {
        if (transform == null) {
            throw new NullPointerException();
        }
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void set(float[] matrix) {
        check(matrix);
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        check(matrix);
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void transpose() {
        for (int r = 0; r < 4; r++) {
            for (int c = r + 1; c < 4; c++) {
                float t = m[r * 4 + c];
                m[r * 4 + c] = m[c * 4 + r];
                m[c * 4 + r] = t;
            }
        }
    }

    public void postMultiply(Transform transform) {
        if (transform == null) {
            throw new NullPointerException();
        }
        multiply(transform.m);
    }

    public void postTranslate(float tx, float ty, float tz) {
        // this = this * T: only the last column changes
        for (int r = 0; r < 4; r++) {
            int i = r * 4;
            m[i + 3] += m[i] * tx + m[i + 1] * ty + m[i + 2] * tz;
        }
    }

    public void postScale(float sx, float sy, float sz) {
        // this = this * S: columns 0..2 are scaled
        for (int r = 0; r < 4; r++) {
            int i = r * 4;
            m[i] *= sx;
            m[i + 1] *= sy;
            m[i + 2] *= sz;
        }
    }

    /** Right-handed rotation by angle degrees about (ax, ay, az); this = this * R. */
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0f) {
            return;
        }
        double len = Math.sqrt((double) ax * ax + (double) ay * ay + (double) az * az);
        if (len == 0.0) {
            throw new IllegalArgumentException("zero rotation axis");
        }
        double x = ax / len, y = ay / len, z = az / len;
        double rad = angle * Math.PI / 180.0;
        double c = Math.cos(rad), s = Math.sin(rad), t = 1.0 - c;
        float[] r = new float[16];
        r[0] = (float) (c + t * x * x);
        r[1] = (float) (t * x * y - s * z);
        r[2] = (float) (t * x * z + s * y);
        r[4] = (float) (t * x * y + s * z);
        r[5] = (float) (c + t * y * y);
        r[6] = (float) (t * y * z - s * x);
        r[8] = (float) (t * x * z - s * y);
        r[9] = (float) (t * y * z + s * x);
        r[10] = (float) (c + t * z * z);
        r[15] = 1f;
        multiply(r);
    }

    /** this = this * a, both row-major. */
    private void multiply(float[] a) {
        float[] res = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                float sum = 0f;
                for (int k = 0; k < 4; k++) {
                    sum += m[r * 4 + k] * a[k * 4 + c];
                }
                res[r * 4 + c] = sum;
            }
        }
        System.arraycopy(res, 0, m, 0, 16);
    }

    private static void check(float[] matrix) {
        if (matrix == null) {
            throw new NullPointerException();
        }
        if (matrix.length < 16) {
            throw new IllegalArgumentException("matrix.length < 16");
        }
    }
}

/*
 * Stand-in for the M3G (JSR 184) renderer, for running WRC3D without one.
 * It draws nothing; it only keeps the state and does the maths the game reads back.
 */
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int projectionType = GENERIC;   // a new camera has an identity GENERIC projection
    private float fovy;
    private float aspectRatio;
    private float near;
    private float far;

    public Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
        this.projectionType = PERSPECTIVE;
    }

    /** Writes the projection matrix (row-major) into transform, if it is not null. */
    public int getProjection(Transform transform) {
        if (transform != null) {
            if (projectionType == PERSPECTIVE) {
                float h = (float) Math.tan(fovy * Math.PI / 360.0);
                float[] p = new float[16];
                p[0] = 1f / (aspectRatio * h);
                p[5] = 1f / h;
                p[10] = -(far + near) / (far - near);
                p[11] = -2f * far * near / (far - near);
                p[14] = -1f;
                transform.set(p);
            } else {
                transform.setIdentity();
            }
        }
        return projectionType;
    }
}

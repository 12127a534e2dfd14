/*
 * Stand-in for the M3G (JSR 184) renderer, for running WRC3D without one.
 * It draws nothing; it only keeps the state and does the maths the game reads back.
 */
package javax.microedition.m3g;

public final class Graphics3D {

    private static Graphics3D instance;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
    }

    public void clear(Background background) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void render(Node node, Transform transform) {
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance,
            Transform transform) {
    }

    public void releaseTarget() {
    }
}

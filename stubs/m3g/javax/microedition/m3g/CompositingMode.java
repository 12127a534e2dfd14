/*
 * Stand-in for the M3G (JSR 184) renderer, for running WRC3D without one.
 * It draws nothing; it only keeps the state and does the maths the game reads back.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {

    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int MODULATE_X2 = 67;
    public static final int REPLACE = 68;

    private int blending = REPLACE;
    private boolean depthTestEnable = true;
    private boolean depthWriteEnable = true;
    private float alphaThreshold;

    public CompositingMode() {
    }

    public void setBlending(int mode) {
        this.blending = mode;
    }

    public void setDepthTestEnable(boolean enable) {
        this.depthTestEnable = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        this.depthWriteEnable = enable;
    }

    public void setAlphaThreshold(float threshold) {
        this.alphaThreshold = threshold;
    }
}

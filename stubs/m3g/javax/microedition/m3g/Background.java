/*
 * Stand-in for the M3G (JSR 184) renderer, for running WRC3D without one.
 * It draws nothing; it only keeps the state and does the maths the game reads back.
 */
package javax.microedition.m3g;

public class Background extends Object3D {

    private int color;
    private boolean colorClearEnable = true;
    private boolean depthClearEnable = true;

    public Background() {
    }

    public void setColor(int argb) {
        this.color = argb;
    }

    public void setColorClearEnable(boolean enable) {
        this.colorClearEnable = enable;
    }

    public void setDepthClearEnable(boolean enable) {
        this.depthClearEnable = enable;
    }
}

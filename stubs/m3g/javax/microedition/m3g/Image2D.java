/*
 * Stand-in for the M3G (JSR 184) renderer, for running WRC3D without one.
 * It draws nothing; it only keeps the state and does the maths the game reads back.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D {

    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private int format;
    private int width;
    private int height;
    private byte[] pixels;

    /** image would be a javax.microedition.lcdui.Image; nothing is read from it, and null is accepted. */
    public Image2D(int format, Object image) {
        // Unlike M3G, which throws, a bad format is not rejected here.
        this.format = format;
    }

    /** A mutable image, its pixels all zero. */
    public Image2D(int format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public Image2D(int format, int width, int height, byte[] pixels) {
        if (pixels == null) {
            throw new NullPointerException();
        }
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new byte[pixels.length];
        System.arraycopy(pixels, 0, this.pixels, 0, pixels.length);
    }
}

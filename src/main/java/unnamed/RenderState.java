/*
 * Holds the result of a contact query: the flags and triangle start at -1, and the strip, surface
 * and coordinates start at zero.
 */
package unnamed;

final class RenderState {
    public short contactFlags;
    public short contactTriangle;
    public int contactStrip;
    public int contactSurface;
    public int contactX;
    public int contactY;
    public int contactZ;

    public RenderState() {
        reset();
    }

    public final void reset() {
        contactTriangle = -1;
        contactFlags = -1;
        contactZ = 0;
        contactY = 0;
        contactX = 0;
        contactStrip = 0;
        contactSurface = 0;
    }

}

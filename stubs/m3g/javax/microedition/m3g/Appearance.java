/*
 * Stand-in for the M3G (JSR 184) renderer, for running WRC3D without one.
 * It draws nothing; it only keeps the state and does the maths the game reads back.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {

    /** Number of texture units kept (M3G devices have at least 1; 4 is generous). */
    static final int TEXTURE_UNITS = 4;

    private CompositingMode compositingMode;
    private PolygonMode polygonMode;
    private final Texture2D[] textures = new Texture2D[TEXTURE_UNITS];

    public Appearance() {
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public void setTexture(int index, Texture2D texture) {
        checkUnit(index);
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        checkUnit(index);
        return textures[index];
    }

    static void checkUnit(int index) {
        if (index < 0 || index >= TEXTURE_UNITS) {
            throw new IndexOutOfBoundsException("texture unit " + index);
        }
    }
}

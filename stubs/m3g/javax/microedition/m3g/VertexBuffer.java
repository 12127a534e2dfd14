/*
 * Stand-in for the M3G (JSR 184) renderer, for running WRC3D without one.
 * It draws nothing; it only keeps the state and does the maths the game reads back.
 */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {

    private VertexArray positions;
    private float positionScale = 1f;
    private float[] positionBias = new float[3];
    private final VertexArray[] texCoords = new VertexArray[Appearance.TEXTURE_UNITS];
    private final float[] texCoordScale = new float[Appearance.TEXTURE_UNITS];
    private final float[][] texCoordBias = new float[Appearance.TEXTURE_UNITS][3];
    private int defaultColor = 0xFFFFFFFF;

    public VertexBuffer() {
    }

    /** bias may be null (no bias); otherwise its first 3 values are kept. */
    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        this.positionScale = scale;
        this.positionBias = bias3(bias);
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        Appearance.checkUnit(index);
        this.texCoords[index] = texCoords;
        this.texCoordScale[index] = scale;
        this.texCoordBias[index] = bias3(bias);
    }

    public void setDefaultColor(int argb) {
        this.defaultColor = argb;
    }

    private static float[] bias3(float[] bias) {
        float[] b = new float[3];
        if (bias != null) {
            if (bias.length < 3) {
                throw new IllegalArgumentException("bias.length < 3");
            }
            b[0] = bias[0];
            b[1] = bias[1];
            b[2] = bias[2];
        }
        return b;
    }
}

/*
 * Stand-in for the M3G (JSR 184) renderer, for running WRC3D without one.
 * It draws nothing; it only keeps the state and does the maths the game reads back.
 */
package javax.microedition.m3g;

public class VertexArray extends Object3D {

    private int numVertices;
    private int numComponents;
    private int componentSize;
    private byte[] byteValues;      // componentSize 1
    private short[] shortValues;    // componentSize 2

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) {
            throw new IllegalArgumentException();
        }
        this.numVertices = numVertices;
        this.numComponents = numComponents;
        this.componentSize = componentSize;
        if (componentSize == 1) {
            byteValues = new byte[numVertices * numComponents];
        } else {
            shortValues = new short[numVertices * numComponents];
        }
    }

    public void set(int firstVertex, int numVertices, short[] values) {
        if (shortValues == null) {
            throw new IllegalStateException("componentSize is 1");
        }
        checkRange(firstVertex, numVertices, values == null ? -1 : values.length);
        System.arraycopy(values, 0, shortValues, firstVertex * numComponents, numVertices * numComponents);
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        if (byteValues == null) {
            throw new IllegalStateException("componentSize is 2");
        }
        checkRange(firstVertex, numVertices, values == null ? -1 : values.length);
        System.arraycopy(values, 0, byteValues, firstVertex * numComponents, numVertices * numComponents);
    }

    private void checkRange(int firstVertex, int count, int valuesLength) {
        if (valuesLength < 0) {
            throw new NullPointerException();
        }
        if (count < 0 || valuesLength < count * numComponents) {
            throw new IllegalArgumentException();
        }
        if (firstVertex < 0 || firstVertex + count > numVertices) {
            throw new IndexOutOfBoundsException();
        }
    }
}

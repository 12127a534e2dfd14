/*
 * Stand-in for the M3G (JSR 184) renderer, for running WRC3D without one.
 * It draws nothing; it only keeps the state and does the maths the game reads back.
 */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

    private int firstIndex;
    private int[] indices;      // null for the implicit (first, first+1, ...) form
    private int[] stripLengths;

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        this.firstIndex = firstIndex;
        this.stripLengths = copy(stripLengths);
    }

    public TriangleStripArray(int[] indices, int[] stripLengths) {
        this.indices = copy(indices);
        this.stripLengths = copy(stripLengths);
    }

    private static int[] copy(int[] a) {
        if (a == null) {
            throw new NullPointerException();
        }
        int[] c = new int[a.length];
        System.arraycopy(a, 0, c, 0, a.length);
        return c;
    }
}

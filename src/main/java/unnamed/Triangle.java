/*
 * Holds one strip triangle: vertex and neighbour indices into Triangulation's arrays, plus flags
 * and strip data.
 */
package unnamed;

final class Triangle {

    public short flags;
    public int roadStrip, surfaceFlags;

    //- 0 to 2 can be < 0
    public short[] vertexIndices = new short[3];
    public short[] neighbours = new short[3];

    public Triangle() {
    }

}

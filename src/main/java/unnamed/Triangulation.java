/*
 * Builds a strip of triangles from pairs of outline points and answers point queries on it. build
 * fills the vertices and triangles and links neighbours. locateTriangle then moves a RenderState
 * contact across the mesh, writing back its triangle, height and strip values. Caller coordinates
 * are shifted right by shift into an internal space where a vertex sits at its map value shifted
 * left by 8. build must run before any query, since it sets shift, the mask and both arrays.
 */
package unnamed;

final class Triangulation {

    /**
     * build sets this to 3, so internal units are caller units divided by 8.
     */
    private int shift;
    private int offsetX;
    private int offsetY;
    private int offsetZ;

    /**
     * There are two triangles per quad of consecutive point pairs: pointCount 3 gives 6 vertices
     * and 4 triangles.
     */
    int triangleCount;
    int vertexCount;

    /**
     * Vertex indices may be negative, so readers mask them with 32767 before indexing.
     */
    Triple[] vertices;
    Triangle[] triangles;

    /**
     * This mask is ANDed with a neighbour's flags to decide whether the walk may enter it; with
     * -1, any nonzero flags pass.
     */
    private int triangleMask;

    /**
     * outline must hold three shorts (x, y, z) for each of 2 * pointCount vertices. pointStrips
     * and pointSurfaces need one entry per quad. pointCount must be at least 2, or the final link
     * clearing indexes below zero.
     */
    public final void build(short[] outline, int pointCount,
            int[] pointStrips, short[] pointSurfaces) {
        short currentPairIdx = (short) (0);
        short currentSliceIdx;
        short triangleIdx;
        this.triangleMask = -1;
        this.offsetX = 0;
        this.offsetY = 0;
        this.offsetZ = 0;
        this.shift = 3;
        this.vertexCount = pointCount << 1;
        this.vertices = new Triple[vertexCount];

        for (currentSliceIdx = 0; currentSliceIdx < this.vertexCount; ++currentSliceIdx) {
            this.vertices[currentSliceIdx] = new Triple();
            this.vertices[currentSliceIdx].mapX = outline[currentPairIdx++];
            this.vertices[currentSliceIdx].mapY = outline[currentPairIdx++];
            this.vertices[currentSliceIdx].mapZ = outline[currentPairIdx++];
        }
        this.triangleCount = (pointCount << 1) - 2;
        this.triangles = new Triangle[this.triangleCount]; // Allocate array of Triangles
        currentSliceIdx = (short) (0);
        for (currentPairIdx = (short) (0);
                currentPairIdx < this.triangleCount; ++currentPairIdx) {
            this.triangles[currentPairIdx] = new Triangle();
            // This value is nonzero, so with the -1 mask every built triangle can be entered.
            this.triangles[currentPairIdx].flags = (short) (8191);
            // currentSliceIdx advances only after the odd triangle, so both halves of a quad share
            // one strip and surface entry.
            this.triangles[currentPairIdx].roadStrip = pointStrips[currentSliceIdx];
            this.triangles[currentPairIdx].surfaceFlags = pointSurfaces[currentSliceIdx];
            if ((currentPairIdx & 1) == 0) {
                // - Even triangle of the strip
                this.triangles[currentPairIdx].vertexIndices[0] = (short) (currentPairIdx + 2);
                this.triangles[currentPairIdx].vertexIndices[1] = (short) (currentPairIdx + 3);
                this.triangles[currentPairIdx].vertexIndices[2] = (short) (currentPairIdx + 0);
                // Edge k runs from vertexIndices[k] to the next vertex. For t = 0, with vertices
                // (2, 3, 0), edge 2-3 is shared with triangle 3 and edge 3-0 with triangle 1. Edge
                // 0-2 is the strip's outer side, hence -1.
                this.triangles[currentPairIdx].neighbours[0] = (short) (currentPairIdx + 3);
                this.triangles[currentPairIdx].neighbours[1] = (short) (currentPairIdx + 1);
                this.triangles[currentPairIdx].neighbours[2] = (short) (-1);
            } else {
                // - Odd triangle of the strip, closes the quad
                this.triangles[currentPairIdx].vertexIndices[0] = (short) (currentPairIdx + 0);
                this.triangles[currentPairIdx].vertexIndices[1] = (short) (currentPairIdx - 1);
                this.triangles[currentPairIdx].vertexIndices[2] = (short) (currentPairIdx + 2);
                // For t = 1 this gives -2, which the checks below and locateTriangle treat as no
                // neighbour because it is negative.
                this.triangles[currentPairIdx].neighbours[0] = (short) (currentPairIdx - 3);
                this.triangles[currentPairIdx].neighbours[1] = (short) (currentPairIdx - 1);
                this.triangles[currentPairIdx].neighbours[2] = (short) (-1);
                ++currentSliceIdx;
            }
        }
        // - Degenerate triangles get unlinked: their two neighbours are linked to each other
        for (triangleIdx = 0; triangleIdx < this.triangleCount; ++triangleIdx) {
            Triple v0 = this.vertices[(this.triangles[triangleIdx]).vertexIndices[0]];
            Triple v1 = this.vertices[(this.triangles[triangleIdx]).vertexIndices[1]];
            Triple v2 = this.vertices[(this.triangles[triangleIdx]).vertexIndices[2]];
            short neighOne = (-1);
            short neighTwo = (-1);
            // Two vertices count as the same only when all three coordinates match.
            if (((v0.mapX == v1.mapX) && (v0.mapY == v1.mapY) && (v0.mapZ == v1.mapZ)) || ((v1.mapX == v2.mapX) && (v1.mapY == v2.mapY) && (v1.mapZ == v2.mapZ)) || ((v2.mapX == v0.mapX) && (v2.mapY == v0.mapY) && (v2.mapZ == v0.mapZ))) {

                // An even t has the pair (t+1, t+3) and an odd t has (t-3, t-1), unless an earlier
                // degenerate triangle rewrote them.
                if ((triangleIdx & 1) == 0) {
                    neighOne = this.triangles[triangleIdx].neighbours[1];
                    neighTwo = this.triangles[triangleIdx].neighbours[0];
                } else {
                    neighOne = this.triangles[triangleIdx].neighbours[0];
                    neighTwo = this.triangles[triangleIdx].neighbours[1];
                }
                if (neighOne < 0 || neighTwo < 0 || neighTwo >= this.triangleCount || neighOne >= this.triangleCount) {
                    continue;
                }
                // Example: if triangle 0, with neighbours (3, 1), is degenerate, neighOne is 1 and
                // neighTwo is 3, both odd. triangles[1].neighbours[1] then changes from 0 to 3 and
                // triangles[3].neighbours[0] from 0 to 1. The degenerate triangle keeps its own
                // links.
                if ((neighOne & 1) == 0 && (neighTwo & 1) == 0) {
                    this.triangles[neighOne].neighbours[0] = neighTwo;
                    this.triangles[neighTwo].neighbours[1] = neighOne;
                } else {
                    if ((neighOne & 1) != 0 && (neighTwo & 1) != 0) {
                        this.triangles[neighOne].neighbours[1] = neighTwo;
                        this.triangles[neighTwo].neighbours[0] = neighOne;
                    } else {
                        if ((neighOne & 1) == 0 && (neighTwo & 1) != 0) {
                            this.triangles[neighOne].neighbours[0] = neighTwo;
                            this.triangles[neighTwo].neighbours[0] = neighOne;
                        } else {
                            this.triangles[neighOne].neighbours[1] = neighTwo;
                            this.triangles[neighTwo].neighbours[1] = neighOne;
                        }
                    }
                }
            }
        }
        // triangleIdx now equals triangleCount, so this is the last even triangle, whose t+3 link
        // lies past the array.
        this.triangles[triangleIdx - 2].neighbours[0] = (-1);
        this.triangles[triangleIdx - 2].neighbours[1] = (-1);
    }

    /**
     * With shift 3, an input of 5 returns 40.
     */
    final int fromMapX(int n) {
        int result = ((this.shift >= 0) ? (n << this.shift) : (n >> -this.shift));
        return result;
    }

    /**
     * This is an arithmetic shift, so it rounds toward negative infinity: 45 and 40 both give 5,
     * and -1 gives -1.
     */
    final int toMapX(int n) {
        int original = n;
        n = ((this.shift >= 0) ? (original >> this.shift)
                : (original << -this.shift));
        return n;
    }

    final int fromMapY(int n) {
        int result = ((this.shift >= 0) ? (n << this.shift) : (n >> -this.shift));
        return result;
    }

    final int toMapY(int n) {
        int original = n;
        n = ((this.shift >= 0) ? (original >> this.shift)
                : (original << -this.shift));
        return n;
    }

    /**
     * interpolateZ's result goes through this, so a height returns to caller units by the same
     * factor as x and y.
     */
    final int fromMapZ(int n) {
        int result = ((this.shift >= 0) ? (n << this.shift) : (n >> -this.shift));
        return result;
    }

    /**
     * Returns the height, as map z << 8, of the plane through the triangle's vertices at internal
     * point (x, y). It adds edge-weighted z changes to v0's height, divided by denom, which is
     * proportional to the signed area. At v0 both lambdas are 0, giving v0.mapZ << 8. At v1 the
     * first product is 0 and the second equals denom, giving v1.mapZ << 8.
     */
    final int interpolateZ(int triangleIndex, int x, int y) {

        Triangle triangle = this.triangles[triangleIndex];
        Triple v0 = this.vertices[(triangle.vertexIndices[0] & 32767)];
        Triple v1 = this.vertices[(triangle.vertexIndices[1] & 32767)];
        Triple v2 = this.vertices[(triangle.vertexIndices[2] & 32767)];
        long lambda1 = x - (v0.mapX << 8);
        long lambda2 = y - (v0.mapY << 8);
        long secondTriX = (long) (v2.mapX - v1.mapX) << 8;
        long secondTriY = (long) (v2.mapY - v1.mapY) << 8;
        long firstTriX = (long) (v1.mapX - v0.mapX) << 8;
        long firstTriY = (long) (v1.mapY - v0.mapY) << 8;
        long denom = secondTriX * firstTriY - secondTriY * firstTriX;
        int z = (v0.mapZ << 8);
        // A zero denom means the vertices are collinear in x and y, and the result stays at v0's
        // height.
        if (0L != denom) {
            long offset = ((((long) (v2.mapZ - v1.mapZ) << 8)
                    * (lambda1 * firstTriY - lambda2 * firstTriX))
                    + (((long) (v1.mapZ - v0.mapZ) << 8)
                    * (lambda2 * secondTriX - lambda1 * secondTriY)))
                    / denom;
            z += (int) offset;
        }
        return  z;
    }

    /**
     * Moves the contact from its stored position toward (x, y) in caller units. It walks edge to
     * edge from contactTriangle for up to 7 steps, pushing the target back when an edge has no
     * enterable neighbour. Failing that, it scans every triangle for one that holds the target.
     * contactX and contactY stay in internal units during the walk.
     */
    final void locateTriangle(int x, int y, RenderState renderState) {
        short previousTriangle;
        Triangle currentTriangle;
        Triple v0;
        Triple v1;

        renderState.contactX = this.toMapX(renderState.contactX);
        renderState.contactY = this.toMapY(renderState.contactY);

        int rawX = x;
        int rawY = y;
        x = this.toMapX(rawX);
        y = this.toMapY(rawY);

        // previousTriangle and lastEdge record whether a neighbour was entered during this call
        // and which edge last blocked.
        previousTriangle = renderState.contactTriangle;
        int lastEdge = -1;
        int step = 0;
        // - Walk from the current triangle towards the target, at most 7 steps
        for (; step <= 6 && renderState.contactTriangle != -1; step++) {
            currentTriangle = this.triangles[renderState.contactTriangle];
            int edgeIdx;
            for (edgeIdx = 0; edgeIdx < 3; edgeIdx++) {
                int nextEdgeIdx = edgeIdx < 2 ? edgeIdx + 1 : 0;
                boolean reverseEdge;
                // A negative index swaps the edge's ends and flips the sign test below.
                if (currentTriangle.vertexIndices[edgeIdx] < 0) {
                    v0 = this.vertices[(currentTriangle.vertexIndices[nextEdgeIdx] & 32767)];
                    v1 = this.vertices[(currentTriangle.vertexIndices[edgeIdx] & 32767)];
                    reverseEdge = true;
                } else {
                    v0 = this.vertices[(currentTriangle.vertexIndices[edgeIdx] & 32767)];
                    v1 = this.vertices[(currentTriangle.vertexIndices[nextEdgeIdx] & 32767)];
                    reverseEdge = false;
                }
                // This is the cross product of the edge with the target's offset from v0. A
                // positive value on an unreversed edge puts the target outside this edge.
                long pointSide = (x - ((long) (v0.mapX) << 8)) * ((long) (v1.mapY - v0.mapY) << 8)
                        + (y - ((long) (v0.mapY) << 8)) * ((long) (v0.mapX - v1.mapX) << 8);
                if ((reverseEdge && pointSide <= 0L) || (!reverseEdge && pointSide > 0L)) {
                    // startSide and endSide place the edge's ends relative to the line from the
                    // previous contact to the target. currentSide places the previous contact
                    // relative to the edge. The move crosses if the ends straddle the line or the
                    // contact is already outside.
                    long startSide = (long) ((v0.mapX << 8) - renderState.contactX) * (y - renderState.contactY)
                            + (long) ((v0.mapY << 8) - renderState.contactY) * (renderState.contactX - x);
                    long endSide = (long) ((v1.mapX << 8) - renderState.contactX) * (y - renderState.contactY)
                            + (long) ((v1.mapY << 8) - renderState.contactY) * (renderState.contactX - x);
                    long currentSide = (renderState.contactX - ((long) (v0.mapX) << 8))
                            * ((long) (v1.mapY - v0.mapY) << 8)
                            + (renderState.contactY - ((long) (v0.mapY) << 8))
                            * ((long) (v0.mapX - v1.mapX) << 8);
                    boolean crossesEdge = false;
                    if (reverseEdge) {
                        crossesEdge = startSide <= 0L && endSide > 0L || currentSide <= 0L;
                    } else {
                        crossesEdge = startSide > 0L && endSide <= 0L || currentSide > 0L;
                    }
                    if (crossesEdge) {
                        short neighbour;
                        // When the neighbour is entered, the next step retests from there.
                        if ((neighbour = currentTriangle.neighbours[edgeIdx]) >= 0
                                && (this.triangles[neighbour].flags & this.triangleMask) != 0) {
                            previousTriangle = renderState.contactTriangle;
                            renderState.contactTriangle = neighbour;
                            lastEdge = -1;
                            break;
                        }
                        // The edge blocks. The target is pushed back, unless this same edge
                        // already blocked with no neighbour entered yet, in which case the
                        // remaining edges are checked.
                        if (lastEdge != edgeIdx || previousTriangle != renderState.contactTriangle) {
                            // If an earlier edge blocked and no neighbour has been entered, the
                            // target returns to the previous contact and edgeIdx = 3 leads to the
                            // result.
                            if (lastEdge != -1 && previousTriangle == renderState.contactTriangle) {

                                y = renderState.contactY;
                                edgeIdx = 3;
                                x = renderState.contactX;
                                break;
                            } else {
                                // - Push the point back inside across the blocking edge
                                long edgeDx = ((long) (v1.mapX - v0.mapX) << 8);
                                long edgeDy;
                                long push = (((edgeDy = ((long) (v1.mapY - v0.mapY) << 8))
                                        * (x - (v0.mapX << 8))) - (edgeDx * (y - (v0.mapY << 8)))) * 5L;
                                long lengthSq;
                                if (0L != (lengthSq = ((edgeDy * edgeDy) + (edgeDx * edgeDx)) << 2)) {
                                    x -= (int) (edgeDy * push / lengthSq);
                                    y += (int) (edgeDx * push / lengthSq);
                                }
                            }
                            // The next step retests this triangle with the moved target.
                            lastEdge = edgeIdx;
                            break;
                        }
                        lastEdge = edgeIdx;
                    }
                }
            }
            // edgeIdx is 3 only when no edge moved the walk or the target; the current triangle
            // and target then become the result.
            if (edgeIdx != 3) {
                continue;
            }
            if (renderState.contactTriangle >= 0) {
                currentTriangle = this.triangles[renderState.contactTriangle];
                renderState.contactFlags = currentTriangle.flags;
                renderState.contactX = this.fromMapX(x);
                renderState.contactY = this.fromMapY(y);
                renderState.contactZ = this.fromMapZ(this.interpolateZ(renderState.contactTriangle, x, y));
                renderState.contactStrip = this.triangles[renderState.contactTriangle].roadStrip;
                renderState.contactSurface = this.triangles[renderState.contactTriangle].surfaceFlags;
            }
            return;
        }
        // - Fall back to a full search over all triangles; contactX and contactY go back to their scale
        renderState.contactX = this.fromMapX(renderState.contactX);
        // With shift 3 this round trip drops the low three bits: a stored contactY of 1005 returns
        // as 1000.
        renderState.contactY = this.fromMapY(renderState.contactY);
        if (this.triangleCount < 1) {
            return;
        }
        // If no triangle holds the target, contactTriangle stays -1 and the other contact fields
        // keep their values.
        renderState.contactTriangle = (short) (-1);
        int i = 0;
        // Takes the first triangle in index order that has the target, possibly pushed by the
        // walk, inside all three edges. Path crossing and flags are not checked here.
        for (; i < this.triangleCount; i++) {
            currentTriangle = this.triangles[i];
            int edgeIdx;
            for (edgeIdx = 0; edgeIdx < 3; edgeIdx++) {
                int nextEdgeIdx = edgeIdx < 2 ? edgeIdx + 1 : 0;
                boolean reverseEdge;
                if (currentTriangle.vertexIndices[edgeIdx] < 0) {
                    v0 = this.vertices[(currentTriangle.vertexIndices[nextEdgeIdx] & 32767)];
                    v1 = this.vertices[(currentTriangle.vertexIndices[edgeIdx] & 32767)];
                    reverseEdge = true;
                } else {
                    v0 = this.vertices[(currentTriangle.vertexIndices[edgeIdx] & 32767)];
                    v1 = this.vertices[(currentTriangle.vertexIndices[nextEdgeIdx] & 32767)];
                    reverseEdge = false;
                }
                long pointSide = (x - ((long) (v0.mapX) << 8)) * ((long) (v1.mapY - v0.mapY) << 8)
                        + (y - ((long) (v0.mapY) << 8)) * ((long) (v0.mapX - v1.mapX) << 8);
                if (reverseEdge ? pointSide <= 0L : pointSide > 0L) {
                    break;
                }
            }

            if (edgeIdx != 3) {
                continue;
            }
            renderState.contactTriangle = (short) i;
            renderState.contactX = this.fromMapX(x);
            renderState.contactY = this.fromMapY(y);
            renderState.contactZ = this.fromMapZ(this.interpolateZ(i, x, y));
            renderState.contactStrip = this.triangles[renderState.contactTriangle].roadStrip;
            renderState.contactSurface = this.triangles[renderState.contactTriangle].surfaceFlags;
            return;
        }
    }
}

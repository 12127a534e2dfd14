package unnamed;

final class Triangulation {

    private int shift;
    private int offsetX;
    private int offsetY;
    private int offsetZ;

    int triangleCount;
    int vertexCount;

    Triple[] vertices;
    Triangle[] triangles;

    private int lastFound;

    public final void build(short[] fixedSlices, int outlineVertexCount,
            int[] tempCoordA, short[] tempCoordB) {
        short currentPairIdx = (short) (0);
        short currentSliceIdx;
        short currentQuadIdx;
        this.lastFound = -1;
        this.offsetX = 0;
        this.offsetY = 0;
        this.offsetZ = 0;
        this.shift = 3;
        this.vertexCount = outlineVertexCount << 1;
        this.vertices = new Triple[vertexCount];

        for (currentSliceIdx = 0; currentSliceIdx < this.vertexCount; ++currentSliceIdx) {
            this.vertices[currentSliceIdx] = new Triple();
            this.vertices[currentSliceIdx].first = fixedSlices[currentPairIdx++];
            this.vertices[currentSliceIdx].second = fixedSlices[currentPairIdx++];
            this.vertices[currentSliceIdx].third = fixedSlices[currentPairIdx++];
        }
        this.triangleCount = (outlineVertexCount << 1) - 2;
        this.triangles = new Triangle[this.triangleCount]; // Allocate array of Triangles
        currentSliceIdx = (short) (0);
        for (currentPairIdx = (short) (0);
                currentPairIdx < this.triangleCount; ++currentPairIdx) {
            this.triangles[currentPairIdx] = new Triangle();
            this.triangles[currentPairIdx].flags = (short) (8191);
            this.triangles[currentPairIdx].valueA = tempCoordA[currentSliceIdx];
            this.triangles[currentPairIdx].valueB = tempCoordB[currentSliceIdx];
            if ((currentPairIdx & 1) == 0) {
                // - Even triangle of the strip
                this.triangles[currentPairIdx].vertexIndices[0] = (short) (currentPairIdx + 2);
                this.triangles[currentPairIdx].vertexIndices[1] = (short) (currentPairIdx + 3);
                this.triangles[currentPairIdx].vertexIndices[2] = (short) (currentPairIdx + 0);
                this.triangles[currentPairIdx].neighbours[0] = (short) (currentPairIdx + 3);
                this.triangles[currentPairIdx].neighbours[1] = (short) (currentPairIdx + 1);
                this.triangles[currentPairIdx].neighbours[2] = (short) (-1);
            } else {
                // - Odd triangle of the strip, closes the quad
                this.triangles[currentPairIdx].vertexIndices[0] = (short) (currentPairIdx + 0);
                this.triangles[currentPairIdx].vertexIndices[1] = (short) (currentPairIdx - 1);
                this.triangles[currentPairIdx].vertexIndices[2] = (short) (currentPairIdx + 2);
                this.triangles[currentPairIdx].neighbours[0] = (short) (currentPairIdx - 3);
                this.triangles[currentPairIdx].neighbours[1] = (short) (currentPairIdx - 1);
                this.triangles[currentPairIdx].neighbours[2] = (short) (-1);
                ++currentSliceIdx;
            }
        }
        // - Degenerate triangles get unlinked: their two neighbours are linked to each other
        for (currentQuadIdx = 0; currentQuadIdx < this.triangleCount; ++currentQuadIdx) {
            Triple currentTriple = this.vertices[(this.triangles[currentQuadIdx]).vertexIndices[0]];
            Triple currentTriple2 = this.vertices[(this.triangles[currentQuadIdx]).vertexIndices[1]];
            Triple currentTriple3 = this.vertices[(this.triangles[currentQuadIdx]).vertexIndices[2]];
            short neighOne = (-1);
            short neighTwo = (-1);
            if (((currentTriple.first == currentTriple2.first) && (currentTriple.second == currentTriple2.second) && (currentTriple.third == currentTriple2.third)) || ((currentTriple2.first == currentTriple3.first) && (currentTriple2.second == currentTriple3.second) && (currentTriple2.third == currentTriple3.third)) || ((currentTriple3.first == currentTriple.first) && (currentTriple3.second == currentTriple.second) && (currentTriple3.third == currentTriple.third))) {

                if ((currentQuadIdx & 1) == 0) {
                    neighOne = this.triangles[currentQuadIdx].neighbours[1];
                    neighTwo = this.triangles[currentQuadIdx].neighbours[0];
                } else {
                    neighOne = this.triangles[currentQuadIdx].neighbours[0];
                    neighTwo = this.triangles[currentQuadIdx].neighbours[1];
                }
                if (neighOne < 0 || neighTwo < 0 || neighTwo >= this.triangleCount || neighOne >= this.triangleCount) {
                    continue;
                }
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
        this.triangles[currentQuadIdx - 2].neighbours[0] = (-1);
        this.triangles[currentQuadIdx - 2].neighbours[1] = (-1);
    }

    final int toFixedX(int n) {
        int result = ((this.shift >= 0) ? (n << this.shift) : (n >> -this.shift));
        return result;
    }

    final int toFloatX(int n) {
        int original = n;
        n = ((this.shift >= 0) ? (original >> this.shift)
                : (original << -this.shift));
        return n;
    }

    final int toFixedY(int n) {
        int result = ((this.shift >= 0) ? (n << this.shift) : (n >> -this.shift));
        return result;
    }

    final int toFloatY(int n) {
        int original = n;
        n = ((this.shift >= 0) ? (original >> this.shift)
                : (original << -this.shift));
        return n;
    }

    final int toFixedZ(int n) {
        int result = ((this.shift >= 0) ? (n << this.shift) : (n >> -this.shift));
        return result;
    }

    final int interpolateZ(int triangleIndex, int x, int y) {

        Triangle trgA = this.triangles[triangleIndex];
        Triple v0 = this.vertices[(trgA.vertexIndices[0] & 32767)];
        Triple v1 = this.vertices[(trgA.vertexIndices[1] & 32767)];
        Triple v2 = this.vertices[(trgA.vertexIndices[2] & 32767)];
        long lambda1 = x - (v0.first << 8);
        long lambda2 = y - (v0.second << 8);
        long secondTriX = (long) (v2.first - v1.first) << 8;
        long secondTriY = (long) (v2.second - v1.second) << 8;
        long firstTriX = (long) (v1.first - v0.first) << 8;
        long firstTriY = (long) (v1.second - v0.second) << 8;
        long denom = secondTriX * firstTriY - secondTriY * firstTriX;
        int z = (v0.third << 8);
        if (0L != denom) {
            long offset = ((((long) (v2.third - v1.third) << 8)
                    * (lambda1 * firstTriY - lambda2 * firstTriX))
                    + (((long) (v1.third - v0.third) << 8)
                    * (lambda2 * secondTriX - lambda1 * secondTriY)))
                    / denom;
            z += (int) offset;
        }
        return  z;
    }

    final void locateTriangle(int x, int y, RenderState renderState) {
        short previousTriangle;
        Triangle trg0;
        Triple v0;
        Triple v1;

        renderState.phase = this.toFloatX(renderState.phase);
        renderState.target = this.toFloatY(renderState.target);

        int rawX = x;
        int rawY = y;
        x = this.toFloatX(rawX);
        y = this.toFloatY(rawY);

        previousTriangle = renderState.stateB;
        int lastEdge = -1;
        int step = 0;
        // - Walk from the current triangle towards the target, at most 7 steps
        for (; step <= 6 && renderState.stateB != -1; step++) {
            trg0 = this.triangles[renderState.stateB];
            int edgeIdx;
            for (edgeIdx = 0; edgeIdx < 3; edgeIdx++) {
                int nextEdgeIdx = edgeIdx < 2 ? edgeIdx + 1 : 0;
                boolean reverseEdge;
                if (trg0.vertexIndices[edgeIdx] < 0) {
                    v0 = this.vertices[(trg0.vertexIndices[nextEdgeIdx] & 32767)];
                    v1 = this.vertices[(trg0.vertexIndices[edgeIdx] & 32767)];
                    reverseEdge = true;
                } else {
                    v0 = this.vertices[(trg0.vertexIndices[edgeIdx] & 32767)];
                    v1 = this.vertices[(trg0.vertexIndices[nextEdgeIdx] & 32767)];
                    reverseEdge = false;
                }
                long camY = (x - ((long) (v0.first) << 8)) * ((long) (v1.second - v0.second) << 8)
                        + (y - ((long) (v0.second) << 8)) * ((long) (v0.first - v1.first) << 8);
                if ((reverseEdge && camY <= 0L) || (!reverseEdge && camY > 0L)) {
                    long startSide = (long) ((v0.first << 8) - renderState.phase) * (y - renderState.target)
                            + (long) ((v0.second << 8) - renderState.target) * (renderState.phase - x);
                    long endSide = (long) ((v1.first << 8) - renderState.phase) * (y - renderState.target)
                            + (long) ((v1.second << 8) - renderState.target) * (renderState.phase - x);
                    long curPosY = (renderState.phase - ((long) (v0.first) << 8))
                            * ((long) (v1.second - v0.second) << 8)
                            + (renderState.target - ((long) (v0.second) << 8))
                            * ((long) (v0.first - v1.first) << 8);
                    boolean reversedEdge = false;
                    if (reverseEdge) {
                        reversedEdge = startSide <= 0L && endSide > 0L || curPosY <= 0L;
                    } else {
                        reversedEdge = startSide > 0L && endSide <= 0L || curPosY > 0L;
                    }
                    if (reversedEdge) {
                        short neighbour;
                        if ((neighbour = trg0.neighbours[edgeIdx]) >= 0
                                && (this.triangles[neighbour].flags & this.lastFound) != 0) {
                            previousTriangle = renderState.stateB;
                            renderState.stateB = neighbour;
                            lastEdge = -1;
                            break;
                        }
                        if (lastEdge != edgeIdx || previousTriangle != renderState.stateB) {
                            if (lastEdge != -1 && previousTriangle == renderState.stateB) {

                                y = renderState.target;
                                edgeIdx = 3;
                                x = renderState.phase;
                                break;
                            } else {
                                // - Push the point back inside across the blocking edge
                                long edgeDx = ((long) (v1.first - v0.first) << 8);
                                long edgeDy;
                                long push = (((edgeDy = ((long) (v1.second - v0.second) << 8))
                                        * (x - (v0.first << 8))) - (edgeDx * (y - (v0.second << 8)))) * 5L;
                                long lengthSq;
                                if (0L != (lengthSq = ((edgeDy * edgeDy) + (edgeDx * edgeDx)) << 2)) {
                                    x -= (int) (edgeDy * push / lengthSq);
                                    y += (int) (edgeDx * push / lengthSq);
                                }
                            }
                            lastEdge = edgeIdx;
                            break;
                        }
                        lastEdge = edgeIdx;
                    }
                }
            }
            if (edgeIdx != 3) {
                continue;
            }
            if (renderState.stateB >= 0) {
                trg0 = this.triangles[renderState.stateB];
                renderState.stateA = trg0.flags;
                renderState.phase = this.toFixedX(x);
                renderState.target = this.toFixedY(y);
                renderState.flags = this.toFixedZ(this.interpolateZ(renderState.stateB, x, y));
                renderState.timer = this.triangles[renderState.stateB].valueA;
                renderState.count = this.triangles[renderState.stateB].valueB;
            }
            return;
        }
        // - Fall back to a full search over all triangles; phase and target go back to their scale
        renderState.phase = this.toFixedX(renderState.phase);
        renderState.target = this.toFixedY(renderState.target);
        if (this.triangleCount < 1) {
            return;
        }
        renderState.stateB = (short) (-1);
        int i = 0;
        for (; i < this.triangleCount; i++) {
            trg0 = this.triangles[i];
            int edgeIdx;
            for (edgeIdx = 0; edgeIdx < 3; edgeIdx++) {
                int nextEdgeIdx = edgeIdx < 2 ? edgeIdx + 1 : 0;
                boolean reverseEdge;
                if (trg0.vertexIndices[edgeIdx] < 0) {
                    v0 = this.vertices[(trg0.vertexIndices[nextEdgeIdx] & 32767)];
                    v1 = this.vertices[(trg0.vertexIndices[edgeIdx] & 32767)];
                    reverseEdge = true;
                } else {
                    v0 = this.vertices[(trg0.vertexIndices[edgeIdx] & 32767)];
                    v1 = this.vertices[(trg0.vertexIndices[nextEdgeIdx] & 32767)];
                    reverseEdge = false;
                }
                long camY = (x - ((long) (v0.first) << 8)) * ((long) (v1.second - v0.second) << 8)
                        + (y - ((long) (v0.second) << 8)) * ((long) (v0.first - v1.first) << 8);
                if (reverseEdge ? camY <= 0L : camY > 0L) {
                    break;
                }
            }

            if (edgeIdx != 3) {
                continue;
            }
            renderState.stateB = (short) i;
            renderState.phase = this.toFixedX(x);
            renderState.target = this.toFixedY(y);
            renderState.flags = this.toFixedZ(this.interpolateZ(i, x, y));
            renderState.timer = this.triangles[renderState.stateB].valueA;
            renderState.count = this.triangles[renderState.stateB].valueB;
            return;
        }
    }
}

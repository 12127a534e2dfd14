package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class GameScreen extends DataReader implements Runnable
{
    
    int bTimeI1, bTimeI;
    
    int fldu;
    boolean gle_noise;
    
    int flop;
    
    private boolean active;
    
    private VertexBuffer vertexBuffer;
    
    // one triangle strip per vertex array section
    private TriangleStripArray[] stripArrays;
    
    private VertexArray[] vertexArrays;
    
    // one appearance per texture
    private Appearance[] appearances;
    
    // texture index of every strip
    private int[] vaArr;
    
    // flags read from the texture names
    private short[] uvFlags;
    private short[] scfv;
    
    private PolygonMode polygonMode;
    
    private CompositingMode alphaTestCompositing;
    private int delayTicks;
    
    int cellCount;
    
    MeshBuilder collisionMap;
    private SceneNode scy;
    private TextureLoader player;
    
    // Reads the track geometry from the given resource and builds its vertex data and appearances
    private boolean loadTrack(final int resourceId) {
        final int handle = this.openStream(resourceId);
        final short textureCount = this.readShort(handle);
        final int[] textureInfo = new int[textureCount << 2];
        final Texture2D[] textures = new Texture2D[textureCount];
        this.uvFlags = new short[textureCount];
        for (int i = 0; i < textureCount; ++i) {
            textureInfo[i << 2] = 0;
            textureInfo[(i << 2) + 1] = 0;
            final char[] name = this.readChars(handle);
            // the second and third characters of the texture name carry its flags
            switch (name[1]) {
                case 'M':
                case 'm': {
                    this.uvFlags[i] |= 0x3;
                    break;
                }
                case 'G':
                case 'g': {
                    this.uvFlags[i] |= 0x1;
                    break;
                }
                case 'S':
                case 's': {
                    this.uvFlags[i] |= 0x2;
                    break;
                }
                case 'A':
                case 'a': {
                    this.uvFlags[i] |= 0x0;
                    break;
                }
                default: {
                    this.uvFlags[i] |= 0x0;
                    break;
                }
            }
            switch (name[2]) {
                case 'w':
                case 'W': {
                    this.uvFlags[i] |= 0x100;
                    break;
                }
            }
            final String fileName = new String(name);
            if (!fileName.equals("black.png")) {
                final Image image = this.loadImage(fileName);
                textures[i] = new Texture2D(new Image2D(100, image));
                textures[i].setFiltering(208, 210);
                textures[i].setWrapping(241, 241);
                textures[i].setBlending(228);
            }
        }
        this.appearances = new Appearance[textures.length];
        for (int k = 0; k < this.appearances.length; ++k) {
            this.appearances[k] = new Appearance();
            if (textures[k] != null) {
                this.appearances[k].setTexture(0, textures[k]);
            }
            this.appearances[k].setPolygonMode(this.polygonMode);
            this.appearances[k].setCompositingMode(this.alphaTestCompositing);
        }
        final short sectionCount = this.readShort(handle);
        final short outerTotal = this.readShort(handle);
        final short innerTotal = this.readShort(handle);
        final int[] outerProfile = new int[outerTotal << 1];
        final int[] innerProfile = new int[innerTotal << 1];
        final int[] sectionMaterials = new int[sectionCount * 3];
        final int[] outerMaterials = new int[outerTotal * 3];
        final int[] innerMaterials = new int[innerTotal * 3];
        final int[] outerCounts = new int[sectionCount];
        final int[] innerCounts = new int[sectionCount];
        int outerIndex = 0;
        int innerIndex = 0;
        for (int section = 0; section < sectionCount; ++section) {
            sectionMaterials[section * 3] = this.readShort(handle);
            sectionMaterials[section * 3 + 1] = this.readShort(handle);
            sectionMaterials[section * 3 + 2] = this.readShort(handle);
            outerCounts[section] = this.readShort(handle);
            innerCounts[section] = this.readShort(handle);
            for (int v = 0; v < outerCounts[section]; ++v, ++outerIndex) {
                outerProfile[outerIndex << 1] = this.readShort(handle);
                outerProfile[(outerIndex << 1) + 1] = this.readShort(handle);
                outerMaterials[outerIndex * 3] = this.readShort(handle);
                outerMaterials[outerIndex * 3 + 1] = this.readShort(handle);
                outerMaterials[outerIndex * 3 + 2] = this.readShort(handle);
            }
            for (int v = 0; v < innerCounts[section]; ++v, ++innerIndex) {
                innerProfile[innerIndex << 1] = this.readShort(handle);
                innerProfile[(innerIndex << 1) + 1] = this.readShort(handle);
                innerMaterials[innerIndex * 3] = this.readShort(handle);
                innerMaterials[innerIndex * 3 + 1] = this.readShort(handle);
                innerMaterials[innerIndex * 3 + 2] = this.readShort(handle);
            }
        }
        final short stripCount = this.readShort(handle);
        final short segmentCount = this.readShort(handle);
        this.vaArr = new int[stripCount];
        this.vertexArrays = new VertexArray[stripCount];
        int stripIndex = 0;
        int outerOffset = 0;
        int innerOffset = 0;
        for (int segment = 0; segment < segmentCount; ++segment) {
            final short sectionIndex = this.readShort(handle);
            final short repeatCount = this.readShort(handle);
            final short keyCount = this.readShort(handle);
            final int[] keyPoints = new int[keyCount];
            final int[] keyVariants = new int[keyCount];
            for (int key = 0; key < keyCount; ++key) {
                keyPoints[key] = this.readShort(handle);
                keyVariants[key] = this.readShort(handle);
            }
            final short pointCount = this.readShort(handle);
            final int[] points = new int[pointCount * 5];
            final short stripLength = this.readShort(handle);
            final int[] pointStrips = new int[segmentCount * pointCount];
            this.scfv = new short[segmentCount * pointCount];
            for (int p = 0; p != pointCount; ++p) {
                final int x = this.readInt(handle);
                final int y = this.readInt(handle);
                final int z = this.readInt(handle);
                final short width = this.readShort(handle);
                final short wallHeight = this.readShort(handle);
                points[p * 5] = x;
                points[p * 5 + 1] = y;
                points[p * 5 + 2] = z;
                points[p * 5 + 3] = width;
                points[p * 5 + 4] = wallHeight;
            }
            final short[] outline = this.buildOutline(points, pointCount);
            final short[] outerVertices = new short[pointCount * outerCounts[sectionIndex] * 3];
            this.buildStripVertices(points, pointCount, outline, outerProfile, outerOffset, outerCounts[sectionIndex], true, outerVertices, keyCount, keyPoints, keyVariants);
            final short[] innerVertices = new short[pointCount * innerCounts[sectionIndex] * 3];
            this.buildStripVertices(points, pointCount, outline, innerProfile, innerOffset, innerCounts[sectionIndex], false, innerVertices, keyCount, keyPoints, keyVariants);
            final int stripVertices = stripLength << 1;
            this.vertexBuffer = new VertexBuffer();
            this.vertexBuffer.setDefaultColor(-16777216);
            final VertexArray positions = new VertexArray(stripCount * stripVertices, 3, 2);
            final VertexArray texCoords = new VertexArray(stripCount * stripVertices, 2, 2);
            final int[] stripLengths = new int[1];
            stripLengths[0] = stripVertices;
            this.stripArrays = new TriangleStripArray[stripCount];
            for (int t = 0; t < this.stripArrays.length; ++t) {
                this.stripArrays[t] = new TriangleStripArray(t * stripVertices, stripLengths);
            }
            final short[] edgeUv = new short[2];
            final short[] outerUv = new short[outerCounts[sectionIndex] << 1];
            final short[] innerUv = new short[innerCounts[sectionIndex] << 1];
            int key = -1;
            int m = 0;
            while (m < pointCount - 1) {
                if (keyPoints.length > key + 1 && m >= keyPoints[key + 1]) {
                    ++key;
                }
                // two consecutive points at the same position mark a gap
                if (points[m * 5] == points[(m + 1) * 5] && points[m * 5 + 1] == points[(m + 1) * 5 + 1] && points[m * 5 + 2] == points[(m + 1) * 5 + 2]) {
                    m += stripLength - 1;
                }
                else {
                    final short[] strip = new short[stripVertices * 3];
                    // road surface between the two edges
                    int surfacePos = -1;
                    for (int q = m; q < m + stripLength && q < pointCount; ++q) {
                        final int innerEdge = ((q << 1) + 1) * 3;
                        final int outerEdge = (q << 1) * 3;
                        ++surfacePos;
                        strip[surfacePos] = outline[innerEdge];
                        ++surfacePos;
                        strip[surfacePos] = outline[innerEdge + 2];
                        ++surfacePos;
                        strip[surfacePos] = (short)(-outline[innerEdge + 1]);
                        ++surfacePos;
                        strip[surfacePos] = outline[outerEdge];
                        ++surfacePos;
                        strip[surfacePos] = outline[outerEdge + 2];
                        ++surfacePos;
                        strip[surfacePos] = (short)(-outline[outerEdge + 1]);
                    }
                    this.storeVertices(stripIndex * stripVertices, positions, stripVertices, strip);
                    final int material = sectionIndex + keyVariants[key];
                    final int texture = sectionMaterials[material * 3];
                    this.buildNormals(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, texture, sectionMaterials[material * 3 + 1], sectionMaterials[material * 3 + 2], edgeUv, 0, true);
                    this.vaArr[stripIndex] = texture;
                    for (int q = 0; q < stripLength - 1; ++q) {
                        pointStrips[segment * (pointCount - 1) + m + q] = stripIndex;
                        this.scfv[segment * (pointCount - 1) + m + q] = this.uvFlags[texture];
                    }
                    ++stripIndex;
                    // first strip of the outer side
                    int outerEdgePos = -1;
                    for (int q = m; q < m + stripLength && q < pointCount; ++q) {
                        final int edge = (q << 1) * 3;
                        final int wall = q * outerCounts[sectionIndex] * 3;
                        ++outerEdgePos;
                        strip[outerEdgePos] = outline[edge];
                        ++outerEdgePos;
                        strip[outerEdgePos] = outline[edge + 2];
                        ++outerEdgePos;
                        strip[outerEdgePos] = (short)(-outline[edge + 1]);
                        ++outerEdgePos;
                        strip[outerEdgePos] = outerVertices[wall];
                        ++outerEdgePos;
                        strip[outerEdgePos] = outerVertices[wall + 2];
                        ++outerEdgePos;
                        strip[outerEdgePos] = (short)(-outerVertices[wall + 1]);
                    }
                    this.storeVertices(stripIndex * stripVertices, positions, stripVertices, strip);
                    final int outerMaterial = outerOffset + keyVariants[key] * outerCounts[sectionIndex];
                    final int outerTexture = outerMaterials[outerMaterial * 3];
                    this.buildNormals(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, outerTexture, outerMaterials[outerMaterial * 3 + 1], outerMaterials[outerMaterial * 3 + 2], outerUv, 0, true);
                    this.vaArr[stripIndex] = outerTexture;
                    ++stripIndex;
                    for (int layer = 1; layer < outerCounts[sectionIndex]; ++layer) {
                        int outerLayerPos = -1;
                        for (int q = m; q < m + stripLength && q < pointCount; ++q) {
                            final int lower = (q * outerCounts[sectionIndex] + layer - 1) * 3;
                            final int upper = (q * outerCounts[sectionIndex] + layer) * 3;
                            ++outerLayerPos;
                            strip[outerLayerPos] = outerVertices[lower];
                            ++outerLayerPos;
                            strip[outerLayerPos] = outerVertices[lower + 2];
                            ++outerLayerPos;
                            strip[outerLayerPos] = (short)(-outerVertices[lower + 1]);
                            ++outerLayerPos;
                            strip[outerLayerPos] = outerVertices[upper];
                            ++outerLayerPos;
                            strip[outerLayerPos] = outerVertices[upper + 2];
                            ++outerLayerPos;
                            strip[outerLayerPos] = (short)(-outerVertices[upper + 1]);
                        }
                        this.storeVertices(stripIndex * stripVertices, positions, stripVertices, strip);
                        final int layerMaterial = outerOffset + layer + keyVariants[key] * outerCounts[sectionIndex];
                        final int layerTexture = outerMaterials[layerMaterial * 3];
                        this.buildNormals(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, layerTexture, outerMaterials[layerMaterial * 3 + 1], outerMaterials[layerMaterial * 3 + 2], outerUv, layer << 1, true);
                        this.vaArr[stripIndex] = layerTexture;
                        ++stripIndex;
                    }
                    // first strip of the inner side
                    int innerEdgePos = -1;
                    for (int q = m; q < m + stripLength && q < pointCount; ++q) {
                        final int wall = q * innerCounts[sectionIndex] * 3;
                        final int edge = ((q << 1) + 1) * 3;
                        ++innerEdgePos;
                        strip[innerEdgePos] = innerVertices[wall];
                        ++innerEdgePos;
                        strip[innerEdgePos] = innerVertices[wall + 2];
                        ++innerEdgePos;
                        strip[innerEdgePos] = (short)(-innerVertices[wall + 1]);
                        ++innerEdgePos;
                        strip[innerEdgePos] = outline[edge];
                        ++innerEdgePos;
                        strip[innerEdgePos] = outline[edge + 2];
                        ++innerEdgePos;
                        strip[innerEdgePos] = (short)(-outline[edge + 1]);
                    }
                    this.storeVertices(stripIndex * stripVertices, positions, stripVertices, strip);
                    final int innerMaterial = innerOffset + keyVariants[key] * innerCounts[sectionIndex];
                    final int innerTexture = innerMaterials[innerMaterial * 3];
                    this.buildNormals(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, innerTexture, innerMaterials[innerMaterial * 3 + 1], innerMaterials[innerMaterial * 3 + 2], innerUv, 0, false);
                    this.vaArr[stripIndex] = innerTexture;
                    ++stripIndex;
                    for (int layer = 1; layer < innerCounts[sectionIndex]; ++layer) {
                        int innerLayerPos = -1;
                        for (int q = m; q < m + stripLength && q < pointCount; ++q) {
                            final int upper = (q * innerCounts[sectionIndex] + layer) * 3;
                            final int lower = (q * innerCounts[sectionIndex] + layer - 1) * 3;
                            ++innerLayerPos;
                            strip[innerLayerPos] = innerVertices[upper];
                            ++innerLayerPos;
                            strip[innerLayerPos] = innerVertices[upper + 2];
                            ++innerLayerPos;
                            strip[innerLayerPos] = (short)(-innerVertices[upper + 1]);
                            ++innerLayerPos;
                            strip[innerLayerPos] = innerVertices[lower];
                            ++innerLayerPos;
                            strip[innerLayerPos] = innerVertices[lower + 2];
                            ++innerLayerPos;
                            strip[innerLayerPos] = (short)(-innerVertices[lower + 1]);
                        }
                        this.storeVertices(stripIndex * stripVertices, positions, stripVertices, strip);
                        final int layerMaterial = innerOffset + layer + keyVariants[key] * innerCounts[sectionIndex];
                        final int layerTexture = innerMaterials[layerMaterial * 3];
                        this.buildNormals(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, layerTexture, innerMaterials[layerMaterial * 3 + 1], innerMaterials[layerMaterial * 3 + 2], innerUv, layer << 1, false);
                        this.vaArr[stripIndex] = layerTexture;
                        ++stripIndex;
                    }
                    m += stripLength - 1;
                }
            }
            outerOffset += outerCounts[sectionIndex] * repeatCount;
            innerOffset += innerCounts[sectionIndex] * repeatCount;
            this.collisionMap.build(outline, pointCount, pointStrips, this.scfv);
            this.vertexBuffer.setPositions(positions, 0.03125f, null);
            this.vertexBuffer.setTexCoords(0, texCoords, 0.00390625f, null);
        }
        this.closeStream(resourceId);
        this.uvFlags = null;
        this.scfv = null;
        System.gc();
        return true;
    }
    
    private void storeVertices(final int n, final VertexArray vertexArray, final int n2, final short[] array) {
        vertexArray.set(n, n2, array);
    }
    
    // Offsets every centre-line point sideways by its width, giving the two edge points of the track
    private short[] buildOutline(final int[] points, final int count) {
        final short[] outline = new short[count * 6];
        final float[] prevDir = new float[2];
        final float[] nextDir = new float[2];
        final float[] prevNormal = new float[2];
        final float[] nextNormal = new float[2];
        final float[] normal = new float[2];
        for (int i = 0; i < count; ++i) {
            int duplicate = 0;
            boolean last = false;
            if (i == 0) {
                nextDir[0] = (points[(i + 1) * 5] - points[i * 5]) * 0.00390625f;
                nextDir[1] = (points[(i + 1) * 5 + 1] - points[i * 5 + 1]) * 0.00390625f;
                normal[0] = nextDir[1];
                normal[1] = -nextDir[0];
            }
            else if (i == count - 1) {
                prevDir[0] = (points[i * 5] - points[(i - 1) * 5]) * 0.00390625f;
                prevDir[1] = (points[i * 5 + 1] - points[(i - 1) * 5 + 1]) * 0.00390625f;
                normal[0] = prevDir[1];
                normal[1] = -prevDir[0];
                last = true;
            }
            else if (points[i * 5] == points[(i - 1) * 5] && points[i * 5 + 1] == points[(i - 1) * 5 + 1] && points[i * 5 + 2] == points[(i - 1) * 5 + 2]) {
                outline[i * 6] = outline[(i - 1) * 6];
                outline[i * 6 + 1] = outline[(i - 1) * 6 + 1];
                outline[i * 6 + 2] = outline[(i - 1) * 6 + 2];
                outline[i * 6 + 3] = outline[(i - 1) * 6 + 3];
                outline[i * 6 + 4] = outline[(i - 1) * 6 + 4];
                outline[i * 6 + 5] = outline[(i - 1) * 6 + 5];
                duplicate = 1;
            }
            else {
                prevDir[0] = (points[i * 5] - points[(i - 1) * 5]) * 0.00390625f;
                prevDir[1] = (points[i * 5 + 1] - points[(i - 1) * 5 + 1]) * 0.00390625f;
                nextDir[0] = (points[(i + 1) * 5] - points[i * 5]) * 0.00390625f;
                nextDir[1] = (points[(i + 1) * 5 + 1] - points[i * 5 + 1]) * 0.00390625f;
                prevNormal[0] = prevDir[1];
                prevNormal[1] = -prevDir[0];
                nextNormal[0] = nextDir[1];
                nextNormal[1] = -nextDir[0];
                final float prevScale = FastMath.invSqrt(prevNormal[0] * prevNormal[0] + prevNormal[1] * prevNormal[1]);
                prevNormal[0] *= prevScale;
                prevNormal[1] *= prevScale;
                final float nextScale = FastMath.invSqrt(nextNormal[0] * nextNormal[0] + nextNormal[1] * nextNormal[1]);
                nextNormal[0] *= nextScale;
                nextNormal[1] *= nextScale;
                normal[0] = prevNormal[0] + nextNormal[0];
                normal[1] = prevNormal[1] + nextNormal[1];
            }
            if (duplicate == 0) {
                final float scale = FastMath.invSqrt(normal[0] * normal[0] + normal[1] * normal[1]) * 1.0f;
                normal[0] *= scale * points[i * 5 + 3];
                normal[1] *= scale * points[i * 5 + 3];
                if (last) {
                    outline[i * 6] = (short)((points[(i - 1) * 5] + normal[0]) * 0.125f);
                    outline[i * 6 + 1] = (short)((points[(i - 1) * 5 + 1] + normal[1]) * 0.125f);
                    outline[i * 6 + 2] = (short)(points[(i - 1) * 5 + 2] >> 3);
                    outline[i * 6 + 3] = (short)((points[(i - 1) * 5] - normal[0]) * 0.125f);
                    outline[i * 6 + 4] = (short)((points[(i - 1) * 5 + 1] - normal[1]) * 0.125f);
                    outline[i * 6 + 5] = (short)(points[(i - 1) * 5 + 2] >> 3);
                }
                else {
                    outline[i * 6] = (short)((points[i * 5] + normal[0]) * 0.125f);
                    outline[i * 6 + 1] = (short)((points[i * 5 + 1] + normal[1]) * 0.125f);
                    outline[i * 6 + 2] = (short)(points[i * 5 + 2] >> 3);
                    outline[i * 6 + 3] = (short)((points[i * 5] - normal[0]) * 0.125f);
                    outline[i * 6 + 4] = (short)((points[i * 5 + 1] - normal[1]) * 0.125f);
                    outline[i * 6 + 5] = (short)(points[i * 5 + 2] >> 3);
                }
                // banking raises one of the two edges
                if (points[i * 5 + 4] > 0) {
                    outline[i * 6 + 2] = (short)((points[i * 5 + 2] >> 3) + (points[i * 5 + 4] >> 4));
                }
                else {
                    outline[i * 6 + 5] = (short)((points[i * 5 + 2] >> 3) - (points[i * 5 + 4] >> 4));
                }
            }
        }
        return outline;
    }
    
    // Builds the side wall vertices of every outline point from the profile, blending between key variants
    private void buildStripVertices(final int[] points, final int count, final short[] outline, final int[] profile, final int offset, final int layers, final boolean outer, final short[] result, final int keyCount, final int[] keyPoints, final int[] keyVariants) {
        int key = 0;
        float blend = 0.0f;
        final float[] dir = new float[2];
        final float[] vertex = new float[3];
        int from = offset + keyVariants[key] * layers;
        int to = from;
        int span = count;
        for (int i = 0; i < count; ++i) {
            dir[0] = outline[i * 6] * 0.03125f - points[i * 5] * 0.00390625f;
            dir[1] = outline[i * 6 + 1] * 0.03125f - points[i * 5 + 1] * 0.00390625f;
            final float scale = FastMath.invSqrt(dir[0] * dir[0] + dir[1] * dir[1]);
            dir[0] *= scale;
            dir[1] *= scale;
            if (key < keyCount) {
                if (i < keyPoints[key]) {
                    blend = (span - (keyPoints[key] - i)) / (float)span;
                }
                else {
                    blend = 0.0f;
                    ++key;
                    if (key == keyCount) {
                        from = (to = offset + keyVariants[key - 1] * layers);
                        span = count - keyPoints[key - 1];
                    }
                    else {
                        from = offset + keyVariants[key - 1] * layers;
                        to = offset + keyVariants[key] * layers;
                        span = keyPoints[key] - keyPoints[key - 1];
                    }
                }
            }
            for (int j = 0; j < layers; ++j) {
                vertex[0] = dir[0];
                vertex[1] = dir[1];
                vertex[0] *= profile[(j + from << 1) + 0] + blend * (profile[(j + to << 1) + 0] - profile[(j + from << 1) + 0]);
                vertex[1] *= profile[(j + from << 1) + 0] + blend * (profile[(j + to << 1) + 0] - profile[(j + from << 1) + 0]);
                vertex[2] = profile[(j + from << 1) + 1] + blend * (profile[(j + to << 1) + 1] - profile[(j + from << 1) + 1]);
                vertex[0] *= 0.00390625f;
                vertex[1] *= 0.00390625f;
                vertex[2] *= 0.00390625f;
                if (outer) {
                    vertex[0] += outline[i * 6] * 0.03125f;
                    vertex[1] += outline[i * 6 + 1] * 0.03125f;
                    vertex[2] += outline[i * 6 + 2] * 0.03125f;
                }
                else {
                    vertex[0] += outline[i * 6 + 3] * 0.03125f;
                    vertex[1] += outline[i * 6 + 4] * 0.03125f;
                    vertex[2] += outline[i * 6 + 5] * 0.03125f;
                }
                result[i * layers * 3 + j * 3] = (short)(vertex[0] * 32.0f);
                result[i * layers * 3 + j * 3 + 1] = (short)(vertex[1] * 32.0f);
                result[i * layers * 3 + j * 3 + 2] = (short)(vertex[2] * 32.0f);
            }
        }
    }
}

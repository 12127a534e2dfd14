/*
 * load reads the resource bytes and hands them to parse, which checks the identifier, then walks
 * each section and each object in it. parse keeps a slot list indexed by object number, so ref can
 * resolve a reference to any object read before it. readObject builds one object from its fields
 * and uses the skip helpers to step over inherited Object3D, Transformable and Node data. Every
 * step moves the one shared ByteReader offset, so fields must be read in file order. Malformed
 * input reaches callers of load as an IOException.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Reads M3G (JSR 184) 1.0 files, uncompressed sections only (CLDC has no zlib).
 * Builds Image2D, Texture2D, Appearance, CompositingMode, PolygonMode, VertexArray,
 * VertexBuffer, TriangleStripArray and Mesh; any other object kind is skipped by its
 * length but keeps its index slot, so later references still resolve.
 * Fields the M3G API in use cannot take (node and transform data, layer, blend colour...)
 * are read and dropped. The section checksums are not checked.
 */
public final class ModelLoader {

    /**
     * The first bytes of every accepted file must match this table exactly; parse starts reading
     * sections right after it.
     */
    private static final byte[] IDENTIFIER = {
        (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A
    };

    /**
     * Returns every object built from the file, in file order. The header and the
     * skipped object kinds are not in the array, so it holds no nulls.
     */
    public static Object3D[] load(String name) throws IOException {
        // A null result means the resource could not be read, and it is reported as an
        // IOException.
        byte[] data = ResourceReader.readResource(name);
        if (data == null) {
            throw new IOException("cannot read " + name);
        }
        // Readers and casts signal bad data with runtime exceptions; catching them here gives
        // callers one exception type, with the resource name in its message.
        try {
            return parse(data);
        } catch (RuntimeException e) {
            // truncated file, bad reference or wrong object kind
            throw new IOException(name + ": " + e);
        }
    }

    private static Object3D[] parse(byte[] data) throws IOException {
        // A file shorter than the identifier fails here instead of indexing past its end.
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (i >= data.length || data[i] != IDENTIFIER[i]) {
                throw new IOException("not an M3G file");
            }
        }
        Vector slots = new Vector();    // slots[i] = object with ObjectIndex i (0 = null, 1 = header)
        // Slot 0 is filled with null up front, so index 0 resolves to null and the next object
        // added, the header, lands in slot 1.
        slots.addElement(null);
        Vector out = new Vector();
        ByteReader r = new ByteReader(data, IDENTIFIER.length);
        while (r.offset < data.length) {
            int start = r.offset;
            int compression = r.readUnsignedByte();
            int total = r.readInt();
            r.readInt();                // uncompressed length
            // Example: a section at offset 12 with total 100 keeps its objects in bytes up to 108
            // and its checksum in 108 to 111, and the next section starts at 112.
            int end = start + total - 4;    // the Adler32 follows the objects
            if (compression != 0) {
                throw new IOException("compressed section");
            }
            // 13 is the smallest section: one compression byte, two four-byte lengths and the
            // four-byte checksum, with no objects. The upper bound keeps end inside the data.
            if (total < 13 || total > data.length - start) {
                throw new IOException("bad section length");
            }
            while (r.offset < end) {
                int type = r.readUnsignedByte();
                int length = r.readInt();
                // The object must end before the checksum; a length whose four bytes read as
                // negative is refused too.
                if (length < 0 || length > end - r.offset) {
                    throw new IOException("bad object length");
                }
                int next = r.offset + length;
                // Type 0 must be exactly the first object of the file, because slots holds only
                // the null slot before it. A later type 0, or a first object of any other type, is
                // refused.
                if ((type == 0) != (slots.size() == 1)) {
                    throw new IOException("header object misplaced");
                }
                Object3D o = null;
                // Types 0 and 255 get a null slot without being read; their bytes are passed over
                // by jumping to next.
                if (type != 0 && type != 255) {
                    // The userID is peeked at the object start without moving r, because
                    // readObject's skip helpers step over it themselves.
                    int userID = ByteReader2.readInt(data, r.offset);   // Object3D data comes first
                    o = readObject(type, r, slots);
                    if (o != null) {
                        // Only built objects are length-checked, so a reader that takes too few or
                        // too many bytes for a kind it knows is caught here. Kinds it skips just
                        // jump to next.
                        if (r.offset != next) {
                            throw new IOException("bad length of object type " + type);
                        }
                        // The userID is applied only after the length check passes.
                        o.setUserID(userID);
                        out.addElement(o);
                    }
                }
                // Every object takes a slot, built or not, so file indices stay aligned with
                // slots.
                slots.addElement(o);
                r.offset = next;
            }
            // Steps past the section's checksum without checking it.
            r.offset = end + 4;
        }
        Object3D[] result = new Object3D[out.size()];
        out.copyInto(result);
        return result;
    }

    /**
     * Reads one object of a known kind, starting at its Object3D data. For a kind it does not
     * build, it reads nothing and returns null. A ref cast to the wrong class throws
     * ClassCastException, which load turns into an IOException.
     */
    private static Object3D readObject(int type, ByteReader r, Vector slots) throws IOException {
        switch (type) {
        case 3: {   // Appearance
            skipObject3D(r);
            Appearance a = new Appearance();
            r.readUnsignedByte();       // layer
            a.setCompositingMode((CompositingMode) ref(r, slots));
            // Fog and material are read only to keep the offset right and to check the index;
            // their results are dropped.
            ref(r, slots);              // fog
            a.setPolygonMode((PolygonMode) ref(r, slots));
            ref(r, slots);              // material
            int n = r.readInt();
            // Texture unit i follows file order; a null reference leaves that unit unset instead
            // of shifting later textures down.
            for (int i = 0; i < n; i++) {
                Texture2D t = (Texture2D) ref(r, slots);
                if (t != null) {
                    a.setTexture(i, t);
                }
            }
            return a;
        }
        case 6: {   // CompositingMode
            skipObject3D(r);
            CompositingMode c = new CompositingMode();
            c.setDepthTestEnable(r.readBoolean());
            c.setDepthWriteEnable(r.readBoolean());
            r.readBoolean();            // colour write
            r.readBoolean();            // alpha write
            c.setBlending(r.readUnsignedByte());
            // The threshold byte maps 0..255 to 0..1: 255 gives 1.0 and 128 about 0.502.
            c.setAlphaThreshold(r.readUnsignedByte() / 255f);
            r.offset += 8;              // depth offset factor and units
            return c;
        }
        case 8: {   // PolygonMode
            skipObject3D(r);
            PolygonMode p = new PolygonMode();
            p.setCulling(r.readUnsignedByte());
            p.setShading(r.readUnsignedByte());
            r.readUnsignedByte();       // winding
            r.readBoolean();            // two-sided lighting
            r.readBoolean();            // local camera lighting
            p.setPerspectiveCorrectionEnable(r.readBoolean());
            return p;
        }
        case 10: {  // Image2D
            skipObject3D(r);
            int format = r.readUnsignedByte();
            boolean mutable = r.readBoolean();
            int width = r.readInt();
            int height = r.readInt();
            // Bytes per pixel come from the format; any format other than these three gets one.
            int bpp = format == Image2D.RGBA ? 4 : format == Image2D.RGB ? 3
                    : format == Image2D.LUMINANCE_ALPHA ? 2 : 1;
            byte[] pixels;
            if (mutable) {
                // A mutable image is created blank at its size, and no palette or pixel bytes are
                // read.
                return new Image2D(format, width, height);
            } else {
                byte[] palette = new byte[r.readInt()];
                r.readBytes(palette, 0, palette.length);
                pixels = new byte[r.readInt()];
                r.readBytes(pixels, 0, pixels.length);
                // Each index byte copies bpp bytes from the palette: for RGB, index 5 copies
                // palette bytes 15 to 17 into pixels 3i to 3i+2. An index past the palette's end
                // throws from arraycopy.
                if (palette.length > 0) {   // expand the indices into plain pixels
                    byte[] indexed = pixels;
                    pixels = new byte[indexed.length * bpp];
                    for (int i = 0; i < indexed.length; i++) {
                        System.arraycopy(palette, (indexed[i] & 0xFF) * bpp, pixels, i * bpp, bpp);
                    }
                }
            }
            return new Image2D(format, width, height, pixels);
        }
        case 11: {  // TriangleStripArray
            skipObject3D(r);
            int encoding = r.readUnsignedByte();
            int first = 0;
            int[] indices = null;
            // Encodings 0, 1 and 2 give only a first index for consecutive indices, stored in 4, 1
            // or 2 bytes. Encodings 128, 129 and 130 give an explicit index list with those same
            // widths.
            if (encoding == 0) {
                first = r.readInt();
            } else if (encoding == 1) {
                first = r.readUnsignedByte();
            } else if (encoding == 2) {
                first = r.readUnsignedShort();
            } else if (encoding >= 128 && encoding <= 130) {
                indices = new int[r.readInt()];
                for (int i = 0; i < indices.length; i++) {
                    indices[i] = encoding == 128 ? r.readInt()
                            : encoding == 129 ? r.readUnsignedByte() : r.readUnsignedShort();
                }
            } else {
                throw new IOException("index encoding " + encoding);
            }
            int[] lengths = new int[r.readInt()];
            for (int i = 0; i < lengths.length; i++) {
                lengths[i] = r.readInt();
            }
            // The implicit form uses the first-index constructor and the explicit form the array
            // one.
            return indices == null ? new TriangleStripArray(first, lengths)
                    : new TriangleStripArray(indices, lengths);
        }
        case 14: {  // Mesh
            // Node data, with its Transformable and Object3D parts, comes before the mesh fields.
            skipNode(r);
            VertexBuffer vertices = (VertexBuffer) ref(r, slots);
            int n = r.readInt();
            IndexBuffer[] submeshes = new IndexBuffer[n];
            Appearance[] appearances = new Appearance[n];
            // Submesh i pairs the i-th index buffer with the i-th appearance; the two references
            // are read in turn.
            for (int i = 0; i < n; i++) {
                submeshes[i] = (IndexBuffer) ref(r, slots);
                appearances[i] = (Appearance) ref(r, slots);
            }
            return new Mesh(vertices, submeshes, appearances);
        }
        case 17: {  // Texture2D
            // Texture2D carries Transformable data before its image reference.
            skipTransformable(r);
            Texture2D t = new Texture2D((Image2D) ref(r, slots));
            r.readArgbColor();          // blend colour
            t.setBlending(r.readUnsignedByte());
            // The S wrap mode is held in a local so that it is read before the T byte; the level
            // filter is read before the image filter in the same way.
            int wrapS = r.readUnsignedByte();
            t.setWrapping(wrapS, r.readUnsignedByte());
            int levelFilter = r.readUnsignedByte();
            t.setFiltering(levelFilter, r.readUnsignedByte());
            return t;
        }
        case 20: {  // VertexArray
            skipObject3D(r);
            int size = r.readUnsignedByte();
            int components = r.readUnsignedByte();
            // Any encoding byte other than 1 means the values are stored plainly.
            boolean delta = r.readUnsignedByte() == 1;
            // count is read as an unsigned short, so an array holds at most 65535 vertices.
            int count = r.readUnsignedShort();
            VertexArray va = new VertexArray(count, components, size);
            if (size == 1) {
                byte[] v = new byte[count * components];
                r.readBytes(v, 0, v.length);
                // Delta decoding adds the same component of the previous vertex, starting at the
                // second vertex. With 3 components, bytes 10,0,0 then 2,1,0 become 10,0,0 and
                // 12,1,0. Sums wrap within a byte.
                for (int i = components; delta && i < v.length; i++) {
                    v[i] += v[i - components];
                }
                va.set(0, count, v);
            } else {
                short[] v = new short[count * components];
                for (int i = 0; i < v.length; i++) {
                    // The same delta rule applies to two-byte values; the cast wraps the sum into
                    // a short, so 65535 reads as -1.
                    v[i] = (short) (r.readUnsignedShort() + (delta && i >= components ? v[i - components] : 0));
                }
                va.set(0, count, v);
            }
            return va;
        }
        case 21: {  // VertexBuffer
            skipObject3D(r);
            VertexBuffer vb = new VertexBuffer();
            vb.setDefaultColor(r.readRgbaColor());      // ColorRGBA despite the name
            VertexArray positions = (VertexArray) ref(r, slots);
            // Bias and scale are read even when positions is null, so the offset stays aligned
            // with the next field.
            float[] bias = r.readFloatVector3();
            // The scale is stored as the raw bits of a float.
            float scale = Float.intBitsToFloat(r.readInt());
            if (positions != null) {
                vb.setPositions(positions, scale, bias);
            }
            // Normals and colours are only checked as references, then dropped.
            ref(r, slots);              // normals
            ref(r, slots);              // colours
            int n = r.readInt();
            for (int i = 0; i < n; i++) {
                // Each texture unit has its own bias and scale, read whether or not its reference
                // is null.
                VertexArray texCoords = (VertexArray) ref(r, slots);
                bias = r.readFloatVector3();
                scale = Float.intBitsToFloat(r.readInt());
                if (texCoords != null) {
                    vb.setTexCoords(i, texCoords, scale, bias);
                }
            }
            return vb;
        }
        default:
            return null;
        }
    }

    /**
     * Reads a four-byte object index and returns its slot. Only objects already read are in slots,
     * so a forward reference fails. Index 0 gives null, and index 1 gives the header's null slot.
     */
    private static Object ref(ByteReader r, Vector slots) throws IOException {
        int index = r.readInt();
        if (index < 0 || index >= slots.size()) {
            throw new IOException("bad object index " + index);
        }
        return slots.elementAt(index);
    }

    /** userID, animation tracks, user parameters */
    private static void skipObject3D(ByteReader r) {
        // Steps over the four-byte userID that parse has already peeked.
        r.offset += 4;
        int tracks = r.readInt();
        // Each animation track reference takes four bytes.
        r.offset += 4 * tracks;
        // Each user parameter is a four-byte id and a four-byte length, followed by that many
        // bytes.
        for (int n = r.readInt(); n > 0; n--) {
            r.readInt();
            int length = r.readInt();
            r.offset += length;
        }
    }

    private static void skipTransformable(ByteReader r) {
        skipObject3D(r);
        // The 40 bytes are ten four-byte floats: three for translation, three for scale, one angle
        // and three axis components.
        if (r.readBoolean()) {
            r.offset += 40;             // translation, scale, orientation angle and axis
        }
        if (r.readBoolean()) {
            // The transform's values are read and discarded.
            r.readTransform();
        }
    }

    private static void skipNode(ByteReader r) {
        skipTransformable(r);
        r.offset += 7;                  // rendering and picking enable, alpha factor, scope
        if (r.readBoolean()) {
            r.offset += 10;             // alignment targets and references
        }
    }
}

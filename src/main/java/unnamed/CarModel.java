/*
 * Loads a car's body meshes, wheel mesh, brake-glow meshes and a binary layout of wheel, light,
 * smoke and exhaust points. It also builds a recolourable body texture and draws the car each
 * frame through the shared engine's 3D graphics. loadCar picks model files by car index and hands
 * off to loadModel, which fills the meshes and layout arrays and lazily creates particle sprites
 * shared on the engine. updateTexture redraws the texture through the engine's offscreen image
 * while the dirty flag is set, and render places wheels, body, brake glow and boost smoke relative
 * to the caller's transform.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

final class CarModel
{
    final GameScreen engine;
    /**
     * Indexed by the damage level passed to render, so valid levels are 0 to 2; loadModel repeats
     * the last loaded mesh into any slot the model file lacks.
     */
    public Mesh[] bodyMeshes = { null, null, null };
    private int carIndex;
    private Image textureImage;
    private String textureName;
    /**
     * Set whenever the texture must be rebuilt; updateTexture does nothing while it is false.
     */
    private boolean dirty;
    /**
     * A 24-bit angle: render compares it with the camera heading masked to 0xFFFFFF, where
     * 16777216 units make a full turn.
     */
    public int carYaw;
    /**
     * Converted to the wheel roll angle in render by negating and shifting right by 5, so 32 units
     * give one degree.
     */
    public int wheelSpin;
    private CompositingMode compositing = new CompositingMode();
    private Appearance appearance = new Appearance();
    private VertexArray vertices = new VertexArray(4, 3, 2);
    private VertexBuffer vertexBuffer = new VertexBuffer();
    private TriangleStripArray triangles;
    private int[] stripLengths = { 4 };
    /**
     * Twelve shorts for four vertices of three components each, matching the VertexArray(4, 3, 2)
     * above; positions are scaled by 1/32 in initialize.
     */
    private short[] quadPositions = new short[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Per-wheel vertical offsets in 1/256 units, so a height of 128 raises that wheel by 0.5 in
     * render.
     */
    short[] heights = new short[4];
    /**
     * Each row holds x, y, z and a fourth value read from a type 1 layout record, all divided by
     * 1024.
     */
    private float[][] wheelPositions = new float[4][4];
    /**
     * Only rows 2 and 3 are read by render, as the two brake-glow points.
     */
    private float[][] lightPositions = new float[4][3];
    private float[] lightDirection;
    private float[][] smokePositions;
    private Mesh leftLightMesh;
    private Mesh glowMesh;
    private Mesh rightLightMesh;
    private Appearance[] smokeAppearances;
    private float[][] exhaustPositions;
    private int[] smokeFrames;
    private int counter;
    private int smokeIndex;
    private float elapsed;
    private int[] colors;
    int groundType;
    private Mesh wheelMesh;
    /**
     * Reused for every per-part transform in render so no Transform is allocated per frame.
     */
    Transform scratch;
    
    /**
     * Compares the first five entries and copies any that differ; only a change in entries 0 to 3
     * marks the texture for rebuilding. newColors must hold at least five values.
     */
    public final void setColors(final int[] newColors) {
        for (int i = 0; i < 5; ++i) {
            if (this.colors[i] != newColors[i]) {
                if (i < 4) {
                    this.dirty = true;
                }
                this.colors[i] = newColors[i];
            }
        }
    }
    
    /**
     * Writes entries 0 to 3 and always marks the texture dirty; entry 4 is left unchanged.
     */
    public final void resetColors(final int n) {
    		this.colors[0] = 8324610;
            this.colors[1] = -1;
            this.colors[2] = -1;
            this.colors[3] = -1;
            this.dirty = true;
    }
    
    /**
     * Returns early only when the same non-negative index is already loaded, optionally rebuilding
     * the texture; index -1 therefore reloads on every call. Opponent variants pass a null wheel
     * file, so opponent cars draw no separate wheels. An index outside -1 to 5 updates carIndex
     * but loads nothing.
     */
    public final void loadCar(final int carIndex, final boolean refreshTexture, final boolean opponent, final boolean b3) {
        if (this.carIndex == carIndex && carIndex >= 0) {
            if (refreshTexture) {
                this.updateTexture(false);
            }
            return;
        }
        this.carIndex = carIndex;
    	 final String wheelFile = "wheel_coupe.m3g";
         switch (carIndex) {
         // Index -1 loads the same player model as index 1, whatever opponent is.
         case -1:
        	 this.loadModel("car_focusrs.m3g", carIndex, "car_reflection.m3g", wheelFile, 418, refreshTexture);
             break;
         case 0:
        	 if (opponent) {
        		 this.loadModel("car_citroenc4_ai.m3g", carIndex, "car_reflection.m3g", null, 420, refreshTexture);
        		 break;
             }
        	 this.loadModel("car_citroenc4.m3g", carIndex, "car_reflection.m3g", wheelFile, 420, refreshTexture);
             break;
         case 1:
        	 if (opponent) {
        		 this.loadModel("car_focusrs_ai.m3g", carIndex, "car_reflection.m3g", null, 418, refreshTexture);
        		 break;
             }
             this.loadModel("car_focusrs.m3g", carIndex, "car_reflection.m3g", wheelFile, 418, refreshTexture);
             break;
         case 2:
        	 if (opponent) {
        		 this.loadModel("car_subaru_ai.m3g", carIndex, "car_reflection.m3g", null, 412, refreshTexture);
        		 break;
             }
        	 this.loadModel("car_subaru.m3g", carIndex, "car_reflection.m3g", wheelFile, 412, refreshTexture);
             break;
         case 3:
        	 if (opponent) {
        		 this.loadModel("car_munchis_focus_ai.m3g", carIndex, "car_reflection.m3g", null, 416, refreshTexture);
        		 break;
             }
        	 this.loadModel("car_munchis_focus.m3g", carIndex, "car_reflection.m3g", wheelFile, 416, refreshTexture);
             break;
         case 4:
        	 if (opponent) {
        		 this.loadModel("car_stobart_focus_ai.m3g", carIndex, "car_reflection.m3g", null, 414, refreshTexture);
        		 break;
             }
        	 this.loadModel("car_stobart_focus.m3g", carIndex, "car_reflection.m3g", wheelFile, 414, refreshTexture);
             break;
         case 5:
        	 if (opponent) {
        		 this.loadModel("car_citroenxsara_ai.m3g", carIndex, "car_reflection.m3g", null, 422, refreshTexture);
        		 break;
             }
        	 this.loadModel("car_citroenxsara.m3g", carIndex, "car_reflection.m3g", wheelFile, 422, refreshTexture);
             break;
             
         }  
    }
    
    /**
     * Clears all five colours to -1 before setting entry 0, and zeroes yaw and wheel spin.
     */
    public final void reset() {
        for (int i = 0; i < 5; ++i) {
            this.colors[i] = -1;
        }
        this.colors[0] = 10921638;
        this.carYaw = 0;
        this.wheelSpin = 0;
    }
    
    /**
     * engine must be assigned before initialize runs, because initialize reads its polygon mode,
     * level variant and offscreen image.
     */
    public CarModel(final GameScreen engine) {
        this.triangles = new TriangleStripArray(0, this.stripLengths);
        this.lightDirection = new float[3];
        this.smokePositions = new float[2][3];
        this.leftLightMesh = null;
        this.glowMesh = null;
        this.rightLightMesh = null;
        this.smokeAppearances = new Appearance[] { this.appearance, this.appearance, this.appearance };
        this.exhaustPositions = new float[7][3];
        this.smokeFrames = new int[7];
        this.wheelMesh = null;
        this.scratch = new Transform();
        this.engine = engine;
        // Starting at -1 means no call to loadCar can take the early return until a non-negative
        // car has been loaded.
        this.carIndex = -1;
        this.initialize(false);
    }
    
    /**
     * Also allocates a fresh colour array, so any colours set earlier are lost.
     */
    private void initialize(final boolean b) {
    	this.textureImage = null;
        this.groundType = 0;
        this.colors = new int[5];
        this.reset();
        for (int i = 0; i < this.bodyMeshes.length; ++i) {
            this.bodyMeshes[i] = null;
        }
        // The smoke quad overwrites colour without depth testing but still writes depth.
        this.compositing.setBlending(CompositingMode.REPLACE);
        this.compositing.setDepthTestEnable(false);
        this.compositing.setDepthWriteEnable(true);
        this.appearance.setPolygonMode(this.engine.carPolygonMode);
        this.appearance.setCompositingMode(this.compositing);
        this.vertices.set(0, 4, this.quadPositions);
        this.vertexBuffer.setPositions(this.vertices, 0.03125F, (float[])null);
        int defaultColor = 0;
        // Level variant 3 gets its own default quad colour; every other variant uses opaque black.
        switch (this.engine.level.variant) {
           
        	case 3:
                defaultColor = 0xFF11162A;
                break;
            default:
                defaultColor = -16777216;
                break;
        }
        this.vertexBuffer.setDefaultColor(defaultColor);
        // Created lazily once and kept on the engine; updateTexture draws through this Graphics.
        if (this.engine.offscreenGraphics == null) {
            this.engine.offscreenGraphics = this.engine.offscreenImage.getGraphics();
        }
        this.elapsed = 0.0f;
        this.smokeFrames[0] = 0;
        this.smokeFrames[1] = 32768;
        this.counter = 0;
    }
    
    /**
     * The layout resource is read only when its id is non-negative, and all six loadCar calls pass
     * one. The particle sprites are created only where the engine slot is still null, so they are
     * shared and built once. The texture is always marked dirty at the end.
     */
    private void loadModel(final String modelFile, final int carIndex, final String s, final String wheelFile, final int layoutResource, final boolean refreshTexture) {
        final Mesh[] meshes = this.engine.loadMeshes(modelFile, 1);
        // At least one mesh is required, since slot 0 has no previous slot to copy from.
        for (int i = 0; i < this.bodyMeshes.length; ++i) {
            if (i < meshes.length) {
                this.bodyMeshes[i] = meshes[i];
            }
            else {
                this.bodyMeshes[i] = this.bodyMeshes[i - 1];
            }
        }
        if (layoutResource >= 0) {
            final short[] values = new short[4];
            float scale = 1024.0f;
            final int handle = this.engine.openResource(layoutResource);
            // each record starts with its type, followed by its coordinates
            for (int k = 0; k < 18; ++k) {
                // Which array a record fills depends on the loop index, not on the record: type 1
                // must sit at k 0 to 3, type 2 at 4 to 7, type 4 at 9 to 10 and type 5 at 11 to
                // 17, or the array index falls out of range.
                switch (this.engine.readShort(handle)) {
                case 1:
                    values[3] = this.engine.readShort(handle);
                    values[0] = this.engine.readShort(handle);
                    values[1] = this.engine.readShort(handle);
                    values[2] = this.engine.readShort(handle);
                    // The file order x, y, z is stored as x, z, -y after dividing by 1024; for
                    // example, file values 512, 256, 1024 become 0.5, 1.0, -0.25.
                    this.wheelPositions[k][0] = values[0] / scale;
                    this.wheelPositions[k][1] = values[2] / scale;
                    this.wheelPositions[k][2] = -(values[1] / scale);
                    this.wheelPositions[k][3] = values[3] / scale;
                    break;
                case 2:
                    values[3] = this.engine.readShort(handle);
                    values[0] = this.engine.readShort(handle);
                    values[1] = this.engine.readShort(handle);
                    values[2] = this.engine.readShort(handle);
                    this.lightPositions[k - 4][0] = values[0] / scale;
                    this.lightPositions[k - 4][1] = values[2] / scale;
                    this.lightPositions[k - 4][2] = -(values[1] / scale);
                    break;
                case 3:
                    values[0] = this.engine.readShort(handle);
                    values[1] = this.engine.readShort(handle);
                    values[2] = this.engine.readShort(handle);
                    this.lightDirection[0] = values[0] / scale;
                    this.lightDirection[1] = values[2] / scale;
                    this.lightDirection[2] = -(values[1] / scale);
                    break;
                case 4:
                    values[0] = this.engine.readShort(handle);
                    values[1] = this.engine.readShort(handle);
                    values[2] = this.engine.readShort(handle);
                    this.smokePositions[k - 9][0] = values[0] / scale;
                    this.smokePositions[k - 9][1] = values[2] / scale;
                    this.smokePositions[k - 9][2] = -(values[1] / scale);
                    break;
                case 5:
                    values[0] = this.engine.readShort(handle);
                    values[1] = this.engine.readShort(handle);
                    values[2] = this.engine.readShort(handle);
                    this.exhaustPositions[k - 11][0] = values[0] / scale;
                    this.exhaustPositions[k - 11][1] = values[2] / scale;
                    this.exhaustPositions[k - 11][2] = -(values[1] / scale);
                    break;
                default:
                    break;
                }
            }
            // Closed by the same id it was opened with, after exactly 18 records are consumed.
            this.engine.closeResource(layoutResource);
            // lights.m3g must hold at least three meshes, taken as glow, left and right in that
            // order; each is set to additive compositing with its texture replacing the fragment
            // colour.
            final Mesh[] lightMeshes = this.engine.loadMeshes("lights.m3g", 1);
            this.glowMesh = lightMeshes[0];
            final Appearance glowAppearance = this.glowMesh.getAppearance(0);
            glowAppearance.setCompositingMode(this.engine.additiveCompositing);
            final Texture2D glowTexture = glowAppearance.getTexture(0);
            glowTexture.setBlending(Texture2D.FUNC_REPLACE);
            this.leftLightMesh = lightMeshes[1];
            final Appearance leftAppearance = this.leftLightMesh.getAppearance(0);
            leftAppearance.setCompositingMode(this.engine.additiveCompositing);
            final Texture2D leftTexture = leftAppearance.getTexture(0);
            leftTexture.setBlending(Texture2D.FUNC_REPLACE);
            this.rightLightMesh = lightMeshes[2];
            final Appearance rightAppearance = this.rightLightMesh.getAppearance(0);
            rightAppearance.setCompositingMode(this.engine.additiveCompositing);
            final Texture2D rightTexture = rightAppearance.getTexture(0);
            rightTexture.setBlending(Texture2D.FUNC_REPLACE);
            // A null wheel file clears any wheel mesh from a previous car, so render skips the
            // wheels.
            if (wheelFile == null) {
                this.wheelMesh = null;
            }
            else {
                this.wheelMesh = this.engine.loadMeshes(wheelFile, 1)[0];
            }
        }
        Image image = null;
        // Slots 0 to 3 hold smoke, dust, snow dust and mud in index order, all alpha-blended.
        if (this.engine.sprites == null) {
            this.engine.sprites = new Sprite3D[4];
        }
        if (this.engine.sprites[0] == null) {
        	image = this.engine.loadImage("smoke.png");
            final Image2D spriteImage = new Image2D(Image2D.RGBA, image);
            final Appearance spriteAppearance = new Appearance();
            spriteAppearance.setCompositingMode(this.engine.alphaMode);
            this.engine.sprites[0] = new Sprite3D(true, spriteImage, spriteAppearance);
        }
        if (this.engine.sprites[2] == null) {
        	image = this.engine.loadImage("snow_dust.png");
            final Image2D spriteImage = new Image2D(Image2D.RGBA, image);
            final Appearance spriteAppearance = new Appearance();
            spriteAppearance.setCompositingMode(this.engine.alphaMode);
            this.engine.sprites[2] = new Sprite3D(true, spriteImage, spriteAppearance);
        }
        if (this.engine.sprites[1] == null) {
        	image = this.engine.loadImage("dust.png");
            final Image2D spriteImage = new Image2D(Image2D.RGBA, image);
            final Appearance spriteAppearance = new Appearance();
            spriteAppearance.setCompositingMode(this.engine.alphaMode);
            this.engine.sprites[1] = new Sprite3D(true, spriteImage, spriteAppearance);
        }
        if (this.engine.sprites[3] == null) {
        	image = this.engine.loadImage("mud.png");
            final Image2D spriteImage = new Image2D(Image2D.RGBA, image);
            final Appearance spriteAppearance = new Appearance();
            spriteAppearance.setCompositingMode(this.engine.alphaMode);
            this.engine.sprites[3] = new Sprite3D(true, spriteImage, spriteAppearance);
        }
        if (this.engine.smokeSprite == null) {
        	image = this.engine.loadImage("smoke.png");
            final Image2D spriteImage = new Image2D(Image2D.RGBA, image);
            final Appearance spriteAppearance = new Appearance();
            spriteAppearance.setCompositingMode(this.engine.alphaMode);
            this.engine.smokeSprite = new Sprite3D(true, spriteImage, spriteAppearance);
        }
        if (this.engine.splashSprite == null) {
        	image = this.engine.loadImage("water_splash.png");
            final Image2D spriteImage = new Image2D(Image2D.RGBA, image);
            final Appearance spriteAppearance = new Appearance();
            spriteAppearance.setCompositingMode(this.engine.alphaMode);
            this.engine.splashSprite = new Sprite3D(true, spriteImage, spriteAppearance);
        }
        // The texture path is the model path without its extension plus a suffix, for example
        // car_subaru.m3g becomes car_subaru_texture.png.
        this.textureName = modelFile.substring(0, modelFile.lastIndexOf('.'));
        this.textureName = this.textureName + "_texture.png";
        if (this.textureName.length() > 1) {
            this.textureImage = this.engine.loadImage(this.textureName);
            if (this.textureImage != null) {}
        }
        else {
        	this.textureImage = null;
        }
        this.dirty = true;
        if (refreshTexture) {
            this.updateTexture(false);
        }
    }
    
    /**
     * Stamps the source texture into the top-left of the engine's offscreen image, reads the
     * pixels back, optionally converts them to grey, and writes them back. It then wraps the whole
     * offscreen image as one texture for all three body meshes. The dirty flag is not cleared
     * here, so repeated calls rebuild again.
     */
    public final void updateTexture(final boolean desaturate) {
        if (this.textureImage == null) {
            return;
        }
        if (!this.dirty) {
            return;
        }
        this.engine.offscreenGraphics.setClip(0, 0, this.textureImage.getWidth(), this.textureImage.getHeight());
        this.engine.offscreenGraphics.drawImage(this.textureImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.engine.offscreenGraphics.setClip(0, 0, this.textureImage.getWidth(), this.textureImage.getHeight());
        final int pixelCount = this.textureImage.getWidth() * this.textureImage.getHeight();
        final int[] rgbData = new int[pixelCount];
        // Reads exactly the texture's width by height from the offscreen image's origin, so the
        // offscreen image must be at least that large.
        this.engine.offscreenImage.getRGB(rgbData, 0, this.textureImage.getWidth(), 0, 0, this.textureImage.getWidth(), this.textureImage.getHeight());
        if (desaturate) {
            // brightened grayscale
            for (int i = 0; i < rgbData.length; ++i) {
                final int pixel = rgbData[i];
                // The channel average is doubled and then clamped; for 0x406080 the average is (64
                // + 96 + 128) / 3 = 96, giving 192, so the pixel becomes 0xFFC0C0C0.
                int gray = (((pixel & 0xFF0000) >> 16) + ((pixel & 0xFF00) >> 8) + (pixel & 0xFF)) / 3 << 1;
                if (gray > 255) {
                    gray = 255;
                }
                rgbData[i] = (0xFF000000 | gray | gray << 8 | gray << 16);
            }
        }
        this.engine.offscreenGraphics.drawRGB(rgbData, 0, this.textureImage.getWidth(), 0, 0, this.textureImage.getWidth(), this.textureImage.getHeight(), true);
        // The texture is taken from the whole offscreen image, so its size is that image's size,
        // not the source texture's.
        final Image2D image = new Image2D(Image2D.RGB, this.engine.offscreenImage);
        final Texture2D texture2D = new Texture2D(image);
        texture2D.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
        texture2D.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
        texture2D.setBlending(Texture2D.FUNC_REPLACE);
        // Assumes all three damage slots are filled, which loadModel ensures once a model is
        // loaded.
        for (int i = 0; i < 3; ++i) {
            final Appearance appearance = this.bodyMeshes[i].getAppearance(0);
            appearance.setTexture(0, texture2D);
            appearance.setCompositingMode(this.engine.opaqueCompositing);
        }
    }
    
    /**
     * Mutates the caller's transform. In the non-cockpit path it is moved up by 0.1 plus 0.105,
     * and only the 0.105 is undone at the end, so it returns raised by 0.1. The cockpit path
     * renders just the body and leaves the transform untouched. damageLevel must be 0 to 2.
     */
    public final void render(final int damageLevel, final Transform transform, final boolean isPlayer, final float n2, final boolean braking, final int n3, final boolean cockpit) {
    	final float carLift = 0.1f;
        if (cockpit) {
            if (this.bodyMeshes[damageLevel] != null) {
                this.engine.graphics3D.render(this.bodyMeshes[damageLevel], transform);
            }
            return;
        }
        float bodyLift = 0.105f;
        transform.postTranslate(0.0f, carLift, 0.0f);
        for (int i = 0; i < 4; ++i) {
            this.scratch.set(transform);
            // The wheel sits at its layout point plus its height offset; a height of -64 lowers it
            // by 0.25.
            this.scratch.postTranslate(this.wheelPositions[i][0], this.wheelPositions[i][1] + this.heights[i] * 0.00390625f, this.wheelPositions[i][2]);
            // The negated spin is shifted arithmetically, so a spin of 320 rotates the wheel by
            // -10 degrees about X.
            this.scratch.postRotate(-this.wheelSpin >> 5, 1.0f, 0.0f, 0.0f);
            // Wheels on the positive X side are turned half a turn about Y so the same mesh faces
            // outward on both sides.
            if (this.wheelPositions[i][0] > 0.0f) {
            	this.scratch.postRotate(180.0f, 0.0f, 1.0f, 0.0f);
            }
            if (this.wheelMesh != null) {
                this.engine.graphics3D.render(this.wheelMesh, this.scratch);
            }
        }
        transform.postTranslate(0.0f, bodyLift, 0.0f);
        if (this.bodyMeshes[damageLevel] != null) {
            this.engine.graphics3D.render(this.bodyMeshes[damageLevel], transform);
        }
        if (braking && this.glowMesh != null) {
            // wrap the 24-bit angle difference into the signed range
            int angleDiff = this.carYaw - (this.engine.cameraHeading & 0xFFFFFF);
            // Folding into plus or minus half of 16777216 keeps the shortest way round; a raw
            // difference of 16000000 becomes -777216.
            if (angleDiff > 8388608) {
                angleDiff -= 16777216;
            }
            else if (angleDiff < -8388608) {
                angleDiff += 16777216;
            }
            // The factor is 360 / 16777216, turning 24-bit units into degrees; 4194304 units give
            // 90 degrees.
            final float angleDegrees = Math.abs(angleDiff) * 2.1457672E-5f;
            if (angleDegrees < 90) {
                // The glow shrinks linearly from 0.7 when the car faces the camera's heading to
                // zero at 60 degrees; at 30 degrees it is 0.35, and from 60 degrees on nothing is
                // drawn.
                final float glowScale = 0.7f * ((60 - angleDegrees) / 60);
                if (glowScale > 0.0f) {
                	this.scratch.set(transform);
                	this.scratch.postTranslate(this.lightPositions[2][0], this.lightPositions[2][1], this.lightPositions[2][2]);
                	this.scratch.postScale(glowScale, glowScale, glowScale);
                	this.engine.graphics3D.render(this.glowMesh, this.scratch);
                	this.scratch.set(transform);
                	this.scratch.postTranslate(this.lightPositions[3][0], this.lightPositions[3][1], this.lightPositions[3][2]);
                	this.scratch.postScale(glowScale, glowScale, glowScale);
                	this.engine.graphics3D.render(this.glowMesh, this.scratch);
                }
            }
        }
        // Boost smoke is drawn only for the player car, only while bit 0x1000 of the engine state
        // flags is clear, and only while actor 0's boost timer is positive.
        if (isPlayer && (this.engine.stateFlags & 0x1000) != 0x1000) {
            if (this.engine.actors != null && this.engine.actors[0].boostTimer > 0) {
                // Wraps the index back to 0 before use so it stays within the three appearances.
                if (this.smokeIndex > 2) {
                    this.smokeIndex = 0;
                }
                final Appearance appearance = this.smokeAppearances[this.smokeIndex];
                // In game mode 3 the index does not advance, so the same appearance is reused
                // every frame.
                if (this.engine.gameMode != 3) {
                    ++this.smokeIndex;
                }
                for (int j = 0; j < 2; ++j) {
                	this.scratch.set(transform);
                	this.scratch.postTranslate(this.smokePositions[j][0], this.smokePositions[j][1], this.smokePositions[j][2]);
                	this.engine.graphics3D.render(this.vertexBuffer, this.triangles, appearance, this.scratch);
                }
            }
        }
        // Undoes only the body lift; the earlier 0.1 lift stays applied to the caller's transform.
        transform.postTranslate(0.0f, -bodyLift, 0.0f);
    }
}

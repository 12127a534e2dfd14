package unnamed;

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
    public Mesh[] bodyMeshes = { null, null, null };
    private int carIndex;
    private Image reflectionImage;
    private String textureName;
    private boolean dirty;
    public int lastTime;
    public int rotation;
    private CompositingMode compositing = new CompositingMode();
    private Appearance appearance = new Appearance();
    private VertexArray vertices = new VertexArray(4, 3, 2);
    private VertexBuffer vertexBuffer = new VertexBuffer();
    private TriangleStripArray triangles;
    private int[] stripLengths = { 4 };
    private short[] indices = new short[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    short[] heights = new short[4];
    private float[][] wheelPositions = new float[4][4];
    private float[][] wheelOffsets = new float[4][3];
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
    private int[] keys;
    int state;
    private Mesh wheelMesh;
    Transform scratch;
    
    public final void setKeys(final int[] keys) {
        for (int i = 0; i < 5; ++i) {
            if (this.keys[i] != keys[i]) {
                if (i < 4) {
                    this.dirty = true;
                }
                this.keys[i] = keys[i];
            }
        }
    }
    
    public final void resetKeys(final int n) {
    		this.keys[0] = 8324610;
            this.keys[1] = -1;
            this.keys[2] = -1;
            this.keys[3] = -1;
            this.dirty = true;
    }
    
    public final void loadCar(final int carIndex, final boolean b, final boolean b2, final boolean b3) {
        if (this.carIndex == carIndex && carIndex >= 0) {
            if (b) {
                this.updateTexture(false);
            }
            return;
        }
        this.carIndex = carIndex;
    	 final String wheelMesh = "wheel_coupe.m3g";
         switch (carIndex) {
         case -1:
        	 this.loadModel("car_focusrs.m3g", carIndex, "car_reflection.m3g", wheelMesh, 418, b);
             break;
         case 0:
        	 if (b2) {
        		 this.loadModel("car_citroenc4_ai.m3g", carIndex, "car_reflection.m3g", null, 420, b);
        		 break;
             }
        	 this.loadModel("car_citroenc4.m3g", carIndex, "car_reflection.m3g", wheelMesh, 420, b);
             break;
         case 1:
        	 if (b2) {
        		 this.loadModel("car_focusrs_ai.m3g", carIndex, "car_reflection.m3g", null, 418, b);
        		 break;
             }
             this.loadModel("car_focusrs.m3g", carIndex, "car_reflection.m3g", wheelMesh, 418, b);
             break;
         case 2:
        	 if (b2) {
        		 this.loadModel("car_subaru_ai.m3g", carIndex, "car_reflection.m3g", null, 412, b);
        		 break;
             }
        	 this.loadModel("car_subaru.m3g", carIndex, "car_reflection.m3g", wheelMesh, 412, b);
             break;
         case 3:
        	 if (b2) {
        		 this.loadModel("car_munchis_focus_ai.m3g", carIndex, "car_reflection.m3g", null, 416, b);
        		 break;
             }
        	 this.loadModel("car_munchis_focus.m3g", carIndex, "car_reflection.m3g", wheelMesh, 416, b);
             break;
         case 4:
        	 if (b2) {
        		 this.loadModel("car_stobart_focus_ai.m3g", carIndex, "car_reflection.m3g", null, 414, b);
        		 break;
             }
        	 this.loadModel("car_stobart_focus.m3g", carIndex, "car_reflection.m3g", wheelMesh, 414, b);
             break;
         case 5:
        	 if (b2) {
        		 this.loadModel("car_citroenxsara_ai.m3g", carIndex, "car_reflection.m3g", null, 422, b);
        		 break;
             }
        	 this.loadModel("car_citroenxsara.m3g", carIndex, "car_reflection.m3g", wheelMesh, 422, b);
             break;
             
         }  
    }
    
    public final void reset() {
        for (int i = 0; i < 5; ++i) {
            this.keys[i] = -1;
        }
        this.keys[0] = 10921638;
        this.lastTime = 0;
        this.rotation = 0;
    }
    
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
        this.carIndex = -1;
        this.initialize(false);
    }
    
    private void initialize(final boolean b) {
    	this.reflectionImage = null;
        this.state = 0;
        this.keys = new int[5];
        this.reset();
        for (int i = 0; i < this.bodyMeshes.length; ++i) {
            this.bodyMeshes[i] = null;
        }
        this.compositing.setBlending(68);
        this.compositing.setDepthTestEnable(false);
        this.compositing.setDepthWriteEnable(true);
        this.appearance.setPolygonMode(this.engine.polygonMode2);
        this.appearance.setCompositingMode(this.compositing);
        this.vertices.set(0, 4, this.indices);
        this.vertexBuffer.setPositions(this.vertices, 0.03125F, (float[])null);
        int defaultColor = 0;
        switch (this.engine.level.variant) {
           
        	case 3:
                defaultColor = 0xFF11162A;
                break;
            default:
                defaultColor = -16777216;
                break;
        }
        this.vertexBuffer.setDefaultColor(defaultColor);
        if (this.engine.backBuffer == null) {
            this.engine.backBuffer = this.engine.offscreenImage.getGraphics();
        }
        this.elapsed = 0.0f;
        this.smokeFrames[0] = 0;
        this.smokeFrames[1] = 32768;
        this.counter = 0;
    }
    
    private void loadModel(final String key, final int carIndex, final String s, final String key2, final int n, final boolean b) {
        final Mesh[] loadMeshes = this.engine.loadMeshes(key, 1);
        for (int i = 0; i < this.bodyMeshes.length; ++i) {
            if (i < loadMeshes.length) {
                this.bodyMeshes[i] = loadMeshes[i];
            }
            else {
                this.bodyMeshes[i] = this.bodyMeshes[i - 1];
            }
        }
        if (n >= 0) {
            final short[] array = new short[4];
            float n2 = 1024.0f;
            final int j = this.engine.openResource(n);
            // each record starts with its type, followed by its coordinates
            for (int k = 0; k < 18; ++k) {
                switch (this.engine.readShort(j)) {
                case 1:
                    array[3] = this.engine.readShort(j);
                    array[0] = this.engine.readShort(j);
                    array[1] = this.engine.readShort(j);
                    array[2] = this.engine.readShort(j);
                    this.wheelPositions[k][0] = array[0] / n2;
                    this.wheelPositions[k][1] = array[2] / n2;
                    this.wheelPositions[k][2] = -(array[1] / n2);
                    this.wheelPositions[k][3] = array[3] / n2;
                    break;
                case 2:
                    array[3] = this.engine.readShort(j);
                    array[0] = this.engine.readShort(j);
                    array[1] = this.engine.readShort(j);
                    array[2] = this.engine.readShort(j);
                    this.wheelOffsets[k - 4][0] = array[0] / n2;
                    this.wheelOffsets[k - 4][1] = array[2] / n2;
                    this.wheelOffsets[k - 4][2] = -(array[1] / n2);
                    break;
                case 3:
                    array[0] = this.engine.readShort(j);
                    array[1] = this.engine.readShort(j);
                    array[2] = this.engine.readShort(j);
                    this.lightDirection[0] = array[0] / n2;
                    this.lightDirection[1] = array[2] / n2;
                    this.lightDirection[2] = -(array[1] / n2);
                    break;
                case 4:
                    array[0] = this.engine.readShort(j);
                    array[1] = this.engine.readShort(j);
                    array[2] = this.engine.readShort(j);
                    this.smokePositions[k - 9][0] = array[0] / n2;
                    this.smokePositions[k - 9][1] = array[2] / n2;
                    this.smokePositions[k - 9][2] = -(array[1] / n2);
                    break;
                case 5:
                    array[0] = this.engine.readShort(j);
                    array[1] = this.engine.readShort(j);
                    array[2] = this.engine.readShort(j);
                    this.exhaustPositions[k - 11][0] = array[0] / n2;
                    this.exhaustPositions[k - 11][1] = array[2] / n2;
                    this.exhaustPositions[k - 11][2] = -(array[1] / n2);
                    break;
                default:
                    break;
                }
            }
            this.engine.closeResource(n);
            final Mesh[] loadMeshes2 = this.engine.loadMeshes("lights.m3g", 1);
            this.glowMesh = loadMeshes2[0];
            final Appearance appearance = this.glowMesh.getAppearance(0);
            appearance.setCompositingMode(this.engine.compositingMode);
            final Texture2D texture = appearance.getTexture(0);
            texture.setBlending(228);
            this.leftLightMesh = loadMeshes2[1];
            final Appearance appearance2 = this.leftLightMesh.getAppearance(0);
            appearance2.setCompositingMode(this.engine.compositingMode);
            final Texture2D texture2 = appearance2.getTexture(0);
            texture2.setBlending(228);
            this.rightLightMesh = loadMeshes2[2];
            final Appearance appearance3 = this.rightLightMesh.getAppearance(0);
            appearance3.setCompositingMode(this.engine.compositingMode);
            final Texture2D texture3 = appearance3.getTexture(0);
            texture3.setBlending(228);
            if (key2 == null) {
                this.wheelMesh = null;
            }
            else {
                this.wheelMesh = this.engine.loadMeshes(key2, 1)[0];
            }
        }
        Image image2 = null;
        if (this.engine.sprites == null) {
            this.engine.sprites = new Sprite3D[4];
        }
        if (this.engine.sprites[0] == null) {
        	image2 = this.engine.loadImage("smoke.png");
            final Image2D image3D = new Image2D(100, image2);
            final Appearance appearance4 = new Appearance();
            appearance4.setCompositingMode(this.engine.alphaMode);
            this.engine.sprites[0] = new Sprite3D(true, image3D, appearance4);
        }
        if (this.engine.sprites[2] == null) {
        	image2 = this.engine.loadImage("snow_dust.png");
            final Image2D image3D2 = new Image2D(100, image2);
            final Appearance appearance5 = new Appearance();
            appearance5.setCompositingMode(this.engine.alphaMode);
            this.engine.sprites[2] = new Sprite3D(true, image3D2, appearance5);
        }
        if (this.engine.sprites[1] == null) {
        	image2 = this.engine.loadImage("dust.png");
            final Image2D image3D3 = new Image2D(100, image2);
            final Appearance appearance6 = new Appearance();
            appearance6.setCompositingMode(this.engine.alphaMode);
            this.engine.sprites[1] = new Sprite3D(true, image3D3, appearance6);
        }
        if (this.engine.sprites[3] == null) {
        	image2 = this.engine.loadImage("mud.png");
            final Image2D image3D4 = new Image2D(100, image2);
            final Appearance appearance7 = new Appearance();
            appearance7.setCompositingMode(this.engine.alphaMode);
            this.engine.sprites[3] = new Sprite3D(true, image3D4, appearance7);
        }
        if (this.engine.cursorSprite == null) {
        	image2 = this.engine.loadImage("smoke.png");
            final Image2D image3D5 = new Image2D(100, image2);
            final Appearance appearance8 = new Appearance();
            appearance8.setCompositingMode(this.engine.alphaMode);
            this.engine.cursorSprite = new Sprite3D(true, image3D5, appearance8);
        }
        if (this.engine.overlaySprite == null) {
        	image2 = this.engine.loadImage("water_splash.png");
            final Image2D image3D6 = new Image2D(100, image2);
            final Appearance appearance9 = new Appearance();
            appearance9.setCompositingMode(this.engine.alphaMode);
            this.engine.overlaySprite = new Sprite3D(true, image3D6, appearance9);
        }
        this.textureName = key.substring(0, key.lastIndexOf(46));
        this.textureName = this.textureName + "_texture.png";
        if (this.textureName.length() > 1) {
            this.reflectionImage = this.engine.loadImage(this.textureName);
            if (this.reflectionImage != null) {}
        }
        else {
        	this.reflectionImage = null;
        }
        this.dirty = true;
        if (b) {
            this.updateTexture(false);
        }
    }
    
    public final void updateTexture(final boolean b) {
        if (this.reflectionImage == null) {
            return;
        }
        if (!this.dirty) {
            return;
        }
        this.engine.backBuffer.setClip(0, 0, this.reflectionImage.getWidth(), this.reflectionImage.getHeight());
        this.engine.backBuffer.drawImage(this.reflectionImage, 0, 0, 20);
        this.engine.backBuffer.setClip(0, 0, this.reflectionImage.getWidth(), this.reflectionImage.getHeight());
        final int n = this.reflectionImage.getWidth() * this.reflectionImage.getHeight();
        final int[] rgbData = new int[n];
        this.engine.offscreenImage.getRGB(rgbData, 0, this.reflectionImage.getWidth(), 0, 0, this.reflectionImage.getWidth(), this.reflectionImage.getHeight());
        if (b) {
            // brightened grayscale
            for (int i = 0; i < rgbData.length; ++i) {
                final int n2 = rgbData[i];
                int n3 = (((n2 & 0xFF0000) >> 16) + ((n2 & 0xFF00) >> 8) + (n2 & 0xFF)) / 3 << 1;
                if (n3 > 255) {
                    n3 = 255;
                }
                rgbData[i] = (0xFF000000 | n3 | n3 << 8 | n3 << 16);
            }
        }
        this.engine.backBuffer.drawRGB(rgbData, 0, this.reflectionImage.getWidth(), 0, 0, this.reflectionImage.getWidth(), this.reflectionImage.getHeight(), true);
        final Image2D image2 = new Image2D(99, this.engine.offscreenImage);
        final Texture2D texture2D = new Texture2D(image2);
        texture2D.setFiltering(208, 210);
        texture2D.setWrapping(241, 241);
        texture2D.setBlending(228);
        for (int n5 = 0; n5 < 3; ++n5) {
            final Appearance appearance = this.bodyMeshes[n5].getAppearance(0);
            appearance.setTexture(0, texture2D);
            appearance.setCompositingMode(this.engine.opaqueCompositing);
        }
    }
    
    public final void render(final int n, final Transform transform, final boolean b, final float n2, final boolean b2, final int n3, final boolean b3) {
    	final float m = 0.1f;
        if (b3) {
            if (this.bodyMeshes[n] != null) {
                this.engine.graphics3D.render(this.bodyMeshes[n], transform);
            }
            return;
        }
        float m2 = 0.105f;
        transform.postTranslate(0.0f, m, 0.0f);
        for (int i = 0; i < 4; ++i) {
            final int n4 = i;
            final Transform transform2 = transform;
            this.scratch.set(transform2);
            this.scratch.postTranslate(this.wheelPositions[n4][0], this.wheelPositions[n4][1] + this.heights[n4] * 0.00390625f, this.wheelPositions[n4][2]);
            this.scratch.postRotate(-this.rotation >> 5, 1.0f, 0.0f, 0.0f);
            if (this.wheelPositions[n4][0] > 0.0f) {
            	this.scratch.postRotate(180.0f, 0.0f, 1.0f, 0.0f);
            }
            if (this.wheelMesh != null) {
                this.engine.graphics3D.render(this.wheelMesh, this.scratch);
            }
        }
        transform.postTranslate(0.0f, m2, 0.0f);
        if (this.bodyMeshes[n] != null) {
            this.engine.graphics3D.render(this.bodyMeshes[n], transform);
        }
        if (b2 && this.glowMesh != null) {
            // wrap the 24-bit angle difference into the signed range
            int n5 = this.lastTime - (this.engine.cameraY & 0xFFFFFF);
            if (n5 > 8388608) {
                n5 -= 16777216;
            }
            else if (n5 < -8388608) {
                n5 += 16777216;
            }
            final float n6 = Math.abs(n5) * 2.1457672E-5f;
            if (n6 < 90) {
                final float n7 = 0.7f * ((60 - n6) / 60);
                if (n7 > 0.0f) {
                	this.scratch.set(transform);
                	this.scratch.postTranslate(this.wheelOffsets[2][0], this.wheelOffsets[2][1], this.wheelOffsets[2][2]);
                	this.scratch.postScale(n7, n7, n7);
                	this.engine.graphics3D.render(this.glowMesh, this.scratch);
                	this.scratch.set(transform);
                	this.scratch.postTranslate(this.wheelOffsets[3][0], this.wheelOffsets[3][1], this.wheelOffsets[3][2]);
                	this.scratch.postScale(n7, n7, n7);
                	this.engine.graphics3D.render(this.glowMesh, this.scratch);
                }
            }
        }
        if (b && (this.engine.stateFlags & 0x1000) != 0x1000) {
            final Transform transform3 = transform;
            if (this.engine.actors != null && this.engine.actors[0].boostTimer > 0) {
                if (this.smokeIndex > 2) {
                    this.smokeIndex = 0;
                }
                final Appearance appearance = this.smokeAppearances[this.smokeIndex];
                if (this.engine.gameMode != 3) {
                    ++this.smokeIndex;
                }
                for (int j = 0; j < 2; ++j) {
                	this.scratch.set(transform3);
                	this.scratch.postTranslate(this.smokePositions[j][0], this.smokePositions[j][1], this.smokePositions[j][2]);
                	this.engine.graphics3D.render(this.vertexBuffer, this.triangles, appearance, this.scratch);
                }
            }
        }
        transform.postTranslate(0.0f, -m2, 0.0f);
    }
}

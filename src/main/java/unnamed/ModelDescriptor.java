package unnamed;

final class ModelDescriptor {
    final GameScreen owner;
    public int typeId;
    public int variant;
    private int seed;
    public int spriteId;
    public boolean visible;
    public int width;
    public int height;
    public int depthLevel;
    public int maxHealth;
    public boolean hasShadow;
    public boolean hasGlow;
    public int speed;
    public int angle;
    public int hitPoints;
    public int[] xs;
    public int[] ys;
    public int[] zs;
    public int kind;
    public int subKind;
    public int colour;
    public int frame;
    public boolean dead;
    public boolean active;
    public int startX;
    public int startY;
    public String modelName;
    public int modelId;
    public String textureName;
    public int textureId;
    public int altSpriteId;
    public int shadowId;
    public short tier;
    public boolean hidden;
    public boolean locked;
    public int needsReload;
    public int state;

    public ModelDescriptor(GameScreen owner) {
        this.owner = owner;
    }

    private void setPosition(int x, int y, int z, int w) {
        this.startX = x;
        this.startY = -1;
    }

    private void setType(int kind, int subKind, boolean unusedFlag, int unusedA, int unusedB, int unusedC, String textureName, int textureId, String modelName, int modelId) {
        this.kind = kind;
        this.subKind = subKind;
        this.dead = false;
        this.modelName = modelName;
        this.modelId = modelId;
        this.textureName = textureName;
        this.textureId = textureId;
        switch (this.subKind) {
            case 82:
                this.colour = 0x78B2FF;
                break;
            case 88:
                this.colour = 0x828886;
                break;
            case 94:
                this.colour = 0x3CA1FF;
                break;
            case 100:
                this.colour = 0x849CA9;
                break;
            case 112:
                this.colour = 0xC6CBD1;
                break;
            case 118:
                this.colour = 0x6565FF;
                break;
            default:
                this.colour = 0xFFFFFF;
        }
    }

    final void setup(int type, int seed) {
        this.typeId = type;
        this.seed = seed;
        if (this.seed < 0) {
            this.seed = Math.abs(owner.nextRandom()) % 4;
        }
        this.altSpriteId = -1;
        this.visible = false;
        this.active = false;
        this.locked = false;
        this.frame = 0;
        if (this.typeId == owner.kindMountain) {
            setType(551, 82, false, -1, -1, -1, "obj_c.m3g", 553, "sp_ext.m3g", 545);
            setPosition(555, -1, -1, -1);
            this.variant = 2;
            this.altSpriteId = 547;
            this.spriteId = 543;
            this.shadowId = 541;
            this.tier = 1;
            this.hidden = false;
        } else if (this.typeId == owner.kindDesert) {
            setType(507, 118, false, -1, -1, -1, "obj_d.m3g", 519, "norway_ext.m3g", 513);
            setPosition(521, -1, -1, -1);
            this.altSpriteId = 515;
            this.spriteId = 511;
            this.variant = 3;
            this.shadowId = 509;
            this.tier = 3;
            this.hidden = false;
        } else if (this.typeId == owner.bestIndex) {
            setType(560, 100, false, -1, -1, -1, "obj_a.m3g", 570, "wls_fence.m3g", 558);
            setPosition(572, -1, -1, -1);
            this.variant = 0;
            this.altSpriteId = 566;
            this.spriteId = 564;
            this.shadowId = 562;
            this.tier = 1;
            this.hidden = false;
        }
        if (this.typeId == owner.kindCity) {
            setType(538, 94, false, -1, -1, -1, "obj_a.m3g", 528, "NZ_ext.m3g", 530);
            setPosition(536, -1, -1, -1);
            this.variant = 0;
            this.altSpriteId = 532;
            this.spriteId = 526;
            this.shadowId = 524;
            this.tier = 2;
            this.hidden = false;
        }
        if (this.typeId == 0) {
            setType(488, 106, false, -1, -1, -1, "obj_c.m3g", 498, "mc_ext.m3g", 502);
            setPosition(504, -1, -1, -1);
            this.variant = 2;
            this.altSpriteId = 494;
            this.spriteId = 500;
            this.shadowId = 490;
            this.tier = 3;
            this.hidden = false;
        } else if (this.typeId == owner.kindForest) {
            setType(454, 82, false, -1, -1, -1, "obj_a.m3g", 466, "greece_ext.m3g", 460);
            setPosition(468, -1, -1, -1);
            this.variant = 0;
            this.altSpriteId = 462;
            this.spriteId = 458;
            this.shadowId = 456;
            this.tier = 2;
            this.hidden = false;
        } else if (this.typeId == owner.kindSnow) {
            setType(471, 112, false, -1, -1, -1, "obj_b.m3g", 483, "mexico_ext.m3g", 477);
            setPosition(485, -1, -1, -1);
            this.variant = 1;
            this.altSpriteId = 479;
            this.spriteId = 475;
            this.shadowId = 473;
            this.tier = 3;
            this.hidden = false;
        } else if (this.typeId == owner.kindCoast) {
            setType(439, 88, false, -1, -1, -1, "obj_a.m3g", 445, "fin_ext.m3g", 437);
            setPosition(451, -1, -1, -1);
            this.variant = 0;
            this.altSpriteId = 447;
            this.spriteId = 443;
            this.shadowId = 441;
            this.tier = 2;
            this.hidden = false;
        }
    }

}

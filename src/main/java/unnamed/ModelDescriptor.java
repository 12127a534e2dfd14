/*
 * Describes one stage. setup(type, seed) picks the branch that matches the owner's stage constants
 * and fills in resource ids for the track, the sky tile, the models and the path, plus the
 * checkpoint, marker and waypoint tables, a variant and a required place. setResources also turns
 * the sky tile into an RGB sky colour, and setPath records the path id. The owner GameScreen
 * supplies the stage constants and the random source used when the seed is negative.
 */
package unnamed;

final class ModelDescriptor {
    final GameScreen owner;
    public int typeId;
    public int variant;
    /**
     * Stored by setup; a negative argument is replaced with a random value from 0 to 3.
     */
    private int seed;
    public int markerTableId;
    public boolean visible;
    public int gameType;
    public int laps;
    public int rivalCount;
    public int maxHealth;
    public boolean hasShadow;
    public boolean hasGlow;
    public int restartCount;
    public int stageScore;
    public int timeLimit;
    public int[] checkpointBonuses;
    public int[] rivalTimes;
    public int[] splitTimes;
    public int trackId;
    public int skyTile;
    public int skyColour;
    public int skyHorizon;
    public boolean dead;
    public boolean active;
    public int pathId;
    public int altPathId;
    public String modelName;
    public int modelId;
    public String objectModelName;
    public int placementsId;
    public int checkpointTableId;
    public int waypointTableId;
    public short requiredPlace;
    public boolean hidden;
    public boolean locked;
    public int needsReload;
    public int state;

    public ModelDescriptor(GameScreen owner) {
        this.owner = owner;
    }

    /**
     * Only the path argument is kept, and each call sets altPathId back to -1.
     */
    private void setPath(int path, int y, int z, int w) {
        this.pathId = path;
        this.altPathId = -1;
    }

    /**
     * Also clears dead on every call, whatever the tile or model values.
     */
    private void setResources(int track, int sky, boolean unusedFlag, int unusedA, int unusedB, int unusedC, String objectModel, int placements, String modelName, int modelId) {
        this.trackId = track;
        this.skyTile = sky;
        this.dead = false;
        this.modelName = modelName;
        this.modelId = modelId;
        this.objectModelName = objectModel;
        this.placementsId = placements;
        // Any sky tile without a case here falls back to white. For example, tile 106, used for
        // type 0, gets 0xFFFFFF, while tile 82 gets 0x78B2FF.
        switch (this.skyTile) {
            case 82:
                this.skyColour = 0x78B2FF;
                break;
            case 88:
                this.skyColour = 0x828886;
                break;
            case 94:
                this.skyColour = 0x3CA1FF;
                break;
            case 100:
                this.skyColour = 0x849CA9;
                break;
            case 112:
                this.skyColour = 0xC6CBD1;
                break;
            case 118:
                this.skyColour = 0x6565FF;
                break;
            default:
                this.skyColour = 0xFFFFFF;
        }
    }

    /**
     * For a type that matches no branch, only the resets below change; the resource ids keep
     * whatever values an earlier call left.
     */
    final void setup(int type, int seed) {
        this.typeId = type;
        this.seed = seed;
        if (this.seed < 0) {
            // Math.abs of a random int modulo 4 gives 0 to 3, so -7 becomes 7 and then 3.
            // Math.abs(Integer.MIN_VALUE) stays negative, but its remainder by 4 is 0, so the
            // range still holds.
            this.seed = Math.abs(owner.nextRandom()) % 4;
        }
        // These resets run before any branch, so a matching branch overrides checkpointTableId and
        // -1 remains only when none matches.
        this.checkpointTableId = -1;
        this.visible = false;
        this.active = false;
        this.locked = false;
        this.skyHorizon = 0;
        // The branches form three independent groups: Spain to Wales, then New Zealand, then type
        // 0 to Finland. If constants from different groups are equal, the later group's values
        // overwrite the earlier ones.
        if (this.typeId == owner.rallySpain) {
            setResources(551, 82, false, -1, -1, -1, "obj_c.m3g", 553, "sp_ext.m3g", 545);
            setPath(555, -1, -1, -1);
            this.variant = 2;
            this.checkpointTableId = 547;
            this.markerTableId = 543;
            this.waypointTableId = 541;
            this.requiredPlace = 1;
            this.hidden = false;
        } else if (this.typeId == owner.rallyNorway) {
            setResources(507, 118, false, -1, -1, -1, "obj_d.m3g", 519, "norway_ext.m3g", 513);
            setPath(521, -1, -1, -1);
            this.checkpointTableId = 515;
            this.markerTableId = 511;
            this.variant = 3;
            this.waypointTableId = 509;
            this.requiredPlace = 3;
            this.hidden = false;
        } else if (this.typeId == owner.rallyWales) {
            setResources(560, 100, false, -1, -1, -1, "obj_a.m3g", 570, "wls_fence.m3g", 558);
            setPath(572, -1, -1, -1);
            this.variant = 0;
            this.checkpointTableId = 566;
            this.markerTableId = 564;
            this.waypointTableId = 562;
            this.requiredPlace = 1;
            this.hidden = false;
        }
        if (this.typeId == owner.rallyNewZealand) {
            setResources(538, 94, false, -1, -1, -1, "obj_a.m3g", 528, "NZ_ext.m3g", 530);
            setPath(536, -1, -1, -1);
            this.variant = 0;
            this.checkpointTableId = 532;
            this.markerTableId = 526;
            this.waypointTableId = 524;
            this.requiredPlace = 2;
            this.hidden = false;
        }
        // Type 0 is tested as a literal, so if any owner stage constant is also 0 this branch is
        // taken instead of Greece, Mexico or Finland.
        if (this.typeId == 0) {
            setResources(488, 106, false, -1, -1, -1, "obj_c.m3g", 498, "mc_ext.m3g", 502);
            setPath(504, -1, -1, -1);
            this.variant = 2;
            this.checkpointTableId = 494;
            this.markerTableId = 500;
            this.waypointTableId = 490;
            this.requiredPlace = 3;
            this.hidden = false;
        } else if (this.typeId == owner.rallyGreece) {
            setResources(454, 82, false, -1, -1, -1, "obj_a.m3g", 466, "greece_ext.m3g", 460);
            setPath(468, -1, -1, -1);
            this.variant = 0;
            this.checkpointTableId = 462;
            this.markerTableId = 458;
            this.waypointTableId = 456;
            this.requiredPlace = 2;
            this.hidden = false;
        } else if (this.typeId == owner.rallyMexico) {
            setResources(471, 112, false, -1, -1, -1, "obj_b.m3g", 483, "mexico_ext.m3g", 477);
            setPath(485, -1, -1, -1);
            this.variant = 1;
            this.checkpointTableId = 479;
            this.markerTableId = 475;
            this.waypointTableId = 473;
            this.requiredPlace = 3;
            this.hidden = false;
        } else if (this.typeId == owner.rallyFinland) {
            setResources(439, 88, false, -1, -1, -1, "obj_a.m3g", 445, "fin_ext.m3g", 437);
            setPath(451, -1, -1, -1);
            this.variant = 0;
            this.checkpointTableId = 447;
            this.markerTableId = 443;
            this.waypointTableId = 441;
            this.requiredPlace = 2;
            this.hidden = false;
        }
    }

}

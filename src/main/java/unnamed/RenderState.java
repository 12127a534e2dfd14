package unnamed;

final class RenderState {
    public short stateA;
    public short stateB;
    public int timer;
    public int count;
    public int phase;
    public int target;
    public int flags;

    public RenderState() {
        reset();
    }

    public final void reset() {
        stateB = -1;
        stateA = -1;
        flags = 0;
        target = 0;
        phase = 0;
        timer = 0;
        count = 0;
    }

}

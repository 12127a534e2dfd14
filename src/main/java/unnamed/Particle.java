package unnamed;

/** One smoke, dust or splash particle of a car: position, speed, time left and kind. */
final class Particle
{
    /**
     * A plain holder; every field is public and starts at zero.
     */
    public int x;
    public int y;
    public int z;
    public int vx;
    public int vy;
    public int vz;
    public int life;
    public int type;
}

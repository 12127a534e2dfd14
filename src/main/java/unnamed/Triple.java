/*
 * Plain holder for three integer map coordinates, with no behavior.
 */
package unnamed;

final class Triple
{
    public int mapX;
    public int mapY;
    public int mapZ;
}

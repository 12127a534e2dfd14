/*
 * Keeps an enabled flag and a level taken from the constructor's pressed and x arguments; the
 * other arguments are not stored.
 */
package unnamed;

final class Setting
{
    public final boolean enabled;
    public final int level;

    public Setting(int buttonImage, int buttonImageDown, boolean pressed, int x, int y, String text)
    {
        this.enabled = pressed;
        this.level = x;
    }
}

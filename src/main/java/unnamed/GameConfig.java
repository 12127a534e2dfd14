/*
 * Holds mutable static settings shared across the program: four horizontal offsets, a padding
 * value and two boolean switches.
 */
package unnamed;

public final class GameConfig extends BaseConfig {
    public static int timerOffsetX = 11;
    public static int timeLeftOffsetX = 12;
    public static int positionOffsetX = -8;
    public static int damageOffsetX = -8;
    public static int padding = 18;
    public static boolean secondsRoundDown = true;
    public static boolean menuBeforeSound = true;
}

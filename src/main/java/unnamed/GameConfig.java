package unnamed;

public final class GameConfig extends BaseConfig {
    public static int fontSize = 11;
    public static int lineGap = 12;
    public static int offsetX = -8;
    public static int offsetY = -8;
    public static int padding = 18;
    public static boolean wrapEnabled = true;
    public static boolean centerEnabled = true;
}

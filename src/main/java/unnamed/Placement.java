/*
 * Holds one menu entry: a title label, action flags, an argument value and a submenu node, and
 * each entry starts out enabled.
 */
package unnamed;

final class Placement {
    public boolean enabled;
    public int titleLabel;
    public int actionFlags;
    public int argument;
    public TreeNode submenu;

    public Placement(int title, int flags, int value, TreeNode menu) {
        this.titleLabel = title;
        this.actionFlags = flags;
        this.argument = value;
        this.submenu = menu;
        this.enabled = true;
    }
}

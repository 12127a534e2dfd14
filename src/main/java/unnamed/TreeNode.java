/*
 * Menu node over an array of Placement items, of which only the first count are used. Construction
 * links each item's submenu back to this node as its parent, giving upward navigation.
 */
package unnamed;

final class TreeNode
{
    public int titleLabel;
    public Placement[] children;
    public TreeNode parent = null;
    public int marked = 0;
    public int childCount;
    public int menuKind;

    public TreeNode(int title, Placement[] items, int count, int kind)
    {
        this.menuKind = kind;
        this.children = items;
        this.childCount = count;
        this.titleLabel = title;
        for (int i = 0; i < this.childCount; i++)
            if (this.children[i].submenu != null)
                this.children[i].submenu.parent = this;
    }
}

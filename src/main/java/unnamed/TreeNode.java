package unnamed;

final class TreeNode
{
    public int index;
    public Placement[] children;
    public TreeNode parent = null;
    public int marked = 0;
    public int childCount;
    public int level;

    public TreeNode(int index, Placement[] element, int count, int level)
    {
        this.level = level;
        this.children = element;
        this.childCount = count;
        this.index = index;
        for (int i = 0; i < this.childCount; i++)
            if (this.children[i].model != null)
                this.children[i].model.parent = this;
    }
}

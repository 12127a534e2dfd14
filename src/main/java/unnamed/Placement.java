package unnamed;

final class Placement {
    public boolean enabled;
    public int posX;
    public int posY;
    public int depth;
    public TreeNode model;

    public Placement(int posX, int posY, int depth, TreeNode model) {
        this.posX = posX;
        this.posY = posY;
        this.depth = depth;
        this.model = model;
        this.enabled = true;
    }
}

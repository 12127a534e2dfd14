package unnamed;

final class Triple
{
    public int first;
    public int second;
    public int third;
}

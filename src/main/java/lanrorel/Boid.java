package lanrorel;

/**
 * One boid: its number, its position in panel pixels and its heading in degrees (0 points right,
 * 90 points up). Simulate moves it; BoidPanel draws it.
 */
public class Boid {
    public int number;
    public double x;
    public double y;
    public double dir;

    public Boid(int number, double x, double y, double dir) {
        this.number = number;
        this.x = x;
        this.y = y;
        this.dir = dir;
    }
}

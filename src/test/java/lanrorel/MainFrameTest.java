/*
 * Tests the running program through MainFrame's menu, acting on the Swing event thread and reading
 * the boids from the panel's vector. click chooses an item and copies each boid's number, position
 * and heading at once; runThenStop lets the Simulate thread move them, then chooses Stop and
 * copies them again. The test then compares the two copies. Each test gets a fresh visible frame
 * and ends by choosing Stop and disposing it. Painting into an offscreen image checks the drawn
 * colours, and a recording vector checks which thread paints.
 */
package lanrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the real MainFrame through its menu (items 0 Kaczuszki, 1 Japońscy turyści, 2 Stop).
 * Needs a display.
 */
public class MainFrameTest {
    /**
     * Color.getRGB includes an opaque alpha byte, as BufferedImage.getRGB does for a TYPE_INT_RGB
     * pixel, so pixels compare with plain ==.
     */
    private static final int RED = Color.RED.getRGB();
    private static final int YELLOW = Color.YELLOW.getRGB();
    /** Obstacle centres as offsets from (w, h/2), as BoidPanel draws them. */
    private static final int[][] OBSTACLES = {{-300, 0}, {-700, 0}, {-500, -100}, {-500, 100}, {-200, -100}, {-200, 100}};

    private MainFrame frame;
    private BoidPanel panel;

    @Before
    public void showFrame() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = new MainFrame();
            // Wide enough that the farthest obstacle, 700 pixels left of the panel's right edge,
            // still lies inside the panel.
            frame.setSize(820, 800);
            frame.setVisible(true);
            panel = (BoidPanel) frame.getContentPane().getComponent(0);
        });
    }

    @After
    public void closeFrame() throws Exception {
        // Stop comes first so the simulation is told to end before its frame goes away.
        click(2);
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /** Chooses menu item n and returns the boids' positions as they were right after it. */
    private double[][] click(int n) throws Exception {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the copy back.
        double[][][] start = new double[1][][];
        // Clicking and copying in one event-thread task means the copy is taken before any later
        // event runs.
        SwingUtilities.invokeAndWait(() -> {
            frame.getJMenuBar().getMenu(0).getItem(n).doClick();
            start[0] = positions();
        });
        return start[0];
    }

    private double[][] positions() {
        Vector<Boid> bv = panel.bv;
        // Null while no job has been chosen, which stopFreezesTheBoids expects from Stop on a
        // fresh frame.
        if (bv == null) {
            return null;
        }
        double[][] p = new double[bv.size()][];
        for (int i = 0; i < p.length; i++) {
            Boid b = bv.get(i);
            // Row layout is number, x, y, dir; copying the fields keeps the row fixed while the
            // boid moves on.
            p[i] = new double[] {b.number, b.x, b.y, b.dir};
        }
        return p;
    }

    /** Lets the simulation run, then chooses Stop and waits out its last tick. */
    private double[][] runThenStop(long millis) throws Exception {
        Thread.sleep(millis);
        click(2);
        // Half a second gives a tick already under way time to finish, so later reads see settled
        // positions.
        Thread.sleep(500);
        return positions();
    }

    private BufferedImage paintPanel() throws Exception {
        BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Calls paint directly into the image's Graphics, so the test needs no screen capture.
        SwingUtilities.invokeAndWait(() -> panel.paint(img.getGraphics()));
        return img;
    }

    private static boolean hasColour(BufferedImage img, int rgb) {
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                if (img.getRGB(x, y) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Boid vector that notes which threads iterate it, as BoidPanel does when it paints. */
    private static class PaintRecorder extends Vector<Boid> {
        /**
         * Volatile because the event thread or the simulation thread sets these while the test
         * thread reads them.
         */
        volatile boolean onEventThread;
        volatile boolean offEventThread;

        PaintRecorder(Vector<Boid> bv) {
            super(bv);
        }

        @Override
        public synchronized Iterator<Boid> iterator() {
            if (SwingUtilities.isEventDispatchThread()) {
                onEventThread = true;
            } else {
                offEventThread = true;
            }
            return super.iterator();
        }
    }

    private static double dist(double x1, double y1, double x2, double y2) {
        return Math.hypot(x1 - x2, y1 - y2);
    }

    /** Checks numbers 1..count in order, the placement box and the spacing of the starting boids. */
    private static void assertPlaced(double[][] p, int count, int minX, int maxX, int minY, int maxY) {
        assertEquals(count, p.length);
        for (int i = 0; i < count; i++) {
            assertEquals(i + 1, (int) p[i][0]);
            assertTrue(p[i][1] >= minX && p[i][1] <= maxX && p[i][2] >= minY && p[i][2] <= maxY);
        }
        // Starting boids must be at least 21 apart; after moving, the checks allow 20.
        assertSpaced(p, 0, 21);
    }

    private static void assertSpaced(double[][] p, int from, double min) {
        for (int i = from; i < p.length; i++) {
            for (int j = i + 1; j < p.length; j++) {
                assertTrue("boids " + (i + 1) + " and " + (j + 1) + " too close",
                        dist(p[i][1], p[i][2], p[j][1], p[j][2]) >= min);
            }
        }
    }

    @Test
    public void ducksFollowTheRedLeader() throws Exception {
        double[][] start = click(0);
        assertPlaced(start, 40, 50, 449, 50, 449);
        BufferedImage img = paintPanel();
        assertTrue(hasColour(img, RED));
        assertTrue(hasColour(img, YELLOW));
        // The simulation's paints must run on the event thread, where the menu fills the vector.
        PaintRecorder painted = new PaintRecorder(panel.bv);
        // Swapped on the event thread so every paint queued afterwards iterates the recorder.
        SwingUtilities.invokeAndWait(() -> panel.bv = painted);

        double[][] end = runThenStop(3000);
        assertTrue(painted.onEventThread);
        assertFalse(painted.offEventThread);
        int moved = 0;
        for (int i = 0; i < end.length; i++) {
            if (end[i][1] != start[i][1] || end[i][2] != start[i][2]) {
                moved++;
            }
        }
        // More than half of the 40 ducks must have changed position.
        assertTrue(moved > 20);
        double[] leader = end[0];
        assertTrue(leader[1] >= 10 && leader[1] <= panel.getWidth() - 10);
        assertTrue(leader[2] >= 10 && leader[2] <= panel.getHeight() - 10);
        assertSpaced(end, 1, 20);
        int towardLeader = 0;
        for (int i = 1; i < end.length; i++) {
            // y is subtracted the other way round because panel y grows downward while a heading
            // of 90 points up; leader (100,100), boid (0,200) gives atan2(100,100) = 45, up and
            // right.
            double toLeader = Math.toDegrees(Math.atan2(end[i][2] - leader[2], leader[1] - end[i][1]));
            // Folds the difference into 0..180, with +540 keeping Java's % non-negative; dir 350,
            // toLeader 10 gives |(340+540)%360-180| = 20.
            double off = Math.abs(((end[i][3] - toLeader) % 360 + 540) % 360 - 180);
            if (off < 90) {
                towardLeader++;
            }
        }
        // With 40 boids this needs at least 21 of the 39 followers, as the leader itself is not
        // counted.
        assertTrue(towardLeader > end.length / 2);
    }

    @Test
    public void touristsGoRoundObstaclesToTheGate() throws Exception {
        double[][] start = click(1);
        assertPlaced(start, 80, 20, 219, 20, 719);
        int w = panel.getWidth();
        int h = panel.getHeight();
        // The gate point (w-50, h/2) must be painted red.
        assertEquals(RED, paintPanel().getRGB(w - 50, h / 2));

        double[][] end = runThenStop(3000);
        double startMean = 0;
        double endMean = 0;
        for (int i = 0; i < end.length; i++) {
            // The mean distance to the gate over all 80 tourists must fall by more than 100
            // pixels.
            startMean += dist(start[i][1], start[i][2], w - 50, h / 2) / end.length;
            endMean += dist(end[i][1], end[i][2], w - 50, h / 2) / end.length;
        }
        assertTrue(startMean + " -> " + endMean, endMean < startMean - 100);
        assertSpaced(end, 0, 20);
        for (int[] o : OBSTACLES) {
            for (int i = 0; i < end.length; i++) {
                // Tourists that start within 60 pixels of an obstacle centre are exempt; every
                // other one must end at least 60 away.
                if (dist(start[i][1], start[i][2], w + o[0], h / 2 + o[1]) >= 60) {
                    assertTrue(dist(end[i][1], end[i][2], w + o[0], h / 2 + o[1]) >= 60);
                }
            }
        }
    }

    @Test
    public void stopFreezesTheBoids() throws Exception {
        // Stop before any job leaves the vector null.
        assertEquals(null, click(2));
        click(0);
        double[][] stopped = runThenStop(1000);
        Thread.sleep(500);
        // deepEquals compares values, so a boid still moving half a second after Stop fails here.
        assertTrue(Arrays.deepEquals(stopped, positions()));

        // A job chosen while another runs replaces it, so one Stop ends both threads.
        click(0);
        click(1);
        runThenStop(500);
        // Any Simulate thread still alive means the first job was not replaced and kept running.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t instanceof Simulate && t.isAlive());
        }
    }
}

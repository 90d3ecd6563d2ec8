/*
 * Draws the current boid population as small arrow shapes on a white background and, for the
 * tourist scenario, a red gate dot and six circular obstacles. MainFrame assigns the shared vector
 * and the scenario type. The Simulate thread moves the same Boid objects and calls repaint, so
 * each paint shows whatever positions the simulation has reached. The gate and obstacle
 * coordinates are measured from the panel's right edge and vertical middle, and they must match
 * the ones Simulate tests against.
 */
package lanrorel;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class BoidPanel extends JPanel {
    /**
     * Shared with the Simulate thread that moves these boids in place. It is null until the first
     * scenario starts, and then only the background is painted.
     */
    public Vector<Boid> bv;
    /**
     * Null before the first scenario starts. It selects whether the gate and obstacles are drawn
     * and which colours the boids get.
     */
    public Simulate.SimulateTypes simulateType;

    public BoidPanel() {
        initComponents();
    }

    public void setSimulateType(Simulate.SimulateTypes simType) {
        this.simulateType = simType;
    }
    
    private void initComponents() {
        // A single gap gives the panel a preferred size of 400x300 and lets it grow without limit.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(Color.WHITE);
            g.fillRect(0,0, getWidth(), getHeight());
        }
        
        // There is nothing to draw in a panel with no area, for example before its first layout.
        if (getWidth() == 0 || getHeight() == 0){
            return;
        }
        
        if (simulateType == Simulate.SimulateTypes.JAPAN_TOURISTS) {
            int w = this.getWidth();
            int h = this.getHeight();
            
            //gate
            g.setColor(Color.RED);
            // The gate is a 10 px dot centred on (w-50, h/2), the point the tourist boids steer
            // toward.
            g.fillOval(w-50-5,h/2-5,10,10);
            
            //obstacles
            g.setColor(Color.BLACK);
            // Each obstacle is a circle of radius 50. Simulate.distOKJapanTourists keeps boids 60
            // px from the same centres, so changing one set of coordinates needs the other changed
            // too.
            int x1 = w - 300;
            int y1 = h/2;
            int r1 = 50;
            g.drawOval(x1-r1,y1-r1,r1*2,r1*2);
            
            x1 = w - 700;
            y1 = h/2;
            r1 = 50;
            g.drawOval(x1-r1,y1-r1,r1*2,r1*2);
            
            x1 = w - 500;
            y1 = h/2-100;
            r1 = 50;
            g.drawOval(x1-r1,y1-r1,r1*2,r1*2);

            x1 = w - 500;
            y1 = h/2+100;
            r1 = 50;
            g.drawOval(x1-r1,y1-r1,r1*2,r1*2);

            x1 = w - 200;
            y1 = h/2-100;
            r1 = 50;
            g.drawOval(x1-r1,y1-r1,r1*2,r1*2);

            x1 = w - 200;
            y1 = h/2+100;
            r1 = 50;
            g.drawOval(x1-r1,y1-r1,r1*2,r1*2);
        }
        
        if (bv != null) {
        for (Boid b : bv) {
                // The heading is in degrees, with 0 pointing right and angles running
                // counterclockwise. y is subtracted because screen y grows downward. For example,
                // dir=0 at (100,100) gives a head at (110,100), a left wing at (94,92) and a right
                // wing at (94,108).
                double rad = (2*Math.PI*b.dir)/360;
                double x = Math.cos(rad);
                double y = Math.sin(rad);
                double hx = b.x + (x*10.0);
                double hy = b.y - (y*10.0);
                double tx = b.x + (x*-10.0);
                double ty = b.y - (y*-10.0);
                // This perpendicular unit vector spreads the wings 8 px to either side, 6 px
                // behind the centre.
                rad = (2*Math.PI*(b.dir+90.0))/360.0;
                double xp = Math.cos(rad);
                double yp = Math.sin(rad);
                double lx = b.x + (x*-6.0) + (xp*8.0);
                double ly = b.y - (y*-6.0) - (yp*8.0);
                double rx = b.x + (x*-6.0) - (xp*8.0);
                double ry = b.y - (y*-6.0) + (yp*8.0);
                
                if (simulateType == Simulate.SimulateTypes.JAPAN_TOURISTS) {
                    g.setColor(Color.YELLOW);
                } else if (simulateType == Simulate.SimulateTypes.DUCKS) {
                    // Boid number 1 is the duck leader that the others follow.
                    if (b.number == 1) {
                        g.setColor(Color.RED);
                    } else {
                        g.setColor(Color.YELLOW);
                    }
                }
                
                // The points head, left wing, centre, right wing form a notched arrowhead. Its
                // black outline is drawn after the fill so it stays visible.
                int[] xx = {(int)hx, (int)lx, (int)b.x, (int)rx};
                int[] yy = {(int)hy, (int)ly, (int)b.y, (int)ry};
                g.fillPolygon(xx, yy, 4);
                
                g.setColor(Color.BLACK);
                g.drawLine((int)lx, (int)ly, (int)b.x, (int)b.y);
                g.drawLine((int)lx, (int)ly, (int)hx, (int)hy);
                g.drawLine((int)rx, (int)ry, (int)b.x, (int)b.y);
                g.drawLine((int)rx, (int)ry, (int)hx, (int)hy);
            }
        }
    }
}

/*
 * Builds the window, whose menu starts one of two boid scenarios or stops the running one, and
 * hosts the BoidPanel that shows it. Each start handler first signals the previous Simulate thread
 * to stop. It then fills a fresh vector with spaced-out boids, hands that vector to the panel and
 * starts a new Simulate thread on it. Only the latest thread is kept in task. Stopping only sets
 * that thread's exit flag, so the thread ends after finishing its current sleep and step.
 */
package lanrorel;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MainFrame extends JFrame {
    /**
     * One shared generator is used for every random placement.
     */
    Random rand;
    /**
     * Null until the first scenario starts, which is why the stop handler checks for it.
     */
    private Simulate task = null;
    private BoidPanel boidPanel1;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItemDucks;
    private JMenuItem jMenuItemJapanTourists;
    private JMenuItem jMenuItemStop;

    public MainFrame() {
        initComponents();
        rand = new Random();
    }

    private void initComponents() {
        boidPanel1 = new BoidPanel();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItemDucks = new JMenuItem();
        jMenuItemJapanTourists = new JMenuItem();
        jMenuItemStop = new JMenuItem();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Boid demo v. 1.0 (rev. 200805241057)");

        jMenu1.setText("Menu");

        jMenuItemDucks.setText("Kaczuszki");
        jMenuItemDucks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDucksActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItemDucks);

        jMenuItemJapanTourists.setText("Japo\u0144scy tury\u015bci");
        jMenuItemJapanTourists.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemJapanTouristsActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItemJapanTourists);

        jMenuItemStop.setText("Stop");
        jMenuItemStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemStopActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItemStop);

        jMenuBar1.add(jMenu1);
        setJMenuBar(jMenuBar1);

        // The panel fills the content pane with a preferred size of 412x312, and pack sizes the
        // frame from it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(boidPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(boidPanel1, GroupLayout.DEFAULT_SIZE, 312, Short.MAX_VALUE)
        );

        pack();
    }

    private void jMenuItemJapanTouristsActionPerformed(ActionEvent evt) {
        // Signals any running simulation to end before a new vector and thread take over the
        // panel.
        jMenuItemStopActionPerformed(evt);
        Vector<Boid> bv = new Vector<Boid>();
        // The panel reads this vector directly, while the old thread keeps its own reference to
        // the previous one.
        boidPanel1.bv = bv;

        // Boids are placed by rejection sampling: a candidate is kept only if it lies at least 21
        // px from every boid already placed. The second and third constructor arguments come from
        // [20,220) and [20,720), and the fourth from [0,360). i counts accepted boids only, so
        // numbers run from 1 to 80 without gaps, and the loop ends after the 80th.
        int i = 1;
        while (true) {
            Boid bTmp = new Boid(i, 20 + rand.nextInt(200),20 + rand.nextInt(700),rand.nextInt(360));
            boolean add = true;
            for (Boid b : bv) {
                if (Math.sqrt((bTmp.x-b.x)*(bTmp.x-b.x)+(bTmp.y-b.y)*(bTmp.y-b.y)) < 21) {
                    add = false;
                    break;
                }
            }
            if (add) {
                bv.add(bTmp);
                i++;
                if (i > 80) {
                    break;
                }
            }
        }

        // The type is set before the thread starts, so the first repaint already draws the gate
        // and obstacles.
        boidPanel1.setSimulateType(Simulate.SimulateTypes.JAPAN_TOURISTS);
        task = new Simulate(bv, boidPanel1, Simulate.SimulateTypes.JAPAN_TOURISTS);
        task.start();
    }

    private void jMenuItemStopActionPerformed(ActionEvent evt) {
        // Does nothing before the first scenario starts.
        if (task != null) {
            task.stopSimulate();
        }
    }

    private void jMenuItemDucksActionPerformed(ActionEvent evt) {
        jMenuItemStopActionPerformed(evt);
        Vector<Boid> bv = new Vector<Boid>();
        boidPanel1.bv = bv;

        // Uses the same placement scheme as the tourist case, but with 40 boids and the second and
        // third arguments drawn from [50,450). Boid 1 becomes the leader the others follow.
        int i = 1;
        while (true) {
            Boid bTmp = new Boid(i, 50+rand.nextInt(400),50+rand.nextInt(400),rand.nextInt(360));
            boolean add = true;
            for (Boid b : bv) {
                if (Math.sqrt((bTmp.x-b.x)*(bTmp.x-b.x)+(bTmp.y-b.y)*(bTmp.y-b.y)) < 21) {
                    add = false;
                    break;
                }
            }
            if (add) {
                bv.add(bTmp);
                i++;
                if (i > 40) {
                    break;
                }
            }
        }

        boidPanel1.setSimulateType(Simulate.SimulateTypes.DUCKS);
        task = new Simulate(bv, boidPanel1, Simulate.SimulateTypes.DUCKS);
        task.start();
    }

    public static void main(String args[]) {
        // The frame is built and shown on the Swing event thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainFrame().setVisible(true);
            }
        });
    }
}

/*
 * Runs one boid scenario on its own thread. Every 150 ms it reads the panel size, requests a
 * repaint and then moves every boid one step in place. In the duck scenario, boid 1 wanders
 * randomly inside the panel and the rest turn toward it. In the tourist scenario, all boids head
 * for a gate near the right edge while avoiding six circular obstacles. Both rules turn the vector
 * to the target into a heading in degrees, limit the change with turn, and then search for the
 * longest step of up to 10 px that keeps 20 px from the other boids.
 */
package lanrorel;

import java.util.Random;
import java.util.Vector;

public class Simulate extends Thread {
    /**
     * Volatile, so the loop sees the flag when stopSimulate writes it from the event thread.
     */
    volatile boolean exit = false;
    Vector<Boid> bv;
    Random rand;
    BoidPanel boidPanel;

    public enum SimulateTypes {DUCKS,JAPAN_TOURISTS}
    public SimulateTypes simulateType;
    
    /**
     * The panel size is cached each frame and used for walls, gate and obstacles, so resizing the
     * window moves them.
     */
    int w;
    int h;

    public Simulate(Vector<Boid> bv, BoidPanel boidPanel, SimulateTypes simType) {
        this.bv = bv;
        this.boidPanel = boidPanel;
        this.simulateType = simType;
        rand = new Random();
    }

    public void run() {
        if (simulateType == SimulateTypes.DUCKS) {
            // Because this is a do-while, one repaint and one step run even if exit was already
            // set when the thread started.
            do {
                w = boidPanel.getWidth();
                h = boidPanel.getHeight();
                // The order is repaint, sleep, move. repaint queues the paint on the event thread,
                // so each frame shows the positions from the previous step.
                boidPanel.repaint();
                try {
                    sleep(150);
                } catch (InterruptedException e) {
                    return;
                }
                recalculateDucks();
            } while (!exit);
        } else if (simulateType == SimulateTypes.JAPAN_TOURISTS) {
            do {
                w = boidPanel.getWidth();
                h = boidPanel.getHeight();
                boidPanel.repaint();
                try {
                    sleep(150);
                } catch (InterruptedException e) {
                    return;
                }
                recalculateJapanTourists();
            } while (!exit);
        }
    }
    
    public void stopSimulate() {
        exit = true;
    }
    
    private void recalculateDucks() {
        // maxTurn caps the heading change per step in degrees. maxTests is how many step lengths
        // are tried, from 10 px down to 1 px.
        double maxTurn = 30;
        int maxTests = 10;
        
        // Placement numbers boids from 1 in vector order, so the first element is the boid
        // identified below by number == 1.
        Boid leader = bv.get(0);

        for (Boid b : bv) {
            double vx,vy,r,rad,newDir = 0.0;
            if (b.number == 1) {
                // nextInt(60)-30 adds between -30 and +29 degrees. The leader's dir is never
                // wrapped into 0..360, which cos and sin handle without trouble.
                b.dir += rand.nextInt((int) (maxTurn*2.0))-maxTurn;
                rad = (2*Math.PI*b.dir)/360.0;
                double x = Math.cos(rad);
                double y = Math.sin(rad);
                b.x += (x*10.0);
                b.y -= (y*10.0);
                
                // The walls sit 10 px inside each edge: a leader that crosses one is clamped back
                // and given another random turn.
                if (b.x < 10) {
                    b.x = 10;
                    b.dir += rand.nextInt((int) (maxTurn*2.0))-maxTurn;
                }
                if (b.y < 10) {
                    b.y = 10;
                    b.dir += rand.nextInt((int) (maxTurn*2.0))-maxTurn;
                }
                if (b.x > w-10) {
                    b.x = w-10;
                    b.dir += rand.nextInt((int) (maxTurn*2.0))-maxTurn;
                }
                if (b.y > h-10) {
                    b.y = h-10;
                    b.dir += rand.nextInt((int) (maxTurn*2.0))-maxTurn;
                }
            } else {
                // This is the vector to the leader, with y flipped to the usual maths orientation.
                // The four quadrant branches turn it into a heading in [0,360]. For example, a
                // follower at (100,100) with the leader at (100,50) gives vx=0 and vy=50, so
                // asin(1) yields newDir=90, straight up.
                vx = leader.x - b.x;
                vy = leader.y - b.y;
                vy *= -1.0;
                r = Math.sqrt(vx*vx+vy*vy);
                rad = 0;
                
                if (vx >= 0 && vy >= 0) {
                    rad = Math.asin(vy/r);
            	    newDir = (360.0*rad)/(2*Math.PI);
                } else if (vx <= 0 && vy >= 0) {
                    rad = Math.asin(vy/r);
            	    newDir = (360.0*rad)/(2*Math.PI);
                    newDir = 90.0+(90.0-newDir);
                } else if (vx <= 0 && vy <= 0) {
                    rad = Math.asin(-vy/r);
            	    newDir = (360.0*rad)/(2*Math.PI);
            	    newDir = 180.0 + newDir;
                } else if (vx >= 0 && vy <= 0) {
                    rad = Math.asin(-vy/r);
            	    newDir = (360.0*rad)/(2*Math.PI);
            	    newDir = 360.0 - newDir;
                }
                
                b.dir = turn(b.dir,newDir,maxTurn);
                
                // Tries steps of 10, 9, ... 1 px along the new heading and takes the first that
                // stays 20 px from all other boids. If none passes, the boid stays put this step.
                // Boids earlier in the vector have already moved when later ones are checked.
                for (int i=0; i<maxTests; i++) {
                    rad = (2*Math.PI*b.dir)/ 360.0;
                    double x = Math.cos(rad);
                    double y = Math.sin(rad);
                    if (distOK(b.x+(x*(10-i)),b.y-(y*(10-i)),b.number,bv) == true) {
                        b.x += (x*(10-i));
                        b.y -= (y*(10-i));
                        break;
                    }
                }
            }
        }
    }
    
    private void recalculateJapanTourists() {
        double maxTurn = 30;
        int maxTests = 10;
        int maxTurnTests = 10;
        
        for (Boid b : bv) {
            double vx,vy,r,rad,newDir = 0.0;
            // The target is the gate at (w-50, h/2), and the heading is computed the same way as
            // for duck followers.
            vx = w-50 - b.x;
            vy = h/2 - b.y;
            vy *= -1.0;
            r = Math.sqrt(vx*vx+vy*vy);
            rad = 0;
            
            if (vx >= 0 && vy >= 0) {
                rad = Math.asin(vy/r);
            	newDir = (360.0*rad)/(2*Math.PI);
            } else if (vx <= 0 && vy >= 0) {
                rad = Math.asin(vy/r);
            	newDir = (360.0*rad)/(2*Math.PI);
                newDir = 90.0+(90.0-newDir);
            } else if (vx <= 0 && vy <= 0) {
                rad = Math.asin(-vy/r);
            	newDir = (360.0*rad)/(2*Math.PI);
            	newDir = 180.0 + newDir;
            } else if (vx >= 0 && vy <= 0) {
                rad = Math.asin(-vy/r);
            	newDir = (360.0*rad)/(2*Math.PI);
            	newDir = 360.0 - newDir;
            }
            
            b.dir = turn(b.dir,newDir,maxTurn);
            
            // Tests up to 100 candidates. For each step length from 10 px down to 1 px, it tries
            // the turned heading first, then nine random headings around it.
            for (int i=0; i<maxTests; i++) {
                double finalDir = b.dir;
                boolean done = false;
                for (int j=0; j<maxTurnTests; j++) {
                    double x,y;
                    if (j == 0) {
                        rad = (2*Math.PI*finalDir)/ 360.0;
                        x = Math.cos(rad);
                        y = Math.sin(rad);
                    } else {
                        // nextInt(180)-90 gives an offset from -90 to +89 degrees, wrapped once.
                        // For example, b.dir=20 with an offset of -60 gives -40, which becomes
                        // 320.
                        finalDir = b.dir + rand.nextInt((int) (maxTurn*6))-maxTurn*3;
                        if (finalDir > 360) {
                            finalDir -= 360;
                        } else if (finalDir < 0) {
                            finalDir += 360;
                        }
                        rad = (2*Math.PI*finalDir)/ 360.0;
                        x = Math.cos(rad);
                        y = Math.sin(rad);
                    }
                    if (distOKJapanTourists(b.x+(x*(10-i)),b.y-(y*(10-i)),b.number,bv) == true) {
                        b.x += (x*(10-i));
                        b.y -= (y*(10-i));
                        // An accepted random heading replaces b.dir, so the next step's turn
                        // starts from it.
                        b.dir = finalDir;
                        done = true;
                        break;
                    }
                }
                if (done) {
                    break;
                }
            }
        }
    }

    /**
     * Rejects a position closer than 20 px to any other boid. Boids are compared by number, so the
     * moving boid ignores its own current position.
     */
    private boolean distOK(double x, double y, int boid, Vector<Boid> bv) {
        for (Boid b : bv) {
            if (b.number != boid && Math.sqrt((b.x-x)*(b.x-x)+(b.y-y)*(b.y-y)) < 20) {
                return false;
            }
        }
        
        return true;
    }
    
    private boolean distOKJapanTourists(double x, double y, int boid, Vector<Boid> bv) {
        //boids
        for (Boid b : bv) {
            if (b.number != boid && Math.sqrt((b.x-x)*(b.x-x)+(b.y-y)*(b.y-y)) < 20) {
                return false;
            }
        }
        
        //gate is always ok
        
        //obstacles
        int x1,y1,r1;
        x1 = w - 300;
        y1 = h/2;
        r1 = 50;
        // Each obstacle has radius 50, and the extra 10 px keeps the boid's centre that far
        // outside the drawn circle. These centres mirror the ones BoidPanel draws.
        if (Math.sqrt((x1-x)*(x1-x)+(y1-y)*(y1-y)) < r1+10) {
            return false;
        }

        x1 = w - 700;
        y1 = h/2;
        r1 = 50;
        if (Math.sqrt((x1-x)*(x1-x)+(y1-y)*(y1-y)) < r1+10) {
            return false;
        }

        x1 = w - 500;
        y1 = h/2-100;
        r1 = 50;
        if (Math.sqrt((x1-x)*(x1-x)+(y1-y)*(y1-y)) < r1+10) {
            return false;
        }

        x1 = w - 500;
        y1 = h/2+100;
        r1 = 50;
        if (Math.sqrt((x1-x)*(x1-x)+(y1-y)*(y1-y)) < r1+10) {
            return false;
        }

        x1 = w - 200;
        y1 = h/2-100;
        r1 = 50;
        if (Math.sqrt((x1-x)*(x1-x)+(y1-y)*(y1-y)) < r1+10) {
            return false;
        }

        x1 = w - 200;
        y1 = h/2+100;
        r1 = 50;
        if (Math.sqrt((x1-x)*(x1-x)+(y1-y)*(y1-y)) < r1+10) {
            return false;
        }
        
        return true;
    }

    /**
     * Moves dir toward newDir by at most maxTurn degrees, going the shorter way round the circle
     * and wrapping any result that crosses 0 or 360. If the two angles are equal, dir is returned
     * unchanged.
     */
    private double turn(double dir, double newDir, double maxTurn) {
        double d = dir;
        if (newDir > dir) {
            double diff = newDir - dir;
            if (diff < 180) {
                if (diff > maxTurn) {
                    d = dir + maxTurn;
                } else {
                    d = dir + diff;
                } 
            } else {
                // For example, dir=10 and newDir=200 give diff 190, so the shorter way is 170
                // degrees downward. Capped at 30, that gives -20, which wraps to 340.
                if ((360.0 - diff) > maxTurn) {
                    d = dir - maxTurn;
                } else {
                    d = dir - (360.0 - diff);
                }
                if (d < 0) {
                    d += 360.0;
                }
            }
        } else if (dir > newDir) {
            double diff = dir - newDir;
            if (diff < 180) {
                if (diff > maxTurn) {
                    d = dir - maxTurn;
                } else {
                    d = dir - diff;
                }
            } else {
                // For example, dir=350 and newDir=10 give diff 340, leaving 20 degrees upward.
                // Since 20 is within maxTurn, d becomes 370, which wraps to 10.
                if ((360.0 - diff) > maxTurn) {
                    d = dir + maxTurn;
                } else {
                    d = dir + (360.0 - diff);
                }
                if (d > 360) {
                    d -= 360.0;
                }
            }
        }
        
        return d;
    }
}

/*
 * Holds a list of walls with an axis and a direction code. The direction is derived only for a
 * group of exactly three walls on axis 0 or 1. computeOffset and isOverlapping compare groups
 * through their middle wall at index 1, so both groups need at least two walls.
 */
package com.teltedor.measure.geometry;

import com.teltedor.measure.model.WallModel;

import java.io.Serializable;
import java.util.ArrayList;

public class WallGroup implements Serializable {
    public ArrayList<WallModel> walls;
    public int axis = -1;
    public int direction = -1; // left = 1, right = 2, up = 3, down = 4

    public WallGroup() {

    }

    public WallGroup(ArrayList<WallModel> group, int axis) {
        walls = group;
        this.axis = axis;
        updateDirection(walls);
    }

    private void updateDirection(ArrayList<WallModel> group) {
        if(group == null) return;

        if(group.size() != 3) return;

        // Axis 0 reads the first wall's x run: start left of end gives 2 (right), otherwise 1
        // (left). Axis 1 likewise gives 4 (down) or 3 (up) from y.
        if(axis == 0) {
            if(group.get(0).startCorner.x < group.get(0).endCorner.x) {
                direction = 2;
            }
            else {
                direction = 1;
            }
        }
        else if(axis == 1) {
            if(group.get(0).startCorner.y < group.get(0).endCorner.y) {
                direction = 4;
            }
            else {
                direction = 3;
            }
        }
    }

    public float computeOffset(WallGroup group) {
        // Returns the distance from this group's middle-wall start corner to the other group's
        // middle-wall segment, using GeometryUtils.distanceToSegment.
        WallModel wallA = walls.get(1);
        WallModel wallB = group.walls.get(1);
        return GeometryUtils.distanceToSegment(wallA.startCorner.convertToPoint(),
                wallB.startCorner.convertToPoint(), wallB.endCorner.convertToPoint());
    }

    public boolean isOverlapping(WallGroup group) {
        WallModel wallA = walls.get(1);
        WallModel wallB = group.walls.get(1);

        // On axis 0 the walls' y spans are compared, and on axis 1 their x spans. The wall with
        // the larger or equal distance must fully contain the other's span, ends included. If A
        // spans [0, 10] and its distance is not smaller than B's, B spanning [2, 8] gives true and
        // [5, 12] gives false; any other axis gives false.
        if(axis == 0) {
            float ra = wallA.startCorner.y;
            float rb = wallA.endCorner.y;
            float _ra = ra > rb ? rb : ra;
            float _rb = ra > rb ? ra : rb;

            ra = wallB.startCorner.y;
            rb = wallB.endCorner.y;
            float _ra1 = ra > rb ? rb : ra;
            float _rb1 = ra > rb ? ra : rb;

            if (wallA.distance >= wallB.distance) {
                if ((_ra1 >= _ra && _ra1 <= _rb) && _rb1 >= _ra && _rb1 <= _rb) {
                    return true;
                }
            }
            else {
                if ((_ra >= _ra1 && _ra <= _rb1) && _rb >= _ra1 && _rb <= _rb1) {
                    return true;
                }
            }
        }
        else if(axis == 1) {
            float ra = wallA.startCorner.x;
            float rb = wallA.endCorner.x;
            float _ra = ra > rb ? rb : ra;
            float _rb = ra > rb ? ra : rb;

            ra = wallB.startCorner.x;
            rb = wallB.endCorner.x;
            float _ra1 = ra > rb ? rb : ra;
            float _rb1 = ra > rb ? ra : rb;

            if (wallA.distance >= wallB.distance) {
                if ((_ra1 >= _ra && _ra1 <= _rb) && _rb1 >= _ra && _rb1 <= _rb) {
                    return true;
                }
            }
            else {
                if ((_ra >= _ra1 && _ra <= _rb1) && _rb >= _ra1 && _rb <= _rb1) {
                    return true;
                }
            }
        }

        return false;
    }
}

package com.teltedor.measure.model;

import java.util.Comparator;

/**
 * Angles are ordered largest first; compare returns -1 when the first angle is larger, 1 when
 * it is smaller and 0 otherwise.
 */
class SortByAngle implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        WallCornerModel cm1 = (WallCornerModel) arg0;
        WallCornerModel cm2 = (WallCornerModel) arg1;

        if (cm1.angle > cm2.angle) {
            return -1;
        }
        if (cm1.angle < cm2.angle) {
            return 1;
        }
        return 0;
    }
}

/*
 * Three design kinds, each tied to an int code from 0 to 2. valueOf(int) maps a code back to its
 * kind and returns null for any other number, and toString gives the code as a decimal string.
 */
package com.teltedor.measure.model.design;

public enum DesignType {
    DESIGN_FREE(0),
    DESIGN_MULI_ROOM(1),
    DESIGN_PERSONAL(2);
    public int type;

    @Override
    public String toString() {
        return "" + type;
    }

    DesignType(int type) {
        this.type = type;
    }

    public static DesignType valueOf(int i) {
        switch (i) {
            case 0:
                return DESIGN_FREE;
            case 1:
                return DESIGN_MULI_ROOM;
            case 2:
                return DESIGN_PERSONAL;
            default:
                return null;
        }
    }

    public int value() {
        return type;
    }
}

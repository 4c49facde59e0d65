package com.teltedor.measure.model.design;

/**
 * A design style offered to choose from; isChecked marks the chosen one.
 */
public class DesignStyleModel {

    public static class DesignStyleData {
        public String name;
        public boolean isChecked;
    }
}

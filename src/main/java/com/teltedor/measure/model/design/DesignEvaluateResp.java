package com.teltedor.measure.model.design;

/**
 * Reply of the design evaluation download; DesignEvaluateModel is the evaluation of a design.
 * evaluation is null while the design has none; status "1" then means it may be evaluated.
 */
public class DesignEvaluateResp {
    public String status;
    public DesignEvaluateModel evaluation;

    public static class DesignEvaluateModel {
        /**
         * 1 to 5
         */
        public int score;
        public String content;
    }
}

package com.teltedor.measure.model.design;

/**
 * Reply of the design evaluation download; DesignEvaluateModel is the evaluation of an order.
 */
public class DesignEvaluateResp {

    public static class DesignEvaluateModel {
    }
}

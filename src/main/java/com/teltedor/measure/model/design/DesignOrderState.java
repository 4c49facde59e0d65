/*
 * Maps a string order-state code, "0" through "9", to a display label using a static map filled
 * once when the class loads. The constructor stores the code and looks up its label.
 * getStateLabels and getStateIndex describe a five-slot progress display. The fonded flag picks
 * between two step sequences: false includes a payment step, while true leaves it out, so each
 * step sits one position earlier.
 */
package com.teltedor.measure.model.design;

import java.util.HashMap;

/**
 * 订单状态与文字映射
 */
public class DesignOrderState {

    public String state;
    public String stateLabel;

    public final static String ORDERED = "0";
    public final static String PAID = "1";
    public final static String PASSED = "2";
    public final static String FAILED = "3";
    public final static String DESIGNING = "4";
    public final static String DESIGNED = "5";
    public final static String SUBMITTED = "6";
    public final static String REDESIGN = "7";
    public final static String FINISHED = "8";
    public final static String CANCLED = "9";

    /**
     * Shared by all instances and filled by the static block, so lookups need no per-instance
     * setup.
     */
    public static HashMap<String, String> statesMap;

    static {
        statesMap = new HashMap<>();
        statesMap.put(ORDERED, "下单");
        statesMap.put(PAID, "已支付");
        statesMap.put(PASSED, "审核通过");
        statesMap.put(FAILED, "审核未通过");
        statesMap.put(DESIGNING, "设计中");
        statesMap.put(DESIGNED, "设计完成");
        statesMap.put(SUBMITTED, "提交用户");
        statesMap.put(REDESIGN, "重新设计");
        statesMap.put(FINISHED, "完成");
        statesMap.put(CANCLED, "取消");
    }

    public DesignOrderState(String state) {
        this.state = state;
        // An unknown or null code gives a null label, since HashMap.get returns null for missing
        // keys.
        stateLabel = statesMap.get(state);
    }

    /**
     * Returns one of several fixed five-element arrays, where empty strings pad the steps not yet
     * reached. The arrays are built anew on every call, so a caller that changes one affects
     * nothing else.
     */
    public String[] getStateLabels(boolean fonded) {
        String[] paied_labels = new String[]{"提交订单", "支付成功", "审核通过", "接单成功", "设计完成"};
        String[] designing_labels = new String[]{"提交订单", "支付成功", "审核通过", "接单成功", "设计中"};
        String[] together_designing_labels = new String[]{"提交订单", "审核通过", "接单成功", "设计中", ""};
        String[] unpaied_labels = new String[]{"提交订单", "等待支付", "", "", ""};
        String[] together_unpaied_labels = new String[]{"提交订单", "等待审核", "", "", ""};
        String[] paid_waiting_labels = new String[]{"提交订单", "支付成功", "等待审核", "", ""};
        String[] together_submitted_labels = new String[]{"提交订单", "审核通过", "接单成功", "设计完成", ""};
        String[] passed_labels = new String[]{"提交订单", "支付成功", "审核通过", "等待接单", ""};
        String[] together_passed_labels = new String[]{"提交订单", "审核通过", "等待接单", "", ""};
        String[] failed_labels = new String[]{"提交订单", "支付成功", "审核未通过", "", ""};
        String[] together_failed_labels = new String[]{"提交订单", "审核未通过", "", "", ""};

        // Without fonded: "0" means waiting for payment, "1" means paid and waiting for review,
        // "2" means passed, "3" means failed, and "4"/"5" mean designing. Every other code,
        // including "6" to "9" and unknown ones, ends on the full sequence ending in design
        // finished.
        if (!fonded) {
            if (ORDERED.equals(state)) {
                return unpaied_labels;
            }
            if (PAID.equals(state)) {
                return paid_waiting_labels;
            }
            if (PASSED.equals(state)) {
                return passed_labels;
            }
            if (FAILED.equals(state)) {
                return failed_labels;
            }
            if (DESIGNING.equals(state) || DESIGNED.equals(state)) {
                return designing_labels;
            }
            return paied_labels;
        }

        // With fonded there is no branch for PAID, so "1" falls through to
        // together_submitted_labels, as do "6" to "9" and unknown codes.
        if (ORDERED.equals(state)) {
            return together_unpaied_labels;
        }

        if (PASSED.equals(state)) {
            return together_passed_labels;
        }
        if (FAILED.equals(state)) {
            return together_failed_labels;
        }
        if (DESIGNING.equals(state) || DESIGNED.equals(state)) {
            return together_designing_labels;
        }
        return together_submitted_labels;
    }


    /**
     * Returns the slot to highlight: 0–3 when fonded and 0–4 otherwise, because the fonded
     * sequence has no payment slot. For example, state "5" gives 2 when fonded and 3 when not.
     * Codes with no match, such as "9", or "1" when fonded, reach the final return 0.
     */
    public int getStateIndex(boolean fonded) {
        if (fonded) {
            if (ORDERED.equals(state)) {
                return 0;
            }
            if (PASSED.equals(state) || FAILED.equals(state)) {
                return 1;
            }
            if (DESIGNING.equals(state) || DESIGNED.equals(state)) {
                return 2;
            }
            if (SUBMITTED.equals(state) || REDESIGN.equals(state) || FINISHED.equals(state)) {
                return 3;
            }
        } else {
            if (ORDERED.equals(state)) {
                return 0;
            }
            if (PAID.equals(state)) {
                return 1;
            }
            if (PASSED.equals(state) || FAILED.equals(state)) {
                return 2;
            }
            if (DESIGNING.equals(state) || DESIGNED.equals(state)) {
                return 3;
            }
            if (SUBMITTED.equals(state) || REDESIGN.equals(state) || FINISHED.equals(state)) {
                return 4;
            }
        }
        return 0;
    }
}

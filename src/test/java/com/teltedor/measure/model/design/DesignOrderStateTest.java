package com.teltedor.measure.model.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesignOrderStateTest {

    @Test
    public void stateCodesHaveLabels() {
        assertEquals("审核未通过", new DesignOrderState(DesignOrderState.FAILED).stateLabel);
        assertNull(new DesignOrderState("10").stateLabel);
    }

    @Test
    public void stepsOfAPaidOrder() {
        DesignOrderState passed = new DesignOrderState(DesignOrderState.PASSED);
        String[] labels = passed.getStateLabels(false);
        assertEquals(5, labels.length);
        assertEquals("等待接单", labels[3]);
        assertEquals("审核通过", labels[passed.getStateIndex(false)]);
        DesignOrderState finished = new DesignOrderState(DesignOrderState.FINISHED);
        assertEquals("设计完成", finished.getStateLabels(false)[finished.getStateIndex(false)]);
    }

    @Test
    public void fondedOrdersSkipPayment() {
        DesignOrderState passed = new DesignOrderState(DesignOrderState.PASSED);
        assertEquals("审核通过", passed.getStateLabels(true)[passed.getStateIndex(true)]);
        DesignOrderState paid = new DesignOrderState(DesignOrderState.PAID);
        assertEquals("提交订单", paid.getStateLabels(true)[paid.getStateIndex(true)]);
        assertEquals(0, new DesignOrderState(DesignOrderState.CANCLED).getStateIndex(false));
    }
}

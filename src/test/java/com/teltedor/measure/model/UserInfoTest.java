package com.teltedor.measure.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void seniorityLabelsRoundTripThroughTheirIds() {
        for (int id = 1; id <= 5; id++) {
            assertEquals(id, UserInfo.getUserSeniorityId(UserInfo.getUserSeniorityById(id)));
        }
        assertEquals("1–3年", UserInfo.getUserSeniorityById(2));
    }

    @Test
    public void unknownSeniorityIsSecret() {
        assertEquals("保密", UserInfo.getUserSeniorityById(0));
        assertEquals("保密", UserInfo.getUserSeniorityById(6));
        assertEquals(0, UserInfo.getUserSeniorityId("保密"));
        assertEquals(0, UserInfo.getUserSeniorityId("1-3年"));
    }
}

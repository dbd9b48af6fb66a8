package com.fenvoro.android.commonlib;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CommStringUtilsTest {
    private static  CommStringUtils strUtil;
    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
    }

    @Test
    public void testInputStreamTOString() {
        // Assert.fail makes this test always fail as written.
        Assert.fail("Not yet implemented");
    }
}

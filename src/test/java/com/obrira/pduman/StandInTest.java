package com.obrira.pduman;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandIns;

/**
 * Runs a test class with the stand-in PDU and vendor servers up (stubs/standin).
 */
public abstract class StandInTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        StandIns.stop();
    }
}

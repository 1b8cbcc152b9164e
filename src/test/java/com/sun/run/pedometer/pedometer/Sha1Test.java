package com.sun.run.pedometer.pedometer;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class Sha1Test {

    @Test
    public void signsValuesJoinedInKeyOrder() throws Exception {
        Map<String, Object> params = new TreeMap<>();
        params.put("c", "c");
        params.put("a", "a");
        params.put("b", "b");
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", Sha1.SHA1(params));
    }
}

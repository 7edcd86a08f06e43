/*
 * Checks CRC8.calcCrc8 against CRC-8/MAXIM's check value, over a subrange of a buffer, chained
 * through a seed, and on empty input.
 */
package com.pelrovia.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CRC8Test {

    @Test
    public void calcCrc8IsCrc8MaximOverAnyRangeAndSeed() {
        byte[] data = "x123456789WK000006".getBytes();
        // 0xa1 is CRC-8/MAXIM's check value for "123456789"
        assertEquals((byte) 0xa1, CRC8.calcCrc8("123456789".getBytes()));
        assertEquals((byte) 0xa1, CRC8.calcCrc8(data, 1, 9));
        // The CRC of bytes 1 to 4, used as the seed for bytes 5 to 9, equals one pass over bytes 1
        // to 9, so partial CRCs chain.
        assertEquals((byte) 0xa1, CRC8.calcCrc8(data, 5, 5, CRC8.calcCrc8(data, 1, 4)));
        assertEquals((byte) 0x0d, CRC8.calcCrc8(data, 10, 8));
        // Empty input gives 0.
        assertEquals(0, CRC8.calcCrc8(new byte[0]));
    }
}

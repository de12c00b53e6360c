/*
 * Checks that padTo pads by the length of the current line.
 */
package edu.calrolor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class OutputStringTest
{
    @Test
    public void padToCountsFromTheLastNewLine()
    {
        assertEquals("first line\nab   |", new OutputString("first line").newLine().append("ab").padTo(5).append("|").toString());
        // Padding to less than the line already holds adds nothing.
        assertEquals("abcdef|", new OutputString("abcdef").padTo(3).append("|").toString());
    }
}

package edu.calrolor.util;

import java.util.Arrays;

/**
 * A string builder for reports: every append returns the same object for chaining, and padTo lines
 * up columns on the current line.
 */
public class OutputString
{
    private final StringBuilder moBuilder;

    public OutputString()
    {
        this("");
    }

    public OutputString(String sStart)
    {
        moBuilder = new StringBuilder(sStart);
    }

    public OutputString append(String s)
    {
        moBuilder.append(s);
        return this;
    }

    /**
     * Overloads take int, long and double in primitive form; other objects are appended through
     * their string form.
     */
    public OutputString append(Object o)
    {
        moBuilder.append(o);
        return this;
    }

    public OutputString append(int i)
    {
        moBuilder.append(i);
        return this;
    }

    public OutputString append(long l)
    {
        moBuilder.append(l);
        return this;
    }

    public OutputString append(double d)
    {
        moBuilder.append(d);
        return this;
    }

    public OutputString append(double[] a)
    {
        // Arrays are appended in bracketed form, e.g. [1.0, 2.0].
        moBuilder.append(Arrays.toString(a));
        return this;
    }

    /**
     * Pads the current line, counted from the last newline, with spaces up to the given column; a
     * line already that long is left as it is.
     */
    public OutputString padTo(int iColumn)
    {
        // With no newline yet, lastIndexOf gives -1, so the line starts at 0.
        int iLineStart = moBuilder.lastIndexOf("\n") + 1;
        // E.g. "ab" padded to column 5 gets three spaces; a column of zero or less adds none.
        while (moBuilder.length() - iLineStart < iColumn)
            moBuilder.append(' ');
        return this;
    }

    public OutputString newLine()
    {
        moBuilder.append('\n');
        return this;
    }

    @Override
    public String toString()
    {
        return moBuilder.toString();
    }
}

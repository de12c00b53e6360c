/*
 * Clamps a value into a closed range, rejecting NaN input.
 */
package edu.calrolor.math;

import com.google.common.base.Preconditions;

public class Clip
{
    public static double between(double dLower, double dUpper, double d)
    {
        // NaN would fail both comparisons below and be returned unchanged.
        Preconditions.checkArgument(!Double.isNaN(d));
        
        if (d < dLower)
            return dLower;
        if (d > dUpper)
            return dUpper;
        
        return d;
    }
}

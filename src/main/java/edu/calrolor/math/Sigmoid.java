package edu.calrolor.math;

import org.apache.commons.math3.util.FastMath;

/**
 * Utility to deal with Sigmoid functions
 * 
 *
 */
public class Sigmoid
{
    /** 
     * Return the sigmoid logistic function applied to value.
     * 
     * @param d Value
     * @return Sigmoid function.
     */
	public static double sigmoid(double d)  
	{  
		// For large negative d, exp overflows to infinity and the result becomes 0, which is the
		// correct limit.
		return 1 / (1 + FastMath.exp(-d));  
	}  
}

package edu.calrolor.math;

import org.apache.commons.math3.distribution.AbstractIntegerDistribution;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * An empirical distribution over a set of integers in the range a..b
 *
 */
public class EmpiricalDistribution extends AbstractIntegerDistribution
{
    private static final long serialVersionUID = 1398822723323089464L;

    // Lower and upper bounds of range
    private int miMin, miMax;

    // Statistics
    private SummaryStatistics moStats;

    // Counts of each value
    private int[] maCounts;
    
    /**
     * Construct over given range
     * 
     * @param iMin
     *            Minimum value
     * @param iMax
     *            Maximum value
     */
    public EmpiricalDistribution(int iMin, int iMax)
    {
        // Check arguments
        assert iMin <= iMax;

        // Set bounds of range
        miMin = iMin;
        miMax = iMax;

        // Setup
        moStats = new SummaryStatistics();
        // There is one bin per integer in the inclusive range, e.g. 0..5 gives 6 bins, with value
        // i held at index i - miMin.
        maCounts = new int[miMax - miMin + 1];
    }

    /**
     * Mean of values
     */
    @Override
    public double getNumericalMean()
    {
        return moStats.getMean();
    }

    /**
     * Variance of values
     */
    @Override
    public double getNumericalVariance()
    {
        return moStats.getVariance();
    }

    /**
     * Lower bound (i.e. minimum value) as specified in the setup of the distribution
     */
    @Override
    public int getSupportLowerBound()
    {
        return miMin;
    }
    
    /**
     * Upper bound (i.e. maximum value) as specified in the setup of the distribution
     */
    @Override
    public int getSupportUpperBound()
    {
        return miMax;
    }

    /**
     * (Always there's no gaps)
     * 
     * @return true
     */
    @Override
    public boolean isSupportConnected()
    {
        return true;
    }

    /**
     * Add observation of integer, must be within specified range
     * 
     * @param i
     *            Integer
     */
    public void addObservation(int i)
    {
        // Check bounds are correct
        assert i >= miMin;
        assert i <= miMax;

        // Increment count and add stats
        maCounts[i - miMin]++;
        moStats.addValue(i);
    }

    /**
     * Cumulative probability of values less than or equal to given integer
     */
    @Override
    public double cumulativeProbability(int i)
    {
        // Integrate
        int iCumulative = 0;
        // The loop stops at the last bin, so a value above the range gives 1, and a value below
        // the minimum gives 0.
        for (int iBin = 0; iBin <= i - miMin && iBin < maCounts.length; iBin++)
            iCumulative += maCounts[iBin];
        
        // With no observations this is 0/0, which gives NaN.
        return (double) iCumulative / moStats.getN();
    }

    /**
     * Probability that observation is integer
     */
    @Override
    public double probability(int i)
    {
        // Check bounds are correct
        assert i >= miMin;
        assert i <= miMax;

        // Return
        return (double) maCounts[i - miMin] / moStats.getN();
    }
}

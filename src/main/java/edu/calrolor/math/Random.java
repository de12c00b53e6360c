package edu.calrolor.math;

import com.google.common.base.Preconditions;

import org.apache.commons.math3.util.FastMath;

/**
 * Random number generation.
 * 
 * 
 * 
 */
public class Random
{

    /**
     * Beta random variate
     * 
     * @param a
     *            Parameter alpha
     * @param b
     *            Parameter beta
     * @return Random variate
     */
    public static double beta(double a, double b)
    {
        Preconditions.checkArgument(a > 0.0);
        Preconditions.checkArgument(b > 0.0);

        double dGammaA = gamma(a, 1.0);

        // A zero gamma draw for a would mean dividing by zero below, so a zero result is returned
        // directly.
        if (dGammaA == 0.0)
        {
            return 0.0;
        }
        else
        {
            // Uses the identity X/(X+Y) = 1/(1+Y/X) with independent gamma draws X for a and Y for
            // b.
            return 1.0 / (1.0 + gamma(b, 1.0) / dGammaA);
        }
    }

    /**
     * Binomial random variate
     * 
     * @param n
     * @param p
     * @return Random Variate
     */
    public static int binomial(int n, double p)
    {
        int iCount = 0;

        for (int i = 0; i < n; i++)
            if (Math.random() < p) iCount++;

        return iCount;
    }

    /**
     * Sample a categorical distribution that's not necessarily normalised.
     * 
     * @param a
     *            Unnormalised probabilities of outcome
     * @return Index of outcome
     */
    public static int categorical(double... a)
    {
        // Total 
        double dSum = 0.0;
        for (int i = 0; i < a.length; i++) dSum += a[i];
        // The point is drawn uniformly on [0, dSum) and the first index whose running total
        // exceeds it is returned, so zero weights are never picked.
        double dRand = FastMath.random() * dSum;
        
        dSum = 0.0;
        
        for (int i = 0; i < a.length; i++)
        {
            dSum += a[i];
            if (dSum > dRand) return i;
        }

        // Reached only when the array is empty, when all weights are zero, or through rounding at
        // the top end.
        return -1;
    }

      /**
       * Categorical random variate
       * 
       * @param a
       *            Parameters of categorical
       * @param m
       *            Mask of which ones to add up
       * @return Zero-offset outcome
       */
      public static int categorical(double[] a, boolean[] m)
      {
          // Total 
          double dSum = 0.0;
          for (int i = 0; i < a.length; i++)
              if (m[i])
                  dSum += a[i];
          
          // Only entries whose mask is true are summed, so excluded outcomes can never be chosen.
          return categorical(a, dSum, m);
      }

    /**
     * Categorical random variate (passing sum as well)
     * 
     * @param a
     *            Parameters of categorical
     * @param dSum
     *            Pre-computed sum of given values
     * @param m
     *            Mask of which ones to add up
     * @return Zero-offset outcome
     */
    public static int categorical(double[] a, double dSum, boolean[] m)
    {
        // Select a random point
        double dRand = FastMath.random() * dSum;

        // Iterate finding area under point
        dSum = 0.0;
        for (int i = 0; i < a.length; i++)
            if (m[i])
            {
                dSum += a[i];
                if (dSum > dRand) return i;
            }

        // Returns -1 when no masked weight covers the point, for example when every mask entry is
        // false.
        return -1;
    }

    /**
     * Sample from a Dirichlet distribution by normalising independent
     * gamma(a[i], 1) variates.
     * 
     * @param a
     *            Dirichlet parameter
     * @return Outcome of distribution alpha-vector of same size
     */
    public static double[] dirichlet(double... a)
    {
        // Setup
        double[] x = new double[a.length];

        // Generate gamma variates
        double dSum = 0.0;
        for (int i = 0; i < x.length; i++)
        {
            // Generate gamma variate
            assert a[i] > 0.0;
            x[i] = gamma(a[i], 1.0);

            // Keep note of sum
            dSum += x[i];
        }

        // Normalise so the vector sums to one
        for (int i = 0; i < x.length; i++)
            x[i] /= dSum;

        return x;
    }

    /**
     * Exponential random variate
     * 
     * @param dRate
     *            Rate parameter
     * @return Random variate
     */
    public static double exp(double dRate)
    {
        assert dRate > 0.0;
        // Inverse transform: a uniform u in [0,1) gives -log(u)/rate; u of zero would give
        // infinity.
        return -FastMath.log(FastMath.random()) / dRate;
    }

    /**
     * Gamma random variate
     * 
     * @param k
     *            Shape
     * @param theta
     *            Scale
     * @return Random variate
     */
    public static double gamma(double k, double theta)
    {
        // Check args
        Preconditions.checkArgument(k > 0.0);
        Preconditions.checkArgument(theta > 0.0);

        // The method used depends on the size of k
        if (k < 1.0)
        {
            // Rejection sampling from exponential variates for shape below one

            double c = 1.0 / k;
            // This acceptance bound depends only on k, so it is computed once outside the loop.
            double d = (1.0 - k) * Math.pow(k, k / (1.0 - k));
            double z, e, x;

            do
            {
                // Generate as uniform variates
                double u = FastMath.random();
                double v = FastMath.random();
                z = -Math.log(u);
                e = -Math.log(v);
                x = Math.pow(z, c);

            } while (z + e < d + x);

            // The actual result is scaled by theta
            Preconditions.checkState(!Double.isNaN(x * theta));
            return x * theta;
        }
        else
        {
            // Rejection sampling with a quick squeeze test for shape of at least one;
            // a candidate is rejected only when both tests fail

            double b = k-Math.log(4);
            double c = k + Math.sqrt(2.0 * k - 1);
            double lam = 1 / Math.sqrt(2*k-1);
            double cheng = 1 + Math.log(4.5);

            while (true)
            {
                // Generate as uniform variates
                double u = FastMath.random();
                double v = FastMath.random();
                // This is a logistic transform of v; v of zero gives negative infinity, which then
                // makes x zero.
                double y = lam * Math.log(v / (1 - v));
                double x = k * Math.exp(y);
                double z = u * v * v;
                double r = b + c * y - x;
                // The cheap linear test accepts most candidates, so the logarithm is only computed
                // when it fails.
                if (r < 4.5 * z - cheng)
                {
                    if (r < Math.log(z)) continue;
                }

                // The actual result is scaled by theta 
                Preconditions.checkState(!Double.isNaN(x * theta));
                return x * theta;
            }
        }
    }
}

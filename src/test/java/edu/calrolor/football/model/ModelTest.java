/*
 * Checks Model's parameter cache with a one-parameter model fitted to the mean of two
 * observations: a second model with the same observations must take the cached value without
 * evaluating the likelihood.
 */
package edu.calrolor.football.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.calrolor.TestSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

public class ModelTest
{
    /**
     * One parameter fitted to the mean of its observations.
     */
    private static class MeanModel extends Model<Double>
    {
        private double mdMean;
        private int miEvaluations;

        @Override
        protected int applyOptimisationParameters(double[] aParams)
        {
            mdMean = aParams[0];
            return 1;
        }

        @Override
        protected double logLikelihood(Double dObservation)
        {
            miEvaluations++;
            // Negative squared error peaks where mdMean is the mean, 3.0 for observations 2 and 4.
            return -(dObservation - mdMean) * (dObservation - mdMean);
        }

        @Override
        protected void optimisationParameters(List<Double> oStartValues)
        {
            oStartValues.add(mdMean);
        }
    }

    @Test
    public void parametersWrittenToTheCacheAreLoadedBack()
    {
        // An empty cache makes the first optimise fit rather than load.
        TestSupport.clearModelCache();
        MeanModel oFitted = new MeanModel();
        oFitted.addObservation(2.0);
        oFitted.addObservation(4.0);
        oFitted.optimise(true);
        assertEquals(3.0, oFitted.mdMean, 1e-3);

        MeanModel oLoaded = new MeanModel();
        oLoaded.addObservation(2.0);
        oLoaded.addObservation(4.0);
        oLoaded.optimise(false);
        assertEquals(oFitted.mdMean, oLoaded.mdMean);
        // No likelihood evaluations shows that optimise(false) loaded the value instead of fitting
        // it.
        assertEquals(0, oLoaded.miEvaluations);
    }
}

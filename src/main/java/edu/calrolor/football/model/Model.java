/*
 * Base for models fitted by maximum likelihood: observations collect in a list, and optimise asks
 * the subclass for a start vector, maximises the average per-observation log-likelihood over it,
 * and writes the best point back. Three subclass hooks must agree on order: optimisationParameters
 * fills the start values, applyOptimisationParameters reads a vector into model state, and
 * logLikelihood(O) scores one observation, returning positive infinity to exclude it. Results can
 * be cached as one text line in a file keyed by class name, parameter count and observation count.
 * A non-empty cache file is loaded instead of optimising.
 */
package edu.calrolor.football.model;

import com.google.common.primitives.Doubles;

import edu.calrolor.util.OutputString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optimization.GoalType;
import org.apache.commons.math3.optimization.PointValuePair;
import org.apache.commons.math3.optimization.SimpleValueChecker;
import org.apache.commons.math3.optimization.direct.CMAESOptimizer;
import org.apache.commons.math3.optimization.direct.PowellOptimizer;
import org.apache.commons.math3.util.FastMath;

/**
 * Generic model interface.
 *
 * @param <O> observation type used to store outcome of one match
 */
public abstract class Model<O> {
    private static final Logger LOGGER = Logger.getLogger(Model.class.getName());

    public static final String CACHE_LOCATION = "./model_cache/";
    /**
     * Exponent of the relative convergence threshold between Powell restarts, giving 10^-4.
     */
    public static final int CONVERGENCE_PRECISION = -4;

    static {
        // init cache
        //noinspection ResultOfMethodCallIgnored
        new File(CACHE_LOCATION).mkdirs();
    }

    protected List<O> moObservations = new ArrayList<O>();

    /**
     * Evaluation counter and best average seen so far, reset before each fresh optimisation and
     * used only for progress logging.
     */
    private int miOptimisationIterations;
    private double mdBestObjectiveValue;

    public List<O> getObservations() {
        return Collections.unmodifiableList(moObservations);
    }

    public void addObservation(final O oObservation) {
        moObservations.add(oObservation);
    }

    /**
     * Gets a choice of model parameters and applies them to the current object.
     *
     * @param aParams parameter values
     * @return number n of parameters actually used to read values from aParams[0..n-1]
     */
    protected abstract int applyOptimisationParameters(final double[] aParams);

    /**
     * @return loglikelihood averaged over all observations
     */
    protected double logLikelihood() {
        // Skips observations scored positive infinity, weights the rest, and divides by how many
        // were counted rather than by the weight sum; with none counted the result is 0.
        double dOverallLikelihood = 0;
        int iObservations = 0;
        for (final O oPastObservation : moObservations) {
            final double dObservationLikelihood = logLikelihood(oPastObservation);

            if (dObservationLikelihood != Double.POSITIVE_INFINITY) {
                dOverallLikelihood += dObservationLikelihood * observationWeight(oPastObservation);
                ++iObservations;
            } else {
                assert (!Double.isNaN(dObservationLikelihood));
            }

        }

        if (iObservations > 0) {
            dOverallLikelihood /= iObservations;
        }

        if (dOverallLikelihood > mdBestObjectiveValue) {
            mdBestObjectiveValue = dOverallLikelihood;
        }

        ++miOptimisationIterations;
        // Logs progress once every 1000 evaluations.
        if ((miOptimisationIterations % 1000) == 0) {
            LOGGER.info(new StringBuilder("Log-likelihood after ").
                append(miOptimisationIterations).append(" iterations: ").
                append(dOverallLikelihood).append(",\t best: ").append(mdBestObjectiveValue).toString());
        }
        assert (!Double.isNaN(dOverallLikelihood));

        return dOverallLikelihood;
    }

    private void loadParameters(final String sFile) throws IOException {
        final BufferedReader oReader = new BufferedReader(new FileReader(sFile));

        try {
            // Only the first line is read; the limit of −1 keeps trailing empty fields, and each
            // field is parsed as a double in order.
            final String[] aParts = oReader.readLine().split(",", -1);
            final double[] aParams = new double[aParts.length];
            for (int iParam = 0; iParam < aParams.length; ++iParam) {
                aParams[iParam] = Double.parseDouble(aParts[iParam]);
            }
            applyOptimisationParameters(aParams);
            LOGGER.fine(new StringBuilder("Loaded parameters from: ").append(sFile).toString());
        } finally {
            oReader.close();
        }
    }

    protected abstract double logLikelihood(final O oObservation);

    /**
     * @param oObservation observation to evaluate
     * @return weight that should be put onto a match. can be used to make old results count less
     */
    protected double observationWeight(final O oObservation) {
        return 1;
    }

    /**
     * Gets all parameters for optimisation.
     *
     * @param oStartValues results; array must contain elements in order of {@link #applyOptimisationParameters(double[])}
     */
    protected abstract void optimisationParameters(final List<Double> oStartValues);

    public void optimise(final boolean bWriteToCache) {
        // Each objective evaluation writes its trial point into the model, so the best point has
        // to be applied again once optimising ends.
        final List<Double> oStartParams = new ArrayList<Double>();
        optimisationParameters(oStartParams);

        if (oStartParams.isEmpty()) {
            // optimisation of parameters not needed
            return;
        }

        double[] aStartParams = Doubles.toArray(oStartParams);
        // For example, class a.b.C with 3 parameters and 100 observations maps to
        // ./model_cache/a-b-C+3+100.
        final String sOptimisationName = new OutputString(CACHE_LOCATION).
            append(getClass().getName().replace('.', '-')).append("+").
            append(aStartParams.length).append("+").append(moObservations.size()).toString();
        // length() is 0 for a missing file, so only existing, non-empty cache files are loaded.
        if (new File(sOptimisationName).length() > 0) {
            // load previous parameter settings
            try {
                loadParameters(sOptimisationName);
                LOGGER.fine(toString());
            } catch (IOException e) {
                e.printStackTrace();
                assert (false);
            }
        } else {
            final MultivariateFunction oFunc = new MultivariateFunction() {
                public double value(final double[] aParams) {
                    applyOptimisationParameters(aParams);
                    return logLikelihood();
                }
            };

            miOptimisationIterations = 0;
            mdBestObjectiveValue = Double.NEGATIVE_INFINITY;

            LOGGER.info(new StringBuilder("Optimising ").
                append(getClass().getName()).append(" with ").
                append(aStartParams.length).append(" parameters and ").
                append(moObservations.size()).append(" observations...").
                toString());

            // Start pair with no point and value 0, giving the first convergence check something
            // to compare.
            PointValuePair oBest = new PointValuePair(null, 0);

            // Powell handles 6 or more parameters; CMA-ES with default settings handles fewer.
            if (aStartParams.length >= 6) {
                // TODO this needs to tune itself!!!
                final PowellOptimizer oOptimizer =  // for 6 or more dimensions
                        new PowellOptimizer(2 * FastMath.ulp(1d), 0.000001d);

                // A negative absolute threshold means only the relative test of 10^-4 can report
                // convergence.
                SimpleValueChecker checker = new SimpleValueChecker(FastMath.pow(10, CONVERGENCE_PRECISION), -1);
                PointValuePair oOld = null;
                // Powell reruns from its own last optimum until two successive best values agree
                // within the threshold; the first pass always runs because oOld starts null.
                while ((oOld == null) || !checker.converged(0, oOld, oBest)) {
                    oOld = oBest;
                    oBest = oOptimizer.optimize(
                            Integer.MAX_VALUE,
                            oFunc,
                            GoalType.MAXIMIZE,
                            aStartParams
                    );
                    aStartParams = oBest.getPoint();
                }
            } else {
                final CMAESOptimizer oOptimizer =  // for fewer than 6 dimensions
                        new CMAESOptimizer();

                oBest = oOptimizer.optimize(
                        Integer.MAX_VALUE,
                        oFunc,
                        GoalType.MAXIMIZE,
                        aStartParams
                );
            }

            // The last point the optimiser evaluated need not be the best one, so the best is
            // written into the model explicitly.
            applyOptimisationParameters(oBest.getPointRef());
            if (bWriteToCache) {
                try {
                    saveParameters(sOptimisationName, oBest.getPointRef());
                } catch (IOException e) {
                    e.printStackTrace();
                    assert (false);
                }
            }

            LOGGER.info(new StringBuilder("Best objective value: ").append(oBest.getValue()).toString());
            LOGGER.info(toString());
        }
    }

    /**
     * Clears all known observations.
     */
    public void reset() {
        moObservations.clear();
    }

    /**
     * Writes one comma-separated line in vector order, the format loadParameters reads back; it
     * needs at least one value, which optimise ensures by returning early on an empty start
     * vector.
     */
    private void saveParameters(final String sFile, final double[] aParams) throws IOException {
        final BufferedWriter oWriter = new BufferedWriter(new FileWriter(sFile));
        oWriter.write(Double.toString(aParams[0]));
        for (int i = 1; i < aParams.length; ++i) {
            oWriter.write(',');
            oWriter.write(Double.toString(aParams[i]));
        }
        oWriter.newLine();
        oWriter.close();
        LOGGER.info(new StringBuilder("Saved parameters to: ").append(sFile).toString());
    }
}

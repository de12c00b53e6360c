/*
 * Fits a Poisson goal model in which each club has an attack and a defence strength and away sides
 * share one multiplicative factor, by maximising the base class's averaged log-likelihood over
 * recorded matches. Matches added through addObservation also build a multigraph of clubs joined
 * by matches. optimisationParameters repeatedly prunes that graph to find clubs with at most one
 * distinct opponent. optimise numbers the clubs, then alternates between fitting only the away
 * factor and fitting the club parameters of the unpruned core, with pruned clubs and their matches
 * ignored. The phase field decides what the start vector holds, how applyOptimisationParameters
 * reads a vector back, and what toString prints.
 */
package edu.calrolor.football.model;

import edu.calrolor.fpl.db.Club;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.ViewingContext;
import edu.calrolor.util.OutputString;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.apache.commons.math3.util.FastMath;
import org.jgrapht.graph.Multigraph;

/**
 * Maher model for Poisson-distributed results in football matches.
 */
public class Maher1982 extends Model<Match> {
    private static final Logger LOGGER = Logger.getLogger(Maher1982.class.getName());

    /**
     * Context passed to every goals lookup in logLikelihood(Match).
     */
    protected ViewingContext moView;

    /**
     * Sorted set of every club seen in a match; its iteration order fixes the indices handed out
     * in optimise.
     */
    private SortedSet<Club> moClubs = new TreeSet<Club>();
    /**
     * index of each club's entries in the attack and defence parameter arrays
     */
    private Map<Club, Integer> moClubMap;

    /**
     * One edge per match between home and away club, so parallel edges keep repeated fixtures;
     * pruning works on a clone, leaving this graph intact.
     */
    private Multigraph<Club, Match> moResultsGraph =
        new Multigraph<Club, Match>(Match.class);

    /**
     * Multiplies the away side's scoring intensity; it starts at 1, which applies no handicap.
     */
    protected double mdAwayFactor;
    /**
     * Indexed through moClubMap and allocated in optimisationParameters once the club count is
     * known, so the propensity getters work only after optimise has numbered the clubs.
     */
    protected double[] maAttackParams;
    protected double[] maDefenceParams;

    /**
     * current choice of parameters that should be adjusted for the optimisation process
     */
    private boolean[] maClubsToOptimise;

    /**
     * Selects what the optimiser varies; toString also branches on it, so output depends on the
     * last phase run.
     */
    protected OptimisationPhaseE meOptimisationPhase = OptimisationPhaseE.eOptimiseClubParamsCore;

    protected enum OptimisationPhaseE {
        eOptimiseMatchParams,
        eOptimiseClubParamsCore,
        eOptimiseClubParamsLeaf
    }

    /**
     * Filled by pruning in the core phase; logLikelihood(Match) returns positive infinity for
     * these matches so the base class skips them, and toString leaves these clubs out.
     */
    protected Set<Match> moIgnoredMatches = new HashSet<Match>();
    protected Set<Club> moIgnoredClubs = new HashSet<Club>();

    public Maher1982() {
        moClubMap = new HashMap<Club, Integer>();
        mdAwayFactor = 1;
    }

    public double getAwayFactor() {
        return mdAwayFactor;
    }

    /**
     * Defence scales the opponent's intensity, so a larger value means conceding more goals.
     */
    public double getConcedingPropensity(final Club oClub) {
        assert moClubMap.containsKey(oClub);
        return maDefenceParams[moClubMap.get(oClub)];
    }

    public double getScoringPropensity(final Club oClub) {
        assert moClubMap.containsKey(oClub);
        return maAttackParams[moClubMap.get(oClub)];
    }

    public void setViewingContext(final ViewingContext oView) {
        moView = oView;
    }

    @Override
    public void addObservation(final Match oMatch) {
        // Besides the base list, the match becomes a graph edge; adding a club already present
        // leaves the vertex set and club set unchanged.
        super.addObservation(oMatch);
        moResultsGraph.addVertex(oMatch.getHomeClub());
        moResultsGraph.addVertex(oMatch.getAwayClub());
        moResultsGraph.addEdge(
            oMatch.getHomeClub(),
            oMatch.getAwayClub(),
            oMatch);
        moClubs.add(oMatch.getHomeClub());
        moClubs.add(oMatch.getAwayClub());
    }

    @Override
    protected int applyOptimisationParameters(final double[] aParams) {
        // Reads values in the same order optimisationParameters wrote them and returns how many it
        // consumed.
        int iIndex = 0;
        switch (meOptimisationPhase) {
            case eOptimiseMatchParams:
                // Taking the absolute value keeps the factor non-negative whatever point the
                // optimiser proposes.
                mdAwayFactor = FastMath.abs(aParams[iIndex++]);
                break;

            case eOptimiseClubParamsCore:
            case eOptimiseClubParamsLeaf:
                double dAttackSum = 0;
                double dDefenceSum = 0;
                // Only flagged clubs take values, two per club in index order (attack, then
                // defence), but the sums include the fixed clubs as well.
                for (int i = 0; i < maAttackParams.length; i++) {
                    if (maClubsToOptimise[i]) {
                        maAttackParams[i] = FastMath.abs(aParams[iIndex++]);
                        maDefenceParams[i] = FastMath.abs(aParams[iIndex++]);
                        assert !Double.isNaN(maAttackParams[i]);
                        assert !Double.isNaN(maDefenceParams[i]);
                    }
                    dAttackSum += maAttackParams[i];
                    dDefenceSum += maDefenceParams[i];
                }

                // keep sums equal to avoid unwanted drift
                final double dSumRatios = FastMath.sqrt(dAttackSum / dDefenceSum);
                // The ratio r = sqrt(A/D) divides every attack and multiplies every defence, so
                // each attack-times-defence product stays unchanged while both sums become
                // sqrt(A·D). For example, A = 8 and D = 2 give r = 2 and both sums 4. The step is
                // skipped when one sum is 0 (r infinite or zero) or both are (NaN).
                if ((!Double.isInfinite(dSumRatios)) && (dSumRatios > 0)) {
                    for (int i = 0; i < maAttackParams.length; i++) {
                        maAttackParams[i] /= dSumRatios;
                        maDefenceParams[i] *= dSumRatios;
                        assert !Double.isNaN(maAttackParams[i]);
                        assert !Double.isNaN(maDefenceParams[i]);
                    }
                }
                break;
        }
        return iIndex;
    }

    @Override
    protected double logLikelihood(final Match oMatch) {
        // Positive infinity is the signal Model.logLikelihood() uses to leave an observation out.
        if (moIgnoredMatches.contains(oMatch)) {
            return Double.POSITIVE_INFINITY;
        }

        final double dHomeAttack = getScoringPropensity(oMatch.getHomeClub());
        final double dAwayAttack = getScoringPropensity(oMatch.getAwayClub());
        final double dHomeDefence = getConcedingPropensity(oMatch.getHomeClub());
        final double dAwayDefence = getConcedingPropensity(oMatch.getAwayClub());

        // Home goals follow home attack times away defence, and the away side also carries the
        // away factor. For example, home attack 1.2 and away defence 1.0 give intensity 1.2, and
        // two home goals add 2·ln 1.2 − 1.2 ≈ −0.84.
        final double dHomeIntensity = dHomeAttack * dAwayDefence;
        final double dAwayIntensity = dAwayAttack * dHomeDefence * getAwayFactor();

        // independent Poisson log-likelihood per side, constant terms omitted
        return oMatch.getHomeSide().getGoals(moView) * FastMath.log(dHomeIntensity) +
            oMatch.getAwaySide().getGoals(moView) * FastMath.log(dAwayIntensity) -
            dHomeIntensity - dAwayIntensity;
    }

    @Override
    protected void optimisationParameters(final List<Double> oStartValues) {
        // The ignored sets are rebuilt on each call, so the match phase, which never fills them,
        // counts every match.
        moIgnoredMatches.clear();
        moIgnoredClubs.clear();

        // Arrays are reallocated and reset to 1 only when the club count changes, so values from
        // an earlier phase carry over as start points.
        if ((maAttackParams == null) ||
            (moClubMap.size() != maAttackParams.length)
            ) {
            maAttackParams = new double[moClubMap.size()];
            maDefenceParams = new double[moClubMap.size()];
            maClubsToOptimise = new boolean[moClubMap.size()];
            // initialise all club parameters to 1
            Arrays.fill(maAttackParams, 1.0);
            Arrays.fill(maDefenceParams, 1.0);
        }

        switch (meOptimisationPhase) {
            case eOptimiseMatchParams:
                // only the away factor is optimised in this phase
                oStartValues.add(mdAwayFactor);
                break;

            case eOptimiseClubParamsCore:
            case eOptimiseClubParamsLeaf:
                { // prune and only optimise nodes from one phase
                    final Set<Club> oLeafClubs = new HashSet<Club>();
                    // Pruning removes vertices, so it runs on a copy of the results graph.
                    Multigraph<Club, Match> oClone = (Multigraph<Club, Match>) moResultsGraph.clone();

                    boolean bChanged = true;
                    while (bChanged) {
                        bChanged = false;

                        // A club's opponent set includes the club itself, so a size of 2 or less
                        // means at most one distinct opponent or no matches left. For example, a
                        // club that only played B twice has the set {itself, B}. Removing such
                        // clubs can expose new ones, so passes repeat until none is marked.
                        for (final Club oClub : oClone.vertexSet()) {
                            final Set<Club> oOpponents = new HashSet<Club>();
                            for (final Match oMatch : oClone.edgesOf(oClub)) {
                                oOpponents.add(oMatch.getHomeClub());
                                oOpponents.add(oMatch.getAwayClub());
                            }

                            if (oOpponents.size() <= 2) {
                                bChanged = true;
                                moIgnoredMatches.addAll(oClone.edgesOf(oClub));
                                moIgnoredClubs.add(oClub);
                                oLeafClubs.add(oClub);
                            }
                        }

                        // oLeafClubs accumulates across passes, so clubs removed earlier are
                        // passed again; JGraphT ignores removal of a vertex it does not contain.
                        for (final Club oClub : oLeafClubs) {
                            oClone.removeVertex(oClub);
                        }
                    }

                    // In the leaf phase every match counts again, while only the pruned clubs are
                    // fitted.
                    if (meOptimisationPhase == OptimisationPhaseE.eOptimiseClubParamsLeaf) {
                        moIgnoredMatches.clear();
                        moIgnoredClubs.clear();
                    }

                    LOGGER.finer(new StringBuilder("Pruned ").append(oLeafClubs.size()).append(" teams").toString());
                    Arrays.fill(maClubsToOptimise, false);
                    // The core phase fits the clubs left in the pruned clone; the leaf phase fits
                    // the pruned ones and holds the rest fixed.
                    for (final Club oClub : (meOptimisationPhase == OptimisationPhaseE.eOptimiseClubParamsCore) ? oClone.vertexSet() : oLeafClubs) {
                        maClubsToOptimise[moClubMap.get(oClub)] = true;
                    }

                    // all other parameters are kept constant
                    for (int i = 0; i < maAttackParams.length; i++) {
                        if (maClubsToOptimise[i]) {
                            oStartValues.add(maAttackParams[i]);
                            oStartValues.add(maDefenceParams[i]);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void optimise(final boolean bWriteToCache) {
        // Indices follow the sorted club order, from 0 to n−1.
        moClubMap.clear();
        for (final Club oClub : moClubs) {
            moClubMap.put(oClub, moClubMap.size());
        }

        // Three rounds alternate between the away factor and the core club parameters, each
        // starting from the other phase's latest values; only the third round passes bWriteToCache
        // on.
        for (int i = 0; i < 3; ++i) {
            LOGGER.fine("Optimise match parameters");
            meOptimisationPhase = OptimisationPhaseE.eOptimiseMatchParams;
            super.optimise((i < 2) ? false : bWriteToCache);

            LOGGER.fine("Optimise team parameters (core)");
            meOptimisationPhase = OptimisationPhaseE.eOptimiseClubParamsCore;
            super.optimise((i < 2) ? false : bWriteToCache);
        }
    }

    @Override
    public void reset() {
        super.reset();
        moClubMap.clear();
        moResultsGraph =
            new Multigraph<Club, Match>(Match.class);
        moIgnoredMatches.clear();
        moIgnoredClubs.clear();
    }

    @Override
    public String toString() {
        final OutputString s = new OutputString();

        switch (meOptimisationPhase) {
            case eOptimiseMatchParams:
                s.append("Away handicap:").padTo(25).append(mdAwayFactor).newLine();
                break;

            case eOptimiseClubParamsCore:
            case eOptimiseClubParamsLeaf:
                s.append("=== Poisson Team Parameters ===");

                // Keys sort ascending, so clubs with high attack and low defence come first; for
                // example, attack 1.9 and defence 0.4 give 1/2 + 0.5 = 1.0. The tiny random term
                // keeps equal keys from overwriting each other in the map.
                final SortedMap<Double, Club> oRanking = new TreeMap<Double, Club>();
                for (final Club oClub : moClubMap.keySet()) {
                    if (!moIgnoredClubs.contains(oClub)) {
                        // quick & dirty hack to mix sort game participants according to difference of attack and defence skills
                        oRanking.put(1 / (getScoringPropensity(oClub) + 0.1) + (getConcedingPropensity(oClub) + 0.1) +
                            FastMath.random() * 0.001, oClub);
                    }
                }

                for (final Club oClub : oRanking.values()) {
                    s.newLine();
                    s.append(oClub.toString()).padTo(25);

                    s.append("A: ").append(getScoringPropensity(oClub));
                    s.append("D: ").append(getConcedingPropensity(oClub));
                }
                s.newLine().newLine();
                break;
        }
        return s.toString();
    }
}

/*
 * Extends the time-weighted model with a minute-by-minute scoring process whose rates depend on
 * the current scoreline, the match time and injury-time boosts. In the match-parameter phase,
 * optimisationParameters packs the extra parameters in a version-dependent order and
 * applyOptimisationParameters unpacks them in that same order, so the two must change together.
 * logLikelihood replays each match's recorded goal minutes through one shared
 * DixonRobinsonMatchProcess, which reads the fitted values back through the getters. The model
 * version picks which parameters are fitted and how fitted scoreline cells are copied across the
 * tables.
 */
package edu.calrolor.football.model;

import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.util.OutputString;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.math3.util.FastMath;

/**
 * The model of Dixon & Robinson
 * M. J. Dixon and M. E. Robinson,
 * "A birth process model for association football matches",
 * The Statistician 47(3) pp523-538 (1998)
 *
 * @see Maher1982
 * @see DixonColes1997
 *
 */
public class DixonRobinson1998
extends
  DixonColes1997
{
  private static final Logger LOGGER =
    Logger.getLogger(DixonRobinson1998.class.getName());

  /**
   * Picks the fitted parameter set: 2 and above add the injury-time boosts, 5 and above add the
   * time modifiers, and 3, 4 and 6 add scoreline cells (4 and 6 add eight more). Versions 3, 4 and
   * 6 also copy fitted cells into the rest of the tables.
   */
  private int miModelVersion;

  /**
   * Shared by every logLikelihood call; with eAbilityResample, reset(pMatch) reloads the clubs'
   * abilities each time.
   */
  private DixonRobinsonMatchProcess moMatchProcess;

  /**
   * Indexed [home goals][away goals], each cell multiplies that side's rate while the scoreline
   * stands; any scoreline with a side on 4 or more goals falls outside the table and uses 1.0.
   */
  private double[][] maHomeScorelineModifier;
  private double[][] maAwayScorelineModifier;
  /**
   * The rate is multiplied by 1 + (minute/90) times the modifier, so 0 gives a flat rate; 0.3 at
   * minute 45 gives a factor of 1.15.
   */
  private double mdHomeTimeModifier;
  private double mdAwayTimeModifier;
  /**
   * Multiply both rates only in the minute around half time and full time; 1.0 leaves the rates
   * unchanged.
   */
  private double mdHalfTimeInjuryTimeBoost;
  private double mdFullTimeInjuryTimeBoost;

  /**
   * Create the model with default parameters
   */
  public DixonRobinson1998()
  {
    // Version 6 fits 16 extra parameters: two boosts, two time modifiers and twelve scoreline
    // cells.
    miModelVersion = 6;
    moMatchProcess =
      new DixonRobinsonMatchProcess(this,
          DixonRobinsonMatchProcess.AbilitySampleMethodE.eAbilityResample);
    // Every cell starts at 1.0 so scorelines that are never fitted leave the rates unchanged.
    maHomeScorelineModifier = new double[4][4];
    maAwayScorelineModifier = new double[4][4];
    for (int i = 0; i < maHomeScorelineModifier.length; i ++)
    {
      Arrays.fill(maHomeScorelineModifier[i], 1.0d);
      Arrays.fill(maAwayScorelineModifier[i], 1.0d);
    }
    mdHomeTimeModifier = 0.0d;
    mdAwayTimeModifier = 0.0d;
    mdHalfTimeInjuryTimeBoost = 1.0d;
    mdFullTimeInjuryTimeBoost = 1.0d;
  }

  public double getHalfTimeInjuryTimeBoost()
  {
    return mdHalfTimeInjuryTimeBoost;
  }

  public double getFullTimeInjuryTimeBoost()
  {
    return mdFullTimeInjuryTimeBoost;
  }

  public double getHomeScorelineModifier(int iHomeClubGoals,
      int iAwayClubGoals)
  {
    // Both indices are checked against the row count, which works because the table is square;
    // 4-0, for example, returns 1.0.
    if (iHomeClubGoals < maHomeScorelineModifier.length
        && iAwayClubGoals < maHomeScorelineModifier.length)
    {
      return maHomeScorelineModifier[iHomeClubGoals][iAwayClubGoals];
    }
    return 1.0d;
  }

  public double getAwayScorelineModifier(int iHomeClubGoals,
      int iAwayClubGoals)
  {
    if (iHomeClubGoals < maAwayScorelineModifier.length
        && iAwayClubGoals < maAwayScorelineModifier.length)
    {
      return maAwayScorelineModifier[iHomeClubGoals][iAwayClubGoals];
    }
    return 1.0d;
  }

  public double getHomeTimeModifier()
  {
    return mdHomeTimeModifier;
  }

  public double getAwayTimeModifier()
  {
    return mdAwayTimeModifier;
  }

  /**
   * Unpack the match specific parameters
   * @param padParams list of parameters
   * @return next index in the list
   */
  @Override
  protected int applyOptimisationParameters(double[] padParams)
  {
    // The parent consumes its own parameters first and returns the index where this class's
    // parameters begin.
    int iIndex = super.applyOptimisationParameters(padParams);
    if (meOptimisationPhase == OptimisationPhaseE.eOptimiseMatchParams)
    {
      if (miModelVersion >= 2)
      {
        // abs keeps each fitted multiplier non-negative whatever value the optimiser tries.
        mdHalfTimeInjuryTimeBoost = FastMath.abs(padParams[iIndex++]);
        mdFullTimeInjuryTimeBoost = FastMath.abs(padParams[iIndex++]);
      }
      if (miModelVersion >= 5)
      {
        mdHomeTimeModifier = FastMath.abs(padParams[iIndex++]);
        mdAwayTimeModifier = FastMath.abs(padParams[iIndex++]);
      }
      // Version 5 fits no scoreline cells, so the tables keep their current values.
      if (miModelVersion >= 3 && miModelVersion != 5)
      {
        maHomeScorelineModifier[1][0] = FastMath.abs(padParams[iIndex++]);
        maHomeScorelineModifier[0][1] = FastMath.abs(padParams[iIndex++]);
        maAwayScorelineModifier[1][0] = FastMath.abs(padParams[iIndex++]);
        maAwayScorelineModifier[0][1] = FastMath.abs(padParams[iIndex++]);
        if (miModelVersion >= 4)
        {
          maHomeScorelineModifier[1][1] = FastMath.abs(padParams[iIndex++]);
          maHomeScorelineModifier[2][1] = FastMath.abs(padParams[iIndex++]);
          maHomeScorelineModifier[1][2] = FastMath.abs(padParams[iIndex++]);
          maHomeScorelineModifier[2][2] = FastMath.abs(padParams[iIndex++]);
          maAwayScorelineModifier[1][1] = FastMath.abs(padParams[iIndex++]);
          maAwayScorelineModifier[2][1] = FastMath.abs(padParams[iIndex++]);
          maAwayScorelineModifier[1][2] = FastMath.abs(padParams[iIndex++]);
          maAwayScorelineModifier[2][2] = FastMath.abs(padParams[iIndex++]);
        }
      }
      // Version 3 copies the 1-0 cell to every home lead and 0-1 to every away lead, while draws
      // keep their own values. Versions 4 and 6 copy 2-2 to draws of two or more, 2-1 to home
      // leads with two or more home goals and 1-2 to the matching away leads; 3-1 and 2-0 both
      // take the 2-1 value, while 1-0 keeps its own.
      for (int iHomeClubGoals = 0; iHomeClubGoals
          < maHomeScorelineModifier.length; iHomeClubGoals++)
      {
        for (int iAwayClubGoals = 0; iAwayClubGoals
            < maAwayScorelineModifier.length; iAwayClubGoals++)
        {
          if (miModelVersion == 3)
          {
            if (iHomeClubGoals > iAwayClubGoals)
            {
              maHomeScorelineModifier[iHomeClubGoals][iAwayClubGoals]
                               = maHomeScorelineModifier[1][0];
              maAwayScorelineModifier[iHomeClubGoals][iAwayClubGoals]
                               = maAwayScorelineModifier[1][0];
            }
            else if (iHomeClubGoals < iAwayClubGoals)
            {
              maHomeScorelineModifier[iHomeClubGoals][iAwayClubGoals]
                               = maHomeScorelineModifier[0][1];
              maAwayScorelineModifier[iHomeClubGoals][iAwayClubGoals]
                               = maAwayScorelineModifier[0][1];
            }
          }
          else if (miModelVersion == 4 || miModelVersion == 6)
          {
            if (iHomeClubGoals == iAwayClubGoals
                && iHomeClubGoals >= 2)
            {
              maHomeScorelineModifier[iHomeClubGoals][iAwayClubGoals]
                               = maHomeScorelineModifier[2][2];
              maAwayScorelineModifier[iHomeClubGoals][iAwayClubGoals]
                               = maAwayScorelineModifier[2][2];
            }
            else if (iHomeClubGoals > iAwayClubGoals
                && iHomeClubGoals >= 2)
            {
              maHomeScorelineModifier[iHomeClubGoals][iAwayClubGoals]
                               = maHomeScorelineModifier[2][1];
              maAwayScorelineModifier[iHomeClubGoals][iAwayClubGoals]
                               = maAwayScorelineModifier[2][1];
            }
            else if (iHomeClubGoals < iAwayClubGoals
                && iAwayClubGoals >= 2)
            {
              maHomeScorelineModifier[iHomeClubGoals][iAwayClubGoals]
                               = maHomeScorelineModifier[1][2];
              maAwayScorelineModifier[iHomeClubGoals][iAwayClubGoals]
                               = maAwayScorelineModifier[1][2];
            }
          }
        }
      }
    }
    // The caller relies on this index, so the count read here must equal the count added in
    // optimisationParameters.
    return iIndex;
  }

  /**
   * Log likelihood of the match's goal times under the minute by minute
   * scoring process
   */
  @Override
  protected double logLikelihood(Match pMatch)
  {
    // Ignored matches return positive infinity, as do matches whose goal-minute lists do not match
    // their goal counts.
    if (moIgnoredMatches.contains(pMatch))
      return Double.POSITIVE_INFINITY;
    double dHomeIntensity = 0.0d;
    double dAwayIntensity = 0.0d;
    double dGoalsLikelihood = 1.0d;
    MatchSide oHome = pMatch.getHomeSide();
    MatchSide oAway = pMatch.getAwaySide();
    if (oHome.getGoals(moView) == oHome.getGoalMins(moView).size()
        && oAway.getGoals(moView) == oAway.getGoalMins(moView).size())
    {
      int iHomeGoals = 0;
      int iAwayGoals = 0;
      // Loads the clubs' abilities and restarts at minute 0 with a 0-0 score.
      moMatchProcess.reset(pMatch);
      for (int iMin = 1; iMin <= 90; iMin++)
      {
        // Rates are updated before a goal in this minute is counted, so a goal is scored at the
        // rate of the scoreline before it. Goals in the same minute share its rate, and goals after
        // minute 90 are counted at minute 90.
        moMatchProcess.updateScoringRates(iMin, iHomeGoals, iAwayGoals);
        // Rates are per 90 minutes, so the sum divided by 90 gives the expected goals over the
        // match.
        dHomeIntensity += moMatchProcess.getHomeScoringRate();
        dAwayIntensity += moMatchProcess.getAwayScoringRate();
        // Goal minutes are read in list order, so they are expected to be ascending; a goal whose
        // minute has already passed is only matched at minute 90.
        while (oHome.getGoals(moView) > iHomeGoals
            && (iMin == 90 || iMin == oHome.getGoalMins(moView).get(iHomeGoals))) {
          dGoalsLikelihood *= moMatchProcess.getHomeScoringRate();
          iHomeGoals++;
        }
        while (oAway.getGoals(moView) > iAwayGoals
            && (iMin == 90 || iMin == oAway.getGoalMins(moView).get(iAwayGoals))) {
          dGoalsLikelihood *= moMatchProcess.getAwayScoringRate();
          iAwayGoals++;
        }
      }
      dHomeIntensity /= 90.0d;
      dAwayIntensity /= 90.0d;
      // Log of the rates at the goal times, minus the expected goals; one home goal at rate 1.5,
      // with home and away totals of 1.4 and 1.1, gives about 0.405 - 2.5 = -2.095.
      return FastMath.log(dGoalsLikelihood) - dHomeIntensity - dAwayIntensity;
    }
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Collect up match specific parameters as optimisation start values
   * @param poParams list of parameters
   */
  @Override
  protected void optimisationParameters(List<Double> poParams)
  {
    // The parent adds its start values first so the positions line up with
    // applyOptimisationParameters.
    super.optimisationParameters(poParams);
    if (meOptimisationPhase == OptimisationPhaseE.eOptimiseMatchParams)
    {
      // The order and version tests must mirror applyOptimisationParameters exactly, or values are
      // unpacked into the wrong fields.
      if (miModelVersion >= 2)
      {
        poParams.add(mdHalfTimeInjuryTimeBoost);
        poParams.add(mdFullTimeInjuryTimeBoost);
      }
      if (miModelVersion >= 5)
      {
        poParams.add(mdHomeTimeModifier);
        poParams.add(mdAwayTimeModifier);
      }
      if (miModelVersion >= 3 && miModelVersion != 5)
      {
        poParams.add(maHomeScorelineModifier[1][0]);
        poParams.add(maHomeScorelineModifier[0][1]);
        poParams.add(maAwayScorelineModifier[1][0]);
        poParams.add(maAwayScorelineModifier[0][1]);
        if (miModelVersion >= 4)
        {
          poParams.add(maHomeScorelineModifier[1][1]);
          poParams.add(maHomeScorelineModifier[2][1]);
          poParams.add(maHomeScorelineModifier[1][2]);
          poParams.add(maHomeScorelineModifier[2][2]);
          poParams.add(maAwayScorelineModifier[1][1]);
          poParams.add(maAwayScorelineModifier[2][1]);
          poParams.add(maAwayScorelineModifier[1][2]);
          poParams.add(maAwayScorelineModifier[2][2]);
        }
      }
    }
  }

  /**
   * Prints every listed scoreline cell whatever the version, so cells that are never fitted show
   * 1.0 and copied cells show their source value.
   */
  @Override
  public String toString()
  {
    OutputString oStr =
        new OutputString(super.toString());
    oStr.append("Time modifier:").padTo(25)
      .append(mdHomeTimeModifier).append("\t")
      .append(mdAwayTimeModifier).newLine();
    oStr.append("Scoreline 1-0:").padTo(25)
      .append(maHomeScorelineModifier[1][0]).append("\t")
      .append(maAwayScorelineModifier[1][0]).newLine();
    oStr.append("Scoreline 0-1:").padTo(25)
      .append(maHomeScorelineModifier[0][1]).append("\t")
      .append(maAwayScorelineModifier[0][1]).newLine();
    oStr.append("Scoreline 1-1:").padTo(25)
      .append(maHomeScorelineModifier[1][1]).append("\t")
      .append(maAwayScorelineModifier[1][1]).newLine();
    oStr.append("Scoreline 2-1:").padTo(25)
      .append(maHomeScorelineModifier[2][1]).append("\t")
      .append(maAwayScorelineModifier[2][1]).newLine();
    oStr.append("Scoreline 1-2:").padTo(25)
      .append(maHomeScorelineModifier[1][2]).append("\t")
      .append(maAwayScorelineModifier[1][2]).newLine();
    oStr.append("Scoreline 2-2:").padTo(25)
      .append(maHomeScorelineModifier[2][2]).append("\t")
      .append(maAwayScorelineModifier[2][2]).newLine();
    oStr.append("HT rate boost:").padTo(25)
      .append(mdHalfTimeInjuryTimeBoost).newLine();
    oStr.append("FT rate boost:").padTo(25)
      .append(mdFullTimeInjuryTimeBoost).newLine();
    return oStr.toString();
  }
}

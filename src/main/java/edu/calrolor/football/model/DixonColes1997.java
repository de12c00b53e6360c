package edu.calrolor.football.model;

import edu.calrolor.fpl.db.Match;
import edu.calrolor.util.OutputString;

/**
 * The time weighted model of Dixon & Coles,
 * M. J. Dixon and S. G. Coles, "Modelling association football scores and
 * inefficiencies in the football betting market", Applied Statistics
 * 46(2) pp265-280 (1997)
 *
 * @see Maher1982
 * @see DixonRobinson1998
 *
 */
public class DixonColes1997
extends
  Maher1982
{
  private double mdTimeDependency;

  /**
   * Create the model with the default time dependency
   */
  public DixonColes1997()
  {
    // The default rate halves a match's weight after about 347 days.
    this(0.002d);
  }

  /**
   * Create the model
   * @param pdTimeDependency effect of time on observations value
   */
  public DixonColes1997(double pdTimeDependency)
  {
    mdTimeDependency = pdTimeDependency;
  }

  /**
   * The weight of the match for the way it was played at the time. Using
   * \f$\exp(-\xi(t_N-t))\f$ with \f$\xi\f$ the time dependency parameter,
   * \f$t_N\f$ time of the last observation and \f$t\f$ time of this
   * match measured in days
   * @return a value between 0.0 (do not count this match)
   * and 1.0 (count this match fully)
   */
  @Override
  protected double observationWeight(Match pMatch)
  {
    long lDaysAgo;
    switch (meOptimisationPhase)
    {
    case eOptimiseMatchParams:
      return 1.0d;
    case eOptimiseClubParamsCore:
    case eOptimiseClubParamsLeaf:
      // Milliseconds are truncated to whole days, so a match played 36 hours before the last
      // observation counts as 1 day ago. This assumes the last element of moObservations is the
      // latest match; a later-dated match would give negative days and a weight above 1.0.
      lDaysAgo = (moObservations.get(moObservations.size() - 1).getTime()
          - pMatch.getTime()) / 1000l / 60l / 60l / 24;
      // With the default 0.002, a match 365 days old weighs exp(-0.73), about 0.48.
      return Math.exp(-mdTimeDependency * lDaysAgo);
    default:
      return 1.0d;
    }
  }

  @Override
  public String toString()
  {
    return new OutputString(super.toString())
      .append("Time dependency:").padTo(25)
      .append(mdTimeDependency).newLine()
      .toString();
  }
}

package edu.calrolor.football.model;

import edu.calrolor.fpl.db.Match;
import edu.calrolor.math.Random;

/**
 * Simulate a match using the model of Dixon and Robinson
 *
 */
public class DixonRobinsonMatchProcess
{
  /**
   * Enumerate methods for sampling abilities of clubs in the match
   *
   */
  public static enum AbilitySampleMethodE
  {
    /**
     * Maximum likelihood point estimate. Use the estimates of ability that
     * were measured from training data
     */
    eAbilityML,
    /**
     * Ability sampled when a match is given to reset and kept when the
     * simulation is restarted without one
     */
    eAbilityFixed,
    /**
     * Resample ability each time the reset method is called
     */
    eAbilityResample
  }

  protected Match moMatch;
  private DixonRobinson1998 moScorelineModel;
  protected AbilitySampleMethodE meAbilitySampleMethod;

  private double mdHomeAttack;
  private double mdAwayAttack;
  private double mdHomeDefence;
  private double mdAwayDefence;

  protected int miMinute;
  private int miHomeGoals;
  private int miAwayGoals;

  protected boolean mbHomeTeamScored;
  protected boolean mbAwayTeamScored;

  private double mdHomeScoringRate;
  private double mdAwayScoringRate;

  /**
   * Create the match simulator drawing a new ability each reset
   * @param pScorelineModel a trained model to use for parameters
   * @see AbilitySampleMethodE eAbilityResample
   */
  public DixonRobinsonMatchProcess(DixonRobinson1998 pScorelineModel)
  {
    this(pScorelineModel,
        AbilitySampleMethodE.eAbilityResample);

  }

  /**
   * Create the match simulator with control on strategy for re-sampling ability
   * of clubs
   * @param pScorelineModel a trained model to use for parameters
   * @param peAbilitySampleMethod a method for sampling ability
   * @see AbilitySampleMethodE
   */
  public DixonRobinsonMatchProcess(DixonRobinson1998 pScorelineModel,
      AbilitySampleMethodE peAbilitySampleMethod)
  {
    moScorelineModel = pScorelineModel;
    meAbilitySampleMethod = peAbilitySampleMethod;
  }

  /**
   * Count of goals scored by the home team in the current simulation run
   * @return count of home team goals
   */
  public int getHomeGoals()
  {
    return miHomeGoals;
  }

  /**
   * Current simulation scoring rate of the home team (instantaneous,
   * non-linear)
   * @return scoring rate of the home team at this minute
   */
  public double getHomeScoringRate()
  {
    return mdHomeScoringRate;
  }

  /**
   * Count of goals scored by the away team in the current simulation run
   * @return count of away team goals
   */
  public int getAwayGoals()
  {
    return miAwayGoals;
  }

  /**
   * Current simulation scoring rate of the away team (instantaneous,
   * non-linear)
   * @return scoring rate of the away team at this minute
   */
  public double getAwayScoringRate()
  {
    return mdAwayScoringRate;
  }

  /**
   * Get the most recently simulated minute of the match
   * @return number of minutes elapsed since kick off
   */
  public int getMinute()
  {
    return miMinute;
  }

  /**
   * Determine when the simulation of a match is finished
   * @return true if 90 minutes elapsed
   */
  public boolean isFinished()
  {
    return miMinute == 90;
  }

  /**
   * Simulate a number of minutes of game-play
   * @param piMins number of minutes to simulate
   * @param pbStopAtGoal return early simulation if a goal is scored
   */
  public void play(int piMins, boolean pbStopAtGoal)
  {
    for (int i = 0; i < piMins; i++)
    {
      miMinute++;
      // The scored flags show only the latest minute, so they are cleared as each minute starts.
      mbHomeTeamScored = false;
      mbAwayTeamScored = false;
      updateScoringRates(miMinute, miHomeGoals, miAwayGoals);
      // A goal occurs when an exponential waiting time with this rate falls within one minute,
      // i.e. 1/90 of a match. Because the away draw runs only when home did not score, both sides
      // cannot score in the same minute.
      if (Random.exp(mdHomeScoringRate) < 1.0d / 90.0d)
      {
        miHomeGoals++;
        mbHomeTeamScored = true;
        if (pbStopAtGoal)
          return;
      }
      else if (Random.exp(mdAwayScoringRate) < 1.0d / 90.0d)
      {
        miAwayGoals++;
        mbAwayTeamScored = true;
        if (pbStopAtGoal)
          return;
      }
    }
  }

  /**
   * Simulate the minutes between now and full time of the game
   * @see play(int iMins, boolean bStopAtGoal)
   */
  public void play()
  {
    play(false);
  }

  /**
   * Simulate the minutes between now and full time of the game
   * @param pbStopAtGoal return early simulation if a goal is scored
   * @see play(int iMins, boolean bStopAtGoal)
   */
  public void play(boolean pbStopAtGoal)
  {
    // Plays the remaining minutes; at minute 90 this runs zero minutes.
    play(90 - miMinute, pbStopAtGoal);
  }

  /**
   * Start the simulation from kick off using latest club abilities
   * @see AbilitySampleMethodE
   * @see sampleAbilities(boolean bMaximumLikelihood)
   */
  public void reset()
  {
    // Resampling needs moMatch, so reset(Match) must have been called at least once first.
    if (meAbilitySampleMethod == AbilitySampleMethodE.eAbilityResample)
      sampleAbilities(false);
    miMinute = 0;
    miHomeGoals = 0;
    miAwayGoals = 0;
    mbHomeTeamScored = false;
    mbAwayTeamScored = false;
    updateScoringRates(0, 0, 0);
  }

  /**
   * Start the simulation from kick off using the give match
   * @param pMatch the match for which this simulation is to model
   */
  public void reset(Match pMatch)
  {
    moMatch = pMatch;
    // With eAbilityResample nothing is sampled here, because reset() below samples anyway; the
    // other methods sample once and keep the values on later plain resets.
    switch (meAbilitySampleMethod)
    {
    case eAbilityML:
      sampleAbilities(true);
      break;
    case eAbilityFixed:
      sampleAbilities(false);
      break;
    default:
      break;
    }
    reset();
  }

  /**
   * Sample the abilities of this match' clubs
   * @param pbMaximumLikelihood if true take the maximum likelihood point estimate
   * of the ability -- otherwise _should_ take the abilitys predicitve
   * distribution, currently not used
   */
  protected void sampleAbilities(boolean pbMaximumLikelihood)
  {
    mdHomeAttack = moScorelineModel.getScoringPropensity(moMatch.getHomeClub());
    mdAwayAttack = moScorelineModel.getScoringPropensity(moMatch.getAwayClub());
    mdHomeDefence = moScorelineModel.getConcedingPropensity(moMatch.getHomeClub());
    mdAwayDefence = moScorelineModel.getConcedingPropensity(moMatch.getAwayClub());
  }

  @Override
  public String toString()
  {
    return moMatch + " | Simmed score: " + miHomeGoals + " - " + miAwayGoals;
  }

  /**
   * Calculate the instantaneous scoring rate with the Dixon and Robinson (1998)
   * scoreline modifiers
   * @param piMinute the current minute of the match
   * @param piHomeGoals home team goals
   * @param piAwayGoals away team goals
   */
  public void updateScoringRates(int piMinute, int piHomeGoals, int piAwayGoals)
  {
    double dTime = piMinute / 90.0d;
    mdHomeScoringRate = mdHomeAttack * mdAwayDefence;
    mdAwayScoringRate = mdAwayAttack * mdHomeDefence * moScorelineModel.getAwayFactor();
    // The windows cover only minute 45 (0.5) and minute 90 (1.0), the minutes carrying stoppage
    // time.
    if (dTime > 0.49d && dTime < 0.51d)
    {
      mdHomeScoringRate *= moScorelineModel.getHalfTimeInjuryTimeBoost();
      mdAwayScoringRate *= moScorelineModel.getHalfTimeInjuryTimeBoost();
    }
    else if (dTime > 0.99d && dTime < 1.01d)
    {
      mdHomeScoringRate *= moScorelineModel.getFullTimeInjuryTimeBoost();
      mdAwayScoringRate *= moScorelineModel.getFullTimeInjuryTimeBoost();
    }
    mdHomeScoringRate *= moScorelineModel.getHomeScorelineModifier(piHomeGoals, piAwayGoals);
    mdAwayScoringRate *= moScorelineModel.getAwayScorelineModifier(piHomeGoals, piAwayGoals);
    // The time modifier scales linearly, from 1.0 at kick off up to 1 plus the modifier at minute
    // 90.
    mdHomeScoringRate *= (1.0d + dTime * moScorelineModel.getHomeTimeModifier());
    mdAwayScoringRate *= (1.0d + dTime * moScorelineModel.getAwayTimeModifier());
    // A floor of 0.001 keeps rates positive, so the log likelihood never takes the log of zero and
    // the exponential draw always has a valid rate.
    if (mdHomeScoringRate < 0.001d)
      mdHomeScoringRate = 0.001d;
    if (mdAwayScoringRate < 0.001d)
      mdAwayScoringRate = 0.001d;
  }
}

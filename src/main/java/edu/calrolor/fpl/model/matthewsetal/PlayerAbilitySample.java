/*
 * Turns one player's smoothed counts into goal, assist, start, sub-on-given-non-start and
 * sub-off-given-start probabilities. With zero iterations each is the mean of its Beta
 * distribution; otherwise it is the average of that many Beta draws. A player marked absent then
 * has the start probability replaced by an override, and sub-on is scaled to match. Last, every
 * value is clipped to [0.001, 0.999].
 */
package edu.calrolor.fpl.model.matthewsetal;

import com.google.common.base.Preconditions;

import edu.calrolor.fpl.db.FantasyPositionE;
import edu.calrolor.fpl.db.ViewingContext;
import edu.calrolor.math.Clip;
import edu.calrolor.math.Random;
import edu.calrolor.util.OutputString;

import org.apache.commons.math3.util.FastMath;

/** A suite of parameters of a player's abilities, sampled from Beta distributions reflecting their
 * historical performances.
 * 
 */
class PlayerAbilitySample
{
	private ViewingContext              moView;
	private long mlTime;
	private PlayerStatistics            moStats;
	private FantasyPositionE              mePosition;
	
	private double mdGoalProbability;
	private double mdAssistProbability;
	private double mdStartProbability;
	private double mdSubOnProbabilityGivenNonStart;
	private double mdSubOffProbabilityGivenStart;
	private double mdBookingProbability;
	
	
	/**
	 * The time is used only for the absence check and the overridden start probability.
	 */
	public PlayerAbilitySample(ViewingContext oView, long lTime, PlayerStatistics oPlayerStats, FantasyPositionE ePos)
	{
		moView = oView;
		mlTime = lTime;
		moStats = oPlayerStats;
		mePosition = ePos;
	}
	
	
	public double getAssistProportion()
	{
		return mdAssistProbability;
	}
	
	
	public double getBookingProbability()
	{
		return mdBookingProbability;
	}
	
	
	public double getGoalProportion()
	{
		return mdGoalProbability;
	}
	
	
	public FantasyPositionE getPosition()
	{
		return mePosition;
	}
	
	
	public double getStartProbability()
	{
		return mdStartProbability;
	}
	
	
	public double getSubOffProbabilityGivenStart()
	{
		return mdSubOffProbabilityGivenStart;
	}
	
	
	public double getSubOnProbabilityGivenNonStart()
	{
		return mdSubOnProbabilityGivenNonStart;
	}
	
	
	public void sample(int iIterations)
	{
		assert(iIterations >= 0);
		// Floors of 1e-5 keep every Beta parameter positive. Starts must exceed subbed-off and
		// non-starts exceed subbed-on by 1e-5, so the differences used below stay positive: with
		// no starts and no subs-off, dSubbedOff = 1e-5 and dStarts = 2e-5.
		double dGoals = FastMath.max(moStats.getGoalsScored(), 1e-5);
		double dNonGoals = FastMath.max(moStats.getGoalsNotScored(), 1e-5);
		double dAssists = FastMath.max(moStats.getAssistsMade(), 1e-5);
		double dNonAssists = FastMath.max(moStats.getAssistsNotMade(), 1e-5);
		double dSubbedOn = FastMath.max(moStats.getTimesSubbedOn(), 1e-5);
		double dSubbedOff = FastMath.max(moStats.getTimesSubbedOff(), 1e-5);
		double dStarts = FastMath.max(moStats.getStartAppearances(), dSubbedOff + 1e-5);
		double dNotInStartingLineup = FastMath.max(moStats.getNotInStartingLineup(), dSubbedOn + 1e-5);
		
		if (iIterations == 0)
		{
			// Shortcut if no iterations required
			mdGoalProbability = dGoals/(dGoals+dNonGoals);
			mdAssistProbability = dAssists/(dAssists+dNonAssists);
			mdStartProbability = dStarts/(dStarts + dNotInStartingLineup);
			mdSubOnProbabilityGivenNonStart = dSubbedOn / dNotInStartingLineup; 
			mdSubOffProbabilityGivenStart = dSubbedOff/dStarts; 
		}
		else
		{
			// Draws are summed here and divided by iIterations after the loop, giving a Monte
			// Carlo average of the Beta draws.
			mdGoalProbability = 0.0;
			mdAssistProbability = 0.0;
			mdStartProbability = 0.0;
			mdSubOnProbabilityGivenNonStart = 0.0;
			mdSubOffProbabilityGivenStart = 0.0;
			for (int iIter = 0; iIter < iIterations; iIter++)
			{			
				mdGoalProbability += Random.beta(dGoals, dNonGoals);
				mdAssistProbability += Random.beta(dAssists, dNonAssists);
				mdStartProbability += Random.beta(dStarts, dNotInStartingLineup);
				mdSubOnProbabilityGivenNonStart += Random.beta(dSubbedOn, dNotInStartingLineup - dSubbedOn);
				mdSubOffProbabilityGivenStart += Random.beta(dSubbedOff, dStarts - dSubbedOff);
			}
			Preconditions.checkState(!Double.isNaN(mdSubOffProbabilityGivenStart), "Sub off probability given start is NaN: (%s, %s)", dSubbedOff, dStarts);
			mdGoalProbability /= iIterations;
			mdAssistProbability /= iIterations;
			mdStartProbability /= iIterations;
			mdSubOnProbabilityGivenNonStart /= iIterations;
			mdSubOffProbabilityGivenStart /= iIterations;
		}
		
		if (moStats.getPlayer().isAbsentAt(moView, mlTime))
		{
			// Keeps the start-to-sub-on ratio: start 0.6 and sub-on 0.3 give ratio 2, so an
			// override of 0.1 sets sub-on to 0.05. A zero ratio gives an infinite or NaN result,
			// which becomes 0.
			double dRatio =  mdStartProbability / mdSubOnProbabilityGivenNonStart;
			mdStartProbability = moStats.getPlayer().getOverridenStartProbability(moView, mlTime);
			mdSubOnProbabilityGivenNonStart = mdStartProbability / dRatio;
			if (Double.isNaN(mdSubOnProbabilityGivenNonStart) || Double.isInfinite(mdSubOnProbabilityGivenNonStart))
				mdSubOnProbabilityGivenNonStart = 0.0;
		}
		
		// Don't out-and-out guarantee events...
		mdGoalProbability = Clip.between(0.001, 0.999, mdGoalProbability);
		// Example: an average of 0.0 becomes 0.001, and 1.0 becomes 0.999.
		mdAssistProbability = Clip.between(0.001, 0.999, mdAssistProbability);
		mdStartProbability = Clip.between(0.001, 0.999, mdStartProbability);
		mdSubOnProbabilityGivenNonStart = Clip.between(0.001, 0.999, mdSubOnProbabilityGivenNonStart);
		mdSubOffProbabilityGivenStart = Clip.between(0.001, 0.999, mdSubOffProbabilityGivenStart);
	}
	
	
	@Override
	public String toString()
	{
		return new OutputString()
			.append(moStats.getPlayer())
				.padTo(25)
			.append("G,A=").append(new double[] {mdGoalProbability, mdAssistProbability})
			.append("\tSt,Su=").append(new double[] {mdStartProbability, mdSubOnProbabilityGivenNonStart})
			.toString();
	}
}

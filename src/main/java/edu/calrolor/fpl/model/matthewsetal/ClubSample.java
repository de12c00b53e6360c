/*
 * Turns a club's ClubStatistics into a formation and a substitution probability for one simulated
 * match. It uses either point estimates or one random draw from those statistics.
 */
package edu.calrolor.fpl.model.matthewsetal;

import com.google.common.base.Preconditions;

import edu.calrolor.fpl.db.ViewingContext;
import edu.calrolor.math.Clip;
import edu.calrolor.math.Random;

import org.apache.commons.math3.util.FastMath;

class ClubSample
    {
    private ViewingContext moView;
    private long mlTime;
    private ClubStatistics moStats;
    private int[] maFormation;
    private double mdSubProbability;

  
    public ClubSample(ViewingContext oView, long lTime, ClubStatistics oClubStats)
	{
	moView = oView;
	mlTime = lTime;
	moStats = oClubStats;
	}


    public int[] getFormation()
	{
	return maFormation;
	}


    public double getSubProbability()
	{
	return mdSubProbability;
	}
  

    public void sample(int iIterations)
	{
	// Only 0 (point estimate) or 1 (one random draw) is accepted.
	Preconditions.checkArgument(iIterations >= 0 && iIterations <= 1);

	// Flooring both counts at 1e-5 keeps the beta parameters positive and avoids 0/0 in the ratio.
	double dSubsUsed = FastMath.max(moStats.getSubsUsed(), 1e-5);
	double dSubsNotUsed = FastMath.max(moStats.getSubsNotUsed(), 1e-5);

	if (iIterations == 0)
	    {
	    double dHighestProb = 0.0;
	    double[] aFormationProbs = moStats.getFormationFrequencies();
      
	    // Picks the most frequent formation, and the lowest index wins a tie. If every frequency
	    // is zero, maFormation keeps its earlier value.
	    for (int iIndex = 0; iIndex < aFormationProbs.length; iIndex++)
		if (aFormationProbs[iIndex] > dHighestProb)
		    {
		    dHighestProb = aFormationProbs[iIndex];
		    maFormation = Formations.get(iIndex);
		    }

	    // With the reset values of 3 used and 0 (so 1e-5) not used, this gives about 0.999997. The
	    // clip below lowers it to 0.999.
	    mdSubProbability = dSubsUsed / (dSubsUsed + dSubsNotUsed);
	    }
	else if (iIterations == 1)
	    {
	    maFormation = Formations.get(Random.categorical(moStats.getFormationFrequencies()));
	    mdSubProbability = Random.beta(dSubsUsed, dSubsNotUsed);
	    }
	
	mdSubProbability = Clip.between(0.001, 0.999, mdSubProbability);
	}


    }

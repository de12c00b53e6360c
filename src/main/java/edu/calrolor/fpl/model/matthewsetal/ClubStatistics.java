package edu.calrolor.fpl.model.matthewsetal;

import com.google.common.base.Preconditions;

import edu.calrolor.fpl.db.Club;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.fpl.db.ViewingContext;

import java.util.logging.Logger;

/**
   Various per club statistics needed for the Matthews et al. FPL scoring model.
*/

public class ClubStatistics
    {
    private final static Logger LOGGER = Logger.getLogger(ClubStatistics.class.getName());


    private Club moClub;
    private double[] maFormationFrequencies;
    private double mdFormationTotal;
    private double mdSubsUsed;
    private double mdSubsNotUsed;


    /**
     * The frequency array has one slot per recognised formation and must stay the same length as
     * the priors passed to reset.
     */
    public ClubStatistics(Club oClub)
	{
	moClub = oClub;

	maFormationFrequencies = new double[Formations.getNumberRecognised()];
	}


    public double[] getFormationFrequencies()
	{
	return maFormationFrequencies;
	}


    public double getFormationTotal()
	{
	return mdFormationTotal;
	}


    public double getSubsNotUsed()
	{
	return mdSubsNotUsed;
	}


    public double getSubsUsed()
	{
	return mdSubsUsed;
	}


    /**
       A match side just played, so update the club statistics.

       @param oView The viewing context being considered.
       @param oSide The incorporated lineup.
       @param dFormationSmooth Formation frequency smoothing param.
    */
    public void incorporate(ViewingContext oView, MatchSide oSide, double dFormationSmooth)
	{
	///
	/// Update substitution and formation information.
	///

	int iSubs = 0;
	for (edu.calrolor.fpl.db.MatchAppearance oApp : oSide.getLineup(oView))
	    if (oApp.isSubbedOn())
		iSubs++;

	mdSubsUsed += iSubs;
	// Treats 3 as the number of substitutes available, so more than three used makes this
	// negative.
	mdSubsNotUsed += 3 - iSubs;

	// Reads defenders, midfielders and forwards from slots 1 to 3, which assumes that positional
	// order in the enumeration.
	int[] aFormation = Formations.discover(oSide, oView);
	int iFormationIndex = Formations.toIndex(aFormation[1], aFormation[2], aFormation[3]);
	// Starting lineups with no recognised formation change only the substitution counts.
	if (iFormationIndex > -1)
	    {
	    mdFormationTotal = 0.0;
	    for (int i = 0; i < maFormationFrequencies.length; i++)
		{
		// Older matches are discounted before the new one is added, e.g. a smoothing of 0.9 turns
		// 2.0 into 1.8 first.
		maFormationFrequencies[i] *= dFormationSmooth;
		mdFormationTotal += maFormationFrequencies[i];
		}
	
	    maFormationFrequencies[iFormationIndex]++;
	    mdFormationTotal += 1.0;
	    }

	///
	/// A match side should bring some new formation information.
	///

	Preconditions.checkState(mdFormationTotal > 0.0);
	}


    /**
       Reset the internal statistics.
    */
    public void reset(double[] aFormationPriors)
	{
	mdFormationTotal = 0.0;
	for (int i = 0; i < aFormationPriors.length; i++)
	    {
	    maFormationFrequencies[i] = aFormationPriors[i];
	    mdFormationTotal += maFormationFrequencies[i];
	    }

	// Starting value before any match has been added.
	mdSubsUsed = 3.0;
	mdSubsNotUsed = 0.0;
	}

    }

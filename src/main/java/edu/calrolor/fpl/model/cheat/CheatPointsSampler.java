/*
 * Scores a gameweek from the real lineups recorded in the viewing context instead of simulating
 * them. Every sample slot refers to one FantasyPointsSample, so a single pass over the gameweek's
 * matches fills all of them.
 */
package edu.calrolor.fpl.model.cheat;

import edu.calrolor.fpl.db.FantasyGameweek;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.fpl.db.ViewingContext;
import edu.calrolor.fpl.model.FantasyPointsSample;
import edu.calrolor.fpl.model.FantasyPointsSampler;

public class CheatPointsSampler extends FantasyPointsSampler
    {
    protected CheatPointsSampler(ViewingContext oView, CheatModel oModel, FantasyGameweek oGameweek)
	{
	super(oView, oModel, oGameweek);
	moGameweek = oGameweek;
	}
  
  
    /**
     * iSamples must be at least 1, since slot 0 is always written.
     */
    protected FantasyPointsSample[] createSamples(int iSamples)
	{
	FantasyPointsSample[] aSamples = new FantasyPointsSample[iSamples];
	aSamples[0] = new FantasyPointsSample(moView, moGameweek);

	// The other slots hold the same object, not copies, so a change through any slot shows in all
	// of them.
	for (int i = 1; i < aSamples.length; i++)
	    aSamples[i] = aSamples[0];
	
	return aSamples;
	}
  

    /**
       Generate a sample.
    */
    public void sample(int iSamples, FantasyPointsSample[] aSamples, int iIterationsPerSample)
	{
	aSamples[0].reset();
	aSamples[0].beginSample();

	// For each side of each match in the gameweek, the side's lineup as seen from moView is added
	// to the shared sample.
	for (Match oMatch : moGameweek.getMatches())
	    for (MatchSide oSide : oMatch.getSides())
		aSamples[0].incorporate(oSide.getLineup(moView));

	aSamples[0].endSample();

	// This re-aliases every slot to slot 0, in case a caller has put other objects in the array.
	for (int i = 1; i < iSamples; i++)
	    aSamples[i] = aSamples[0];
	}
  

    }

/*
 * A mutable appearance that a match simulation fills in. The increment and set methods change the
 * inherited counters, and statistics the simulation does not track report a fixed zero or false.
 * The points value is a cached number, and only recalculate updates it.
 */
package edu.calrolor.fpl.model.matthewsetal;

import edu.calrolor.fpl.db.FantasyScoringRules;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.fpl.db.Player;

public class MatchAppearance extends edu.calrolor.fpl.db.MatchAppearance
    {
    public MatchAppearance(MatchSide oSide, Player oPlayer)
	{
	super(oSide, oPlayer);
	}
  

    /**
     * Returns the simulated counter, which incrementAssists raises.
     */
    @Override
    public int getAssists()
	{
	return miAssists;
	}


    /**
     * Bonus points are always zero here.
     */
    public int getFplBonusPoints()
	{
	return 0;
	}


    /**
     * This is the value stored by the last call to recalculate, so it goes stale after any
     * increment until recalculate runs again. MatthewsEtAlMatchProcess.play recalculates every
     * appearance after simulating.
     */
    public int getFplPoints()
	{
	return miFplPoints;
	}


    @Override
    public int getGoals()
	{
	return miGoals;
	}


    @Override
    public int getMinuteOff()
	{
	return miMinuteOff;
	}


    public int getMinuteOn()
	{
	return miMinuteOn;
	}


    @Override
    public int getOwnGoals()
	{
	return 0;
	}


    public int getPenaltiesMissed()
	{
	return 0;
	}


    public int getPenaltiesSaved()
	{
	return 0;
	}


    public int getSavesMade()
	{
	return 0;
	}


    public int getTeamConceded()
	{
	return miTeamConceded;
	}


    @Override
    public int getTeamScored()
	{
	return miTeamScored;
	}


    public boolean isBooked()
	{
	return false;
	}


    @Override
    public boolean isSentOff()
	{
	return false;
	}


    /**
       Set the minute that the player was substituted off.
    */
    public void setMinuteOff(int iMinuteOff)
	{
	miMinuteOff = iMinuteOff;
	}


    /**
       Set the minute that the player was substituted on.
    */
    public void setMinuteOn(int iMinuteOn)
	{
	miMinuteOn = iMinuteOn;
	}


    public void incrementAssists()
	{
	miAssists++;
	}


    public void incrementGoals()
	{
	miGoals++;
	}


    public void incrementTeamConceded()
	{
	miTeamConceded++;
	}


    public void incrementTeamScored()
	{
	miTeamScored++;
	}


    public void recalculate(FantasyScoringRules oRules)
	{
	// The scoring rules read this appearance's getters, so the counters must be up to date before
	// this call.
	miFplPoints = oRules.assessPoints(this);
	}


    /**
     * Clears the counters and the cached points so the object can be reused for a new simulated
     * match.
     */
    public void reset()
	{
	miMinuteOn = 0;
	miMinuteOff = 0;
	miTeamScored = 0;
	miTeamConceded = 0;
	miGoals = 0;
	miAssists = 0;
	mbIsBooked = false;
	miFplPoints = 0;
	}


    public void setBooked()
	{
	mbIsBooked = true;
	}


    }

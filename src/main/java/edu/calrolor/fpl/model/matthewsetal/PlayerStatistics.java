package edu.calrolor.fpl.model.matthewsetal;

import edu.calrolor.fpl.db.MatchAppearance;
import edu.calrolor.fpl.db.Player;
import edu.calrolor.util.OutputString;

public class PlayerStatistics
{
    // The player we are tracking info about
    private Player moPlayer;

    // Goals scored by the player and team goals not scored by them (smoothed counts)
    private double mdGoals;
    private double mdNonGoals;

    // Assists made by the player and team goals they didn't assist (smoothed counts)
    private double mdAssists;
    private double mdNonAssists;

    // Matches started and matches not started (smoothed counts)
    private double mdStarts;
    private double mdNonStarts;

    // Times (a) substituted on when not starting and
    // (b) substituted off after starting (smoothed counts)
    private double mdSubbedOn;
    private double mdSubbedOff;

    /**
     * Construct with the subject player
     *
     * @param oPlayer Player to track info about
     */
    public PlayerStatistics(Player oPlayer)
    {
        moPlayer = oPlayer;
    }

    /**
     * @return proportion of team goals the player assisted
     */
    public double getAssistProbability()
    {
        // With both counts zero, before any incorporate or reset, this divides zero by zero and
        // returns NaN.
        return mdAssists / (mdAssists + mdNonAssists);
    }

    /**
     * @return number of assists they have made
     */
    public double getAssistsMade()
    {
        return mdAssists;
    }

    /**
     * @return number of team goals they didn't assist
     */
    public double getAssistsNotMade()
    {
        return mdNonAssists;
    }

    /**
     * @return proportion of team goals the player scored
     */
    public double getGoalProbability()
    {
        // Returns NaN until some goal or non-goal has been counted; e.g. 2 goals and 8 non-goals
        // give 0.2.
        return mdGoals / (mdGoals + mdNonGoals);
    }
    
    /**
     * @return number of goals they have scored
     */
    public double getGoalsScored()
    {
        return mdGoals;
    }

    /**
     * @return number of team goals they didn't score
     */
    public double getGoalsNotScored()
    {
        return mdNonGoals;
    }

    /**
     * @return number of matches where they weren't in the starting line up
     */
    public double getNotInStartingLineup()
    {
        return mdNonStarts;
    }

    /**
     * @return player
     */
    public Player getPlayer()
    {
        return moPlayer;
    }

    /**
     * @return number of appearances they made in the starting lineup
     */
    public double getStartAppearances()
    {
        return mdStarts;
    }

    /**
     * @return probability of starting the match
     */
    public double getStartProbability()
    {
        // Returns NaN when no match has been seen; e.g. 3 starts and 1 non-start give 0.75.
        return mdStarts/(mdStarts + mdNonStarts);
    }

    /**
     * @return number of times they've been subbed off from the starting lineup
     */
    public double getTimesSubbedOff()
    {
        return mdSubbedOff;
    }

    /**
     * @return number of times they've been subbed on but not in starting line up
     */
    public double getTimesSubbedOn()
    {
        return mdSubbedOn;
    }

    /**
     * @return probability of being subbed off, given they made an appearance in the starting lineup
     */
    public double getSubOffProbabilityGivenStart()
    {
        // A player with no starts is treated as never subbed off, which avoids dividing by zero.
        if(mdStarts==0)
            return 0;

        return mdSubbedOff / mdStarts;
    }

    /**
     * @return probability of being subbed on, given they weren't in the starting lineup
     */
    public double getSubOnProbabilityGivenNonStart()
    {
        // With no non-starts the player is assumed to always come on, which avoids dividing by
        // zero.
        if(mdNonStarts==0)
            return 1.0;

        return mdSubbedOn / mdNonStarts;
    }
    
    /**
     * Incorporate the information from an appearance into the stats
     * 
     * @param oApp
     *            An appearance
     * @param dAppearanceSmooth
     *            Smoothing factor for appearance stats (Should be in [0,1])
     * @param dContributionSmooth
     *            Smoothing factor for contribution stats (Should be in (0,1])
     */
    public void incorporate(MatchAppearance oApp, double dAppearanceSmooth, double dContributionSmooth)
    {
        // Old observations...
        mdGoals *= dContributionSmooth;
        mdNonGoals *= dContributionSmooth;
        mdAssists *= dContributionSmooth;
        mdNonAssists *= dContributionSmooth;

        // Add new
        mdGoals += oApp.getGoals();
        // A player credited with more goals than the team scored would make this count negative.
        mdNonGoals += (oApp.getTeamScored() - oApp.getGoals());
        mdAssists += oApp.getAssists();
        mdNonAssists += (oApp.getTeamScored() - oApp.getAssists());

        // Old observations
        mdStarts *= dAppearanceSmooth;
        mdSubbedOn *= dAppearanceSmooth;
        mdNonStarts *= dAppearanceSmooth;
        mdSubbedOff *= dAppearanceSmooth;

        // Add new
        if (oApp.isStarter())
        {
            // Sub-offs are only counted for starters and sub-ons only for non-starters, which
            // keeps the conditional probabilities within their own bases.
            if (oApp.isSubbedOff()) mdSubbedOff += 1;
            mdStarts += 1;
        }
        else
        {
            if (oApp.isSubbedOn()) mdSubbedOn += 1;
            mdNonStarts += 1;
        }

    }

    /**
     * Incorporate a non-appearance observation
     * 
     * @param dAppearanceSmooth
     *            Smoothing factor for appearance stats (Should be in [0,1])
     * @param dContributionSmooth
     *            Smoothing factor for contribution stats (Should be in (0,1])
     */
    public void incorporateNonAppearance(double dAppearanceSmooth, double dContributionSmooth)
    {
        // Old observations
        mdStarts *= dAppearanceSmooth;
        mdSubbedOn *= dAppearanceSmooth;
        mdNonStarts *= dAppearanceSmooth;
        mdSubbedOff *= dAppearanceSmooth;

        // Add new
        mdNonStarts += 1;
    }

    /**
     * Reset the contents
     * 
     * @param dGoals
     *            Goals of player
     * @param dAssists
     *            Assists for player
     * @param dTeamScored
     *            Team goals
     * @param dStarts
     *            Number of appearances in starting line up
     * @param dSubbedOn
     *            Number of times substituted on but weren't in starting lineup
     * @param dSubbedOff
     *            Number times subbed off (from starting lineup since
     *            it's sub off not subbed then subbed off)
     * @param dUnused
     *            Number of matches were unused
     */
    public void reset(double dGoals, double dAssists, double dTeamScored, double dStarts, double dSubbedOn,
            double dSubbedOff, double dUnused)
    {
        // These values replace the state outright and are not decayed; the non-counts come from
        // the team total, e.g. 10 team goals and 3 goals give 7 non-goals.
        mdGoals = dGoals;
        mdNonGoals = dTeamScored - dGoals;
        mdAssists = dAssists;
        mdNonAssists = dTeamScored - dAssists;
        mdStarts = dStarts;
        mdSubbedOn = dSubbedOn;
        mdSubbedOff = dSubbedOff;
        // Sub-on and unused matches make the non-start count, the base for the sub-on probability.
        mdNonStarts = dSubbedOn + dUnused;
    }
        
    @Override
    public String toString()
    {
        return new OutputString().append(moPlayer).padTo(25).append("G,A,O=")
                .append(new double[] { mdGoals, mdAssists, mdNonGoals }).append("\tSt,Son,Soff,Un=")
                .append(new double[] { mdStarts, mdSubbedOn, mdSubbedOff, mdNonStarts }).toString();
    }
}

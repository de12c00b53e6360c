/*
 * A match holds its kick-off time and builds its own home and away sides, each linked back to it,
 * so the time and the clubs are read through the sides.
 */
package edu.calrolor.fpl.db;

import java.util.Arrays;
import java.util.List;

/**
 * A match between two clubs; the edge type of the results graph.
 */
public class Match
{
    private final long mlTime;
    private final MatchSide moHomeSide;
    private final MatchSide moAwaySide;

    public Match(long lTime, Club oHomeClub, Club oAwayClub)
    {
        mlTime = lTime;
        moHomeSide = new MatchSide(this, oHomeClub);
        moAwaySide = new MatchSide(this, oAwayClub);
    }

    public Club getAwayClub()
    {
        return moAwaySide.getClub();
    }

    public MatchSide getAwaySide()
    {
        return moAwaySide;
    }

    public Club getHomeClub()
    {
        return moHomeSide.getClub();
    }

    public MatchSide getHomeSide()
    {
        return moHomeSide;
    }

    /**
     * Home side, then away side.
     */
    public List<MatchSide> getSides()
    {
        // Builds a new fixed-size list on each call; index 0 is home and index 1 is away.
        return Arrays.asList(moHomeSide, moAwaySide);
    }

    /**
     * Kick-off time.
     */
    public long getTime()
    {
        return mlTime;
    }

    public boolean hasLineupData(ViewingContext oView)
    {
        // Both lineups must be visible and non-empty; a view from before kick-off sees neither, so
        // this is then false.
        return !moHomeSide.getLineup(oView).isEmpty() && !moAwaySide.getLineup(oView).isEmpty();
    }

    @Override
    public String toString()
    {
        return getHomeClub() + " v " + getAwayClub();
    }
}

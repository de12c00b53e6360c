/*
 * Stores one season's totals for a player, fixed at construction, with the season's end left
 * package-visible so that Player can compare seasons by it directly and pick the latest one that
 * ended before a given time.
 */
package edu.calrolor.fpl.db;

/**
 * A player's totals for one season, dated by the season's end.
 */
public class PlayerSeasonPerformance
{
    /**
     * Season end; Player compares it with strict less-than, so a season ending exactly at the
     * asked time does not count as prior to it.
     */
    final long mlEnded;
    private final int miGoals;
    private final int miAssists;
    private final int miTeamScored;
    private final int miStarts;
    private final int miSubbedOn;
    private final int miUnused;
    private final boolean mbIgnoreAppearanceInfo;

    /**
     * @param bIgnoreAppearanceInfo true when the season's appearance counts are not to be trusted
     */
    public PlayerSeasonPerformance(long lEnded, int iGoals, int iAssists, int iTeamScored,
                                   int iStarts, int iSubbedOn, int iUnused, boolean bIgnoreAppearanceInfo)
    {
        mlEnded = lEnded;
        miGoals = iGoals;
        miAssists = iAssists;
        miTeamScored = iTeamScored;
        miStarts = iStarts;
        miSubbedOn = iSubbedOn;
        miUnused = iUnused;
        mbIgnoreAppearanceInfo = bIgnoreAppearanceInfo;
    }

    public int getAssists()
    {
        return miAssists;
    }

    public int getGoals()
    {
        return miGoals;
    }

    public int getStarts()
    {
        return miStarts;
    }

    public int getSubbedOn()
    {
        return miSubbedOn;
    }

    public int getTeamScored()
    {
        return miTeamScored;
    }

    public int getUnused()
    {
        return miUnused;
    }

    /**
     * Returns the flag given at construction; the start, substitute and unused counts above are
     * returned as given whatever its value.
     */
    public boolean ignoreAppearanceInfo()
    {
        return mbIgnoreAppearanceInfo;
    }
}

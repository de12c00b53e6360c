package edu.calrolor.fpl.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Player
{
    private final int miId;
    private final String msName;
    private final Map<Integer, PlayerFantasyData> moFantasyData = new HashMap<Integer, PlayerFantasyData>();
    private final List<PlayerSeasonPerformance> moSeasons = new ArrayList<PlayerSeasonPerformance>();
    /**
     * Absences in the order added; the first one covering a time is used.
     */
    private final List<Absence> moAbsences = new ArrayList<Absence>();

    // An injury or suspension, with the chance of starting that was given for it.
    private static class Absence
    {
        private final long mlFrom;
        private final long mlUntil;
        private final double mdStartProbability;

        private Absence(long lFrom, long lUntil, double dStartProbability)
        {
            mlFrom = lFrom;
            mlUntil = lUntil;
            mdStartProbability = dStartProbability;
        }
    }

    public Player(int iId, String sName)
    {
        miId = iId;
        msName = sName;
    }

    /**
     * Records an absence from lFrom until (not including) lUntil, dated by its start.
     */
    public void addAbsence(long lFrom, long lUntil, double dStartProbability)
    {
        moAbsences.add(new Absence(lFrom, lUntil, dStartProbability));
    }

    public void addSeasonPerformance(PlayerSeasonPerformance oPerformance)
    {
        moSeasons.add(oPerformance);
    }

    private Absence getAbsenceAt(ViewingContext oView, long lTime)
    {
        // An absence counts once its start is visible, from its start up to but not including
        // lUntil.
        for (Absence oAbsence : moAbsences)
            if (oView.canSee(oAbsence.mlFrom) && oAbsence.mlFrom <= lTime && lTime < oAbsence.mlUntil)
                return oAbsence;
        return null;
    }

    /**
     * The player's data for one fantasy game, created empty on first use.
     */
    public PlayerFantasyData getFantasyData(int iVendorId)
    {
        // Created empty, so getPositionAt on a new vendor's data returns null.
        return moFantasyData.computeIfAbsent(iVendorId, iVendor -> new PlayerFantasyData());
    }

    public int getId()
    {
        return miId;
    }

    /**
     * The chance of starting given for the absence at that time; 1 when the player is not absent.
     */
    public double getOverridenStartProbability(ViewingContext oView, long lTime)
    {
        Absence oAbsence = getAbsenceAt(oView, lTime);
        // The injured Blues midfielder gives 0.0. An absence whose start is not yet visible gives
        // 1.
        return (oAbsence == null) ? 1.0 : oAbsence.mdStartProbability;
    }

    /**
     * The totals for the latest season that ended before the given time, or null.
     */
    public PlayerSeasonPerformance getSeasonPerformancePriorTo(ViewingContext oView, long lTime)
    {
        PlayerSeasonPerformance oLatest = null;
        for (PlayerSeasonPerformance oSeason : moSeasons)
            if (oView.canSee(oSeason.mlEnded) && oSeason.mlEnded < lTime
                && (oLatest == null || oSeason.mlEnded > oLatest.mlEnded))
                oLatest = oSeason;
        return oLatest;
    }

    public boolean isAbsentAt(ViewingContext oView, long lTime)
    {
        return getAbsenceAt(oView, lTime) != null;
    }

    @Override
    public String toString()
    {
        return msName;
    }
}

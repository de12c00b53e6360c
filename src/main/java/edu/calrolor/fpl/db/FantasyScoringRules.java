/*
 * Turns one appearance into fantasy points, reading the player's position at kick-off from this
 * rules' fantasy game and adding points per event to a base for playing.
 */
package edu.calrolor.fpl.db;

/**
 * The points a fantasy game gives an appearance, by the player's position at the match's time.
 */
public class FantasyScoringRules
{
    // Indexed by position ordinal: goalkeeper, defender, midfielder, forward
    private static final int[] GOAL_POINTS = { 6, 6, 5, 4 };
    private static final int[] CLEAN_SHEET_POINTS = { 4, 4, 1, 0 };

    private final int miVendorId;

    public FantasyScoringRules(int iVendorId)
    {
        miVendorId = iVendorId;
    }

    public int assessPoints(MatchAppearance oApp)
    {
        if (!oApp.isUsed())
            return 0;

        long lTime = oApp.moSide.getTime();
        // The view and the time are both kick-off, so a position change dated after the match does
        // not alter the points it gives.
        FantasyPositionE ePos = oApp.getPlayer().getFantasyData(miVendorId).getPositionAt(new ViewingContext(lTime), lTime);
        boolean bDefensive = (ePos == FantasyPositionE.eGoalkeeper) || (ePos == FantasyPositionE.eDefender);

        // Sixty or more minutes gives two points, fewer gives one; an unused player has already
        // returned 0.
        int iPoints = (oApp.getMinutesPlayed() >= 60) ? 2 : 1;
        iPoints += GOAL_POINTS[ePos.ordinal()] * oApp.getGoals();
        iPoints += 3 * oApp.getAssists();
        if (oApp.getMinutesPlayed() >= 60 && oApp.getTeamConceded() == 0)
            iPoints += CLEAN_SHEET_POINTS[ePos.ordinal()];
        if (bDefensive)
            iPoints -= oApp.getTeamConceded() / 2;
        iPoints += oApp.getSavesMade() / 3;
        iPoints += 5 * oApp.getPenaltiesSaved();
        iPoints -= 2 * oApp.getPenaltiesMissed();
        if (oApp.isBooked())
            iPoints -= 1;
        if (oApp.isSentOff())
            iPoints -= 3;
        iPoints -= 2 * oApp.getOwnGoals();
        return iPoints + oApp.getFplBonusPoints();
    }
}

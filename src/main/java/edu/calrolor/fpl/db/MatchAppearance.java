package edu.calrolor.fpl.db;

/**
 * A player's part in one side's match. A player on at minute a and off at minute b plays minutes
 * a+1..b; an unused substitute has both at 0. A recorded appearance holds the FPL points it was
 * given. This in-memory layer records no own goals, sendings off, bonus points, penalties or saves.
 */
public class MatchAppearance
{
    protected MatchSide moSide;
    protected Player moPlayer;
    protected int miMinuteOn;
    protected int miMinuteOff;
    protected int miGoals;
    protected int miAssists;
    protected int miTeamScored;
    protected int miTeamConceded;
    protected int miFplPoints;
    protected boolean mbIsBooked;

    public MatchAppearance(MatchSide oSide, Player oPlayer)
    {
        moSide = oSide;
        moPlayer = oPlayer;
    }

    public int getAssists()
    {
        return miAssists;
    }

    /**
     * These getters always return 0 or false, so the scoring terms that use them add nothing here.
     */
    public int getFplBonusPoints()
    {
        return 0;
    }

    public int getFplPoints()
    {
        return miFplPoints;
    }

    public int getGoals()
    {
        return miGoals;
    }

    public int getMinuteOff()
    {
        return miMinuteOff;
    }

    public int getMinuteOn()
    {
        return miMinuteOn;
    }

    public int getMinutesPlayed()
    {
        // On at 67 and off at 90 plays 23 minutes, 68..90. A starter left on plays 90.
        return getMinuteOff() - getMinuteOn();
    }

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

    public Player getPlayer()
    {
        return moPlayer;
    }

    public int getSavesMade()
    {
        return 0;
    }

    /**
     * Goals conceded while the player was on the pitch.
     */
    public int getTeamConceded()
    {
        return miTeamConceded;
    }

    /**
     * Goals scored by his side while the player was on the pitch.
     */
    public int getTeamScored()
    {
        return miTeamScored;
    }

    public boolean isBooked()
    {
        return mbIsBooked;
    }

    public boolean isPlayingAt(int iMinute)
    {
        // True for minutes on+1..off, so minute 0 is never played.
        return getMinuteOn() < iMinute && iMinute <= getMinuteOff();
    }

    public boolean isSentOff()
    {
        return false;
    }

    public boolean isStarter()
    {
        // Needs both minute 0 on and use, so an unused substitute at 0..0 is not a starter.
        return isUsed() && getMinuteOn() == 0;
    }

    /**
     * Came off before full time, and was not sent off.
     */
    public boolean isSubbedOff()
    {
        return isUsed() && getMinuteOff() < 90 && !isSentOff();
    }

    public boolean isSubbedOn()
    {
        return isUsed() && getMinuteOn() > 0;
    }

    /**
     * Played a minute or more.
     */
    public boolean isUsed()
    {
        return getMinutesPlayed() >= 1;
    }
}

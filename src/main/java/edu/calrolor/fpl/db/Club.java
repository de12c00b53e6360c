package edu.calrolor.fpl.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Clubs order by id.
 */
public class Club implements Comparable<Club>
{
    private final int miId;
    private final String msName;
    /**
     * One entry per spell, in the order added; a player may have several.
     */
    private final List<SquadMembership> moSquad = new ArrayList<SquadMembership>();

    // A player is in the squad from the time he joins until he leaves.
    private static class SquadMembership
    {
        private final Player moPlayer;
        private final long mlJoined;
        private final long mlLeft;

        private SquadMembership(Player oPlayer, long lJoined, long lLeft)
        {
            moPlayer = oPlayer;
            mlJoined = lJoined;
            mlLeft = lLeft;
        }
    }

    public Club(int iId, String sName)
    {
        miId = iId;
        msName = sName;
    }

    /**
     * Adds a player to the squad; lLeft is Long.MAX_VALUE for a player who has not left.
     */
    public void addToSquad(Player oPlayer, long lJoined, long lLeft)
    {
        moSquad.add(new SquadMembership(oPlayer, lJoined, lLeft));
    }

    @Override
    public int compareTo(Club oOther)
    {
        return Integer.compare(miId, oOther.miId);
    }

    public int getId()
    {
        return miId;
    }

    /**
     * The players in the squad at the given time, as far as the view knows of joins and leaves.
     */
    public SquadIterator getSquadIterator(ViewingContext oView, long lTime)
    {
        // A spell counts once its join is visible and has begun by lTime. It lasts until its
        // leaving time, which is exclusive, or throughout when the leave is not visible.
        List<Player> oPlayers = new ArrayList<Player>();
        for (SquadMembership oMember : moSquad)
            if (oView.canSee(oMember.mlJoined) && oMember.mlJoined <= lTime
                && (lTime < oMember.mlLeft || !oView.canSee(oMember.mlLeft)))
                oPlayers.add(oMember.moPlayer);
        return new SquadIterator(oPlayers.iterator());
    }

    @Override
    public String toString()
    {
        return msName;
    }
}

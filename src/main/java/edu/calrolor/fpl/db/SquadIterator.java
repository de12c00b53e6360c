package edu.calrolor.fpl.db;

import java.util.Iterator;

/**
 * Iterates over the players in a club's squad at one time.
 */
public class SquadIterator implements Iterator<Player>
{
    private final Iterator<Player> moPlayers;

    /**
     * Wraps the given iterator without copying it, so advancing either one advances both.
     */
    SquadIterator(Iterator<Player> oPlayers)
    {
        moPlayers = oPlayers;
    }

    @Override
    public boolean hasNext()
    {
        return moPlayers.hasNext();
    }

    @Override
    public Player next()
    {
        return moPlayers.next();
    }
}

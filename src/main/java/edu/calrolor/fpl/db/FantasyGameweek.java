/*
 * Holds one numbered gameweek of a fantasy season as an ordered list of matches, which callers add
 * one at a time and read back through a view that cannot change it.
 */
package edu.calrolor.fpl.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FantasyGameweek
{
    private final FantasySeason moSeason;
    private final int miNumber;
    private final List<Match> moMatches = new ArrayList<Match>();

    public FantasyGameweek(FantasySeason oSeason, int iNumber)
    {
        moSeason = oSeason;
        miNumber = iNumber;
    }

    public void addMatch(Match oMatch)
    {
        moMatches.add(oMatch);
    }

    public Collection<Match> getMatches()
    {
        // Wraps the live list rather than copying it, so matches added later also show through a
        // collection taken earlier.
        return Collections.unmodifiableList(moMatches);
    }

    public FantasySeason getSeason()
    {
        return moSeason;
    }

    @Override
    public String toString()
    {
        return "GW" + miNumber;
    }
}

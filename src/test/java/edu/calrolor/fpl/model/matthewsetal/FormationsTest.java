/*
 * Checks how a starting formation is read from a lineup and mapped to and from its index in the
 * recognised list.
 */
package edu.calrolor.fpl.model.matthewsetal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.calrolor.TestSupport;
import edu.calrolor.fpl.db.Club;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.ViewingContext;

import org.junit.jupiter.api.Test;

public class FormationsTest
{
    /**
     * Only starters count, by their position at the match; substitutes who came on do not.
     */
    @Test
    public void discoverCountsStartersByPosition()
    {
        Match oMatch = new Match(10, new Club(0, "A"), new Club(1, "B"));
        TestSupport.lineup(oMatch.getHomeSide(), 4, 3, 3, 2);

        // The expected array puts 1 first and the lineup's 4, 3, 3 after it; Formations.get uses
        // the same layout, since the loop below reads its elements 1 to 3.
        assertArrayEquals(new int[] { 1, 4, 3, 3 }, Formations.discover(oMatch.getHomeSide(), new ViewingContext(10)));
    }

    @Test
    public void toIndexFindsRecognisedFormationsOnly()
    {
        for (int i = 0; i < Formations.getNumberRecognised(); i++)
        {
            int[] aFormation = Formations.get(i);
            // Every recognised formation must map back to its own index.
            assertEquals(i, Formations.toIndex(aFormation[1], aFormation[2], aFormation[3]));
        }
        // 4-4-3 and 2-5-3 are not recognised, so each gives -1.
        assertEquals(-1, Formations.toIndex(4, 4, 3));
        assertEquals(-1, Formations.toIndex(2, 5, 3));
    }
}

package edu.calrolor.fpl.db;

/**
 * A season of one fantasy game.
 */
public class FantasySeason
{
    private final int miVendorId;
    private final FantasyScoringRules moScoringRules;

    /**
     * @param iVendorId the fantasy game; the official game is vendor 1
     */
    public FantasySeason(int iVendorId)
    {
        miVendorId = iVendorId;
        // The rules are created once and shared by every use of this season.
        moScoringRules = new FantasyScoringRules(iVendorId);
    }

    public FantasyScoringRules getScoringRules()
    {
        return moScoringRules;
    }

    public int getVendorId()
    {
        return miVendorId;
    }
}

package edu.calrolor.fpl.db;

/**
 * Positions in a fantasy game. The order matters: formations read ordinals 1..3 as defenders,
 * midfielders and forwards.
 */
public enum FantasyPositionE
{
    /**
     * Example and FantasyScoringRules index their arrays by ordinal, so those arrays depend on
     * this order too.
     */
    eGoalkeeper,
    eDefender,
    eMidfielder,
    eForward
}

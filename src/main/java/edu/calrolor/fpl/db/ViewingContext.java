package edu.calrolor.fpl.db;

/**
 * A point in time from which the world is seen. Every method that takes a view hides what is
 * dated after the view's time.
 */
public class ViewingContext
{
    private final long mlTime;

    public ViewingContext(long lTime)
    {
        mlTime = lTime;
    }

    public long getTime()
    {
        return mlTime;
    }

    /**
     * Whether something dated at the given time is visible through this view.
     */
    public boolean canSee(long lTime)
    {
        // Inclusive: something dated exactly at the view's time is visible, e.g. a match at 100
        // through a view at 100.
        return lTime <= mlTime;
    }
}

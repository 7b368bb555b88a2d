package app.elevation.click;

import q.a.a.a.a_2;

/**
 * Stores a duration in a subclass of a_2; no unit or range is checked.
 */
public class TimedValue extends a_2 {
    public long duration;

    public TimedValue(long duration) {
        this.duration = duration;
    }
}

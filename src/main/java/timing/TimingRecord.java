/*
 * A mutable record with no checks; duration is stored separately and is never computed from the
 * two times here.
 */
package timing;

/**
 * One timed bridge call: its name, start and end times in milliseconds, and the duration.
 */
public final class TimingRecord {

    public String name;
    public long startTime;
    public long endTime;
    public long duration;

    @Override
    public String toString() {
        return "TimingRecord{name=" + name + ", startTime=" + startTime + ", endTime=" + endTime + ", duration=" + duration + "}";
    }
}

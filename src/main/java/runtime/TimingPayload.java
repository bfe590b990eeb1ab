package runtime;

/**
 * The payload of a timed report event (RuntimeCommandHandler role 0): the measured duration in ms.
 */
public final class TimingPayload {
    public long duration;
}

package engine;

/**
 * The audio session of a running game, as GameHandle.getGameAudioSession gives it.
 */
public interface GameAudioSession {
}

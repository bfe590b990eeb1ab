package app.engine;

import app.control.EngineController;

/**
 * The engine of engine type 1 (the Cocos runtime); a game on it can be reloaded in place.
 */
public class Engine1Runtime extends EngineController {
}

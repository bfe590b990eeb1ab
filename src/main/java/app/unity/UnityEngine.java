package app.unity;

import app.control.EngineController;

/**
 * The engine of engine type 5 (in-process Unity).
 */
public class UnityEngine extends EngineController {
}

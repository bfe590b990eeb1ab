package app.multiprocess;

import app.control.EngineController;

/**
 * The engine of engine type 5 (multi-process Unity).
 */
public class UnityMultiProcessEngine extends EngineController {
}

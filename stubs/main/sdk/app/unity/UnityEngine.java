package app.unity;

import app.control.EngineController;

/**
 * Stands in for the maker's SDK (the in-process Unity engine, a whole engine that cannot be had): a plain stand-in that
 * lets the project's code run.
 *
 * The engine of engine type 5 (in-process Unity).
 */
public class UnityEngine extends EngineController {
}

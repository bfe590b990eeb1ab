package sud.placeholder;

import engine.EngineController;

/**
 * Adds no members; all behaviour comes from EngineController.
 */
public final class PlaceholderManager extends EngineController {
}

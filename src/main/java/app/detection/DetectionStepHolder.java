/*
 * Pairs a checker's name and url with the step that records its outcome; each holder owns one
 * step, made along with it.
 */
package app.detection;

import tech.sud.gip.core.network.detection.NetworkDetectionStep;

/**
 * One check of a network detection: the checker's name and address, and the step it fills in.
 */
public class DetectionStepHolder {

    public String name;
    public String url;
    public final NetworkDetectionStep step = new NetworkDetectionStep();
}

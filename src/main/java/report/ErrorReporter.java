/*
 * Has a single method, so a lambda can implement it.
 */
package report;

/**
 * Receives an error text to report.
 */
public interface ErrorReporter {
    void report(String message);
}

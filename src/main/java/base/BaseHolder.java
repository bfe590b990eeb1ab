/*
 * Untyped slot for the handler that receives a holder's results.
 */
package base;

/**
 * Holds the handler that a holder's results are posted to.
 */
public class BaseHolder {
    public Object handler;
}

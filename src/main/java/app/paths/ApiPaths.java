/*
 * Both paths are plain strings, and they are empty when the init reply lacks them.
 */
package app.paths;

/**
 * The paths of the SDK's runtime APIs under its server address: primary reports game runs,
 * secondary refreshes the token.
 */
public final class ApiPaths {
    public String primary;
    public String secondary;
}

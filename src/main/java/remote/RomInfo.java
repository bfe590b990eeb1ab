/*
 * Data holder filled from rom_info by ConfigHolder.parse.
 */
package remote;

/**
 * The app server addresses a game is told about.
 */
public class RomInfo {

    public String appServerInfoUrl;
    public String gameLoginUrl;
}

package remote;

/**
 * Server-given settings a game asks for: its API config text and the app's server addresses.
 */
public class ConfigHolder {

    public String mgApiConfig;
    public RomInfo romInfo;
}

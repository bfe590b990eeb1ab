// Stands in for the maker's SDK (tech.sud.gip.core.model.VolcCfg), which cannot be had: the fields the code reads.
package tech.sud.gip.core.model;

import java.util.List;

/** The speech-recognition service config the SDK's server sends. */
public class VolcCfg {
    public String async_url;
    public String app_key;
    public String access_key;
    public String resource_id;
    public String model_name;
    public String request_config;
    /** Languages the service recognizes; none means no language can be recognized. */
    public List<String> language_list;

    public boolean canRecognitionLanguage(String language) {
        return language != null && language_list != null && language_list.contains(language);
    }
}

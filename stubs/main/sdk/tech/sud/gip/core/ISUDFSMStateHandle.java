// Stand-in for the maker's SDK (tech.sud.gip.core.ISUDFSMStateHandle): the handle a state is answered through.
package tech.sud.gip.core;

public interface ISUDFSMStateHandle {

    void success(String dataJson);

    void failure(String dataJson);
}

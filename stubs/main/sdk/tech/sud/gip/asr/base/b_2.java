// Stand-in for the maker's SDK (tech.sud.gip.asr.base.b_2): the audio recorder a speech
// recognizer reads from; here it holds the context and the audio source it was made for.
package tech.sud.gip.asr.base;

import android.content.Context;

public class b_2 {
    public final Context context;
    public final int source;

    public b_2(Context context, int source) {
        this.context = context;
        this.source = source;
    }
}

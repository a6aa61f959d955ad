// Stand-in for androidx.core.content.ContextCompat (androidx.core is served only as an AAR): the one
// member the library calls.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    /**
     * The colour of the given resource in the context's theme.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}

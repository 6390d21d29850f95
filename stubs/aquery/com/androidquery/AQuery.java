/*
 * Stand-in for android-query's AQuery class, compiled ahead of the served jar (0.25.9): the app also
 * calls textColorId and backgroundColorId, which that version lacks. The rest comes from the jar.
 */
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    public AQuery(View root) {
        super(root);
    }

    public AQuery(Context context) {
        super(context);
    }

    public AQuery(Activity act, View root) {
        super(act, root);
    }

    public AQuery textColorId(int id) {
        return textColor(getContext().getResources().getColor(id));
    }

    public AQuery backgroundColorId(int id) {
        return backgroundColor(getContext().getResources().getColor(id));
    }
}

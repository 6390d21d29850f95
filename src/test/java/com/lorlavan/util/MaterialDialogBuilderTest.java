/*
 * Checks that MaterialDialogBuilder.create throws IllegalStateException until both a title and
 * content are set, including after the title is set back to null. The built dialog must show the
 * given texts, hide the negative button that was never set, and pass itself to the positive
 * button's listener on click.
 */
package com.lorlavan.util;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lorlavan.AppTestBase;
import com.lorlavan.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class MaterialDialogBuilderTest extends AppTestBase {

    /**
     * Fails the test unless create throws IllegalStateException; any other exception propagates
     * and also fails it.
     */
    private static void assertRefused(MaterialDialogBuilder builder) {
        try {
            builder.create();
            fail("created without title or content");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void titleAndContentAreRequiredAndOnlySetButtonsShow() {
        MaterialDialogBuilder builder = new MaterialDialogBuilder(RuntimeEnvironment.getApplication());
        assertRefused(builder);
        builder.setTitle("Badge Link Error");
        assertRefused(builder);
        // Setting the title back to null must count as missing, so only the content is set at the
        // next check.
        builder.setTitle(null);
        builder.setContent("Try again");
        assertRefused(builder);

        builder.setTitle("Badge Link Error");
        // A one-element array lets the anonymous listener hand back the dialog it receives.
        final Dialog[] clicked = new Dialog[1];
        builder.setPostiveButton("RETRY", new MaterialDialogBuilder.OnMaterialDialogItemClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                clicked[0] = dialog;
            }
        });
        Dialog dialog = builder.create();
        // show runs before the view lookups, because a Dialog's content view may only be set up
        // when it is first shown.
        dialog.show();
        assertEquals("Badge Link Error", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Try again", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.negative_button).getVisibility());
        TextView positive = (TextView) dialog.findViewById(R.id.positive_button);
        assertEquals("RETRY", positive.getText().toString());
        positive.performClick();
        assertSame(dialog, clicked[0]);
    }
}

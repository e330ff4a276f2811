/*
 * Stand-in for the RichText library (package com.zzhoujay.richtext), which no registry here
 * serves: only fromHtml(...).into(textView), the chain this app calls, handing on to
 * Html.fromHtml.
 */
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class RichText {
    private final String source;

    private RichText(String source) {
        this.source = source;
    }

    public static RichText fromHtml(String source) {
        return new RichText(source);
    }

    /** Shows the HTML in textView, its links tappable. */
    public RichText into(TextView textView) {
        textView.setText(Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
}

package net.valvinex.common.internal.consent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the maker's consent SDK: keeps the documents and the about screen, writes the
 * agreement text with links to the terms and the privacy policy.
 */
public final class ConsentSdk {

    static final String TOS = "Terms of Service";
    static final String POLICY = "Privacy Policy";
    private static ConsentSdk instance;
    public final ConsentViewerConfiguration viewer;
    public final ConsentAboutConfiguration about;

    private ConsentSdk(ConsentViewerConfiguration viewer, ConsentAboutConfiguration about) {
        this.viewer = viewer;
        this.about = about;
    }

    public static void initWith(Context context, ConsentViewerConfiguration viewer, ConsentAboutConfiguration about) {
        instance = new ConsentSdk(viewer, about);
    }

    public static ConsentSdk instance() {
        return instance;
    }

    public void inflateAgreementString(Context context, TextView textView) {
        String text = "By continuing you agree to the " + TOS + " and " + POLICY + ".";
        SpannableString span = new SpannableString(text);
        link(span, text, TOS, viewer.tosDocument);
        link(span, text, POLICY, viewer.policyDocument);
        textView.setText(span);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void link(SpannableString span, String text, String label, final String document) {
        int start = text.indexOf(label);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openDocument(widget.getContext(), document);
            }
        }, start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Opens a document in a browser; without a document (none is configured here) it does nothing. */
    static void openDocument(Context context, String document) {
        if (TextUtils.isEmpty(document)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(document));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

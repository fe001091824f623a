// Stand-in for com.borjabravo.readmoretextview.ReadMoreTextView (ReadMoreTextView library, not served by any
// registry). Written from the app's callers (ChapterFragment2 sets the manga summary with setText).
// A TextView that shows at most trimLength characters of its text followed by "… Read more"; tapping
// "Read more" shows the whole text followed by "Read less", which cuts it again.
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {
    private static final String ELLIPSIS = "\u2026 ";
    private static final String READ_MORE = "Read more";
    private static final String READ_LESS = "Read less";

    private boolean ready;
    private CharSequence fullText;
    private BufferType bufferType = BufferType.NORMAL;
    private boolean trimmed = true;
    private int trimLength = 240;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        // The attributes the library reads from XML, such as the trim length, the trim texts and
        // the clickable text colour, are ignored here, so the 240-character default and the fixed
        // texts always apply.
        super(context, attrs);
        ready = true;
        fullText = getText();
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        show();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!ready) {
            // Called by TextView's own constructor, before this class is set up.
            super.setText(text, type);
            return;
        }
        fullText = text;
        bufferType = type;
        trimmed = true;
        show();
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        show();
    }

    private void show() {
        CharSequence text = fullText == null ? "" : fullText;
        if (text.length() <= trimLength) {
            super.setText(text, bufferType);
            return;
        }
        SpannableStringBuilder shown = new SpannableStringBuilder();
        if (trimmed) {
            shown.append(text.subSequence(0, trimLength)).append(ELLIPSIS);
        } else {
            shown.append(text).append(' ');
        }
        int start = shown.length();
        shown.append(trimmed ? READ_MORE : READ_LESS);
        shown.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                trimmed = !trimmed;
                show();
            }
        }, start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(shown, BufferType.SPANNABLE);
    }
}

/*
 * Base for clickable text parts; subclasses supply onClick. super is not called here, so no link
 * colour is applied to the paint.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span that keeps the colour of the text's own spans and draws no link underline.
 */
public abstract class TextClickSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}

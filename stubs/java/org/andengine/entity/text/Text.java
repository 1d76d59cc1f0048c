// Stand-in for AndEngine: holds what it is given; no OpenGL, no drawing.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * An entity that keeps its text and sizes itself from it: width is the longest line's length
 * times 0.6 of the font size, height is the number of lines times the font's line height.
 * Lines are split at '\n', so a text ending in '\n' has an empty last line.
 */
public class Text extends Entity {

    private static final float LETTER_WIDTH_FACTOR = 0.6f;

    private final Font mFont;
    private CharSequence mText;

    public Text(float pX, float pY, Font pFont, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY);
        this.mFont = pFont;
        setText(pText);
    }

    public void setText(CharSequence pText) {
        this.mText = pText;
        int lines = 1;
        int longestLine = 0;
        int lineLength = 0;
        for (int i = 0; i < pText.length(); i++) {
            if (pText.charAt(i) == '\n') {
                lines++;
                lineLength = 0;
            } else {
                lineLength++;
                longestLine = Math.max(longestLine, lineLength);
            }
        }
        setSize(longestLine * mFont.getSize() * LETTER_WIDTH_FACTOR, lines * mFont.getLineHeight());
    }

    public CharSequence getText() {
        return mText;
    }
}

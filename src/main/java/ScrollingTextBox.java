/*
 * Word-wraps a string into at most 48 lines that fit the box width in the current font, then
 * paints a scrollable page of them under an optional title. paint calls updateText, which rewraps
 * only when the box is dirty or the text is a different object, then works out titleHeight and
 * visibleLines. paint then clamps firstLine, draws a title that swings side to side when it is too
 * wide, and hands the lines to paintLines. handleInput consumes the canvas up and down flags to
 * move firstLine, and the next paint clamps the result.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollingTextBox {
    public String text;
    public String[] lines;
    public short x;
    public short y;
    public short width;
    public short height;
    public short lineSpacing;
    public short titleHeight;
    public short firstLine;
    public short lineCount;
    public short visibleLines;
    public short textRed;
    public short textGreen;
    public short textBlue;
    public short shadowRed;
    public short shadowGreen;
    public short shadowBlue;
    public short scrollSpeed;
    public short scrollOffset;
    /**
     * Set by reset and by a width change; forces the next updateText to rewrap even when the text
     * is the same.
     */
    public boolean dirty;

    public ScrollingTextBox() {
        this.reset();
    }

    public final void reset() {
        // Default bounds inset the box 16 pixels from each edge of the canvas view area.
        this.x = (short)(FreeFallCanvas.A_VIEW_X + 16);
        this.y = (short)(FreeFallCanvas.A_VIEW_Y + 16);
        this.width = (short)(FreeFallCanvas.A_VIEW_W - 32);
        this.height = (short)(FreeFallCanvas.A_VIEW_H - 32);
        this.lineSpacing = 1;
        this.setTextColor(0, 0, 0);
        this.setShadowColor(0, 0, 0);
        this.lines = new String[48];
        this.dirty = true;
        // scrollOffset is in 1/256 pixel and each paint adds scrollSpeed*delta>>10, so with delta
        // 16 the title moves 32/256 of a pixel, starting leftward.
        this.scrollSpeed = -2048;
    }

    public final void setTextColor(int red, int green, int blue) {
        this.textRed = (short)red;
        this.textGreen = (short)green;
        this.textBlue = (short)blue;
    }

    public final void setShadowColor(int red, int green, int blue) {
        this.shadowRed = (short)red;
        this.shadowGreen = (short)green;
        this.shadowBlue = (short)blue;
    }

    public final void setBounds(int boundsX, int boundsY, int boundsWidth, int boundsHeight) {
        // Only width affects wrapping, so only a width change marks the text for rewrapping;
        // position and height matter only when painting.
        if (this.width != boundsWidth) {
            this.dirty = true;
        }
        this.width = (short)boundsWidth;
        this.height = (short)boundsHeight;
        this.x = (short)boundsX;
        this.y = (short)boundsY;
    }

    public final void wrapText(Graphics graphics) {
        this.lineCount = 0;
        int lineStart = 0;
        // The cap of 48 matches the size of the lines array; text beyond it is not shown.
        while (lineStart < this.text.length() && this.lineCount < 48) {
            boolean cutMidWord = false;
            int breakIndex = lineStart;
            int index = lineStart;
            int lineWidth = 0;
            // Scans one line up to a newline or the end of the text, adding glyph widths while the
            // total stays strictly below the box width.
            while (index < this.text.length() && this.text.charAt(index) != '\n') {
                char ch = this.text.charAt(index);
                if (ch == ' ') {
                    // Remembers the last space seen so that an overlong line can break there.
                    breakIndex = index;
                }
                int glyphWidth = graphics.getFont().charWidth(ch);
                if (lineWidth + glyphWidth < this.width) {
                    ++index;
                    lineWidth += glyphWidth;
                    continue;
                }
                // A space after the line start exists, so the line ends before it and the space is
                // skipped when the next line begins.
                if (breakIndex != lineStart) {
                    index = breakIndex;
                    break;
                }
                if (breakIndex == index) break;
                // With no space to break at, the cut falls inside the word and the current
                // character is kept for the next line.
                cutMidWord = true;
                break;
            }
            this.lines[this.lineCount] = this.text.substring(lineStart, index);
            // Skips the newline or break space; after a mid-word cut the decrement below undoes
            // this. Example: width 30, 6-pixel glyphs, text "ab cdef": adding d would reach 30, so
            // the line is "ab" and the next one starts at c.
            lineStart = ++index;
            if (cutMidWord) {
                --lineStart;
            }
            ++this.lineCount;
        }
    }

    public final void handleInput() {
        if (FreeFallCanvas.up) {
            FreeFallCanvas.up = false;
            --this.firstLine;
        }
        if (FreeFallCanvas.down) {
            FreeFallCanvas.down = false;
            ++this.firstLine;
        }
    }

    /**
     * horizontalAlign 1 centers each line and 2 right-aligns it; verticalAlign 1 centers the block
     * and 2 pushes a short last page down; other values give left and top placement.
     */
    public final void paintLines(Graphics graphics, int horizontalAlign, int verticalAlign) {
        int lineHeight = graphics.getFont().getHeight() + this.lineSpacing;
        // Top placement starts below the title plus three line spacings.
        int y = this.y + 3 * this.lineSpacing + this.titleHeight;
        switch (verticalAlign) {
            case 1: {
                // On a partial last page the remaining lines are centered as a block whose height
                // drops the trailing spacing; otherwise a full page is centered.
                if (this.firstLine + this.visibleLines > this.lineCount) {
                    y = this.y + this.height / 2 - ((this.lineCount - this.firstLine) * lineHeight - this.lineSpacing) / 2;
                    break;
                }
                y = this.y + (this.height - this.visibleLines * lineHeight) / 2;
                break;
            }
            case 2: {
                if (this.firstLine + this.visibleLines <= this.lineCount) break;
                // Shifts down by the number of empty slots: with 5 visible, 3 lines and firstLine
                // 0 it moves down two line heights, so the last line sits where a full page would
                // end.
                y += (this.firstLine + this.visibleLines - this.lineCount) * lineHeight;
                break;
            }
        }
        int index = this.firstLine;
        while (index < this.firstLine + this.visibleLines && index < this.lineCount) {
            int x = this.x;
            switch (horizontalAlign) {
                case 1: {
                    x += (this.width - graphics.getFont().stringWidth(this.lines[index])) / 2;
                    break;
                }
                case 2: {
                    x += this.width - graphics.getFont().stringWidth(this.lines[index]);
                    break;
                }
            }
            // MIDP treats anchor 0 as top-left.
            graphics.drawString(this.lines[index], x, y, 0);
            ++index;
            y += lineHeight;
        }
    }

    public final void updateText(Graphics graphics, String title, String text) {
        // Compares references, not contents, so passing an equal but distinct String still
        // triggers a rewrap.
        if (this.dirty || this.text != text) {
            this.dirty = false;
            this.text = text;
            this.wrapText(graphics);
        }
        boolean hasTitle = title != null && title.length() != 0;
        this.titleHeight = hasTitle ? (short)(graphics.getFont().getHeight() + 2 * this.lineSpacing) : 0;
        // Example: height 100, font height 12, spacing 1 and a title give titleHeight 14 and
        // (100-14-4)/13 = 6 visible lines.
        this.visibleLines = (short)((this.height - this.titleHeight - 4 * this.lineSpacing) / (graphics.getFont().getHeight() + this.lineSpacing));
    }

    public final void paint(Graphics graphics, String title, String text, int horizontalAlign, int verticalAlign) {
        boolean hasTitle = title != null && title.length() != 0;
        this.updateText(graphics, title, text);
        // Clamps so that the last page stays full; when fewer lines exist than fit, the value goes
        // negative and the next check sets it to 0.
        if (this.firstLine >= this.lineCount - this.visibleLines) {
            this.firstLine = (short)(this.lineCount - this.visibleLines);
        }
        if (this.firstLine < 0) {
            this.firstLine = 0;
        }
        if (hasTitle) {
            int titleX = this.x;
            if (graphics.getFont().stringWidth(title) >= this.width - 4) {
                // Only a title at least width-4 wide swings; it travels half its overflow each
                // way, held in 1/256 pixel like scrollOffset.
                int maxScroll = (graphics.getFont().stringWidth(title) - (this.width - 4)) / 2;
                this.scrollOffset = (short)(this.scrollOffset + (this.scrollSpeed * FreeFallCanvas.delta >> 10));
                // At either end the offset is pinned and the direction reverses, so the title
                // moves back and forth.
                if (this.scrollOffset <= -maxScroll << 8) {
                    this.scrollOffset = (short)(-maxScroll << 8);
                    this.scrollSpeed = (short)(-this.scrollSpeed);
                }
                if (this.scrollOffset >= maxScroll << 8) {
                    this.scrollOffset = (short)(maxScroll << 8);
                    this.scrollSpeed = (short)(-this.scrollSpeed);
                }
                titleX += this.scrollOffset >> 8;
            }
            // The clip keeps the moving title horizontally inside the box, and is then restored to
            // the whole view for the lines.
            graphics.setClip(this.x, FreeFallCanvas.A_VIEW_Y, this.width, FreeFallCanvas.A_VIEW_H);
            graphics.setColor(this.shadowRed, this.shadowGreen, this.shadowBlue);
            // The title is drawn in the shadow color, centered, then shifted by the current swing.
            graphics.drawString(title, titleX + (this.width - graphics.getFont().stringWidth(title)) / 2, this.y, 0);
            graphics.setClip(FreeFallCanvas.A_VIEW_X, FreeFallCanvas.A_VIEW_Y, FreeFallCanvas.A_VIEW_W, FreeFallCanvas.A_VIEW_H);
        }
        graphics.setColor(this.textRed, this.textGreen, this.textBlue);
        this.paintLines(graphics, horizontalAlign, verticalAlign);
    }
}

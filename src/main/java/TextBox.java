import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Paged text. The two characters "/n" break a line, and lines also wrap after any character that
 * reaches the box's width. Lines are broken with the box's font when they are next needed, so a
 * font set after the text still applies.
 */
public class TextBox {

    private int width;
    private int height;
    private String text = "";
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Vector lines;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.lines = null;
    }

    public void setText(String text) {
        this.text = text;
        this.lines = null;
    }

    public void setFont(Font font) {
        this.font = font;
        this.lines = null;
    }

    private Vector getLines() {
        if (this.lines == null) {
            this.lines = new Vector();
            int start = 0;
            int lineWidth = 0;
            for (int i = 0; i < this.text.length(); i++) {
                if (this.text.startsWith("/n", i)) {
                    this.lines.addElement(this.text.substring(start, i));
                    start = i + 2;
                    lineWidth = 0;
                    i++;
                    continue;
                }
                lineWidth += this.font.charWidth(this.text.charAt(i));
                if (lineWidth > this.width && i > start) {
                    this.lines.addElement(this.text.substring(start, i));
                    start = i;
                    lineWidth = this.font.charWidth(this.text.charAt(i));
                }
            }
            this.lines.addElement(this.text.substring(start));
        }
        return this.lines;
    }

    private int getLinesPerPage() {
        return this.height / this.font.getHeight();
    }

    public int getPageCount() {
        return (getLines().size() + getLinesPerPage() - 1) / getLinesPerPage();
    }

    /**
     * Draws page at (x, y), clipped to the box. While a turn is under way (step not 0) the page
     * has moved step / steps of the box's height: up with nextPage below it in mode 0, down with
     * nextPage above it in mode 2. nextPage -1 means there is none. outline -1 draws no outline.
     */
    public void draw(Graphics g, int x, int y, int color, int outline, int page, int nextPage, int step, int steps, int mode, boolean unused1, boolean unused2) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, this.width, this.height);
        g.setFont(this.font);
        int offset = 0;
        if (step != 0) {
            offset = this.height * step / steps;
            if (mode == 0) {
                offset = -offset;
            }
            if (nextPage != -1) {
                drawPage(g, x, mode == 0 ? y + offset + this.height : y + offset - this.height, color, outline, nextPage);
            }
        }
        drawPage(g, x, y + offset, color, outline, page);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawPage(Graphics g, int x, int y, int color, int outline, int page) {
        Vector lines = getLines();
        int perPage = getLinesPerPage();
        for (int i = 0; i < perPage && page * perPage + i < lines.size(); i++) {
            String line = (String) lines.elementAt(page * perPage + i);
            if (outline == -1) {
                g.setColor(color);
                g.drawString(line, x, y + i * this.font.getHeight(), 20);
            } else {
                drawText(g, line, x, y + i * this.font.getHeight(), 20, color, outline);
            }
        }
    }

    /**
     * The text in color over a 1-pixel outline in outline.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}

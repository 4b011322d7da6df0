import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Paginated menu screen with up/down navigation.
 * Displays text items across pages with page indicator.
 */
public class PagedTextMenu {

    private int topMargin;
    private int pageIndex;
    private int linesPerPage;
    private int pageCount;
    private String[] items;
    private int height;
    private int width;

    public PagedTextMenu(Font font, int width, int height) {
        this.width = width;
        this.height = height;
        // The top margin is a tenth of the height.
        this.topMargin = this.height / 10;
        // Space left after the margin and the bottom indicator line, split into font height plus a
        // 4 px gap. For height 200 and font 16: (200 - 16 - 20) / 20 = 8 lines. This must be
        // positive because setItems divides by it.
        this.linesPerPage = (this.height - font.getHeight() - this.topMargin) / (font.getHeight() + 4);
    }

    /**
     * Draw current page and page indicator.
     */
    public void paint(Graphics g) {
        drawPage(g, items, pageIndex * linesPerPage, linesPerPage, topMargin);
        String info = "(" + (pageIndex + 1) + "/" + pageCount + ")";
        Font f = g.getFont();
        g.drawString(info, (width - f.stringWidth(info)) / 2, height, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Set menu items and compute page count.
     */
    public void setItems(String[] items) {
        this.items = items;
        pageIndex = 0;
        // Rounds up, so 17 items at 8 per page gives 3 pages.
        pageCount = this.items.length / linesPerPage;
        if (this.items.length % linesPerPage != 0) {
            pageCount++;
        }
    }

    /**
     * Handle input for page navigation.
     *
     * @param keyCode key code
     * @return 1 if page changed, 0 otherwise
     */
    public int handleKey(int keyCode) {
        // Returns 1 only when the page actually changes; nothing happens past the first or last
        // page.
        switch (keyCode) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                if (pageIndex > 0) {
                    pageIndex--;
                    return 1;
                }
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                if (pageIndex < pageCount - 1) {
                    pageIndex++;
                    return 1;
                }
                break;
        }
        return 0;
    }

    /**
     * Draw a page of text items.
     * Lines containing "T" are centered with their first character dropped.
     */
    private void drawPage(Graphics g, String[] lines, int startIndex, int lineCount, int topOffset) {
        Font font = g.getFont();
        // Lines without "T" share one left edge, so they form a block centred on the widest line.
        int left = (width - maxLineWidth(lines, font)) / 2;
        int lineHeight = (height - font.getHeight() - topOffset) / lineCount;
        int row = 0;

        for (int i = startIndex; i < lineCount + startIndex && i < lines.length; i++) {
            if (lines[i].indexOf("T") != -1) {
                // A "T" anywhere in the line triggers this, and the line is then centred on its
                // own.
                String text = lines[i].substring(1, lines[i].length());
                g.drawString(text, (width - font.stringWidth(text)) / 2, topOffset + row * lineHeight, 0);
            } else {
                g.drawString(lines[i], left, topOffset + row * lineHeight, 0);
            }
            row++;
        }
    }

    /**
     * Find maximum line width, ignoring lines that contain "T".
     */
    private int maxLineWidth(String[] lines, Font font) {
        int maxWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].indexOf("T") == -1 && maxWidth < font.stringWidth(lines[i])) {
                maxWidth = font.stringWidth(lines[i]);
            }
        }
        return maxWidth;
    }
}

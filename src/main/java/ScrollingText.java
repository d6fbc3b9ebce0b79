/*
 * Scrolls wrapped text upward through a 144-pixel band that starts at y=30, beginning just below
 * it at y=174. start wraps the text and resets the position, update advances it each frame from
 * elapsed time, and render draws only a window of lines at the current offset. All state is
 * static, so only one scroll runs at a time, and dispose ends it.
 */
import javax.microedition.lcdui.Graphics;

final class ScrollingText
{
    private static String text = null;
    // Wrapped line data; element 0 holds the number of lines
    private static short[] lines = null;
    private static Font font;
    private static int lineHeight;
    private static int lineSpacing;
    private static int scrollContainerWidth;
    private static int screenHeight;
    private static int visibleLines;
    private static int startY;
    private static int scrollY;
    private static int firstLine;
    private static int scrollSpeed;
    private static int elapsedMs;
    private static int scrollSpeedNormal;
    private static int scrollSpeedFast;
    private static int thresholdCount;
    
    static {
        // Read once at class initialisation, so GameState.fonts must already be filled when this
        // class is first used.
        ScrollingText.font = GameState.fonts[0];
        ScrollingText.scrollSpeedNormal = -20;
        ScrollingText.scrollSpeedFast = -60;
        ScrollingText.thresholdCount = 40;
    }
    
    public static void start(final String text, final int scrollContainerWidth, final int screenHeight) {
        ScrollingText.scrollContainerWidth = scrollContainerWidth;
        ScrollingText.screenHeight = screenHeight;
        ScrollingText.lineHeight = ScrollingText.font.getLineHeight();
        ScrollingText.lineSpacing = ScrollingText.font.getLineSpacing();
        ScrollingText.text = text;
        ScrollingText.lines = ScrollingText.font.wrapText(text, 170, 0);
        // Band height over line pitch, plus four spare lines to cover partly visible lines at both
        // edges; with a pitch of 14 that gives 144/14 = 10, plus 4 = 14.
        ScrollingText.visibleLines = 144 / (ScrollingText.lineHeight + ScrollingText.lineSpacing) + 4;
        ScrollingText.firstLine = 0;
        ScrollingText.startY = 174;
        ScrollingText.scrollY = 174;
        ScrollingText.scrollSpeed = ScrollingText.scrollSpeedNormal;
        ScrollingText.elapsedMs = 0;
    }
    
    public static void update() {
        if (ScrollingText.lines == null) {
            return;
        }
        final int speed = GameState.checkKey(2304, true) ? ScrollingText.scrollSpeedFast : ScrollingText.scrollSpeedNormal;
        if (speed != ScrollingText.scrollSpeed) {
            ScrollingText.scrollSpeed = speed;
            // Rebasing on the current offset keeps the text from jumping, since the new speed
            // would otherwise apply to all the time already elapsed.
            ScrollingText.startY = ScrollingText.scrollY;
            ScrollingText.elapsedMs = 0;
        }
        // Once enough text has scrolled above the top edge, drop those lines and rebase the position
        if (30 - ScrollingText.scrollY >= ScrollingText.thresholdCount && ScrollingText.firstLine + ScrollingText.visibleLines < ScrollingText.lines[0]) {
            // With a pitch of 14, 40/14 gives 2 lines (28 px); if scrollY is -12, the overshoot is
            // 42 - 28 = 14 and startY becomes 16, exactly where the third line already was.
            final int linesToSkip = ScrollingText.thresholdCount / (ScrollingText.lineHeight + ScrollingText.lineSpacing);
            final int skippedHeight = linesToSkip * (ScrollingText.lineHeight + ScrollingText.lineSpacing);
            final int overshoot = 30 - ScrollingText.scrollY - skippedHeight;
            ScrollingText.firstLine += linesToSkip;
            ScrollingText.startY = 30 - overshoot;
            ScrollingText.elapsedMs = 0;
        }
        ScrollingText.elapsedMs += GameState.frameDelta;
        // Integer arithmetic in pixels; at -20 after 500 ms the offset is -10.
        ScrollingText.scrollY = ScrollingText.startY + ScrollingText.scrollSpeed * ScrollingText.elapsedMs / 1000;
        // Restart from the bottom once the last lines have left the visible area
        if (ScrollingText.firstLine + ScrollingText.visibleLines >= ScrollingText.lines[0] && ScrollingText.scrollY + ScrollingText.visibleLines * (ScrollingText.lineHeight + ScrollingText.lineSpacing) < 30) {
            ScrollingText.startY = 174;
            ScrollingText.scrollY = 174;
            ScrollingText.elapsedMs = 0;
            ScrollingText.firstLine = 0;
        }
    }
    
    public static void render(final Graphics graphics) {
        if (ScrollingText.lines == null) {
            return;
        }
        // Clipping and the black fill confine the text to the band.
        graphics.setClip(0, 30, ScrollingText.scrollContainerWidth, 144);
        graphics.setColor(0);
        graphics.fillRect(0, 30, ScrollingText.scrollContainerWidth, 144);
        if (ScrollingText.text != null) {
            ScrollingText.font.drawWrappedText(graphics, ScrollingText.text, ScrollingText.lines, 88, ScrollingText.scrollY, ScrollingText.firstLine, ScrollingText.visibleLines, Graphics.HCENTER | Graphics.TOP);
        }
        // Restores a full-screen clip so later drawing is not limited to the band.
        graphics.setClip(0, 0, ScrollingText.scrollContainerWidth, ScrollingText.screenHeight);
    }
    
    public static void dispose() {
        ScrollingText.text = null;
        // With lines null, update and render do nothing until start is called again.
        ScrollingText.lines = null;
        System.gc();
    }
}

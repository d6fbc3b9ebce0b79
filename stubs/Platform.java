// A plain stand-in for the outside "more games" promotion module, which can't be had:
// one page of a few entries that the keys page through; back leaves it.
import javax.microedition.lcdui.Graphics;

final class Platform {
    private static final String[] entries = {"GAME 1", "GAME 2", "GAME 3", "GAME 4", "GAME 5", "GAME 6"};
    private static final int perPage = 3;
    private static int selected;

    // commands: up 21, down 32, left 23, right 24, select 25, back 26, 0 none
    static boolean pollCommand(int command) {
        if (command == 21) {
            selected = (selected + entries.length - 1) % entries.length;
        } else if (command == 32) {
            selected = (selected + 1) % entries.length;
        } else if (command == 23) {
            selected = (selected + entries.length - perPage) % entries.length;
        } else if (command == 24) {
            selected = (selected + perPage) % entries.length;
        }
        return command == 26;
    }

    static void flushToScreen(Graphics g) {
        int lineH = g.getFont().getHeight();
        int first = selected / perPage * perPage;
        g.setClip(0, 0, 176, 208); // the phone's screen
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        g.drawString("MORE GAMES", 88, 10, Graphics.HCENTER | Graphics.TOP);
        for (int i = first; i < first + perPage && i < entries.length; i++) {
            int y = 50 + (i - first) * (lineH + 10);
            if (i == selected) {
                g.setColor(0x3366CC);
                g.fillRect(20, y - 4, 136, lineH + 8);
            }
            g.setColor(0xFFFFFF);
            g.drawString(entries[i], 88, y, Graphics.HCENTER | Graphics.TOP);
        }
        g.drawString((first / perPage + 1) + "/" + ((entries.length + perPage - 1) / perPage), 88, 170, Graphics.HCENTER | Graphics.TOP);
        g.drawString("BACK", 174, 206, Graphics.RIGHT | Graphics.BOTTOM);
    }
}

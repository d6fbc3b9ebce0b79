import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/*
 * Sprite bank and text font in one class. A sprite pack (resources /1, /5, /7) is a text file,
 * one command a line, numbers in decimal unless noted, '#' starts a comment line:
 *   bank N                       start entry N of the pack (entries not given stay null)
 *   color RRGGBB [RRGGBB ...]    hex colour of every module of the bank; palette p uses colour p
 *   frame F[-G]  x y w h  [x y w h ...]
 *                                frame F (or F..G): its boxes in pixels from the draw origin; each
 *                                box is drawn as a filled module; the last box is the collision box
 *   anim A[-B]  F ms dx dy  [F ms dx dy ...]
 *                                animation A (or A..B): its frames, each a frame id, a delay in ms
 *                                (> 0) and an offset in pixels
 * A later line for the same frame or anim replaces it. Every frame and anim from 0 to the highest
 * one of the bank must be given.
 */
final class Font {
    // FACE_SYSTEM, STYLE_BOLD, SIZE_SMALL
    static final javax.microedition.lcdui.Font FACE = javax.microedition.lcdui.Font.getFont(0, 1, 8);
    // text colours of the styles 0 normal, 1 dim, 2 highlight, 3 special
    static final int[] STYLE_COLORS = {0xFFFFFF, 0xA8A8A8, 0xFFE040, 0x70FF70};
    /**
     * prepareText sets this for the last string given; it is shared by every Font.
     */
    static int textHeight;

    /**
     * The frames of anim k sit at frameStart[k] .. frameStart[k] + animLength[k] - 1 of the four
     * per-frame arrays below.
     */
    short[] frameStart;     // per anim: index of its first animation frame
    short[] animLength;     // per anim: number of animation frames
    short[] frameId;        // per animation frame
    short[] frameTime;      // per animation frame, ms
    /**
     * Offsets must fit -128..127, as build casts them to a byte.
     */
    byte[] frameDx;         // per animation frame, pixels
    byte[] frameDy;
    short[][] boxes;        // per frame: x, y, w, h for each box
    int[] colors;
    int palette;
    int style;

    static Font[] readPack(String path) {
        String[] lines;
        try {
            lines = GameState.readLines(path);
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
        Vector banks = new Vector();
        Font bank = null;
        Vector frames = null;
        Vector anims = null;
        for (int row = 0; row < lines.length; row++) {
            String line = lines[row].trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            String[] t = GameState.words(line);
            // A bank line first finishes the previous bank, whose frames and anims are complete
            // once another bank begins.
            if (t[0].equals("bank")) {
                if (bank != null) {
                    bank.build(frames, anims);
                }
                bank = new Font();
                frames = new Vector();
                anims = new Vector();
                int n = Integer.parseInt(t[1]);
                // setSize pads with null, so banks left out of the file stay null in the pack.
                if (banks.size() <= n) {
                    banks.setSize(n + 1);
                }
                banks.setElementAt(bank, n);
            } else if (t[0].equals("color")) {
                bank.colors = new int[t.length - 1];
                for (int i = 1; i < t.length; i++) {
                    bank.colors[i - 1] = Integer.parseInt(t[i], 16);
                }
            } else {
                // Everything after the id goes here as shorts: the boxes of a frame or the steps
                // of an anim, four numbers each.
                short[] data = new short[t.length - 2];
                for (int i = 2; i < t.length; i++) {
                    data[i - 2] = (short) Integer.parseInt(t[i]);
                }
                // "F-G" gives a range and a bare number gives first = last. Every id of a range
                // gets the same array, so they share its data.
                int dash = t[1].indexOf('-');
                int first = Integer.parseInt(dash < 0 ? t[1] : t[1].substring(0, dash));
                int last = dash < 0 ? first : Integer.parseInt(t[1].substring(dash + 1));
                // Only "frame" fills frames; any other keyword, "anim" included, fills anims.
                Vector v = t[0].equals("frame") ? frames : anims;
                if (v.size() <= last) {
                    v.setSize(last + 1);
                }
                for (int k = first; k <= last; k++) {
                    v.setElementAt(data, k);
                }
            }
        }
        // The last bank is finished here, as no bank line follows it.
        if (bank != null) {
            bank.build(frames, anims);
        }
        Font[] pack = new Font[banks.size()];
        banks.copyInto(pack);
        return pack;
    }

    private void build(Vector frames, Vector anims) {
        this.boxes = new short[frames.size()][];
        frames.copyInto(this.boxes);
        int count = anims.size();
        this.frameStart = new short[count];
        this.animLength = new short[count];
        int total = 0;
        for (int k = 0; k < count; k++) {
            // frameStart is the running sum of the earlier anim lengths. Example: anims of 2 and 3
            // frames start at 0 and 2, with 5 frames in all. Every anim up to the highest must be
            // present for elementAt to give its array.
            this.frameStart[k] = (short) total;
            this.animLength[k] = (short) (((short[]) anims.elementAt(k)).length / 4);
            total += this.animLength[k];
        }
        this.frameId = new short[total];
        this.frameTime = new short[total];
        this.frameDx = new byte[total];
        this.frameDy = new byte[total];
        for (int k = 0; k < count; k++) {
            short[] a = (short[]) anims.elementAt(k);
            for (int j = 0; j < this.animLength[k]; j++) {
                int i = this.frameStart[k] + j;
                this.frameId[i] = a[j * 4];
                this.frameTime[i] = a[j * 4 + 1];
                // Offsets are cut to a byte, so a value outside -128..127 wraps.
                this.frameDx[i] = (byte) a[j * 4 + 2];
                this.frameDy[i] = (byte) a[j * 4 + 3];
            }
        }
    }

    // one system font: no mode changes it
    static void setFontMode(int mode) {
    }

    // sprite side

    int getAnimLength(int anim) {
        return this.animLength[anim];
    }

    int getFrameAt(int anim, int aframe) {
        return this.frameId[this.frameStart[anim] + aframe];
    }

    int getBoxCount(int frameId) {
        return this.boxes[frameId].length / 4;
    }

    int getFrameDelay(int anim, int aframe) {
        return this.frameTime[this.frameStart[anim] + aframe];
    }

    void setPalette(int p) {
        this.palette = p;
    }

    void computeBox(int anim, int aframe, int box, int[] out, int flags) {
        short[] b = this.boxes[this.getFrameAt(anim, aframe)];
        int i = box * 4;
        // Flag 1 mirrors across x = 0 and flag 2 across y = 0; width and height stay. Example: a
        // box at x 2 with width 10 (2..12) becomes x -12 (-12..-2).
        out[0] = (flags & 1) != 0 ? -b[i] - b[i + 2] : b[i];
        out[1] = (flags & 2) != 0 ? -b[i + 1] - b[i + 3] : b[i + 1];
        out[2] = b[i + 2];
        out[3] = b[i + 3];
    }

    // the collision (last) box as left, top, right, bottom around (x, y)
    void computeBoxAt(int[] out, int anim, int aframe, int x, int y, int flags) {
        this.computeBox(anim, aframe, this.getBoxCount(this.getFrameAt(anim, aframe)) - 1, out, flags);
        out[0] += x;
        out[1] += y;
        // Width and height turn into right and bottom. Example: a box at 4, 6 sized 10 x 8 around
        // (100, 50) gives 104, 56, 114, 64.
        out[2] += out[0];
        out[3] += out[1];
    }

    void drawFrame(Graphics g, int anim, int aframe, int x, int y, int flags, int p7, int p8) {
        int a = this.frameStart[anim] + aframe;
        short[] b = this.boxes[this.frameId[a]];
        // The step's offset flips with the frame, as its boxes do.
        x += (flags & 1) != 0 ? -this.frameDx[a] : this.frameDx[a];
        y += (flags & 2) != 0 ? -this.frameDy[a] : this.frameDy[a];
        // The palette is taken modulo the colour count, so any palette number picks a colour. A
        // bank with one colour draws in it whatever the palette.
        g.setColor(this.colors[this.palette % this.colors.length]);
        for (int i = 0; i < b.length; i += 4) {
            g.fillRect(x + ((flags & 1) != 0 ? -b[i] - b[i + 2] : b[i]),
                    y + ((flags & 2) != 0 ? -b[i + 1] - b[i + 3] : b[i + 1]), b[i + 2], b[i + 3]);
        }
    }

    // text side: glyphs of the system font, own anchor maths (HCENTER 1, VCENTER 2, RIGHT 8, BOTTOM 32)

    void setTextStyle(int style) {
        this.style = style;
    }

    int getLineHeight() {
        return FACE.getHeight();
    }

    int getLineSpacing() {
        return 2;
    }

    static int getTextHeight() {
        return textHeight;
    }

    private static int countLines(String s) {
        int lines = 1;
        for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1)) {
            lines++;
        }
        return lines;
    }

    void prepareText(String s) {
        // Unlike drawText's block height, this counts the spacing after the last line too.
        // Example: 2 lines of a 14 px font give 32, not 30.
        textHeight = countLines(s) * (this.getLineHeight() + this.getLineSpacing());
    }

    void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // The anchor is resolved here and both passes are drawn TOP | LEFT from the same
            // corner.
            x -= FACE.stringWidth(s) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= FACE.stringWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= FACE.getHeight() >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= FACE.getHeight();
        }
        g.setFont(FACE);
        // a black shadow keeps every style readable on light and dark backgrounds
        g.setColor(0);
        g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        // style must be 0..3, an index of STYLE_COLORS.
        g.setColor(STYLE_COLORS[this.style]);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    void drawText(Graphics g, String s, int x, int y, int anchor) {
        int pitch = this.getLineHeight() + this.getLineSpacing();
        // The block leaves out the spacing after its last line. Example: 3 lines of a 14 px font
        // with 2 px spacing give 3 * 16 - 2 = 46 px.
        int height = countLines(s) * pitch - this.getLineSpacing();
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        int start = 0;
        // <= draws the text after the last '\n' even when empty, so "a\n" draws two lines and ""
        // one.
        while (start <= s.length()) {
            int end = s.indexOf('\n', start);
            if (end < 0) {
                end = s.length();
            }
            // Vertical anchoring was done for the whole block, so each line keeps only the
            // horizontal part.
            this.drawString(g, s.substring(start, end), x, y, anchor & (Graphics.HCENTER | Graphics.RIGHT));
            y += pitch;
            start = end + 1;
        }
    }

    void drawWrappedText(Graphics g, String text, short[] lines, int x, int y, int firstLine, int lineCount, int anchor) {
        int pitch = this.getLineHeight() + this.getLineSpacing();
        // firstLine and lineCount pick a window of lines, cut at the count in lines[0].
        for (int i = firstLine; i < firstLine + lineCount && i < lines[0]; i++) {
            this.drawString(g, text.substring(lines[1 + i * 2], lines[2 + i * 2]), x, y + (i - firstLine) * pitch, anchor);
        }
    }

    // lines[0] = line count, then start and end offset of each line in text
    short[] wrapText(String text, int width, int flags) {
        int n = text.length();
        // This leaves room for the most lines possible. Each space or newline and the end of the
        // text can end a line, so there are at most n + 1 lines of two offsets, after the count.
        short[] lines = new short[n * 2 + 3];
        int count = 0;
        int start = 0;
        int space = -1;
        for (int i = 0; i <= n; i++) {
            // The end of the text acts as a final newline, so the last line is always stored.
            char c = i < n ? text.charAt(i) : '\n';
            if (c != ' ' && c != '\n') {
                continue;
            }
            // When the text from start to this break point is too wide, the line ends at the
            // previous space. A word wider than width has no earlier space in its line and stays
            // whole.
            if (space >= start && FACE.substringWidth(text, start, i - start) > width) {
                lines[1 + count * 2] = (short) start;
                lines[2 + count * 2] = (short) space;
                count++;
                start = space + 1;
            }
            if (c == '\n') {
                lines[1 + count * 2] = (short) start;
                lines[2 + count * 2] = (short) i;
                count++;
                start = i + 1;
            }
            // Every space or newline becomes a possible break for the next word.
            space = i;
        }
        lines[0] = (short) count;
        return lines;
    }

    String wrapText(String text, int width) {
        // Lines are joined with '\n', and the spaces the lines broke at are dropped.
        short[] lines = this.wrapText(text, width, 0);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines[0]; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(text.substring(lines[1 + i * 2], lines[2 + i * 2]));
        }
        return sb.toString();
    }
}

/*
 * Gives a drawable its sprite bank, animation number, frame, flip flags and screen position, and
 * runs two sound channels. drawCurrentFrame passes stateFlags to Font.drawFrame, where bit 1
 * mirrors x and bit 2 mirrors y. playTone closes the channel, builds a WAV in memory, starts a
 * player for it and notes an expected end time, which isChannelPlaying checks against the clock.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class GameCore {
    Font sprite;
    int stateFlags;
    int animTimer;
    int screenX;
    int screenY;
    private int seq = -1;
    private int frame;

    // sound channels: the player of each and the time its clip ends
    private static javax.microedition.media.Player[] channels = new javax.microedition.media.Player[2];
    private static long[] channelEnd = new long[2];

    final int getSeq() {
        return this.seq;
    }

    final int getFrameIndex() {
        return this.frame;
    }

    final void setFrameIndex(int frame) {
        this.frame = frame;
    }

    final int getFrameCount() {
        return this.sprite.getAnimLength(this.seq);
    }

    final int getFrameDelay() {
        return this.sprite.getFrameDelay(this.seq, this.frame);
    }

    // flags -1: frame and timer are left to the caller (GameActor.setAnimation sets them)
    void setAnimation(int seq, int flags) {
        // Only the animation number is stored; frame and animTimer keep their values whatever
        // flags is.
        this.seq = seq;
    }

    final void resetBase() {
        this.sprite = null;
        this.stateFlags = 0;
        this.animTimer = 0;
        this.screenX = 0;
        this.screenY = 0;
        this.seq = -1;
        this.frame = 0;
    }

    final void setScreenPosition(int x, int y) {
        this.screenX = x;
        this.screenY = y;
    }

    final void drawCurrentFrame() {
        // After resetBase, seq is -1, and drawing it would index frameStart[-1].
        if (this.sprite == null || this.seq < 0) {
            return;
        }
        this.sprite.drawFrame(GameState.graphics, this.seq, this.frame, this.screenX, this.screenY, this.stateFlags, 0, 0);
    }

    static void playTone(int channel, int soundId, int loops, int volume, int tag) throws IOException, MediaException {
        // Each channel holds at most one player, so the old one is closed before a new one
        // replaces it.
        closeChannel(channel);
        byte[] wav = makeTone(soundId, loops, volume);
        channels[channel] = Manager.createPlayer(new ByteArrayInputStream(wav), "audio/x-wav");
        channels[channel].start();
        // The data runs at 8000 bytes a second, 8 bytes a ms, after the 44-byte header: one effect
        // note with loops 1 is 800 bytes, so 100 ms.
        channelEnd[channel] = System.currentTimeMillis() + (wav.length - 44) / 8;
    }

    static boolean isChannelPlaying(int channel) {
        // This compares the clock with the noted end time and never asks the player; stopChannel
        // and closeChannel zero that time, so this turns false at once.
        return System.currentTimeMillis() < channelEnd[channel];
    }

    static void stopChannel(int channel) {
        channelEnd[channel] = 0;
        if (channels[channel] != null) {
            try {
                channels[channel].stop();
            } catch (Exception e) {
            }
        }
    }

    static void closeChannels() {
        for (int i = 0; i < channels.length; i++) {
            closeChannel(i);
        }
    }

    static void closeChannel(int channel) {
        channelEnd[channel] = 0;
        if (channels[channel] != null) {
            channels[channel].close();
            channels[channel] = null;
        }
    }

    // placeholder sound: a square-wave WAV, 8000 Hz 8-bit mono, 100 ms a note;
    // music (ids 0..4) is a four-note tune, an effect one note; loops repeats it
    private static byte[] makeTone(int soundId, int loops, int volume) {
        int notes = soundId <= 4 ? 4 : 1;
        int len = 800 * notes * loops;
        byte[] wav = new byte[44 + len];
        // The blanks are the size and format fields that putLE fills in below.
        String tags = "RIFF    WAVEfmt                     data";
        for (int i = 0; i < 40; i++) {
            wav[i] = (byte) tags.charAt(i);
        }
        // The RIFF size counts everything after its own 8 bytes: the 36 header bytes left plus the
        // data.
        putLE(wav, 4, 36 + len, 4);
        putLE(wav, 16, 16, 4);
        putLE(wav, 20, 1, 2);    // PCM
        putLE(wav, 22, 1, 2);    // mono
        putLE(wav, 24, 8000, 4); // samples a second
        putLE(wav, 28, 8000, 4); // bytes a second
        putLE(wav, 32, 1, 2);    // bytes a sample
        putLE(wav, 34, 8, 2);    // bits a sample
        putLE(wav, 40, len, 4);
        int amp = volume * 127 / 100; // volume 0..100 to a swing of 0..127 around 128
        for (int i = 0; i < len; i++) {
            // The note changes every 800 samples and cycles through the notes: sound 0, note 0 is
            // 300 Hz, so a period of 8000 / 300 = 26 samples.
            int period = 8000 / (300 + 40 * soundId + 100 * (i / 800 % notes));
            // 8-bit WAV samples are unsigned around 128: volume 100 gives amp 127, so samples
            // swing between 255 and 1.
            wav[44 + i] = (byte) (128 + (i % period < period / 2 ? amp : -amp));
        }
        return wav;
    }

    private static void putLE(byte[] b, int off, int value, int n) {
        for (int i = 0; i < n; i++) {
            // Low byte first, as WAV stores its numbers.
            b[off + i] = (byte) (value >> 8 * i);
        }
    }
}

/*
 * Stand-in for the phone's microphone, camera, speaker and video screen. A capture player (no
 * data) records for as long as it is started and recording: silence as a valid WAV for audio, a
 * plain byte stream for video; its camera gives JPEG snapshots. A playback player takes as long as
 * its data would play (a WAV's own length, one second otherwise) and then sends END_OF_MEDIA.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class DevicePlayer implements Player, RecordControl, VideoControl, VolumeControl {

    private final String type;
    private final byte[] data;
    private final List<PlayerListener> listeners = new ArrayList<>();
    private int state = UNREALIZED;
    private boolean muted;
    private int level = 100;

    private OutputStream recordStream;
    private int sizeLimit = Integer.MAX_VALUE;
    private boolean recording;
    private long recordedMs;
    private long startedAt;

    public DevicePlayer(String type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    private boolean video() {
        return type.startsWith("video/");
    }

    public void realize() {
        // A closed player is realized or prefetched again here, since CLOSED is the lowest state,
        // where MMAPI throws IllegalStateException.
        state = Math.max(state, REALIZED);
    }

    public void prefetch() {
        state = Math.max(state, PREFETCHED);
    }

    public synchronized void start() {
        prefetch();
        if (state == STARTED) {
            return;
        }
        state = STARTED;
        startedAt = System.currentTimeMillis();
        notifyListeners(PlayerListener.STARTED);
        if (data != null) {
            Thread playback = new Thread(() -> {
                try {
                    Thread.sleep(getDuration() / 1000);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (this) {
                    if (state != STARTED) {
                        return;
                    }
                    state = PREFETCHED;
                }
                notifyListeners(PlayerListener.END_OF_MEDIA);
            });
            playback.setDaemon(true);
            playback.start();
        }
    }

    public synchronized void stop() {
        if (state == STARTED) {
            if (recording) {
                recordedMs += System.currentTimeMillis() - startedAt;
            }
            state = PREFETCHED;
            notifyListeners(PlayerListener.STOPPED);
        }
    }

    /**
     * Empty here, where MMAPI releases what the player holds and moves a prefetched player back to
     * REALIZED.
     */
    public void deallocate() {
    }

    public void close() {
        stop();
        state = CLOSED;
        notifyListeners(PlayerListener.CLOSED);
    }

    /**
     * Ignores the requested time and always gives 0, where MMAPI moves playback there and returns
     * the time actually set.
     */
    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return state == STARTED ? (System.currentTimeMillis() - startedAt) * 1000 : 0;
    }

    public int getState() {
        return state;
    }

    /** In microseconds: a WAV's bytes over its byte rate, one second for anything else. */
    public long getDuration() {
        if (data == null) {
            return TIME_UNKNOWN;
        }
        if (data.length > 44 && new String(data, 8, 4).equals("WAVE")) {
            long byteRate = (data[28] & 0xff) | (data[29] & 0xff) << 8 | (data[30] & 0xff) << 16 | (long) (data[31] & 0xff) << 24;
            return byteRate > 0 ? (data.length - 44) * 1000000L / byteRate : 1000000L;
        }
        return 1000000L;
    }

    public String getContentType() {
        return type;
    }

    /**
     * Ignored here, so data always plays once, where MMAPI repeats it count times, or without end
     * for -1.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Every event carries null data here, where MMAPI passes the media time as a Long with
     * STARTED, STOPPED and END_OF_MEDIA.
     */
    private void notifyListeners(String event) {
        for (PlayerListener l : new ArrayList<>(listeners)) {
            l.playerUpdate(this, event, null);
        }
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String name) {
        if (name.endsWith("VolumeControl")) {
            return data != null ? this : null;
        } else if (name.endsWith("RecordControl")) {
            return data == null ? this : null;
        } else if (name.endsWith("VideoControl")) {
            return video() ? this : null;
        }
        return null;
    }

    // ---- RecordControl ----

    public void setRecordStream(OutputStream stream) {
        recordStream = stream;
    }

    public int setRecordSizeLimit(int size) {
        sizeLimit = size;
        return size;
    }

    public synchronized void startRecord() {
        recording = true;
        startedAt = System.currentTimeMillis();
    }

    public synchronized void stopRecord() {
        if (recording && state == STARTED) {
            recordedMs += System.currentTimeMillis() - startedAt;
        }
        recording = false;
    }

    /** Writes what was recorded: 8 kHz 8-bit mono silence as a WAV, or 1 KB a second of video. */
    public void commit() throws IOException {
        stopRecord();
        if (video()) {
            int size = (int) Math.min(sizeLimit, Math.max(1024, recordedMs * 1024 / 1000));
            recordStream.write(new byte[size]);
        } else {
            int samples = (int) Math.min(sizeLimit - 44, Math.max(800, recordedMs * 8));
            ByteArrayOutputStream wav = new ByteArrayOutputStream();
            wav.write("RIFF".getBytes());
            writeInt(wav, 36 + samples, 4);
            wav.write("WAVEfmt ".getBytes());
            writeInt(wav, 16, 4);
            writeInt(wav, 1, 2);
            writeInt(wav, 1, 2);
            writeInt(wav, 8000, 4);
            writeInt(wav, 8000, 4);
            writeInt(wav, 1, 2);
            writeInt(wav, 8, 2);
            wav.write("data".getBytes());
            writeInt(wav, samples, 4);
            for (int i = 0; i < samples; i++) {
                wav.write(128);
            }
            recordStream.write(wav.toByteArray());
        }
        recordedMs = 0;
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i) & 0xff);
        }
    }

    // ---- VideoControl ----

    public Object initDisplayMode(int mode, Object arg) {
        return new StringItem(null, data == null ? "[camera]" : "[video]");
    }

    public void setDisplayFullScreen(boolean fullScreenMode) {
    }

    public void setVisible(boolean visible) {
    }

    /** A small grey JPEG from the camera. */
    public byte[] getSnapshot(String imageType) throws MediaException {
        // imageType is ignored and the image is always JPEG, where MMAPI encodes in the format
        // imageType names.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0x808080);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpeg", jpeg);
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        return jpeg.toByteArray();
    }

    // ---- VolumeControl ----

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int level) {
        // No VOLUME_CHANGED event reaches listeners here, though MMAPI sends one when the level or
        // mute changes.
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public int getLevel() {
        return level;
    }
}

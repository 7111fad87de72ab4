/*
 * Stand-in for the phone's media Manager, found ahead of the emulator's on the classpath: the
 * microphone and camera ("capture://audio", "capture://video") and the speaker and video screen
 * for the types the app plays are devices, played by standin.DevicePlayer. Only the members the
 * app calls.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import standin.DevicePlayer;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.equals("capture://audio") || locator.equals("capture://video")) {
            return new DevicePlayer(locator.endsWith("video") ? "video/3gpp" : "audio/x-wav", null);
        }
        throw new MediaException("No device for " + locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // A null stream gives MediaException here, where MMAPI throws IllegalArgumentException; a
        // null type is not guessed from the data.
        if (stream == null || !(type.startsWith("audio/") || type.startsWith("video/"))) {
            throw new MediaException("Cannot play " + type);
        }
        return new DevicePlayer(type, stream.readAllBytes());
    }

    /** The phone's beep: nothing to hear here. */
    public static void playTone(int note, int duration, int volume) throws MediaException {
    }
}

/*
 * Stand-in for the MMAPI (JSR 135) control that no registry serves: only the members the app calls.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    int setRecordSizeLimit(int size) throws MediaException;

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}

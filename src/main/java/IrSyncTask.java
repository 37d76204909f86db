/*
 * Sends the current workout and the stored optimizer records over the infrared serial port on a
 * background thread, then reports the outcome with an alert. start launches run on a new thread.
 * run shows a progress form and calls syncWorkout, which opens the port through openConnection,
 * joins the workout bytes with the optimizer block, and passes them to exchange. exchange writes
 * the data and waits for the marker byte to come back. The connection and both streams are fields
 * shared by these methods, so openConnection must succeed before exchange, and closeStreams ends
 * every attempt that opened the port.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import com.nokia.mid.appl.pols.Strings;

public class IrSyncTask
    implements Runnable {

    private Display display;
    private Thread thread;
    private Displayable previousScreen;
    private Displayable parentScreen;
    /**
     * Static, so each construction replaces the workout seen by all instances; syncWorkout is the
     * only reader.
     */
    private static ExerciseData workout;
    private ProgressForm2 progressScreen;
    private StreamConnection connection = null;
    private OutputStream output = null;
    private InputStream input = null;
    /**
     * response keeps the last byte read in exchange and marker the value it was compared with, so
     * both can be inspected after a sync.
     */
    int response = 0;
    int marker = 0;
    int attempts = 0;

    public IrSyncTask(Display display, Displayable parentScreen,
                      ExerciseData exercise) {
        this.display = display;
        this.thread = null;
        this.parentScreen = parentScreen;
        workout = exercise;

    }

    /**
     * Starts at most one worker at a time. thread is non-null while run is in progress and is
     * reset to null on every exit path of run, so the task can be started again later; failures to
     * create or start the thread are ignored.
     */
    public void start() {
        if (thread == null) {
            try {
                thread = new Thread(this);
                thread.start();
            }
            catch (Exception e) {
            }
        }
    }

    public void run() {
        // Remembered so that each outcome returns the user to the screen that was showing before
        // the progress form.
        previousScreen = display.getCurrent();
        progressScreen = new ProgressForm2(display, parentScreen,
                                           Strings.getString(21),
                                           null, true, null);
        progressScreen.startWork();
        display.setCurrent(progressScreen);
        // If the progress form already reports a cancel here, the transfer is skipped entirely.
        if (!progressScreen.isCancelled()) {

            // 10000 ms is how long exchange waits for the acknowledging marker byte after sending.
            if (syncWorkout(10000)) {
                progressScreen.cancel();
                thread = null;
                Alert done = new Alert(Strings.getString(69),
                                       Strings.getString(50),
                                       null,
                                       AlertType.INFO);
                done.setTimeout(3000);
                // On success the alert stays for 3 seconds, then the previous screen returns.
                display.setCurrent(done, previousScreen);
                return;
            }
            if (progressScreen.isCancelled()) {
                progressScreen.cancel();
                Alert fail = new Alert(Strings.getString(69),
                                       Strings.getString(70),
                                       null,
                                       AlertType.ERROR);
                fail.setTimeout(3000);
                display.setCurrent(fail, previousScreen);
                thread = null;
                return;
            }
            // If the sync fails and the progress form does not report a cancel, the previous
            // screen returns without an alert.
            display.setCurrent(previousScreen);
            thread = null;
            return;
        }
        thread = null;
    }


    /**
     * Returns true only when the port opened and the receiver echoed the marker. Every failure
     * path cancels the progress form before returning false.
     */
    private boolean syncWorkout(int timeout) {

        if (!openConnection()) {
            progressScreen.cancel();
            return false;
        }
        // The payload is the workout bytes followed by the optimizer block from readRecords, which
        // starts with a record count. For example, 40 workout bytes and 2 stored records (1 + 2 ×
        // 6 = 13 bytes) give a 53-byte array; a null block adds nothing.
        OptimizerStore optimizerStore = new OptimizerStore(false);
        byte[] exerciseBytes = workout.toBytes();
        int exerciseLength = exerciseBytes.length;
        byte[] optimizerBytes = optimizerStore.readRecords();
        int optimizerLength = 0;
        if (optimizerBytes != null) {
            optimizerLength = optimizerBytes.length;
        }
        byte[] data = new byte[exerciseLength + optimizerLength];
        System.arraycopy(exerciseBytes, 0, data, 0, exerciseLength);
        if (optimizerLength != 0) {
            System.arraycopy(optimizerBytes, 0, data, exerciseLength, optimizerLength);
        }
        if (!exchange(data, timeout)) {
            closeStreams();
            progressScreen.cancel();
            return false;
        }
        else {
            closeStreams();
            return true;
        }

    }

    /**
     * Tries the primary IR port name first and falls back to a second name only when the first is
     * not found. I/O errors close whatever was opened, while illegal-argument and security errors
     * just return false.
     */
    public boolean openConnection() {
        try {
            connection = (StreamConnection) Connector.open("comm:IR0");
            output = connection.openOutputStream();
            input = connection.openInputStream();
            return true;

        }
        catch (ConnectionNotFoundException ex) {
            try {
                connection = (StreamConnection) Connector.open("nokiacomm:IR0");
                output = connection.openOutputStream();
                input = connection.openInputStream();
                return true;

            }
            catch (Exception ex1) {
                closeStreams();
            }
            return false;

        }
        catch (IOException ex2) {
            closeStreams();
        }
        catch (IllegalArgumentException ex3) {

        }
        catch (SecurityException ex4) {

        }
        return false;
    }


    /**
     * exchange
     *
     * @param data byte[]
     * @param timeout int
     * @return boolean
     */
    boolean exchange(byte[] data, int timeout) {
        int size = 0;
        byte[] receivedSessionData = null;
        byte answer[] = {
            0,
            0,
            0
        };
        // The first outgoing byte is overwritten with the record marker, the same value exchange
        // then waits to read back.
        data[0] = Merrick.recordMarker;

        try {

            if (progressScreen.isCancelled()) {
                return false;
            }

            output.write(data);
            output.flush();
            try {
                // The 300 ms pause gives the receiver time to start answering before polling
                // begins.
                Thread.sleep(300);

            } catch (Exception e) { e.printStackTrace(); }

            long now = System.currentTimeMillis();
            // Reads one byte per pass into answer[0] and drops any byte that is not the marker.
            // The loop ends when the marker arrives, when timeout ms have passed since sending, or
            // at end of stream.
            do {

                if (answer[0] == Merrick.recordMarker) {
                    break;
                }
                if ( (System.currentTimeMillis() - now) >= timeout)
                    break;
                if (input.read(answer, 0, 1) < 0)
                    break;
            }
            while (true);
            response = answer[0];
            marker = Merrick.recordMarker;
            if (answer[0] == Merrick.recordMarker) {
                return true;
            }
            else
                return false;
        }
        catch (Exception ex) {
            // Any exception during the write or the read counts as an unsuccessful exchange.
            receivedSessionData = null;
        }

        return false;
    }

    /**
     * Closes output, input and connection in that order, each in its own try, so a failure on one
     * does not leave the others open; the fields keep their references afterwards.
     */
    public void closeStreams() {
        try {
            if (output!= null) {
                output.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (input != null) {
                input.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (connection != null) {
                connection.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}

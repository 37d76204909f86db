/*
 * Uploads the latest workout with the stored optimizer records to a web service as an HTTP
 * multipart POST, on a background thread. The constructor builds the payload up front, and start
 * launches run, which shows a progress form and calls upload. upload encodes the password, writes
 * the request, reads the reply, and picks an alert from the status code and the first word of the
 * body. Exceptions from upload reach run, which shows an error alert with the exception message.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import com.nokia.mid.appl.pols.Strings;

public class UploadTask
    implements Runnable {

    /**
     * Target of every upload; run passes it to upload.
     */
    String uploadUrl = "https://www.sportsync.example/weblink/upload";
    private Display display;
    private Thread thread;
    private Displayable previousScreen;
    public IrConnection transferState;
    private Displayable returnScreen;
    private HttpConnection httpConnection = null;
    private InputStream responseStream = null;
    TextBox textBox = null;
    private ProgressForm2 progressScreen;
    private String label;
    private String username;
    private String password;
    /**
     * Workout bytes followed by the optimizer block, built once at construction, so later store
     * changes do not alter a task already created.
     */
    private byte[] payload;

    public UploadTask(Display display, Displayable returnScreen, String label, String username, String password,
                      ExerciseData exercise) {
        transferState = new IrConnection();
        this.display = display;
        this.thread = null;
        this.returnScreen = returnScreen;
        this.label = label;
        this.username = username;
        this.password = password;
        // Same layout as the infrared sync: for example, 40 workout bytes and 2 stored records (1
        // + 2 × 6 = 13 bytes) make a 53-byte payload. A null block from readRecords adds nothing.
        OptimizerStore optimizerStore = new OptimizerStore(false);
        byte[] exerciseBytes = exercise.toBytes();
        System.out.println("bylength=" + exerciseBytes.length);
        int exerciseLength = exerciseBytes.length;
        byte[] optimizerBytes = optimizerStore.readRecords();
        int optimizerLength = 0;
        String tomp = ExerciseData.monitorType;
        System.out.println("tomp=" + tomp);
        System.out.println("user=" + this.username);
        System.out.println("password=***");
        System.out.println("bylength=" + exerciseLength);
        if (optimizerBytes != null) {
            optimizerLength = optimizerBytes.length;
        }
        System.out.println("bytlength=" + optimizerLength);
        byte[] data = new byte[exerciseLength + optimizerLength];
        System.arraycopy(exerciseBytes, 0, data, 0, exerciseLength);
        if (optimizerLength != 0) {
            System.arraycopy(optimizerBytes, 0, data, exerciseLength, optimizerLength);
        }
        payload = data;
    }

    /**
     * Launches at most one worker; run sets thread back to null when it ends, and failures to
     * create the thread are ignored.
     */
    public void start() {

        {
            if (thread == null) {
                try {
                    thread = new Thread(this);
                    thread.start();

                }
                catch (Exception e) {
                }

            }
        }
    }

    public void run() {

        previousScreen = display.getCurrent();
        progressScreen = new ProgressForm2(display, returnScreen, Strings.getString(21), null, true, null);
        progressScreen.startWork();
        display.setCurrent(progressScreen);
        try {

            // upload shows its own alerts for server replies. Only exceptions reach the catch
            // below, including the "Canceled" IOException, whose message then appears in the
            // alert.
            upload(uploadUrl);
        }
        catch (Exception e) {

            progressScreen.cancel();
            String err = e.getMessage();
            Alert errAlert = new Alert(Strings.getString(131), err, null, AlertType.ERROR);

            errAlert.setTimeout(Alert.FOREVER);
            display.setCurrent(errAlert, returnScreen);

        }
        thread = null;
    }

    /**
     * Posts the exercise data together with the account credentials as a multipart form.
     *
     * @param url String
     */
    void upload(String url) throws Exception{

        HttpConnection hc = null;
        InputStream input = null;
        OutputStream output = null;
        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = null;
        int responseCode;
        // Both strings are converted with the platform default encoding.
        byte[] bytesP = password.getBytes();
        byte[] bytesU = username.getBytes();
        StringBuffer buffP = new StringBuffer();
        // the password is sent as comma separated numbers, each byte mixed with the user name
        for (int k = 0; k < bytesP.length; k++) {
            // Addition binds tighter than XOR, so each value is (password byte + index) ^
            // user-name byte, with the user name repeated cyclically. For example, password byte
            // 97 at index 1 against user byte 98 gives 98 ^ 98 = 0, written as "0,". An empty user
            // name with a non-empty password makes the modulo throw ArithmeticException.
            buffP.append(bytesP[k] + k ^ bytesU[k % bytesU.length]).append(',');
        }
        String passwordString = new String(buffP);
        try {
            hc = (HttpConnection) Connector.open(url);
        }
        catch (Exception ex) {

            throw ex;
        }
        try {
            if (progressScreen.isCancelled())
                throw new IOException("Canceled");
            // The boundary appears both in the Content-Type header and in a custom header, and it
            // separates every part in the body below.
            String boundary = "AaB03x";
            hc.setRequestMethod( HttpConnection.POST);
            hc.setRequestProperty("X-MobileLink-Version", "Sports 2.0");
            hc.setRequestProperty("Content-Type", "multipart/form-data, boundary=" + boundary);
            hc.setRequestProperty("X-MobileLink-Boundary", boundary);
            // sb is the part header that comes before the binary payload. sb2 closes that part,
            // adds the username, password and type fields, and ends with the closing boundary
            // followed by a trailing "--".
            sb.append("");
            sb.append("--");
            sb.append(boundary);
            sb.append("\r\n");
            sb.append("content-disposition: form-data; name=\"filename\"; filename=\"exercise.bin\" \r\n");
            sb.append("content-type: application/octet-stream\r\n");
            sb.append("content-Transfer-Encoding: binary\r\n");
            sb.append("\r\n");
            sb2 = new StringBuffer();
            sb2.append("\r\n");
            sb2.append("--");
            sb2.append(boundary);
            sb2.append("\r\n");
            sb2.append("content-disposition: form-data; name=\"username\"\r\n");
            sb2.append("\r\n");
            sb2.append(this.username).append("\r\n");
            sb2.append("--");
            sb2.append(boundary);
            sb2.append("\r\n");

            sb2.append("content-disposition: form-data; name=\"password\"\r\n");
            sb2.append("\r\n");
            sb2.append(passwordString).append("\r\n");
            sb2.append("--");
            sb2.append(boundary);
            sb2.append("\r\n");
            sb2.append("content-disposition: form-data; name=\"type\"\r\n");
            sb2.append("\r\n");
            sb2.append("bin\r\n");
            sb2.append("--");
            sb2.append(boundary);
            sb2.append("--");
            sb2.append("\r\n");
            // The length is counted in encoded bytes, matching the getBytes calls used for
            // writing. For example, headers of 200 and 300 bytes around a 53-byte payload declare
            // 553.
            int length = sb.toString().getBytes().length + sb2.toString().getBytes().length + payload.length;
            System.err.println("sb:" + sb.length() + "/" + sb.toString().getBytes().length);
            System.err.println("sb2:" + sb2.length() + "/" + sb2.toString().getBytes().length);
            System.err.println("data:" + payload.length);
            hc.setRequestProperty("content-language", "en");
            hc.setRequestProperty("content-length", Integer.toString(length, 10));
            output = hc.openOutputStream();
            // This is the last chance to cancel. After this check the cancel option is hidden, and
            // the body is written in the order header, payload, trailer.
            if (progressScreen.isCancelled())
                throw new IOException("Canceled");
            progressScreen.hideCancel();
            output.write(sb.toString().getBytes());
            output.write(payload);
            output.write(sb2.toString().getBytes());
            output.flush();
            StringBuffer sbi = new StringBuffer();
            int charb;
            int charc = 0;
            hc.getResponseMessage();
            responseCode = hc.getResponseCode();
            hc.getType();
            input = hc.openInputStream();
            // With a known length, exactly len reads are made and end-of-stream results are
            // skipped; with an unknown length, the body is read until end of stream. Each byte
            // becomes one char.
            int len = (int) hc.getLength();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    charb = input.read();
                    if (charb != -1) {
                        sbi.append( (char) charb);
                    }
                }
            }
            else {
                while ((charb = input.read()) != -1) {
                    sbi.append( (char) charb);
                    charc++;
                }
            }
            String resp = sbi.toString();
            // Any status other than 200 shows a generic error alert and ignores the body.
            if (responseCode != HttpConnection.HTTP_OK) {
                progressScreen.cancel();
                Alert errAlert = new Alert(Strings.getString(130),
                                           Strings.getString(22), null,
                                           AlertType.ERROR);
                errAlert.setTimeout(Alert.FOREVER);
                this.display.setCurrent(errAlert, returnScreen);
                return;
            }
            // Maps the body prefix to a code, or 10 when none matches; for example, a body
            // starting with TEMP_UNAVAIL gives 5.
            int resp2 = 10;
            if (resp.startsWith("OK"))
                resp2 = 0;
            if (resp.startsWith("INVALID_REQ"))
                resp2 = 1;
            if (resp.startsWith("UNKNOWN_ERROR"))
                resp2 = 2;
            if (resp.startsWith("NULL_FILE"))
                resp2 = 3;
            if (resp.startsWith("MALFORMED_FILE"))
                resp2 = 4;
            if (resp.startsWith("TEMP_UNAVAIL"))
                resp2 = 5;
            if (resp.startsWith("AUTH_FAIL"))
                resp2 = 6;
            // Code 6 gives an error alert that stays until dismissed, and code 0 a 4-second
            // information alert; both then return to returnScreen.
            if (resp2 == 0 || resp2 == 6) {
                if (resp2 == 6) {
                    progressScreen.cancel();
                    Alert errAlert = new Alert(Strings.getString(74),
                                               Strings.getString(20) + ".", null,
                                               AlertType.ERROR);
                    errAlert.setTimeout(Alert.FOREVER);
                    this.display.setCurrent(errAlert, returnScreen);

                }
                else {
                    progressScreen.cancel();
                    Alert errAlert = new Alert(null,
                                               Strings.getString(57) +
                                               ".", null, AlertType.INFO);
                    errAlert.setTimeout(4000);
                    this.display.setCurrent(errAlert, returnScreen);
                }
            }
            else {
                progressScreen.cancel();
                // Any other code is shown in the message, for example "(5) - " followed by the
                // generic text.
                Alert errAlert = new Alert(Strings.getString(126),
                                           "(" + resp2 + ") - " +
                                           Strings.getString(110) +
                                           ".", null, AlertType.ERROR);
                errAlert.setTimeout(Alert.FOREVER);
                this.display.setCurrent(errAlert, returnScreen);

            }
        }
        finally {
            // Runs on every exit, including the early return and exceptions, and closes input,
            // output and the connection in that order.
            if (input != null) {
                input.close();
                input = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }
            if (hc != null) {
                hc.close();
                hc = null;
            }
        }
    }
}

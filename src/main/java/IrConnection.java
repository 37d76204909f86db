/*
 * Talks to a monitor device over an infrared serial port and keeps what it receives in static
 * buffers that other classes read. A caller opens the port and calls requestHandshake to fill
 * responseBuffer. From that reply it derives the model name, exercise count and expected response
 * length. readFrame then collects frames into dataBuffer, sizing it from that length on the first
 * frame. crc16, buildRequestHeader and extractBlock prepare outgoing blocks from the same buffers,
 * while requestUserSettings and requestOptimizerResults run their own request-reply exchanges, and
 * because the buffers and modelName are static, the handshake must succeed before any method that
 * reads them.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * This class implements the serial port opening, reading and writing routines
 * of the IR connection.
 */
public class IrConnection {

    /**
     * Connection related variables
     */
    private StreamConnection conn = null;
    private OutputStream os = null;
    private InputStream is = null;
    /**
     * Size of the handshake reply; getResponseLength reads its bytes 5 and 6, so it must stay at
     * least 7.
     */
    public static int bufferSize = 7;
    /**
     * Holds a default until getModelName replaces it; requestUserSettings and extractBlock read
     * it, so getModelName should run first.
     */
    private static String modelName = "S725";
    /**
     * Frames downloaded by readFrame; index 0 holds the byte 11 written on the first frame and
     * data starts at index 1.
     */
    public static byte dataBuffer[] = null;
    public static int maxRetries = 5;
    /**
     * Handshake reply: byte 1 identifies the model, byte 2 feeds buildRequestHeader, bytes 3 and 4
     * the exercise count, and bytes 5 and 6 the response length.
     */
    public static byte responseBuffer[] = null;
    /**
     * Settings reply whose size depends on the model family; set to null after an I/O failure.
     */
    public static byte userSettings[] = null;

    /**
     * Next free index in dataBuffer; begins at 1 because index 0 is reserved, and
     * appendToDataBuffer advances it.
     */
    int bufferOffset = 1;
    int bytesRead = 0;
    /**
     * Scratch buffer for one read of up to 1000 bytes; readFrame replaces it before each read.
     */
    byte readBuffer[] = new byte[1000];
    int frameIndex = 0;
    int frameLength = 0;
    int totalRead = 0;
    /**
     * Frame count set as a side effect of getFrameCount and compared against by readFrame.
     */
    int payloadLength = 0;

    protected int lastStatus = 0;
    protected int lastOffset = 0;
    static int counter = 0;
    Thread waitThread;

    /**
     * Opens the IR (comm:IR0) port. If that fails, retries to open with nokiacomm:IR0
     * @return Returns true if successful and otherwise false
     */
    public boolean openPort() {

        try {
            // The standard comm URL is tried first; only a ConnectionNotFoundException leads to
            // the vendor URL, while the other caught exceptions return false at once.
            conn = (StreamConnection) Connector.open("comm:IR0");
            os = conn.openOutputStream();
            is = conn.openInputStream();
            return true;
        } catch (ConnectionNotFoundException cf) {
            System.out.println("portti ei aukia");
            System.out.println(cf.getMessage());
            try {
                // Any failure on this fallback, including while opening the streams, reports
                // false.
                conn = (StreamConnection) Connector.open("nokiacomm:IR0");
                os = conn.openOutputStream();
                is = conn.openInputStream();
                return true;
            } catch (Exception ce) {
                return false;
            }
        } catch (java.io.IOException e) {
            return false;
        } catch (java.lang.IllegalArgumentException ill) {
            return false;
        } catch (java.lang.SecurityException sec) {
            return false;
        } catch (java.lang.NullPointerException ne) {
            ne.printStackTrace();
            return false;
        }
    }

    /**
     * Closes and sets to null all serial port related objects
     */
    public void closePort() {
        System.out.println("closing");
        // Streams are closed before the connection, and the references are nulled on both the
        // normal and the error path so a later openPort starts from empty fields.
        try {
            if (os != null) {
                os.close();
            }

            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.close();
            }


            os = null;
            is = null;
            conn = null;


        } catch (Exception e) {
            e.printStackTrace();
            os = null;
            is = null;
            conn = null;
        }
    }

    /**
     *
     * @return modelName
     */
    public static String getModelName() {
        // Requires a successful requestHandshake, since a null responseBuffer throws here. The
        // result is also stored in the static modelName; an unlisted code yields an empty string,
        // which makes requestUserSettings use the non-AXN size.
        switch (responseBuffer[1]) {

            case 17:
                modelName = "S610";
                break;
            case 19:
                modelName = "S625X";
                break;
            case 18:
                modelName = "S610i";
                break;
            case 34:
                modelName = "S710";
                break;
            case 35:
                modelName = "S710i";
                break;
            case 36:
                modelName = "S720i";
                break;
            case 37:
                modelName = "S725";
                break;
            case 51:
                modelName = "S810";
                break;
            case 52:
                modelName = "S810i";
                break;
            case 85:
                modelName = "AXN500";
                break;
            case 102:
                modelName = "AXN700";
                break;
            case 68:
                modelName = "Education E600";
                break;
            case 38:
                modelName = "S725X";
                break;
            default:
                modelName = "";
                break;

        }

        return modelName;
    }

    /**
     *
     * @return number of exercises on the monitor
     */
    public static int getExerciseCount() {
        int count = 0;

        // Byte 3 is binary-coded decimal, so 0x23 becomes 3 + 2*10 = 23; any nonzero byte 4
        // replaces the result with 100.
        count = bcdToInt(unsignedByte(responseBuffer[3]));

        if (responseBuffer[4] != 0) {
            count = 100;
        }

        return count;
    }

    /**
     *
     * @return length of response
     */
    public int getResponseLength() {

        int responseLength = 0;


        // Big-endian 16-bit value from bytes 5 and 6: bytes 0x01 and 0x2C give 44 + 256 = 300.
        responseLength = unsignedByte(responseBuffer[6]) + (256 * unsignedByte(responseBuffer[5]));

        return responseLength;
    }

    /**
     *
     * @return number of frames
     */
    public int getFrameCount() {

        // The high bit of dataBuffer[1] marks a counted frame; its low seven bits and
        // dataBuffer[2] form the count. For 0x81 and 0x05 payloadLength becomes 1*256 + 5 = 261
        // and the method returns 262. The payloadLength field changes only in this branch.
        if ((unsignedByte(dataBuffer[1]) & 0x080) != 0) {

            payloadLength = unsignedByte(dataBuffer[2]) + (256 * (unsignedByte(dataBuffer[1]) & 0x07f));

            return 1 + payloadLength;
        } else {
            return 0;
        }
    }

    /**
     *
     * @param bcdValue
     * @return integer value of bcd
     */
    static int bcdToInt(int bcdValue) {
        // The low nibble gives units and the high nibble tens: 0x47 (71) gives 7 + 4*10 = 47.
        return (bcdValue & 0x0F) + ((bcdValue >> 4) * 10);
    }

    /**
     *
     * @param n  signed byte value
     * @return returns a unsigned integer
     */
    static int unsignedByte(int n) {
        // Java bytes are signed, so -1 becomes 255 and -128 becomes 128; values from 0 to 255 pass
        // through.
        if (n < 0) {

            n = 256 + n;
        }

        return n;
    }

    /**
     * This method writes the CR message and tries to receive a ACK response
     * @param timeOutValue maximum time spent
     * @return true if ACK was received
     */
    boolean requestHandshake(int timeOutValue) {

        int timeOut = timeOutValue;
        long startTime;
        // A new zeroed buffer each call, so index 0 cannot already hold 21 from an earlier
        // exchange.
        responseBuffer = new byte[bufferSize];
        responseBuffer[0] = 0;

        startTime = System.currentTimeMillis();
        int bytesRead = 0;



        byte[] b = new byte[1];
        b[0] = 21;

        try {
            // Each round writes the byte 21, waits 300 ms, then reads single bytes until one is 21
            // or a read returns no bytes; rounds repeat until a match or until timeOutValue
            // milliseconds have passed.
            while (responseBuffer[0] != 21 && (System.currentTimeMillis() - startTime) < timeOut) {

                os.write(b);
                os.flush();


                try {
                    Thread.sleep(300);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }


                bytesRead = 1;
                while (bytesRead > 0 && responseBuffer[0] != 21) {
                    bytesRead = is.read(responseBuffer, 0, 1);
                }
            }

            if (responseBuffer[0] != 21) {

                return false;
            }

            else {
                // After the leading 21 the remaining six bytes are requested in one read to
                // complete the reply.
                is.read(responseBuffer, 1, responseBuffer.length - 1);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Nulling the buffer on error makes later readers such as getModelName throw instead
            // of using a partial reply.
            responseBuffer = null;
            return false;
        }
    }

    /**
     * This method reads SYNC message and sends acknowledge message
     * @param length 0 for the first frame, otherwise compared against the payload length
     * @return true if frame was received otherwise false
     */
    boolean readFrame(int length) {
        int tempInt = 0;

        bytesRead = 0;

        byte ackChar[] = new byte[1];
        ackChar[0] = 22;
        readBuffer = new byte[1000];

        // Length 0 starts a download: dataBuffer is sized to the handshake's response length plus
        // 200 bytes, capped at 32768, so a length of 300 gives 500 bytes.
        if (length == 0) {

            tempInt = getResponseLength();
            tempInt += 200;

            if (tempInt <= 32768) {
                dataBuffer = new byte[tempInt];
            } else {
                dataBuffer = new byte[32768];
            }

            if (!this.waitForSync(5000)) {
                return false;
            }
            // Index 0 is set to the sync byte; frame data is appended from bufferOffset onward.
            dataBuffer[0] = 11;
            try {
                // Up to two reads of at most 1000 bytes each are copied; a failure on the second
                // is recorded as bytesRead -1, but the frame still counts as received.
                bytesRead = is.read(readBuffer);

                if (!appendToDataBuffer(bytesRead)) {
                    return false;
                }
                readBuffer = new byte[1000];
                try {
                    bytesRead = is.read(readBuffer);

                    if (!appendToDataBuffer(bytesRead)) {
                        bytesRead = -1;
                    }
                } catch (Exception e) {
                    bytesRead = -1;
                }

            } catch (Exception e) {
                return false;
            }

            try {
                // The byte 22 is sent after reading to acknowledge the frame; a write failure is
                // only printed and the method still returns true.
                os.write(ackChar);
                os.flush();
            } catch (Exception ee) {
                ee.printStackTrace();
            }


            return true;

        } else {

            // For later frames the stream is scanned byte by byte for 11; read() returns -1 at end
            // of stream, which never matches. The two bytes after a match are stored as frame
            // index and frame length, and the body follows.
            long startTime = System.currentTimeMillis();

            try {
                while (true) {
                    if ((byte) is.read() == 11) {
                        frameIndex = is.read();
                        frameLength = is.read();
                        bytesRead = is.read(readBuffer);

                        if (!appendToDataBuffer(bytesRead)) {
                            return false;
                        }
                        totalRead += bytesRead;

                        // A second read is made only while the caller's length is below
                        // payloadLength, so getFrameCount must have run on this instance first.
                        if (length < payloadLength) {
                            readBuffer = new byte[1000];
                            try {
                                bytesRead = is.read(readBuffer);

                                if (!appendToDataBuffer(bytesRead)) {
                                    bytesRead = -1;
                                }


                            } catch (Exception e) {
                                bytesRead = -1;
                            }
                        }

                        os.write(ackChar);
                        os.flush();

                        return true;
                    }

                    // The 5000 ms limit is checked only after a byte that is not 11.
                    if ((System.currentTimeMillis() - startTime) > 5000) {

                        return false;
                    }
                }

            } catch (java.io.IOException ee) {
                ee.printStackTrace();
                return false;
            }

        }

    }

    /**
     * Appends the first count bytes of readBuffer to dataBuffer
     * @param count number of bytes read
     * @return false if count is negative or does not fit into dataBuffer
     */
    private boolean appendToDataBuffer(int count) {
        // Rejects end of stream (-1) and any count that would overrun dataBuffer: with 500 bytes
        // and bufferOffset 401 only 99 bytes fit, so a count of 120 returns false and nothing is
        // copied.
        if (count < 0 || count > dataBuffer.length - bufferOffset) {
            return false;
        }
        System.arraycopy(readBuffer, 0, dataBuffer, bufferOffset, count);
        bufferOffset += count;
        return true;
    }

    /**
     * This function send request before asking more data with sync
     * @param timeOutValue
     * @return false
     */
    boolean sendAckPoll(int timeOutValue) {

        boolean sent = false;
        byte ackChar[] = new byte[1];
        // Writes the single byte 10 and then pauses 100 ms before returning.
        ackChar[0] = 10;
        long startTime;
        startTime = System.currentTimeMillis();


        try {



            os.write(ackChar);
            os.flush();

            try {
                Thread.sleep(100);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return sent;

        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * This function writes SYNC message
     * @param timeOutValue maximum waiting time
     * @return return true if sync was received
     */
    boolean waitForSync(int timeOutValue) {
        boolean sync = false;

        byte[] ack = new byte[1];
        ack[0] = 11;


        long startTime;
        startTime = System.currentTimeMillis();

        while (!sync && (System.currentTimeMillis() - startTime) < timeOutValue) {

            try {
                // Writes 11 and reads until an 11 comes back or the timeout passes; the method
                // returns after this first pass, and the outer loop repeats only when an
                // IOException is caught.
                os.write(ack);
                os.flush();
                byte tempByte = (byte) is.read();

                while (tempByte != 11 && (System.currentTimeMillis() - startTime) < timeOutValue) {
                    tempByte = (byte) is.read();

                }
                sync = tempByte == 11;
                return sync;
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * This method calculates frame checksum
     * @param in byte array to be checksummed
     * @param bufferSize length of byte array
     * @return frame checksum
     */
    static int crc16(byte in[], int bufferSize) {

        // 32773 equals 0x8005, the same divisor checkCrc16 uses. Each byte enters a register that
        // starts at zero, most significant bit first: the register shifts left, takes in the data
        // bit, and is XORed with the divisor when its top bit was set before the shift.
        int length = bufferSize;
        int crcCode = 0;
        int polCheck = 32768;
        int pol = 32773;

        // Inputs shorter than three bytes get a checksum of 0.
        if (length < 3) {
            return 0;
        }

        for (int j = 0; j < length; j++) {
            int curValue = unsignedByte(in[j]);

            for (int k = 0; k < 8; k++) {

                if ((crcCode & polCheck) >= polCheck) {
                    crcCode <<= 1;
                    if ((curValue & 128) >= 128) {
                        crcCode++;
                    }
                    crcCode ^= pol;
                } else {
                    crcCode <<= 1;
                    if ((curValue & 128) >= 128) {
                        crcCode++;
                    }
                }
                curValue <<= 1;
            }
            // Masking once per byte keeps the register to 16 bits after its eight left shifts.
            crcCode &= 0xFFFF;
        }
        return (0xFFFF & crcCode);
    }

    /**
     * This function checks the receive frame checksum and returns true if ok
     * @param check array of bytes
     * @param bufferSize length of buffer
     * @return true if OK, otherwise false
     */
    static boolean checkCrc16(byte check[], int bufferSize) {

        // A buffer passes only when the 16-bit register ends at zero after every byte, trailing
        // checksum bytes included, has been fed in; fewer than three bytes always fail.
        int length = bufferSize;
        int crcCode = 0;
        int polCheck = 32768;
        int pol = 0x8005;
        int curValue = 0;

        if (length < 3) {
            return false;
        }

        for (int j = 0; j < length; j++) {
            curValue = check[j];

            for (int k = 0; k < 8; k++) {

                if ((crcCode & polCheck) >= 128) {
                    crcCode <<= 1;
                    if ((curValue & 128) >= 128) {
                        crcCode++;
                    }
                    crcCode ^= pol;
                } else {
                    crcCode <<= 1;
                    if ((curValue & 128) >= 128) {
                        crcCode++;
                    }
                }
                curValue <<= 1;
            }
        }
        if ((0xFFFF & crcCode) == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Builds a header of request data
     * @return a byte array for request header
     */
    public static byte[] buildRequestHeader() {

        byte[] header = new byte[3];

        // Three bytes: the record marker, the model byte from the handshake, and the high nibble
        // of handshake byte 2, so 0x35 gives 3.
        header[0] = Merrick.recordMarker;
        header[1] = responseBuffer[1];
        header[2] = (byte) (IrConnection.unsignedByte((responseBuffer[2] & 0xF0)) >> 4);

        return header;
    }

    /**
     * Extracts parts of the data required by byteOffset for default values
     * @param byteOffset offset of the requested data
     * @return array of data
     */
    public static byte[] extractBlock(int byteOffset) {

        // Start and end positions both come from ExerciseData.getFileDataStart for the same
        // byteOffset, with selectors 0 and 3; the block holds the bytes between them plus two
        // more.
        int start = ExerciseData.getFileDataStart(byteOffset, 0, dataBuffer, modelName) + 1;
        int length = ExerciseData.getFileDataStart(byteOffset, 3, dataBuffer, modelName) + 1;
        int crc = 0;
        byte block[] = new byte[length - start + 2];

        System.arraycopy(dataBuffer, start, block, 0, length - start);
        // The two trailing bytes are zeroed before the checksum is computed over the whole block,
        // then replaced by it, high byte first; with start 10 and end 30 the block has 22 bytes,
        // 20 copied and the checksum at indexes 20 and 21.
        block[block.length - 1] = 0;
        block[block.length - 2] = 0;

        crc = IrConnection.crc16(block, block.length);

        System.out.println("get data crc=" + crc);

        block[block.length - 1] = (byte) (crc & 0x00FF);
        block[block.length - 2] = (byte) ((crc & 0xFF00) >> 8);


        return block;
    }

    /**
     * Requests the user settings from the monitor
     * @param timeOutValue maximum time spent
     * @return true if user settings were received otherwise false
     */
    boolean requestUserSettings(int timeOutValue) {

        int timeOut = timeOutValue;
        long startTime;
        int bytesRead = 0;

        // The reply is 30 bytes for model names starting with AXN and 26 otherwise, so
        // getModelName must run first.
        if (modelName.startsWith("AXN")) {
            userSettings = new byte[30];

        } else
        {
            userSettings = new byte[26];
        }
        userSettings[0] = 0;


        byte[] b = new byte[1];
        b[0] = 6;

        System.out.println("usersettingsej\ufffd pyydet\ufffd\ufffdn");

        try {
            System.out.println("1");

            startTime = System.currentTimeMillis();
            // Same polling pattern as requestHandshake, with 6 as both the request byte and the
            // expected first reply byte.
            while (userSettings[0] != 6 && (System.currentTimeMillis() - startTime) < timeOut) {
                System.out.println("2");
                os.write(b);
                os.flush();
                System.out.println("usersettings pyydetty");
                try {
                    Thread.sleep(300);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                bytesRead = 1;
                while (bytesRead > 0 && userSettings[0] != 6) {
                    bytesRead = is.read(userSettings, 0, 1);
                }
            }
            System.out.println("while out");


            if (userSettings[0] != 6) {

                return false;
            } else {
                // The remaining bytes after the leading 6 are requested in one read.
                is.read(userSettings, 1, userSettings.length - 1);
                for (int i = 0; i < userSettings.length; i++) {
                    System.out.println("" + i + ":" + userSettings[i]);
                }

            }

            return true;

        } catch (Exception ee) {
            ee.printStackTrace();
            userSettings = null;
            return false;
        }

    }

    public static byte[] getUserSettings() {

        return userSettings;
    }

    /**
     * Requests the optimizer results in two halves
     * @param timeOutValue maximum time spent on each request
     * @return the results, or null on failure or if all values are zero
     */
    byte[] requestOptimizerResults(int timeOutValue) {


        int timeOut = timeOutValue;
        long startTime;
        int bytesRead = 0;
        // This local array holds the outgoing request and hides the static userSettings field,
        // which stays untouched.
        byte userSettings[] = new byte[4];
        byte optimizerResults[] = new byte[84];


        optimizerResults[0] = 0;
        // First request is 8, 0x82, 0x02, 0x2A; the reply must start with 8 and echo the second
        // and third request bytes.
        userSettings[0] = 8;
        userSettings[1] = (byte) 0x82;
        userSettings[2] = 0x02;
        userSettings[3] = 0x2A;



        System.out.println("optimizer arvoja pyydet\ufffd\ufffdn");

        try {
            startTime = System.currentTimeMillis();
            while (optimizerResults[0] != 8 && (System.currentTimeMillis() - startTime) < timeOut) {
                os.write(userSettings);
                os.flush();
                System.out.println("optimizer Results pyydetty");
                try {
                    Thread.sleep(300);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                bytesRead = 1;
                while (bytesRead > 0 && optimizerResults[0] != 8) {
                    bytesRead = is.read(optimizerResults, 0, 1);
                }
            }

            // These two reads run even after a timeout, and the check below then rejects a reply
            // whose first byte is not 8.
            optimizerResults[1] = (byte) is.read();
            optimizerResults[2] = (byte) is.read();

            if (optimizerResults[0] != 8 || optimizerResults[1] != userSettings[1] || optimizerResults[2] != userSettings[2]) {

                return null;
            }
            System.out.println("read");
            // The first 42 result bytes are read into indexes 0 to 41, replacing the header bytes
            // just checked.
            is.read(optimizerResults, 0, optimizerResults.length / 2);

            bytesRead = 0;
            // The second request differs only in its second byte, 0xAC; its three-byte header goes
            // into a separate array so the first half stays intact.
            userSettings[0] = 8;
            userSettings[1] = (byte) 0xAC;
            userSettings[2] = 0x02;
            userSettings[3] = 0x2A;

            byte ack[] = new byte[3];

            ack[0] = 0;
            bytesRead = 0;

            startTime = System.currentTimeMillis();
            while (ack[0] != 8 && (System.currentTimeMillis() - startTime) < timeOut) {
                os.write(userSettings);
                os.flush();

                System.out.println("optimizer Results pyydetty");
                try {
                    Thread.sleep(300);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                bytesRead = 1;
                while (bytesRead > 0 && ack[0] != 8) {
                    bytesRead = is.read(ack, 0, 1);
                }
            }
            ack[1] = (byte) is.read();
            ack[2] = (byte) is.read();

            System.out.println("read");
            if (ack[0] != 8 || ack[1] != userSettings[1] || ack[2] != userSettings[2]) {
                return null;
            }
            // The second half fills indexes 42 to 83.
            is.read(optimizerResults, optimizerResults.length / 2, optimizerResults.length / 2);
            System.out.println("read kaikki");
            // Returns the array at the first nonzero byte; an all-zero result is reported as null,
            // the same as a failure.
            for (int i = 0; i < optimizerResults.length; i++) {
                System.out.println("" + i + ":" + optimizerResults[i]);
                if (optimizerResults[i] != 0) {
                    return optimizerResults;
                }
            }
            return null;

        } catch (Exception ee) {
            ee.printStackTrace();
            optimizerResults = null;
            return null;
        }

    }
}

/*
 * Keeps 6-byte optimizer results in a record store and reads them back as one block for transfer,
 * with helpers that turn session bytes into display text. The results constructor splits a byte
 * array into 14 slots, and saveRecords adds each slot unless a record with the same date is
 * already stored. The boolean-only constructor just opens the store for readRecords. compare
 * orders records by year, month and day packed into the first three bytes, the same layout
 * getDateString decodes. The period, count, value, rest and date getters read Merrick.sessionData,
 * not the stored records.
 */
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.pols.Strings;

public class OptimizerStore
    implements RecordComparator {

    /**
     * Fourteen slots of six bytes, filled only by the results constructor and read by saveRecords.
     */
    byte records[][] = null;
    RecordStore store = null;
    String storeName = "optimizer1";


    /**
     * results must hold at least 84 bytes (14 × 6), copied in order into the slots. The demo flag
     * selects a separate store name so demo data stays apart. If opening fails, store stays null
     * and later store calls throw.
     */
    public OptimizerStore(byte[] results, boolean onDemo) {

        if (onDemo) {
            storeName = "optimizerdemo";
        }
        else {
            storeName = "optimizer1";
        }

        try {
            store = RecordStore.openRecordStore(storeName, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        records = new byte[14][6];
        for (int i = 0; i < 14; i++) {
            System.arraycopy(results, 6 * i, records[i], 0, 6);
        }

    }

    public OptimizerStore(boolean onDemo) {

        if (onDemo) {
            storeName = "optimizerdemo";
        }
        else {
            storeName = "optimizer1";
        }
        try {
            store = RecordStore.openRecordStore(storeName, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Byte 0 is the BCD day, byte 1 the BCD year, and the low nibble of byte 2 the month. Records
     * sort by year, then month, then day, so the enumerations in readRecords return the oldest
     * first. A first record whose day byte is zero compares equal to everything, so saveRecords
     * treats such a slot as already stored.
     */
    public int compare(byte[] rec1, byte[] rec2) {
        if (rec1[0] == 0) {
            return EQUIVALENT;
        }
        else {

            if (bcdToInt(rec1[1]) < bcdToInt(rec2[1])) {
                return PRECEDES;
            }
            else if (bcdToInt(rec1[1]) > bcdToInt(rec2[1])) {
                return FOLLOWS;
            }
            else {
                if ( (rec1[2] & 0xf) < (rec2[2] & 0xf)) {
                    return PRECEDES;
                }
                else if ( (rec1[2] & 0xf) > (rec2[2] & 0xf)) {
                    return FOLLOWS;
                }
                else {
                    if (bcdToInt(rec1[0]) < bcdToInt(rec2[0])) {
                        return PRECEDES;
                    }
                    else if (bcdToInt(rec1[0]) > bcdToInt(rec2[0])) {
                        return FOLLOWS;
                    }
                    else {
                        return EQUIVALENT;
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when every non-empty slot was handled and the store closed, and 2 on any
     * record-store failure. The store is closed in both cases, so this object cannot read or save
     * afterwards; all-zero slots are skipped.
     */
    public int saveRecords() {

        boolean found;
        for (int i = 0; i < 14; i++) {
            if (!isAllZero(records[i])) {
                try {

                    // A fresh enumeration per slot scans every stored record. A match on day,
                    // month and year skips the slot, whatever its other three bytes hold.
                    RecordEnumeration re = store.enumerateRecords(null, null, false);
                    found = false;
                    while (re.hasNextElement()) {
                        byte[] baa = re.nextRecord();
                        if (compare(records[i], baa) == 0) {
                            System.out.println("record found");
                            found = true;
                            break;
                        }
                    }
                    if (found == false) {
                        System.out.println("saving=");
                        store.addRecord(records[i], 0, records[i].length);

                    }
                    System.out.println("number of records=" + store.getNumRecords());

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        store.closeRecordStore();
                    }
                    catch (Exception ex1) {
                    }
                    return 2;
                }
            }

        }
        try {
            store.closeRecordStore();
        }
        catch (Exception ex1) {
            return 2;
        }
        return 0;
    }

    static int bcdToInt(int bcd) {
        // Converts packed BCD to an integer: 0x25 gives 5 + 2 × 10 = 25.
        return (bcd & 0xf) + (bcd >> 4) * 10;
    }

    static boolean isAllZero(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0)
                return false;
        }
        return true;
    }

    /**
     * Maps a signed byte to the range 0..255; for example, -1 becomes 255.
     */
    static int toUnsigned(int b) {
        if (b < 0)
            b += 256;
        return b;
    }

    public String getPeriodString() {
        String s = "";
        // Takes the upper nibble of session byte 2; for example, 0x35 yields 3. Values outside
        // 1..9 display as 1, while getPeriodNumber returns the raw nibble 0..15.
        int i = (toUnsigned(Merrick.sessionData[2]) & 0xf0) >> 4;
        if (i < 1 || i > 9) {
            i = 1;
        }
        return s + i;

    }

    public int getPeriodNumber() {
        int i = (toUnsigned(Merrick.sessionData[2]) & 0xf0) >> 4;
        return i;

    }

    public String[] getCountString() {
        String[] s = new String[1];
        int i = toUnsigned(Merrick.sessionData[3]);
        s[0] = Integer.toString(i);

        return s;
    }

    public static String[] getValueString() {

        String[] s = new String[1];
        int i = toUnsigned(Merrick.sessionData[4]);
        s[0] = Integer.toString(i);

        return s;
    }

    public static String[] getRestString() {
        String[] s = new String[1];
        int i = toUnsigned(Merrick.sessionData[5]);
        System.out.println("rest=" + i);
        s[0] = Integer.toString(i);

        return s;
    }

    public String getDateString() {
        String s = "";
        // Uses the same layout as compare: bytes 0x07, 0x09 and 0x35 give day 7, year 9 and month
        // 5. The calendar is then set to year 2009 and Calendar.MONTH 4, because months are
        // zero-based, to get the weekday name.
        int day = bcdToInt(toUnsigned(Merrick.sessionData[0]));
        int month = toUnsigned(Merrick.sessionData[2]) & 0xf;
        int year = bcdToInt(toUnsigned(Merrick.sessionData[1]));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, day);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.YEAR, year + 2000);
        s += Merrick.instance.getWeekdayName(c.get(Calendar.DAY_OF_WEEK)) + " ";

        // The locale date pattern from formatDate(0) has its MM, DD and YY tokens replaced by
        // two-digit values, each padded with a leading zero below 10, so day 7 becomes "07".
        String format = Merrick.instance.formatDate(0);
        int pos = format.indexOf("MM");
        String str = "";
        String str1 = "";
        String str2 = "";

        if (month < 10) {
            str = str + "0";
        }
        str += month;
        format = Merrick.instance.replaceAt(format, str, pos);
        pos = format.indexOf("DD");
        if (day < 10) {
            str1 = str1 + "0";
        }
        str1 += day;
        format = Merrick.instance.replaceAt(format, str1, pos);
        pos = format.indexOf("YY");
        if (year < 10) {
            str2 = str2 + "0";
        }
        str2 += year;
        format = Merrick.instance.replaceAt(format, str2, pos);
        s += format;
        return s;

    }

    /**
     * Returns a block of 1 + 6k bytes: a single count byte followed by the first six bytes of each
     * of the k records in date order. For example, 3 records give 19 bytes. On a store error the
     * result may be null or only partly filled.
     */
    public byte[] readRecords() {
        byte[] buf = null;
        Vector recordIds = new Vector();
        try {
            store.enumerateRecords(null, this, true).destroy();
            int k = store.getNumRecords();

            buf = new byte[1 + 6 * k];
            buf[0] = (byte) k;
            RecordEnumeration enumeration = store.enumerateRecords(null, this, true);

            int i = 0;
            int b = 1;
            while (enumeration.hasNextElement()) {
                i++;

                int recordId = enumeration.nextRecordId();
                recordIds.insertElementAt( (new Integer(recordId)), 0);
                System.arraycopy(store.getRecord(recordId), 0, buf, b, 6);
                b += 6;

            }
            enumeration.destroy();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return buf;

    }

    /**
     * Types 1 to 9 map to consecutive strings 87 to 95; any other value falls back to the name for
     * type 1.
     */
    public String getTypeName(int type) {

        String name;
        switch (type) {
            case 1:
                name = Strings.getString(87);
                break;
            case 2:
                name = Strings.getString(88);
                break;
            case 3:
                name = Strings.getString(89);
                break;

            case 4:
                name = Strings.getString(90);
                break;

            case 5:
                name = Strings.getString(91);
                break;

            case 6:
                name = Strings.getString(92);
                break;
            case 7:
                name = Strings.getString(93);
                break;

            case 8:
                name = Strings.getString(94);
                break;
            case 9:
                name = Strings.getString(95);
                break;
            default:
                name = Strings.getString(87);
                break;

        }
        return name;
    }
}

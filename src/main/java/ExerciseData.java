/*
 * Holds one exercise recording as raw bytes and decodes it. The layout is a 3-byte header whose
 * second byte selects the model type, a 50-byte title, a parameter block of 26 or 30 bytes, and a
 * data block. The getters read summary fields and a sample table from that data block at fixed
 * offsets, mostly BCD or packed bit fields. Nearly all state is static, so the last constructor
 * call or type detection decides what every getter sees. detectMonitorType or parseMonitorType
 * must run first, because they set monitorType and paramLength, which choose between the
 * AXN-prefixed layout and the other one. Records are serialized with toBytes, saved to a record
 * store named after the start time, and ordered by compare.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.pols.Strings;

/**
 * Implements RecordComparator so that record enumerations can order serialized exercises by start
 * time. Every decoding method works on the static byte arrays below rather than on per-instance
 * state, so two instances cannot hold different exercises at the same time.
 */
public class ExerciseData implements RecordComparator
{
	/**
	 * Three bytes: index 1 is the model code switched on by detectMonitorType, and index 2 is
	 * returned by getVersion.
	 */
	public static byte[] header = new byte[3];
	/**
	 * Fixed 50 bytes; getName treats the first zero byte as the end of the text.
	 */
	public static byte[] title = new byte[50];
	/**
	 * Length of the parameter block: 30 for AXN500 and AXN700, 26 for every other or unknown code.
	 * Both type detectors overwrite it, and the byte-array constructor relies on it being set
	 * before it sizes its arrays.
	 */
	public static int paramLength = 26;

	/**
	 * Parameter block; getPercentBase reads index 10.
	 */
	public static byte[] params;
	/**
	 * Exercise body that every getter indexes. It is null until a constructor assigns it, so
	 * calling a getter first throws NullPointerException.
	 */
	public static byte[] data = null;

	/**
	 * Lowest sample values found by the last parseSeries call, lowered by 10 when that keeps them
	 * non-negative.
	 */
	public static int minHeartRate;
	public static int minCadence;
	public static int minPower;

	/**
	 * Result buffer of parseSeries. Each call allocates a new array here, and valueIndex counts
	 * the slots filled so far.
	 */
	public static int[] values;
	static int valueIndex = 0;

	/**
	 * Starts as "S725" and is replaced by each type detection; an unknown model code leaves it as
	 * the empty string.
	 */
	public static String monitorType = "S725";

	public static String getName()
	{
		int i = 0;
		// Counts bytes up to the first zero or the full 50; the loop body is intentionally empty.
		for (i = 0; i < title.length && title[i] != 0; i++);

		// A title whose first byte is zero yields null rather than an empty string.
		if (i == 0) return null;

		return new String(title).substring(0, i);
	}

	public static byte[] getHeader()
	{
		return header;
	}

	public static byte[] getParams()
	{
		return params;
	}

	public static String detectMonitorType()
	{

		monitorType = "";
		// Model code from header byte 1, e.g. 0x25 gives "S725". Any code not listed falls to the
		// default and yields "".
		switch (header[1])
		{
			case 0x22:
				monitorType = "S710";
				break;
			case 0x33:
				monitorType = "S810";
				break;
			case 0x13:
				monitorType = "S625X";
				break;
			case 0x26:
				monitorType = "S725X";
				break;
			case 0x23:
				monitorType = "S710i";
				break;
			case 0x12:
				monitorType = "S610i";
				break;
			case 0x24:
				monitorType = "S720i";
				break;
			case 0x34:
				monitorType = "S810i";
				break;
			case 0x44:
				monitorType = "Education E600";
				break;
			case 0x11:
				monitorType = "S610";
				break;
			case 0x66:
				monitorType = "AXN700";
				break;
			case 0x55:
				monitorType = "AXN500";
				break;
			case 0x25:
				monitorType = "S725";
				break;

			default:
				monitorType = "";

		}
		// The parameter block length follows the detected type. Later offsets in the byte-array
		// constructor and toBytes depend on this value.
		if (monitorType.equals("AXN500") || monitorType.equals("AXN700"))
		{
			paramLength = 30;
		}
		else paramLength = 26;
		return monitorType;
	}

	public static int getVersion()
	{
		// Returned as a signed byte, so values of 0x80 or above come back negative. The "> 0x02"
		// checks elsewhere compare against this signed value.
		return header[2];
	}

	public static byte[] getData()
	{
		return data;
	}

	/**
	 * Adopts the four arrays as the shared static state only when _data is non-null; with null
	 * data the object is created but nothing changes. The type is detected from the new header so
	 * that paramLength matches it.
	 */
	public ExerciseData(byte[] _header, byte[] _title, byte[] _params, byte[] _data)
	{
		if (_data != null)
		{
			header = _header;
			title = _title;
			params = _params;
			data = _data;
			monitorType = detectMonitorType();
			System.out.println("exercisedatan pituus:"+_data.length);
			// Logs a checksum over the whole data block computed by IrConnection.checkCrc16.
			System.out.println("exercise CRCC="+IrConnection.checkCrc16(data,data.length));
		}
	}

	public ExerciseData(byte[] _all)
	{
		// Must come before the allocations, because it sets paramLength from byte 1 of the
		// serialized record. Example: a 1000-byte AXN record (30-byte params) leaves 1000 - 3 - 50
		// - 30 = 917 data bytes.
		monitorType = parseMonitorType(_all);
		//Parsitaan header
		header = new byte[3];
		// Throws NegativeArraySizeException when the record is shorter than 53 + paramLength
		// bytes.
		data = new byte[_all.length - header.length - 50 - paramLength];
		params = new byte[paramLength];
		title = new byte[50];
		//Kopioidaan kaikki header bytet
		for (int i = 0; i < 3; i++)
		{
			header[i] = _all[i];
		}
		//Kopioidaan kaikki title bytet (muista osoita oikea alkukohta)
		for (int i = 0; i < 50; i++)
		{
			title[i] = _all[3 + i];
		}
		//Kopioi parametrit
		for (int i = 0; i < paramLength; i++)
		{
			params[i] = _all[53 + i];
		}
		// Data starts right after the parameter block, at offset 79 for 26-byte parameters or 83
		// for 30-byte ones.
		System.arraycopy(_all, 53 + paramLength, data, 0, _all.length - (53 + paramLength));
	}

	/**
	 * Series getters pass a selector into parseSeries: 0 here, 1 speeds, 2 cadences, 3 altitudes,
	 * 4 powers. Each returns null when parseSeries rejects the selector for the recorded channels
	 * or hits an exception.
	 */
	public int[] getHeartRates()
	{
		return parseSeries(0, data);
	}

	public int[] getSpeeds()
	{
		return parseSeries(1, data);
	}


	/**
	 * AXN types report no such channel. For other types, bit value 4 of data[26]'s low nibble
	 * decides, which is the same bit parseSeries reads into its hasSpeed flag.
	 */
	public boolean hasCadenceSensor()
	{
		if (monitorType.startsWith("AXN"))
		{
			return false;
		}

		boolean ret;
		byte b = data[26];
		ret = false;
		boolean test;
		test = false;
		// The S625X/S725X case with high nibble 0x10 and version above 2 suppresses the bit test,
		// so the result stays false. isSpecialModel checks the same condition.
		if (monitorType.equals("S625X") || monitorType.equals("S725X"))
		{
			if (toUnsigned(b & 0xF0) == 0x10)
			{
				if (getVersion() > 0x02)
					test = true;
			}
		}
		if (!test)
		{
			if ((toUnsigned(b & 0x0F) & 4) != 0) ret = true;
		}
		return ret;
	}

	/**
	 * Same gating as hasCadenceSensor, but tests bit value 8, the bit parseSeries reads into
	 * hasCadence.
	 */
	public boolean hasPowerSensor()
	{
		if (monitorType.startsWith("AXN"))
		{
			return false;
		}

		boolean ret;
		byte b = data[26];
		ret = false;
		boolean test;
		test = false;
		if (monitorType.equals("S625X") || monitorType.equals("S725X"))
		{
			if (toUnsigned(b & 0xF0) == 0x10)
			{
				if (getVersion() > 0x02)
					test = true;
			}
		}
		if (!test)
		{
			if ((toUnsigned(b & 0x0F) & 8) != 0) ret = true;
		}
		return ret;
	}

	/**
	 * True when any bit of data[26]'s high nibble is set; parseSeries uses that nibble as its
	 * hasHr flag.
	 */
	public boolean hasSpeedSensor()
	{
		boolean ret = false;
		byte b = data[26];
		if (toUnsigned(b & 0xF0) != 0)
		{
			ret = true;
		}
		return ret;
	}

	/**
	 * Static and used by many static getters. It reads bit 0x02 of data[7] for AXN types and of
	 * data[25] otherwise; parseSeries reads the same data[25] bit as its cycle flag.
	 */
	public static boolean isImperial()
	{
		boolean ret;
		byte b;
		if (monitorType.startsWith("AXN"))
		{
			b = data[7];
		}
		else
		{
			b = data[25];
		}
		ret = false;
		if (toUnsigned(b & 0x02) == 2)
			ret = true;
		else
			ret = false;
		return ret;
	}

	public boolean hasAltitudeSensor()
	{
		boolean ret;
		if (monitorType.startsWith("AXN"))
		{
			// AXN: a 15-bit value from data[27] (low byte) and data[28] (low 7 bits, high byte).
			// The value 32767, all 15 bits set, counts as no sensor.
			if (toUnsigned(data[27]) + ((toUnsigned(data[28]) & 0x7F) << 8) != 32767)
			{
				ret = true;
			}
			else
			{
				ret = false;
			}
		}
		else
		{
			// Other types: bit value 2 of data[26], the bit parseSeries reads as hasOther.
			if ((toUnsigned(data[26]) & 0x0F & 0x02) != 0)
			{
				ret = true;
			}
			else
			{
				ret = false;
			}
		}
		return ret;
	}

	public int[] getCadences()
	{
		return parseSeries(2, data);
	}

	public int[] getAltitudes()
	{
		return parseSeries(3, data);
	}

	public int[] getPowers()
	{
		return parseSeries(4, data);
	}

	/**
	 * Same mapping and paramLength rule as detectMonitorType, but reads byte 1 of a
	 * caller-supplied array instead of the static header.
	 */
	public static String parseMonitorType(byte[] _data)
	{
		monitorType = "";
		switch (_data[1])
		{
			case 0x22:
				monitorType = "S710";
				break;
			case 0x33:
				monitorType = "S810";
				break;
			case 0x13:
				monitorType = "S625X";
				break;
			case 0x26:
				monitorType = "S725X";
				break;
			case 0x23:
				monitorType = "S710i";
				break;
			case 0x12:
				monitorType = "S610i";
				break;
			case 0x24:
				monitorType = "S720i";
				break;
			case 0x34:
				monitorType = "S810i";
				break;
			case 0x44:
				monitorType = "Education E600";
				break;
			case 0x11:
				monitorType = "S610";
				break;
			case 0x66:
				monitorType = "AXN700";
				break;
			case 0x55:
				monitorType = "AXN500";
				break;
			case 0x25:
				monitorType = "S725";
				break;

			default:
				monitorType = "";

		}
		if (monitorType.equals("AXN500") || monitorType.equals("AXN700"))
		{
			paramLength = 30;
		}
		else paramLength = 26;
		return monitorType;
	}

	/**
	 * Orders two serialized records (as built by toBytes) by start date, then time, from year down
	 * to second. It returns -1, 1 or 0, matching the PRECEDES, FOLLOWS and EQUIVALENT constants.
	 * Type codes 0x55 and 0x66 are the two AXN codes in parseMonitorType.
	 */
	public int compare(byte[] ex1, byte[] ex2)
	{
		int year1 = 0, month1 = 0, day1 = 0, hour1 = 0, minute1 = 0, second1 = 0;
		int year2 = 0, month2 = 0, day2 = 0, hour2 = 0, minute2 = 0, second2 = 0;
		// where each record's exercise data begins: header 3, title 50, params 30 (AXN) or 26
		int start1 = 83, start2 = 83;
		if (ex1[1] == 0x55 || ex1[1] == 0x66)
		{
			int b2 = toUnsigned(ex1[start1 + 3]);
			int b1 = toUnsigned(ex1[start1 + 2]);

			// Packed AXN date: day in the low 5 bits of b1, month from b2's bit 0 above b1's top 3
			// bits, year in b2's top 7 bits. Example: b1=0x6F, b2=0x0B gives day 15, month
			// (1<<3)+3 = 11, year 5.
			day1 = b1 & 0x1F;
			month1 = ((b2 & 0x01) << 3) + ((b1 & 0xE0) >> 5);
			year1 = (b2 & 0xFE) >> 1;
			hour1 = fromBcd(toUnsigned(ex1[start1 + 6]));
			minute1 = fromBcd(toUnsigned(ex1[start1 + 5]));
			second1 = fromBcd(toUnsigned(ex1[start1 + 4]));
		}
		else
		{
			// Other types start their data at 79; these are the same BCD fields getStoreName reads
			// at data[10..15], with the high flag bits masked off.
			start1 = 79;
			day1 = fromBcd(toUnsigned(ex1[start1 + 13]) & 0x3F);
			month1 = toUnsigned(ex1[start1 + 15]) & 0x0F;
			year1 = fromBcd(toUnsigned(ex1[start1 + 14]) & 0x3F);
			hour1 = fromBcd(toUnsigned(ex1[start1 + 12]) & 0x7F);
			minute1 = fromBcd(toUnsigned(ex1[start1 + 11]) & 0x7F);
			second1 = fromBcd(toUnsigned(ex1[start1 + 10]) & 0x7F);
		}
		if (ex2[1] == 0x55 || ex2[1] == 0x66)
		{
			int b2 = toUnsigned(ex2[start2 + 3]);
			int b1 = toUnsigned(ex2[start2 + 2]);

			day2 = b1 & 0x1F;
			month2 = ((b2 & 0x01) << 3) + ((b1 & 0xE0) >> 5);
			year2 = (b2 & 0xFE) >> 1;
			hour2 = fromBcd(toUnsigned(ex2[start2 + 6]));
			minute2 = fromBcd(toUnsigned(ex2[start2 + 5]));
			second2 = fromBcd(toUnsigned(ex2[start2 + 4]));
		}
		else
		{
			start2 = 79;
			day2 = fromBcd(toUnsigned(ex2[start2 + 13]) & 0x3F);
			month2 = toUnsigned(ex2[start2 + 15]) & 0x0F;
			year2 = fromBcd(toUnsigned(ex2[start2 + 14]) & 0x3F);
			hour2 = fromBcd(toUnsigned(ex2[start2 + 12]) & 0x7F);
			minute2 = fromBcd(toUnsigned(ex2[start2 + 11]) & 0x7F);
			second2 = fromBcd(toUnsigned(ex2[start2 + 10]) & 0x7F);
		}

		if (year1 < year2)
		{
			return -1;
		}
		else if (year1 > year2)
		{
			return 1;
		}

		if (month1 < month2)
		{
			return -1;
		}
		else if (month1 > month2)
		{
			return 1;
		}


		if (day1 < day2)
		{
			return -1;
		}
		else if (day1 > day2)
		{
			return 1;
		}

		if (hour1 < hour2)
		{
			return -1;
		}
		else if (hour1 > hour2)
		{
			return 1;
		}

		if (minute1 < minute2)
		{
			return -1;
		}
		else if (minute1 > minute2)
		{
			return 1;
		}

		if (second1 < second2)
		{
			return -1;
		}
		else if (second1 > second2)
		{
			return 1;
		}

		// Equal to the second is reported as equivalent, even for records from different
		// exercises.
		return 0;
	}


	/**
	 * Rebuilds the serialized form the byte-array constructor parses. Layout: 3 header bytes, the
	 * title at 3, the parameters at 53, then data at 53 + paramLength. A null header, title or
	 * params leaves zeros in its slot.
	 */
	public byte[] toBytes()
	{
		System.out.println("to bytes");
		System.out.println(paramLength);
		System.out.println(data.length);
		// The size uses the current paramLength, so the type detection that set it must match this
		// header.
		byte[] ret = new byte[3 + 50 + paramLength + data.length];
		System.out.println("to bytes2");
		if (header != null)
		{
			for (int i = 0; i < 3; i++)
			{
				ret[i] = header[i];
			}
		}
		System.out.println("to bytes3");
		if (title != null)
		{
			// Copies title.length bytes, so a title longer than 50 bytes would spill into the
			// parameter area.
			for (int i = 3; i < 3 + title.length; i++)
			{
				ret[i] = title[i - 3];
			}
		}
		System.out.println("to bytes4");
		if (params != null)
		{
			for (int i = 3 + 50; i < 3 + 50 + params.length; i++)
			{
				ret[i] = params[i - 53];
			}
		}
		System.out.println("to bytes5");
		// Data is copied last, so it overwrites anything the parameter loop wrote past 53 +
		// paramLength.
		System.arraycopy(data, 0, ret, 3 + 50 + paramLength, data.length);
		System.out.println("to bytes6");
		return ret;
	}

	public int getRecordingInterval()
	{
		int ret = 0;
		int val;

		// AXN types keep the code in data[11]; others use the low nibble of data[27], whose upper
		// bits hold the percent-mode and temperature flags.
		if (monitorType.startsWith("AXN"))
		{
			val = toUnsigned(data[11]);
		}
		else
		{
			val = toUnsigned(data[27] & 0x0F);
		}

		// Codes 0 to 3 map to 5, 15, 60 and 300 seconds; any other code falls back to 5.
		switch (val)
		{
			case 0:
				ret = 5;
				break;

			case 1:
				ret = 15;
				break;

			case 2:
				ret = 60;
				break;

			case 3:
				ret = 300;
				break;

			default:
				ret = 5;
				break;
		}
		return ret;
	}

	/**
	 * Builds the display line from weekday, date and, when keywords is true, a clock. Calling
	 * detectMonitorType here rewrites the static monitorType and paramLength from the current
	 * header.
	 */
	public String formatSummary(boolean keywords)
	{
		String ret = new String();
		String weekday = ret;
		String day = ret;
		String month = weekday;
		String year = weekday;

		String monitorType = detectMonitorType();
		int day2 = -1, month2 = -1, year2 = -1, hour2 = -1, minute2 = -1;
		// Only types beginning with "S" use the BCD date fields. "Education E600" and unknown
		// types decode the packed form instead.
		if (monitorType.startsWith("S"))
		{
			day2 = fromBcd(toUnsigned(data[13]) & 0x3F);
			month2 = toUnsigned(data[15]) & 0x0F;
			year2 = fromBcd(toUnsigned(data[14]) & 0x3F);
		}
		else
		{
			int b2 = toUnsigned(data[3]);
			int b1 = toUnsigned(data[2]);

			day2 = b1 & 0x1F;
			month2 = ((b2 & 0x01) << 3) + ((b1 & 0xE0) >> 5);
			year2 = (b2 & 0xFE) >> 1;
		}
		Calendar calendar = Calendar.getInstance();
		System.out.println(Calendar.HOUR + "ja" + Calendar.HOUR_OF_DAY);


		System.out.println("p\ufffdiv\ufffdys: " + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH));


		// The two-digit year is taken as 2000 plus the stored value, and Calendar months are
		// zero-based, hence month2 - 1. DAY_OF_WEEK is read only after all three fields are set.
		calendar.set(Calendar.DAY_OF_MONTH, day2);


		calendar.set(Calendar.MONTH, month2 - 1);
		calendar.set(Calendar.YEAR, 2000 + year2);


		weekday = ret + Merrick.instance.getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)) + " ";
		String tempDate;
		// The pattern from Merrick.instance.formatDate holds MM, DD and, for the non-keyword
		// pattern, YY tokens. Each token is located with indexOf and replaced with a zero-padded
		// two-digit number through replaceAt.
		if (keywords) tempDate = Merrick.instance.formatDate(-1);
		else tempDate = Merrick.instance.formatDate(0);
		int index;
		index = tempDate.indexOf("MM");
		month = "";
		if (month2 < 10) month = month + "0";
		month = month + month2;
		tempDate = Merrick.instance.replaceAt(tempDate, month, index);
		index = tempDate.indexOf("DD");
		day = "";
		if (day2 < 10) day = day + "0";
		day = day + day2;
		tempDate = Merrick.instance.replaceAt(tempDate, day, index);
		// The year is filled in only for the non-keyword pattern.
		if (!keywords)
		{
			index = tempDate.indexOf("YY");
			year = "";
			if (year2 < 10) year = year + "0";
			year = year + year2;
			tempDate = Merrick.instance.replaceAt(tempDate, year, index);
		}

		String clock = "";
		String hours = clock;
		String minutes = clock;

		// The clock text is built only in keyword mode; otherwise the third format argument stays
		// empty. S types read BCD hour and minute at data[12] and data[11] with flag bits masked;
		// others read them unmasked at data[6] and data[5].
		if (keywords)
		{
			if (monitorType.startsWith("S"))
			{
				hour2 = fromBcd(toUnsigned(data[12]) & 0x7F);
				if (hour2 < 10) hours = hours + "0";
				hours = hours + hour2;

				minute2 = fromBcd(toUnsigned(data[11]) & 0x7F);
				if (minute2 < 10) minutes = minutes + "0";
				minutes = minutes + minute2;
				clock = Strings.getString(0x8F, new String[]{hours, minutes});
			}
			else
			{
				hour2 = fromBcd(toUnsigned(data[6]));
				if (hour2 < 10) hours = hours + "0";
				hours = hours + hour2;

				minute2 = fromBcd(toUnsigned(data[5]));
				if (minute2 < 10) minutes = minutes + "0";
				minutes = minutes + minute2;
				clock = Strings.getString(0x8F, new String[]{hours, minutes});
			}
		}
		return Strings.getString(0x34, new String[]{weekday, tempDate, clock});
	}

	/**
	 * Zone 0 reads its threshold byte at data[109]; any other zone reads data[110].
	 */
	public int getThreshold(int zone, boolean hr)
	{

		byte data2;
		int ret = 0;
		if (zone == 0)
		{
			data2 = data[109];
			if (hr)
			{
				if (isPercentMode())
				{
					// In percent mode a heart-rate threshold is stored as a percentage of
					// getPercentBase. Example: byte 80 with base 190 gives 80 * 190 / 100 = 152.
					ret = (toUnsigned(data2) * getPercentBase()) / 100;
				}
				else
				{
					ret = toUnsigned(data2);
				}
			}
			else
			{
				ret = toUnsigned(data2);
			}
		}
		else
		{
			data2 = data[110];
			if (hr)
			{
				if (isPercentMode())
				{
					ret = (toUnsigned(data2) * getPercentBase()) / 100;
				}
				else
				{
					ret = toUnsigned(data2);
				}
			}
			else
			{
				ret = toUnsigned(data2);
			}
		}
		return ret;
	}

	/**
	 * Unsigned byte at params[10].
	 */
	public int getPercentBase()
	{
		return toUnsigned(params[10]);
	}

	/**
	 * Bit 0x10 of data[27], the same byte whose low nibble holds the recording interval code.
	 */
	public boolean isPercentMode()
	{
		boolean ret = false;
		byte tmp = data[27];
		if (toUnsigned(tmp & 0x10) != 0)
		{
			ret = true;
		}
		else
		{
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns the zone's time text and its percentage of the total time as strings.
	 */
	public String[] getZoneSummary(int zone)
	{
		String ret = new String();
		int percent = 0;

		int seconds = 0;
		int minutes = 0;
		int hours = 0;

		// Total exercise time from BCD seconds (data[16]), minutes (data[17], top bit masked) and
		// hours (data[18]). A zero total makes the divisions below throw ArithmeticException.
		int total_seconds = fromBcd(toUnsigned(data[17] & 0x7F)) * 60
			+ fromBcd(toUnsigned(data[18])) * 60 * 60
			+ fromBcd(toUnsigned(data[16]));

		switch (zone)
		{
			case 0:
				// Zone 0 is the remainder, so the three percentages always add up to 100. Example:
				// total 3600 s, zone 1 900 s → 25, zone 2 1800 s → 50, zone 0 → 25.
				percent = 100 - getZoneSeconds(1) * 100 / total_seconds - getZoneSeconds(2) * 100 / total_seconds;
				break;
			case 1:
				percent = (getZoneSeconds(zone) * 100) / total_seconds;
				break;
			case 2:
				percent = (getZoneSeconds(zone) * 100) / total_seconds;
				break;
			default:
				break;
		}

		ret = "";
		// Each zone has three BCD bytes in the order seconds, minutes, hours: zone 0 at 111–113,
		// zone 1 at 114–116, zone 2 at 117–119.
		switch (zone)
		{
			case 0:
				seconds = fromBcd(data[111]);
				minutes = fromBcd(data[112]);
				hours = fromBcd(data[113]);
				break;
			case 1:
				seconds = fromBcd(data[114]);
				minutes = fromBcd(data[115]);
				hours = fromBcd(data[116]);
				break;
			case 2:
				seconds = fromBcd(data[117] & 0x7F);
				minutes = fromBcd(data[118]);
				hours = fromBcd(data[119]);
				break;
			default:
				break;
		}
		// Each part is zero-padded to two digits before the three are passed to the format string.
		String h = "", m = h, s = h;
		if (hours < 10) h = h + "0";
		h = h + hours;
		if (minutes < 10) m = m + "0";
		m = m + minutes;
		if (seconds < 10) s = s + "0";
		s = s + seconds;
		String zoneTotals = Strings.getString(0x21, new String[]{h, m, s});
		String[] items = new String[]{zoneTotals, ret + percent};
		return items;
	}

	/**
	 * Same byte triples as getZoneSummary, with bit 0x7F masks, converted to seconds. Any zone
	 * outside 0 to 2 gives 0.
	 */
	public int getZoneSeconds(int zone)
	{
		int seconds = 0;
		int minutes = 0;
		int hours = 0;
		switch (zone)
		{
			case 0:
				seconds = fromBcd(toUnsigned(data[111] & 0x7f));
				minutes = fromBcd(toUnsigned(data[112]) & 0x7f);
				hours = fromBcd(toUnsigned(data[113]) & 0x7f);
				break;
			case 1:
				seconds = fromBcd(toUnsigned(data[114] & 0x7f));
				minutes = fromBcd(toUnsigned(data[115]) & 0x7f);
				hours = fromBcd(toUnsigned(data[116]) & 0x7f);
				break;
			case 2:
				seconds = fromBcd(toUnsigned(data[117] & 0x7f));
				minutes = fromBcd(toUnsigned(data[118]) & 0x7f);
				hours = fromBcd(toUnsigned(data[119]) & 0x7f);
				break;
			default:
				break;
		}
		return seconds + 60 * minutes + 60 * 60 * hours;
	}

	/**
	 * Returns the zone's own rounded-down percentage without the remainder rule used by
	 * getZoneSummary for zone 0. It throws ArithmeticException when the total time is zero.
	 */
	public int getZonePercent(int zone)
	{
		String ret = new String();
		int seconds = 0;
		int minutes = 0;
		int hours = 0;
		switch (zone)
		{
			case 0:
				seconds = fromBcd(toUnsigned(data[111] & 0x7f));
				minutes = fromBcd(toUnsigned(data[112]) & 0x7f);
				hours = fromBcd(toUnsigned(data[113]) & 0x7f);
				break;
			case 1:
				seconds = fromBcd(toUnsigned(data[114] & 0x7f));
				minutes = fromBcd(toUnsigned(data[115]) & 0x7f);
				hours = fromBcd(toUnsigned(data[116]) & 0x7f);
				break;
			case 2:
				seconds = fromBcd(toUnsigned(data[117] & 0x7f));
				minutes = fromBcd(toUnsigned(data[118]) & 0x7f);
				hours = fromBcd(toUnsigned(data[119]) & 0x7f);
				break;
			default:
				break;
		}
		int total_seconds = fromBcd(toUnsigned(data[17] & 0x7F)) * 60
			+ fromBcd(toUnsigned(data[18])) * 60 * 60
			+ fromBcd(toUnsigned(data[16]));
		int percent = ((60 * 60 * hours + 60 * minutes + seconds)) * 100
			/ total_seconds;
		return percent;
	}

	/**
	 * Returns a one-element array with the formatted duration. AXN reads BCD seconds, minutes and
	 * hours at 0x0C–0x0E; others read them at 0x10–0x12.
	 */
	public static String[] getTotalTime()
	{
		int s = fromBcd(toUnsigned(data[17] & 0x7F)) * 60
			+ fromBcd(toUnsigned(data[18])) * 60 * 60
			+ fromBcd(toUnsigned(data[16]));

		int seconds = 0;
		int minutes = 0;
		int hours = 0;
		if (monitorType.startsWith("AXN"))
		{
			minutes = fromBcd(toUnsigned(data[0x0D]));
			hours = fromBcd(toUnsigned(data[0x0E]));
			seconds = fromBcd(toUnsigned(data[0x0C]));
		}
		else
		{
			minutes = fromBcd(toUnsigned(data[0x11] & 0x7F));
			hours = fromBcd(toUnsigned(data[0x12]));
			seconds = fromBcd(toUnsigned(data[0x10]));
		}

		String h = "", m = h, sec = h;

		if (hours < 10)
			h = "0";
		h = h + hours;
		// Zero hours show as a single "0", while 1 to 9 are padded. Example: hours 0 → "0", 7 →
		// "07", 12 → "12".
		if (hours == 0) h = "0";
		if (minutes < 10)
			m = "0";
		m = m + minutes;
		if (seconds < 10)
			sec = "0";
		sec = sec + seconds;
		String time = Strings.getString(0x21, new String[]{h, m, sec});
		String[] items = new String[]{time};
		return items;
	}

	/**
	 * AXN stores energy as a 16-bit little-endian value.
	 */
	public static String[] getEnergy()
	{
		String ret = new String();
		int energy = 0;
		if (monitorType.startsWith("AXN"))
		{
			energy = toUnsigned(data[0x45]) + (toUnsigned(data[0x46]) << 8);
		}
		else
		{
			int a = fromBcd(toUnsigned(data[0x46]));
			int b = fromBcd(toUnsigned(data[0x47]));
			int c = fromBcd(toUnsigned(data[0x48]));
			// Other types use three BCD bytes. Example: 0x50, 0x34, 0x01 → 50/10 + 34*10 + 1*1000
			// = 1345.
			energy = a / 10 + b * 10 + c * 1000;
		}
		ret = ret + energy;
		String[] item = new String[]{ret};
		return item;
	}

	/**
	 * Returns the value and a unit label. Both come from a 16-bit little-endian field: 0x1F/0x20
	 * for AXN, 0x65/0x66 otherwise.
	 */
	public static String[] getVertical()
	{
		String ret = new String();
		int vertical = 0;
		if (monitorType.startsWith("AXN"))
		{
			int a, b;
			a = toUnsigned(data[0x1F]);
			b = toUnsigned(data[0x20]);
			vertical = a + (b << 8);
		}
		else
		{
			int a, b;
			a = toUnsigned(data[0x65]);
			b = toUnsigned(data[0x66]);
			vertical = a + (b << 8);
		}
		if (isImperial())
		{
			// Imperial values are scaled by 3.28 in integer math, so 1000 becomes 3280.
			vertical = vertical * 328 / 100;
		}
		ret = ret + vertical;
		String unit;
		if (isImperial())
			unit = Strings.getString(0x38);
		else
			unit = Strings.getString(0x4F);
		String[] item = new String[]{ret, unit};
		return item;
	}

	/**
	 * Unpacks two 12-bit values from three bytes: the first is data[0x67] plus the low nibble of
	 * 0x68 as bits 8–11, the second is the high nibble of 0x68 plus data[0x69] shifted by 4.
	 * Example: 0x34, 0x52, 0x1A → 564 and 421.
	 */
	public static String[] getPowerStrings()
	{
		int fast = 0;
		int slow = 0;
		int a;
		int b;
		int c;
		int d;
		a = toUnsigned(data[0x67]);
		b = (data[0x68] & 0x0F) << 8;
		c = (toUnsigned(data[0x68]) >> 4);
		d = toUnsigned(data[0x69]) << 4;
		slow = a + b;
		fast = c + d;
		String[] item = new String[]{Integer.toString(slow), Integer.toString(fast)};
		return item;
	}

	/**
	 * Two raw unsigned bytes at 0x5A and 0x5B plus a fixed "rpm" label. getMaxCadence reads the
	 * same 0x5B byte.
	 */
	public static String[] getCadence()
	{
		String ret[] = new String[3];
		int a;
		int b;

		a = toUnsigned(data[0x5A]);
		b = toUnsigned(data[0x5B]);

		ret[0] = Integer.toString(a);
		ret[1] = Integer.toString(b);
		ret[2] = "rpm";
		return ret;
	}

	/**
	 * Returns the lower and upper bytes as number strings: 0x0F/0x10 for AXN, 0x13/0x14 otherwise.
	 * The upper byte is the one getMaxHeartRate returns.
	 */
	public static String[] getHeartRateRange()
	{
		String ret = new String();
		int from = 0;
		int to = 0;
		if (monitorType.startsWith("AXN"))
		{
			from = toUnsigned(data[0x0F]);
			to = toUnsigned(data[0x10]);
		}
		else
		{
			from = toUnsigned(data[0x13]);
			to = toUnsigned(data[0x14]);
		}
		ret = ret + from + "/" + to + " bpm";
		String[] item = new String[]{Integer.toString(from), Integer.toString(to)};
		return item;
	}

	/**
	 * Returns low, high and a unit label, decoded as in getMinAltitude and getMaxAltitude. For
	 * non-AXN types the first two slots are filled only when zone is 0; otherwise they stay null.
	 */
	public static String[] getAltitudeRange(int zone)
	{
		String ret = new String();
		int from = 0, to = 0;
		String[] item = new String[3];
		if (monitorType.startsWith("AXN"))
		{
			// AXN: a 15-bit value minus a 0x300 offset, negated when the top bit is set. Example:
			// 0x04, 0x00 → 1024 - 768 = 256.
			from = ((data[0x1A] & 0x7F) << 8) + toUnsigned(data[0x19]) - 0x100 * 3;
			if ((data[0x1A] & 0x80) != 0)
			{
				from = -from;
			}
			to = ((data[0x1C] & 0x7F) << 8) + toUnsigned(data[0x1B]) - 0x100 * 3;
			if ((data[0x1C] & 0x80) != 0)
			{
				to = -to;
			}
			if (isImperial())
			{
				// metres to feet
				from = from * 32808 / 10000;
				to = to * 32808 / 10000;
			}
			if (from > 0)
			{
				item[0] = Integer.toString(to);
				item[1] = Integer.toString(from);
			}
			else
			{
				item[0] = Integer.toString(from);
				item[1] = Integer.toString(to);
			}
		}
		else
		{
			// Other types have no offset, and the sign rule is inverted: a clear top bit negates.
			from = ((data[0x5d] & 0x7F) << 8) + toUnsigned(data[0x5c]);
			if ((data[0x5d] & 0x80) == 0)
			{
				from = -from;
			}
			to = ((data[0x61] & 0x7F) << 8) + toUnsigned(data[0x60]);
			if ((data[0x61] & 0x80) == 0)
			{
				to = -to;
			}
			// The smaller value goes into slot 0.
			if (zone == 0)
			{
				if (to > from)
				{
					item[0] = Integer.toString(from);
					item[1] = Integer.toString(to);
				}
				else
				{
					item[0] = Integer.toString(to);
					item[1] = Integer.toString(from);
				}
			}
		}
		String meters;
		if (isImperial())
			meters = Strings.getString(0x38);
		else
			meters = Strings.getString(0x4F);
		item[2] = meters;
		return item;
	}

	/**
	 * Both branches read the same 16-bit little-endian field at 0x21/0x22. Imperial values are
	 * scaled by 3.28.
	 */
	public static String[] getDescent()
	{
		String ret = new String();
		int descent = 0;
		if (monitorType.startsWith("AXN"))
		{
			descent = toUnsigned(data[0x21]) + toUnsigned(data[0x22]) * 256;
		}
		else
		{
			descent = toUnsigned(data[0x21]) + toUnsigned(data[0x22]) * 256;
		}
		if (isImperial())
		{
			descent = descent * 328 / 100;
		}
		ret = ret + descent;
		String units;
		if (isImperial())
			units = Strings.getString(0x38);
		else
			units = Strings.getString(0x4F);
		String[] item = new String[]{ret, units};
		return item;
	}

	/**
	 * AXN reads 0x1D/0x1E and others 0x62/0x63, both little-endian. Imperial conversion multiplies
	 * by 32808/10000, so 1000 becomes 3280.
	 */
	public static String[] getAscent()
	{
		int ascent = 0;
		if (monitorType.startsWith("AXN"))
		{
			ascent = toUnsigned(data[0x1D]) + toUnsigned(data[0x1E]) * 256;
		}
		else
		{
			ascent = toUnsigned(data[0x62]) + toUnsigned(data[0x63]) * 256;
		}
		String units;
		if (isImperial())
		{
			// metres to feet
			ascent = ascent * 32808 / 10000;
			units = Strings.getString(0x38);
		}
		else
			units = Strings.getString(0x4F);
		return new String[]{Integer.toString(ascent), units};
	}

	/**
	 * Single unsigned byte at 0x23, returned without a unit.
	 */
	public static String[] getUserWeightUnits()
	{
		String ret[] = new String[1];
		int weight = -1;
		weight = toUnsigned(data[0x23]);
		ret[0] = Integer.toString(weight);
		return ret;
	}

	/**
	 * Maps a sign-extended byte value from -128..-1 onto 128..255; values that are already
	 * non-negative pass through unchanged.
	 */
	private static int toUnsigned(int val)
	{
		int ret = val;
		if (ret < 0) ret += 256;
		return ret;
	}

	// decodes a packed BCD byte
	private static int fromBcd(int val)
	{
		// Low nibble gives the ones digit, high nibble the tens. Example: 0x47 → 7 + 4*10 = 47.
		return (val & 0x0F) + (val >> 4) * 10;
	}

	/**
	 * Decodes one sample channel from the record table into the static values array and updates
	 * the min* fields. Any exception, such as an index past the array, is printed and turns into a
	 * null result.
	 */
	public static int[] parseSeries(int selector, byte[] data3)
	{
		try
		{
			// samples are read backwards from the end of the data
			if (monitorType.startsWith("AXN"))
			{
				int interval = -1;
				switch (toUnsigned(data3[11]))
				{
					case 0:
						interval = 5;
						break;
					case 1:
						interval = 15;
						break;
					case 2:
						interval = 60;
						break;
					case 3:
						interval = 300;
						break;
					default:
						interval = 5;
						break;
				}
				// AXN records are a fixed three bytes, read from the end: altitude high byte with
				// sign bit, altitude low byte, heart rate.
				boolean hasSpeed = ((toUnsigned(data3[8]) & 0x02) == 1) ? true : false;
				valueIndex = 0;
				// The walk starts three bytes before the end and moves toward dataStart, the table
				// start given by getFileDataStart with start 2.
				int index = data3.length - 3;
				int dataStart = getFileDataStart(-1, 2, data3, monitorType);
				int recordLen = 3;
				// The array holds one slot per record between the table start and the block end
				// returned for start 3.
				values = new int[(getFileDataStart(-1, 3, data3, monitorType) - dataStart) / recordLen];
				while (index - (recordLen - 1) > dataStart)
				{
					int altitude = (toUnsigned(data3[index]) & 0x7F) << 8;
					boolean negative = ((toUnsigned(data3[index]) & 0x80) >> 7 == 1) ? false : true;
					index--;
					altitude += toUnsigned(data3[index]);
					index--;
					// A set top bit on the first byte gives 0x300, which the altitude case below
					// turns into 0.
					altitude = negative ? altitude : 0x300;
					int hr = toUnsigned(data3[index]);
					minHeartRate = Math.min(minHeartRate, hr);
					index--;
					switch (selector)
					{
						case 0:
							values[valueIndex] = Math.max(0, hr);
							valueIndex++;
							break;
						case 3:
							values[valueIndex] = altitude - 0x300;
							valueIndex++;
							break;
						default:
							break;
					}
				}
				// The lowest rate found is lowered by 10 only when it stays at or above zero.
				// Example: 62 → 52, while 5 stays 5.
				if (minHeartRate - 10 >= 0)
				{
					minHeartRate -= 10;
				}
				return values;
			}
			else
			{
				int interval = -1;
				// interval is -1 here, so these offsets read data3[27], [26] and [25]. The
				// interval code is the low nibble of data3[27], the same one getRecordingInterval
				// decodes.
				int intervalCode = toUnsigned(data3[interval + 28] & 0x0F);
				boolean hasHr = false;
				boolean hasSpeed = false;
				boolean hasCadence = false;
				boolean hasOther = false;
				boolean cycle = false;
				// The high nibble of data3[26] sets hasHr, the same bits hasSpeedSensor tests.
				if (toUnsigned(data3[interval + 27] & 0xF0) != 0)
				{
					hasHr = true;
				}
				int secs = toUnsigned(data[interval + 1]) + (data[interval + 2] & 0x7F) * 0x100;
				int intervalInSeconds;
				if (intervalCode == 0)
				{
					intervalInSeconds = 5;
				}
				else if (intervalCode == 1)
				{
					intervalInSeconds = 15;
				}
				else
				{
					intervalInSeconds = 60;
				}
				int tmp3 = toUnsigned(data3[interval + 27] & 0xF0);
				// The static type is refreshed from the header before the S625X/S725X special case
				// is tested.
				monitorType = detectMonitorType();
				boolean special = false;
				// Like hasCadenceSensor, this special case suppresses the bit 4 and bit 8 channel
				// flags; bit 2 (hasOther) is read regardless.
				if (monitorType.equals("S625X") || monitorType.equals("S725X"))
				{
					if (tmp3 == 0x10)
					{
						if (getVersion() > 0x02)
							special = true;
					}
				}
				int tmp4;
				tmp4 = toUnsigned(data3[interval + 27] & 0x0F);
				if (!special)
				{
					if ((tmp4 & 4) != 0) hasSpeed = true;
					if ((tmp4 & 8) != 0) hasCadence = true;
				}
				if ((tmp4 & 2) != 0) hasOther = true;
				if ((data3[interval + 26] & 0x02) != 0)
				{
					cycle = true;
				}
				int temp = 0;
				valueIndex = 0;
				int index = data3.length - 3;
				int dataStart = getFileDataStart(-1, 2, data3, monitorType);
				int walkTotal = 0;
				// The record length must match the bytes the loop consumes per record; see
				// getRecordLen.
				int q = getRecordLen(intervalCode, hasHr, hasSpeed, hasOther, hasCadence);
				int skip = getRecordLen(intervalCode, hasHr, hasSpeed, hasOther, hasCadence);
				values = new int[(getFileDataStart(-1, 3, data3, monitorType) - dataStart) / skip];
				// The minimum trackers start from the summary maxima and come down as samples are
				// read. Power falls back to 1000 when its stored maximum is zero.
				minHeartRate = getMaxHeartRate();
				minCadence = getMaxCadence();
				if (getMaxPower() != 0)
				{
					minPower = getMaxPower();
				}
				else
				{
					minPower = 1000;
				}
				while (index - (q - 1) > dataStart)
				{
					int valSpeed = 0;
					int valAlt = 0;
					int valExtra = 0;
					int valPower = 0;
					int value2 = 0, value3 = 0;
					// The bytes of one record are consumed from its last byte backward: the
					// optional single byte (valAlt), the optional four-byte group ending in a
					// big-endian valExtra, then the low byte of valSpeed.
					if (hasHr)
					{
						if (hasSpeed)
						{
							valAlt = Math.max(0, toUnsigned(data3[index]));
							if (valAlt != 0)
							{
								minCadence = Math.min(minCadence, valAlt);
							}
							index--;
						}
						if (hasCadence)
						{
							value3 = Math.max(0, toUnsigned(data3[index]));
							index--;
							value2 = Math.max(0, toUnsigned(data3[index]));
							index--;
							valExtra = toUnsigned(data3[index]) * 256;
							index--;
							valExtra += toUnsigned(data3[index]);
							index--;
							valExtra = Math.max(0, valExtra);
							if (valExtra != 0)
							{
								minPower = Math.min(minPower, valExtra);
							}
						}
						valSpeed = toUnsigned(data3[index]);
						index--;
					}
					if (hasOther || hasHr)
					{
						// The shared byte's top 3 bits become bits 8–10 of valSpeed, and its low 5
						// bits the high part of valPower. An optional following byte supplies
						// valPower's low 8 bits.
						valSpeed = Math.max(0, valSpeed + (toUnsigned(data3[index] & 0xE0) << 3));
						valPower = (data3[index] & 0x1F) * 256;
						index--;
						if (hasOther)
						{
							valPower += toUnsigned(data3[index]);
							index--;
							valPower = Math.max(0, valPower);
						}
					}
					// Code 0xEE replaces the one-byte heart rate with a signed walking value of
					// one byte, or three bytes when the first is 128. The value is added to
					// walkTotal.
					if (intervalCode == 0xEE)
					{
						int walkspeed = toUnsigned(data3[index]);
						boolean isNeg = false;
						if (walkspeed == 128)
						{
							index--;
							int q1 = data3[index] & 0x7F;
							index--;
							int q2 = toUnsigned(data3[index]);
							if (q2 > 0x3F)
							{
								walkspeed = (0x4000 - (q2 * 0x80 + q1));
								isNeg = true;
							}
							else
							{
								walkspeed = (q2 * 0x80 + q1);
							}
							index--;
						}
						else
						{
							// Single-byte form: values above 127 are two's complement. Example:
							// 0xF0 → 0x100 - 0xF0 = 16, counted as -16.
							if (walkspeed > 127)
							{
								walkspeed = 0x0100 - walkspeed;
								walkspeed &= 0x7F;
								isNeg = true;
							}
							index--;
						}
						if (isNeg)
						{
							walkTotal -= walkspeed;
						}
						else
						{
							walkTotal += walkspeed;
						}
					}
					else
					{
						// Otherwise the record's first byte is the heart rate, which also lowers
						// minHeartRate.
						temp = toUnsigned(data3[index]);
						minHeartRate = Math.min(minHeartRate, temp);
						index--;
					}
					// Selectors 1, 2 and 3 return null as soon as their channel flag is false;
					// selector 4 without hasCadence leaves the array at zeros; any other selector
					// returns null.
					switch (selector)
					{
						case 0:
							values[valueIndex] = Math.max(0, temp);
							valueIndex++;
							break;
						case 1:
							if (hasHr)
							{
								// Scaled by 10/16. Example: raw 416 → 416*10/16 = 260.
								values[valueIndex] = Math.max(0, valSpeed) * 10 / 16;
								valueIndex++;
							}
							else
							{
								return null;
							}
							break;
						case 2:
							if (hasSpeed)
							{
								values[valueIndex] = Math.max(0, valAlt);
								valueIndex++;
							}
							else
							{
								return null;
							}
							break;
						case 3:
							if (hasOther)
							{
								// valPower carries a 0x200 offset; the cycle flag also multiplies
								// it by 5. Example: 612 → 100, or 500 with the flag.
								if (cycle)
								{
									values[valueIndex] = (valPower - 0x200) * 5;
								}
								else
								{
									values[valueIndex] = valPower - 0x200;
								}
								valueIndex++;
							}
							else
							{
								return null;
							}
							break;
						case 4:
							if (hasCadence)
							{
								values[valueIndex] = valExtra;
								valueIndex++;
							}
							break;
						default:
							return null;
					}
				}
				if (minHeartRate - 10 >= 0)
				{
					minHeartRate -= 10;
				}
				if (minCadence - 10 >= 0)
				{
					minCadence -= 10;
				}
				if (minPower - 10 >= 0)
				{
					minPower -= 10;
				}
				return values;
			}
		}
		catch (Exception e)
		{
			System.out.println("t\ufffdh\ufffdn j\ufffdi!!!!!!!");
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return null;
	}

	/**
	 * Returns offsets into the data block for one exercise section. For start 0 it is the section
	 * start, 1 the end of the summary table plus one, 2 the sample table start, and 3 the section
	 * end. selector -1 uses the base position -1; a lap count walks forward from 6 by each
	 * section's 15-bit length.
	 */
	static int getFileDataStart(int selector, int start, byte[] data, String monitorType)
	{
		System.out.println("getFileDataStart MonitorType=" + monitorType);
		// AXN layout: fixed 71-byte table followed by 22-byte entries, counted by the BCD byte at
		// eka+11.
		if (monitorType.startsWith("AXN"))
		{
			int retu = 0;
			int eka = -1;
			if (selector != -1)
			{
				eka = 6;
				for (int lap = 0; lap < selector; lap++)
				{
					eka += toUnsigned(data[eka + 1]) + ((data[eka + 2] & 0x7F) << 8);
				}
			}
			// Example with selector -1 and data[10] = 0x03: -1 + 71 + 3*22 - 1 = 135.
			int kaksi = eka + 71 + fromBcd(toUnsigned(data[eka + 11])) * 22 - 1;
			// The 15-bit length sits at eka+1 (low) and eka+2 (low 7 bits, high); the end is the
			// start plus the length minus 2.
			int n = eka + (toUnsigned(data[eka + 1]) + ((data[eka + 2] & 0x7F) << 8));
			n -= 2;
			switch (start)
			{
				case 0:
					retu = eka;
					break;
				case 1:
					retu = eka + 71 + 1;
					break;
				case 2:
					retu = kaksi;
					break;
				case 3:
					retu = n;
					break;
				default:
					break;
			}
			return retu;
		}
		else
		{
			int expectedTableLength = 0;
			int endPos = 0;
			int retu = 0;
			int feed = 1;
			boolean hasHr = false;
			boolean hasSpeed = false;
			boolean hasCadence = false;
			int startPosNext = 0, startPosNext2 = 0, startPos = 0, base = 0;
			int version = getVersion();
			int lapNumber = -1;
			if (selector != -1)
			{
				lapNumber = 6;
				for (int lap = 0; lap < selector; lap++)
				{
					lapNumber += toUnsigned(data[lapNumber + 1]) + ((data[lapNumber + 2] & 0x7F) << 8);
				}
			}
			startPos = lapNumber;
			// Table length is 120 for S725, and 120 or 130 for S625X/S725X depending on version.
			// Any other type leaves it at 0.
			if (monitorType != "ADS2H" && monitorType != "ADS3X")
			{
				if (monitorType == "S725")
				{
					expectedTableLength = 120;
				}
				else if (monitorType.equals("S625X") || monitorType.equals("S725X"))
				{
					if (version <= 0x02)
					{
						expectedTableLength = 120;
					}
					else
					{
						expectedTableLength = 130;
					}
				}
			}
			else
			{
				expectedTableLength = 71;
			}
			if (monitorType != "ADS2H" && monitorType != "ADS3X")
			{
				base = fromBcd(data[startPos + 22]);
				// The top bit of the byte at startPos+26 sets feed, which adds bytes to each entry
				// below.
				if ((toUnsigned(data[startPos + 26]) & 0x80) == 0x80) feed = 1;
				else feed = 0;
			}
			else
			{
				base = fromBcd(toUnsigned(data[startPos + 11]));
			}
			// The entry-size formula applies only to S710, S625X, S725 and S725X. For other
			// non-ADS types endPos stays 0.
			if (monitorType != "S710" &&
				monitorType != "S625X" &&
				monitorType != "S725" &&
				monitorType != "S725X")
			{
				if (monitorType == "ADS2H" || monitorType == "ADS3X")
				{
					endPos = startPos + expectedTableLength + base * 22 - 1;
				}
			}
			else
			{
				int len = data[startPos + 27] & 0xF0;
				boolean hasOther = false;
				if (len != 0)
				{
					hasHr = true;
				}
				boolean special = false;
				if (monitorType.equals("S625X") || monitorType.equals("S725X"))
				{
					if (len == 0x10)
					{
						if (getVersion() > 0x02)
							special = true;
					}
				}
				len = data[startPos + 27] & 0x0F;
				if ((len & 2) != 0) hasOther = true;
				if (!special)
				{
					if ((len & 4) != 0) hasSpeed = true;
					if ((len & 8) != 0) hasCadence = true;
				}
				// Example: hasOther, hasHr and hasSpeed, no cadence, feed on: 6 + 5 + 1 + 4 + 1 +
				// 4 = 21 bytes per entry.
				int recSize = 6;
				if (hasOther) recSize += 4 + 1;
				if (hasHr)
				{
					if (hasSpeed) recSize += 1;
					if (hasCadence) recSize += 1 + 1 + 1 + 1;
					recSize += 4;
					if (feed == 1) recSize += 1;
				}
				if (feed == 1) recSize += 4;
				endPos = startPos + expectedTableLength + base * recSize;
			}
			// The same 15-bit section length as the AXN branch; only ADS types subtract 2 from the
			// end.
			startPosNext = toUnsigned(data[startPos + 1]) + ((data[startPos + 2] & 0x7F) << 8);
			startPosNext2 = startPos + startPosNext;
			if (monitorType == "ADS2H" || monitorType == "ADS3X")
			{
				startPosNext2 = startPos + startPosNext - 2;
			}
			switch (start)
			{
				case 0:
					retu = startPos;
					break;
				case 1:
					retu = startPos + expectedTableLength + 1;
					break;
				case 2:
					retu = endPos;
					break;
				case 3:
					retu = startPosNext2;
					break;
				default:
					break;
			}
			return retu;
		}
	}

	/**
	 * Bytes per sample record, matching what parseSeries consumes: 1 for the speed byte, 4 for the
	 * cadence group, 1 for the heart-rate low byte, 1 for the shared byte, 1 more with hasOther,
	 * then 2 for walk code 0xEE or 1 for heart rate. Example: hasHr, hasSpeed, hasOther, no
	 * cadence → 5.
	 */
	static int getRecordLen(int intervalCode, boolean hasHr, boolean hasSpeed, boolean hasOther, boolean hasCadence)
	{
		int recordLen = 0;
		if (hasHr)
		{
			if (hasSpeed)
			{
				recordLen++;
			}
			if (hasCadence)
			{
				recordLen++;
				recordLen++;
				recordLen++;
				recordLen++;
			}
			recordLen++;
		}
		if (hasOther || hasHr)
		{
			recordLen++;
			if (hasOther) recordLen++;
		}
		if (intervalCode == 0xEE)
		{
			recordLen += 2;
		}
		else
		{
			recordLen++;
		}
		return recordLen;
	}


	/**
	 * Returns 0 when a store with this exercise's name already exists, 1 after saving, and 2 when
	 * space is short or any exception occurs. The exception path also shows an error alert that
	 * stays until the user dismisses it.
	 */
	public int saveToStore()
	{
		String[] list = null;
		int index = 0;
		try
		{
			System.out.println("savessa");
			list = RecordStore.listRecordStores();
			System.out.println("savessa");

			System.out.println("savessa3");

			byte[] array = toBytes();
			System.out.println("savessa4");

			index = 0;
			boolean contains = false;
			ExerciseData ed1 = this;
			// Duplicates are detected only by store name, so two exercises starting in the same
			// minute share one name.
			if (list != null)
			{
				for (index = 0; index < list.length; index++)
				{
					System.out.println("this=" + ed1.getStoreName());
					System.out.println("memory=" + list[index]);
					if (list[index].equals(ed1.getStoreName()))
					{
						System.out.println("record found");
						contains = true;
						break;
					}
				}
			}
			if (contains)
			{
				return 0;
			}

			System.out.println("saving=");
			RecordStore rmsta = RecordStore.openRecordStore(ed1.getStoreName(), true);
			// Requires at least 32 KB free in the newly opened store before adding the single
			// record.
			if (rmsta.getSizeAvailable() < 32 * 1024)
			{
				// no room: leave no empty store behind, a later receive would take it as saved
				rmsta.closeRecordStore();
				RecordStore.deleteRecordStore(ed1.getStoreName());
				return 2;
			}
			rmsta.addRecord(array, 0, array.length);
			rmsta.closeRecordStore();
			return 1;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			String error = ex.getMessage();
			Alert alert = new Alert(Strings.getString(0x7A), error, null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			Merrick.display.setCurrent(alert);
		}
		return 2;
	}

	/**
	 * Any exception from listing stores is ignored and reported as false.
	 */
	public boolean existsInStore()
	{
		boolean ret = false;
		String[] list = null;
		int index = 0;
		try
		{
			list = RecordStore.listRecordStores();
			if (list != null)
			{
				for (index = 0; index < list.length; index++)
				{
					if (list[index].equals(getStoreName()))
					{
						ret = true;
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return ret;
	}

	/**
	 * Builds "ex_" + YYMMDD + "_" + HHMM with zero padding. Example: year 5, month 11, day 15,
	 * 9:07 → "ex_051115_0907", well within the 32-character record store name limit.
	 */
	public String getStoreName()
	{
		int day2 = -1, month2 = -1, year2 = -1, hour2 = -1, minute2 = -1;

		// Calls detectMonitorType, which rewrites the static type and paramLength, and uses the
		// same S or packed date decoding as formatSummary.
		String monitorType = detectMonitorType();
		System.out.println(monitorType);
		if (monitorType.startsWith("S"))
		{
			day2 = fromBcd(toUnsigned(data[13]) & 0x3F);
			month2 = toUnsigned(data[15]) & 0x0F;
			year2 = fromBcd(toUnsigned(data[14]) & 0x3F);
		}
		else
		{
			int b2 = toUnsigned(data[3]);
			int b1 = toUnsigned(data[2]);

			day2 = b1 & 0x1F;
			month2 = ((b2 & 0x01) << 3) + ((b1 & 0xE0) >> 5);
			year2 = (b2 & 0xFE) >> 1;
		}
		Calendar.getInstance();
		String storeName = "ex_";
		if (year2 < 10) storeName = storeName + "0";
		storeName = storeName + year2;
		if (month2 < 10) storeName = storeName + "0";
		storeName = storeName + month2;
		if (day2 < 10) storeName = storeName + "0";
		storeName = storeName + day2 + "_";
		if (monitorType.startsWith("S"))
		{
			hour2 = fromBcd(toUnsigned(data[12]) & 0x7F);
			if (hour2 < 10) storeName = storeName + "0";
			storeName = storeName + hour2;
			minute2 = fromBcd(toUnsigned(data[11]) & 0x7F);
			if (minute2 < 10) storeName = storeName + "0";
			storeName = storeName + minute2;
		}
		else
		{
			hour2 = fromBcd(toUnsigned(data[6]));
			if (hour2 < 10) storeName = storeName + "0";
			storeName = storeName + hour2;
			minute2 = fromBcd(toUnsigned(data[5]));
			if (minute2 < 10) storeName = storeName + "0";
			storeName = storeName + minute2;
		}
		return storeName;
	}

	/**
	 * True only for S625X/S725X when data[26]'s high nibble equals 0x10 and the version is above
	 * 2.
	 */
	public boolean isSpecialModel()
	{
		boolean test;
		test = false;
		if (monitorType.equals("S625X") || monitorType.equals("S725X"))
		{
			if (toUnsigned(data[26] & 0xF0) == 0x10)
			{
				if (getVersion() > 0x02)
					test = true;
			}
		}
		return test;
	}


	/**
	 * Two BCD pairs, minutes then hours, at 0x67/0x68 and 0x69/0x6A, shown as h:mm. Example:
	 * minutes 0x05, hours 0x04 → "4:05".
	 */
	public static String[] getPaceStrings()
	{
		String s1 = new String();
		String s2 = "";
		String arr[] = new String[3];

		int mins;
		int hours;
		mins = fromBcd(toUnsigned(data[0x67]));
		hours = fromBcd(toUnsigned(data[0x68]));
		if (mins < 10)
			s1 = s1 + hours + ":0" + mins;
		else
			s1 = s1 + hours + ":" + mins;
		arr[0] = s1;
		mins = fromBcd(toUnsigned(data[0x69]));
		hours = fromBcd(toUnsigned(data[0x6a]));
		if (mins < 10)
			s2 = s2 + hours + ":0" + mins;
		else
			s2 = s2 + hours + ":" + mins;
		arr[1] = s2;
		String units = "";
		if (isImperial())
			units = units + Strings.getString(0x53) + "/" + Strings.getString(0x50);
		else
			units = units + Strings.getString(0x53) + "/" + Strings.getString(0x47);
		arr[2] = units;
		return arr;
	}

	/**
	 * The first value is 12 bits from data[0x57] plus the low nibble of 0x58; the second is the
	 * high nibble of 0x58 plus data[0x59] << 4. Both are divided by 16. Example: 0x145 = 325 →
	 * 20.3125 → "20.3".
	 */
	public static String[] getSpeedStrings()
	{
		String s = new String();
		String arr[] = null;
		arr = new String[3];

		double min = 0.0;
		double run = 0.0;
		min = (((double) toUnsigned(data[0x57])) + ((toUnsigned(data[0x58]) & 0x0F) << 8)) / 16.0;
		s = s + formatDecimal(min) + "/";
		run = ((toUnsigned(data[0x58]) & 0xF0) >> 4) + (toUnsigned(data[0x59]) << 4);
		run = (run) / 16.0;
		s = s + formatDecimal(run);
		arr[0] = formatDecimal(min);
		arr[1] = formatDecimal(run);
		if (isImperial())
			arr[2] = Strings.getString(0x52);
		else
			arr[2] = Strings.getString(0x48);
		return arr;
	}

	/**
	 * A 16-bit little-endian value at 0x55/0x56, divided by ten. Example: 1234 → 123.4.
	 */
	public static String[] getDistanceStrings()
	{
		String s = new String();
		double distance = 0.0;
		distance = (toUnsigned(data[0x55]) + (toUnsigned(data[0x56]) << 8));
		distance /= 10;
		s = s + formatDecimal(distance);
		String string2;
		String[] arr;
		arr = new String[2];
		if (isImperial())
			string2 = (Strings.getString(0x51));
		else
			string2 = (Strings.getString(0x47));
		arr[0] = s;
		arr[1] = string2;
		return arr;
	}

	/**
	 * Keeps one decimal, rounding up when the second decimal makes the two-digit value at least
	 * 0.05 above the one-digit value. Digits after the second are ignored. A value with only one
	 * decimal throws on the substring; the catch prints it and the string is returned as is.
	 */
	public static String formatDecimal(double d)
	{
		String s = new String();
		s = s + d;
		try
		{
			int index = s.indexOf(".");
			if (index != -1)
			{
				double cur1, cur2;
				cur2 = Double.parseDouble(s.substring(0, index + 3));
				cur1 = Double.parseDouble(s.substring(0, index + 2));
				// Example: 12.375 → cur2 12.37, cur1 12.3, difference ≥ 0.05 → (floor(123 + 0.5) +
				// 1) / 10 = 12.4.
				if (cur2 - cur1 >= 0.05)
				{
					s = s.substring(0, index + 2);
					String roundedUp = String.valueOf((Math.floor(Double.parseDouble(s) * 10 + 0.5) + 1) / 10);
					// A rounded result longer than five characters is dropped, and the truncated
					// text kept. Example: 1234.56 → "1234.5" rather than "1234.6".
					if (roundedUp.length() > 5)
					{
					}
					else
					{
						s = roundedUp;
					}
				}
				else
				{
					s = s.substring(0, index + 2);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Bit 0x20 of data[27].
	 */
	public boolean hasTemperatureSensor()
	{
		boolean ret = false;
		byte b = data[27];
		if (((toUnsigned(b & 0x20)) == 0x20))
		{
			ret = true;
		}
		return ret;
	}

	/**
	 * BCD hour at 0x79, minute at 0x7A and offset at 0x7B. Selector 0 subtracts the offset with a
	 * borrow from the hour, and any other selector adds it with a carry. Example: 10:05 with
	 * offset 20 → "9:45" or "10:25". Minutes are not zero-padded.
	 */
	public String getTimeDifference(int selector)
	{
		String s = new String();

		int hour = 0;
		int minute = 0;
		int dt = 0;
		hour = fromBcd(toUnsigned(data[0x79]));
		minute = fromBcd(toUnsigned(data[0x7A]));
		dt = fromBcd(toUnsigned(data[0x7B]));
		if (selector == 0)
		{
			if (dt <= minute)
				minute = minute - dt;
			else
			{
				minute = (60 + (minute - dt));
				hour--;
			}
		}
		else
		{
			if (dt + minute < 60) minute = dt + minute;
			else
			{
				minute = dt + minute - 60;
				hour++;
			}
		}
		s = s + hour + ":" + minute;
		return s;
	}

	/**
	 * Same decoding as getAltitudeRange. AXN reads data[27]/[28] with the 0x300 offset and top-bit
	 * negation; others read 0x5C/0x5D and negate when the top bit is clear.
	 */
	public static int getMinAltitude()
	{
		int ret = 0;
		if (monitorType.startsWith("AXN"))
		{
			ret = ((data[28] & 0x7F) << 8) + toUnsigned(data[27]) - 0x100 * 3;
			if ((data[28] & 0x80) != 0)
			{
				ret = -ret;
			}
		}
		else
		{
			ret = ((data[0x5d] & 0x7F) << 8) + toUnsigned(data[0x5c]);
			if ((data[0x5d] & 0x80) == 0)
			{
				ret = -ret;
			}
		}
		return ret;
	}

	/**
	 * Counterpart of getMinAltitude, reading data[25]/[26] for AXN and 0x60/0x61 otherwise.
	 */
	public static int getMaxAltitude()
	{
		int ret = 0;
		if (monitorType.startsWith("AXN"))
		{
			ret = ((data[26] & 0x7F) << 8) + toUnsigned(data[25]) - 0x100 * 3;
			if ((data[26] & 0x80) != 0)
			{
				ret = -ret;
			}
		}
		else
		{
			ret = ((data[0x61] & 0x7F) << 8) + toUnsigned(data[0x60]);
			if ((data[0x61] & 0x80) == 0)
			{
				ret = -ret;
			}
		}
		return ret;
	}

	public static int getMaxCadence()
	{
		return toUnsigned(data[0x5B]);
	}

	public static int getMaxHeartRate()
	{
		if (monitorType.startsWith("AXN"))
		{
			return toUnsigned(data[0x10]);
		}
		else
		{
			return toUnsigned(data[0x14]);
		}
	}

	/**
	 * The same 12-bit value getPowerStrings returns second: the high nibble of 0x68 plus
	 * data[0x69] << 4.
	 */
	public static int getMaxPower()
	{
		int ret = 0;
		int a;
		int b;
		int c;
		int d;
		a = 0;
		b = toUnsigned(data[0x68]);
		c = (b >> 4);
		d = toUnsigned(data[0x69]) << 4;
		b = a + c + d;
		ret = b;
		return ret;
	}

	public static int getMaxSpeed()
	{
		int ret = 0;
		int a;
		int b;
		int c;
		int d;
		a = (toUnsigned(data[0x58]) & 0xF0) >> 4;
		b = toUnsigned(data[0x59]) << 4;
		c = a + b;
		// The same 12 bits as getSpeedStrings' second value, scaled by 80/128 in integer math.
		// Example: data[0x59] = 0x14 with a zero nibble → 320 * 80 / 128 = 200.
		d = c * 80 / 128;
		ret = d;
		return ret;
	}

	/**
	 * A clear bit in data[8] counts as enabled. Bits 0 and 1 are counted for every type, and bits
	 * 2–5 only for AXN700, so the result ranges from 0 to 6.
	 */
	public static int countEnabledAlarms()
	{
		int i, ret = 0;
		i = toUnsigned(data[0x08]);
		if ((i & 0x01) == 0) ret++;
		if ((i & 0x02) == 0) ret++;
		if (monitorType.equals("AXN700"))
		{
			if ((i & 0x04) == 0) ret++;
			if ((i & 0x08) == 0) ret++;
			if ((i & 0x10) == 0) ret++;
			if ((i & 0x20) == 0) ret++;
		}
		return ret;
	}

	/**
	 * Counts the even bits (0, plus 2 and 4 for AXN700), so together with countEnabledSignals it
	 * adds up to countEnabledAlarms.
	 */
	public static int countEnabledWarnings()
	{
		int i, ret = 0;
		i = toUnsigned(data[0x08]);
		if ((i & 0x01) == 0) ret++;
		if (monitorType.equals("AXN700"))
		{
			if ((i & 0x04) == 0) ret++;
			if ((i & 0x10) == 0) ret++;
		}
		return ret;
	}

	/**
	 * Counts the odd bits: 1, plus 3 and 5 for AXN700.
	 */
	public static int countEnabledSignals()
	{
		int i, ret = 0;
		i = toUnsigned(data[0x08]);
		if ((i & 0x02) == 0) ret++;
		if (monitorType.equals("AXN700"))
		{
			if ((i & 0x08) == 0) ret++;
			if ((i & 0x20) == 0) ret++;
		}
		return ret;
	}

	/**
	 * Selector 1 to 3 picks a bit pair in data[8], and row 0 or 1 picks within it. When that bit
	 * is clear, it returns the byte at 0x24 + 2*(selector - 1) + row, otherwise -1. Example:
	 * selector 2, row 1 → bit 0x08, byte 0x27.
	 */
	public static int getAlarmValue(int selector, int row)
	{
		int a = 0;
		int ret = -1;

		if (monitorType.equals("AXN500"))
		{
			if (selector == 2 || selector == 3) ret = -1;
		}
		a = toUnsigned(data[0x08]);
		// Rows other than 0 and 1, and selectors outside 1 to 3, also fall through to -1.
		if (selector == 1)
			switch (row)
			{
				case 0:
					if ((a & 0x01) == 0x00)
					{
						return toUnsigned(data[0x24]);
					}
					break;
				case 1:
					if ((a & 0x02) == 0x00)
					{
						return toUnsigned(data[0x25]);
					}
					break;
			}
		else if (selector == 2)
			switch (row)
			{
				case 0:
					if ((a & 0x04) == 0x00)
					{
						return toUnsigned(data[0x26]);
					}
					break;

				case 1:
					if ((a & 0x08) == 0x00)
					{
						return toUnsigned(data[0x27]);
					}
					break;
				default:
					break;
			}
		else if (selector == 3)
			switch (row)
			{
				case 0:
					if ((a & 0x10) == 0x00)
					{
						return toUnsigned(data[0x28]);
					}
					break;
				case 1:
					if ((a & 0x20) == 0x00)
					{
						return toUnsigned(data[0x29]);
					}
					break;
				default:
					break;
			}
		return ret;
	}

	public int getCategoryPercent(int line, int index)
	{
		String s = new String();

		int seconds = 0;
		int minutes = 0;
		int hours = 0;

		if (line == 1)
		{
			switch (index)
			{
				case 0:
					seconds = fromBcd(toUnsigned(data[0x2A]));
					minutes = fromBcd(toUnsigned(data[0x2B]));
					hours = fromBcd(toUnsigned(data[0x2C]));
					break;
				case 1:
					seconds = fromBcd(toUnsigned(data[0x2D]));
					minutes = fromBcd(toUnsigned(data[0x2E]));
					hours = fromBcd(toUnsigned(data[0x2F]));
					break;
				case 2:
					seconds = fromBcd(toUnsigned(data[0x30]));
					minutes = fromBcd(toUnsigned(data[0x31]));
					hours = fromBcd(toUnsigned(data[0x32]));
					break;
				default:
			}
		}
		else if (line == 2)
		{
			switch (index)
			{
				case 0:
					seconds = fromBcd(toUnsigned(data[0x33]));
					minutes = fromBcd(toUnsigned(data[0x34]));
					hours = fromBcd(toUnsigned(data[0x35]));
					break;
				case 1:
					seconds = fromBcd(toUnsigned(data[0x36]));
					minutes = fromBcd(toUnsigned(data[0x37]));
					hours = fromBcd(toUnsigned(data[0x38]));
					break;
				case 2:
					seconds = fromBcd(toUnsigned(data[0x39]));
					minutes = fromBcd(toUnsigned(data[0x3A]));
					hours = fromBcd(toUnsigned(data[0x3B]));
					break;
				default:
			}
		}
		else
		{
			switch (index)
			{
				case 0:
					seconds = fromBcd(toUnsigned(data[0x3C]));
					minutes = fromBcd(toUnsigned(data[0x3D]));
					hours = fromBcd(toUnsigned(data[0x3E]));
					break;
				case 1:
					seconds = fromBcd(toUnsigned(data[0x3F]));
					minutes = fromBcd(toUnsigned(data[0x40]));
					hours = fromBcd(toUnsigned(data[0x41]));
					break;
				case 2:
					seconds = fromBcd(toUnsigned(data[0x42]));
					minutes = fromBcd(toUnsigned(data[0x43]));
					hours = fromBcd(toUnsigned(data[0x44]));
					break;
				default:
			}
		}
		int total_seconds = 0;
		// The total uses BCD bytes 0x0C–0x0E, and a zero total makes the division throw
		// ArithmeticException.
		total_seconds = fromBcd(toUnsigned(data[0x0D] & 0x7F)) * 60
			+ fromBcd(toUnsigned(data[0x0E])) * 60 * 60
			+ fromBcd(toUnsigned(data[0x0C]));
		int percent = ((60 * 60 * hours + 60 * minutes + seconds)) * 100 / total_seconds;

		return percent;
	}

	/**
	 * Returns "hh:mm:" and "ss percent" for one category.
	 */
	public String[] getCategoryTimes(int line, int index)
	{
		int seconds = 0;
		int minutes = 0;
		int hours = 0;

		int total_seconds = 0;
		total_seconds = fromBcd(toUnsigned(data[0x0D] & 0x7F))
			* 60 + fromBcd(toUnsigned(data[0x0E])) * 60 * 60
			+ fromBcd(toUnsigned(data[0x0C]));
		int percent = 0;

		seconds = 0;
		minutes = 0;
		hours = 0;
		if (line == 0)
		{
			switch (index)
			{
				case 0:
					percent = 100 - (getCategorySeconds(0, 1) + getCategorySeconds(0, 2)) * 100 / total_seconds;
					break;
				case 1:
					percent = (getCategorySeconds(0, 1) * 100) / total_seconds;
					break;
				case 2:
					percent = (getCategorySeconds(0, 2) * 100) / total_seconds;
					break;
				default:
					break;
			}

			// Splits seconds into parts. Example: 3725 → 1 h, 2 min, 5 s → "01:02:" and "05
			// <percent>".
			seconds = getCategorySeconds(line, index);
			hours = seconds / 3600;
			minutes = (seconds - hours * 3600) / 60;
			seconds = seconds - (3600 * hours) - minutes * 60;
		}
		else
		{
			switch (index)
			{
				case 0:
					percent = 100 - getCategoryPercent(line, 2) - getCategoryPercent(line, 1);
					break;
				case 1:
					percent = getCategoryPercent(line, index);
					break;
				case 2:
					percent = getCategoryPercent(line, index);
					break;
				default:
					break;
			}
			seconds = getCategorySeconds(line, index);
			hours = seconds / 3600;
			minutes = (seconds - hours * 3600) / 60;
			seconds = seconds - (3600 * hours) - minutes * 60;
		}
		String h = "";
		if (hours < 10) h = h + "0";
		h = h + hours + ":";
		String m = h;
		if (minutes < 10) m = m + "0";
		m = m + minutes + ":";
		String sec = "";
		if (seconds < 10) sec = sec + "0";
		sec = sec + seconds + " " + percent;
		String[] str = new String[2];
		str[0] = m;
		str[1] = sec;
		return str;
	}

	public int getCategorySeconds(int line, int index)
	{
		int seconds = 0;
		int minutes = 0;
		int hours = 0;
		boolean speed = (line == 1) || (line == 0);
		boolean distance = (line == 2) || (line == 0);
		boolean time = (line == 3) || (line == 0);
		if (speed)
		{
			switch (index)
			{
				case 0:
					seconds = seconds + fromBcd(toUnsigned(data[0x2A]));
					minutes = minutes + fromBcd(toUnsigned(data[0x2B]));
					hours = hours + fromBcd(toUnsigned(data[0x2C]));
					break;
				case 1:
					seconds += fromBcd(toUnsigned(data[0x2D]));
					minutes += fromBcd(toUnsigned(data[0x2E]));
					hours += fromBcd(toUnsigned(data[0x2F]));
					break;
				case 2:
					seconds += fromBcd(toUnsigned(data[0x30]));
					minutes += fromBcd(toUnsigned(data[0x31]));
					hours += fromBcd(toUnsigned(data[0x32]));
					break;
				default:
					seconds += 0;
					minutes += 0;
					hours += 0;
					break;
			}
		}
		if (distance)
		{
			switch (index)
			{
				case 0:
					seconds += fromBcd(toUnsigned(data[0x33]));
					minutes += fromBcd(toUnsigned(data[0x34]));
					hours += fromBcd(toUnsigned(data[0x35]));
					break;
				case 1:
					seconds += fromBcd(toUnsigned(data[0x36]));
					minutes += fromBcd(toUnsigned(data[0x37]));
					hours += fromBcd(toUnsigned(data[0x38]));
					break;
				case 2:
					seconds += fromBcd(toUnsigned(data[0x39]));
					minutes += fromBcd(toUnsigned(data[0x3A]));
					hours += fromBcd(toUnsigned(data[0x3B]));
					break;
				default:
					seconds += 0;
					minutes += 0;
					hours += 0;
					break;
			}
		}
		if (time)
		{
			switch (index)
			{
				case 0:
					seconds += fromBcd(toUnsigned(data[0x3C]));
					minutes += fromBcd(toUnsigned(data[0x3D]));
					hours += fromBcd(toUnsigned(data[0x3E]));
					break;
				case 1:
					seconds += fromBcd(toUnsigned(data[0x3F]));
					minutes += fromBcd(toUnsigned(data[0x40]));
					hours += fromBcd(toUnsigned(data[0x41]));
					break;
				case 2:
					seconds += fromBcd(toUnsigned(data[0x42]));
					minutes += fromBcd(toUnsigned(data[0x43]));
					hours += fromBcd(toUnsigned(data[0x44]));
					break;
				default:
					seconds += 0;
					minutes += 0;
					hours += 0;
					break;
			}
		}
		return seconds + 60 * minutes + 60 * 60 * hours;
	}

	/**
	 * Type 1 reads a 16-bit little-endian value at 17/18, and any other type reads 19/20.
	 */
	public static String[] getSpeedInfo(int type)
	{
		String ret = new String();
		int a = 0;
		a = toUnsigned(data[9]);
		boolean imp = false;
		// Bit 2 of data[9] chooses between the two scalings below, independently of the isImperial
		// flag.
		if ((a & 2) == 2) imp = true;
		int avgspeed = 0;
		if (type == 1)
		{
			avgspeed = toUnsigned(data[17]) + (toUnsigned(data[18]) << 8);
		}
		else
		{
			avgspeed = toUnsigned(data[19]) + (toUnsigned(data[20]) << 8);
		}
		// Example without the data[9] bit: raw 64 → 60*64/32 = 120. Without the imperial flag this
		// becomes 120*3048/10000 = 36.
		if (imp)
			avgspeed = 60 * 60 * avgspeed / 32;
		else
			avgspeed = 60 * avgspeed / 32;
		if (!isImperial())
		{
			avgspeed = avgspeed * 3048 / 10000;
		}
		ret = ret + avgspeed;
		String unit;
		if (isImperial())
			unit = Strings.getString(0x3D);
		else
			unit = Strings.getString(0x4B);
		String[] item = new String[]{ret, unit};
		return item;
	}

}

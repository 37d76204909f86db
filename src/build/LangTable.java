import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/*
 * Build step: turns the readable string table (lines "nr=text", "\n" for a new line)
 * into the binary table that Strings reads: at byte nr*2 a big-endian short with the
 * offset of the string nr, written as DataOutput.writeUTF.
 */
public class LangTable {
	public static void main(String[] args) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			int eq = line.indexOf('=');
			int nr = Integer.parseInt(line.substring(0, eq).trim());
			// Numbers must run 0, 1, 2 … with no gap or repeat, so string nr sits at list index nr
			// and its offset lands at byte nr*2.
			if (nr != texts.size()) throw new IllegalArgumentException("string " + texts.size() + " expected, found " + nr);
			texts.add(line.substring(eq + 1).replace("\\n", "\n"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream table = new DataOutputStream(new FileOutputStream(Files.createDirectories(Paths.get(args[1]).getParent()).resolve(Paths.get(args[1]).getFileName()).toFile()));
		DataOutputStream strings = new DataOutputStream(body);
		for (String text : texts) {
			// Offsets count from the file start: the offset table comes first, then the strings.
			// For 3 texts, string 0 is at 6 and string 1 is at 6 plus the writeUTF size of string
			// 0 (2 length bytes plus its encoded bytes).
			table.writeShort(texts.size() * 2 + strings.size());
			strings.writeUTF(text);
		}
		// The strings go after the whole offset table, which is why each offset above adds
		// texts.size() * 2.
		body.writeTo(table);
		table.close();
	}
}

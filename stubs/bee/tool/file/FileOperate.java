package bee.tool.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the bee.tool library's FileOperate, which no registry serves.
 */
public class FileOperate {

	/**
	 * Writes the content to the file as UTF-8, replacing what it held.
	 */
	public static void write(String filepath, String content) throws IOException {
		Files.write(Paths.get(filepath), content.getBytes(StandardCharsets.UTF_8));
	}
}

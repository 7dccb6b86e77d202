package replacementserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a multipart/form-data body, also when it comes chunked (the app's uploads have no length):
 * text parts become form fields, parts with a file name are kept in temporary files.
 */
class FormBody {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	static void read(InputStream in, Map<String, String> headers, Map<String, String> params, Map<String, String> files)
			throws IOException {
		byte[] body = "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? dechunk(in)
				: readFully(in, Integer.parseInt(headers.get("content-length")));
		Matcher boundaryValue = BOUNDARY.matcher(headers.get("content-type"));
		boundaryValue.find();
		byte[] boundary = ("\r\n--" + boundaryValue.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		// With a line break in front, every boundary, the first one too, reads "\r\n--boundary".
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int start = indexOf(data, boundary, 0);
		while (start >= 0) {
			int partStart = start + boundary.length;
			if (data.length < partStart + 2 || (data[partStart] == '-' && data[partStart + 1] == '-')) {
				break;
			}
			int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			int end = indexOf(data, boundary, headersEnd);
			String partHeaders = new String(data, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
			int contentStart = headersEnd + 4;
			Matcher name = NAME.matcher(partHeaders);
			Matcher fileName = FILE_NAME.matcher(partHeaders);
			if (name.find()) {
				if (fileName.find()) {
					File file = File.createTempFile("upload", ".part");
					file.deleteOnExit();
					Files.write(file.toPath(), Arrays.copyOfRange(data, contentStart, end));
					files.put(name.group(1), file.getPath());
					params.put(name.group(1), fileName.group(1));
				} else {
					params.put(name.group(1), new String(data, contentStart, end - contentStart, StandardCharsets.UTF_8));
				}
			}
			start = end;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private static byte[] dechunk(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true) {
			String size = readLine(in).trim();
			int length = Integer.parseInt(size.contains(";") ? size.substring(0, size.indexOf(';')) : size, 16);
			if (length == 0) {
				readLine(in);
				return out.toByteArray();
			}
			out.write(readFully(in, length));
			readLine(in);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			line.append((char) c);
		}
		return line.toString();
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		int read = 0;
		while (read < length) {
			int n = in.read(data, read, length - read);
			if (n < 0) {
				throw new IOException("body ended early");
			}
			read += n;
		}
		return data;
	}
}

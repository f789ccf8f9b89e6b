/*
 * Part of the backend stand-in: reads a multipart/form-data body. Text parts become parameters;
 * each file part is stored under files/uploads (a fresh name that keeps its extension) and its
 * parameter names the stored file's path below the server ("files/uploads/<name>"). The paths of all
 * stored files, in order, are in the parameter "_files", separated by commas.
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

class Multipart {
    static void parse(byte[] body, String contentType, Map<String, String> params, File uploads) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delimiter = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        StringBuilder files = new StringBuilder();
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2;
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName == null) {
                    params.put(name, new String(body, contentStart, contentEnd - contentStart, StandardCharsets.UTF_8));
                } else {
                    uploads.mkdirs();
                    int dot = fileName.lastIndexOf('.');
                    String stored = UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : fileName.substring(dot));
                    byte[] content = new byte[contentEnd - contentStart];
                    System.arraycopy(body, contentStart, content, 0, content.length);
                    Files.write(new File(uploads, stored).toPath(), content);
                    String path = "files/uploads/" + stored;
                    params.put(name, path);
                    files.append(files.length() == 0 ? "" : ",").append(path);
                }
            }
            start = next;
        }
        params.put("_files", files.toString());
    }

    private static String attribute(String headers, String key) {
        String marker = key + "=\"";
        int i = headers.indexOf("; " + marker);
        if (i < 0) {
            return null;
        }
        int from = i + 2 + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

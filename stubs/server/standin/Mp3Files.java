// Stand-in for the app's chapter-audio host (mp3.bibleapp.example, CC.get_mp3_server_path_audio_ver):
// it makes a plain placeholder file for each request instead of serving real recordings, sized as
// the app's mp3-size database (src/main/sql/mp3_filesize_2407.sql) says: 1000 + unit_code bytes.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /audio/&lt;ver&gt;/&lt;ver&gt;_&lt;unit_code&gt;.fenvavel (unit_code = book * 1000 + chapter) -&gt;
 * 1000 + unit_code bytes (a text line naming the file, then zero bytes), with Content-Length;
 * any other path 404.
 */
final class Mp3Files {
    private static final Pattern PATH = Pattern.compile("/audio/(\\w+)/(\\w+)_(\\d+)\\.fenvavel");

    private Mp3Files() {}

    static void handle(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        Matcher m = PATH.matcher(ex.getRequestURI().getPath());
        int unitCode = m.matches() && m.group(1).equals(m.group(2)) ? Integer.parseInt(m.group(3)) : 0;
        if (unitCode / 1000 < 1 || unitCode / 1000 > 66 || unitCode % 1000 < 1) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = new byte[1000 + unitCode];
        byte[] head = ("stand-in audio " + m.group(2) + "_" + unitCode + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, out, 0, head.length);
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }
}

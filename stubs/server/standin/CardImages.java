// Stand-in for the card image hosts (push.cardhost.example, push.bibleapp.example): the real card
// images can't be had, so every card name is answered with one plain placeholder image made here.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** GET /bible365/&lt;name&gt; (the app's CC.getCardImgName_iUcodeLL, "&lt;code&gt;.jpg") -> a plain 800x564 JPEG. */
final class CardImages {
    private static byte[] placeholder;

    private CardImages() {}

    static void handle(HttpExchange ex) throws IOException {
        byte[] out = image();
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static synchronized byte[] image() throws IOException {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(800, 564, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xEE, 0xE8, 0xDC));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", bytes);
            placeholder = bytes.toByteArray();
        }
        return placeholder;
    }
}

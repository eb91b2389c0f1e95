// Stand-in for the content server's images: QrCode.ashx answers a real QR code (PNG) of the
// requested mini-program path or of the unit's PDF page, and books/images/<name> a plain solid
// placeholder cover (PNG) for every image name in stubs/data/content.json.
package com.garnerel.stub;

import static com.garnerel.stub.StubServer.intOf;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

final class Images {
    private Images() {}

    private static StubServer.Reply png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Reply(200, "image/png", out.toByteArray());
    }

    /** path=<page>&width=<px>&func=<n>, or pdf=1&width=<px>&bundle=<book>&class=<unit>. */
    static StubServer.Reply qrCode(Map<String, String> q) throws Exception {
        String text = intOf(q, "pdf") == 1
                ? "https://media.example/wxapp/showpdf.aspx?id=" + intOf(q, "bundle") + "&sub=" + intOf(q, "class")
                : q.getOrDefault("path", "");
        if (text.isEmpty()) return StubServer.notFound();
        int width = Math.max(64, Math.min(1024, intOf(q, "width") > 0 ? intOf(q, "width") : 200));
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, width,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 1));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        return png(img);
    }

    static StubServer.Reply cover(String name) throws Exception {
        if (!Content.hasImage(name)) return StubServer.notFound();
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 120, 160);
        g.dispose();
        return png(img);
    }
}

// Stand-in for the school's API server: makes the bytes of the downloadable files listed in
// stubs/data/school.json (a minimal PDF, a small PNG, deterministic bytes for videos and APKs).
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class StubFiles {

    private StubFiles() {
    }

    /** Content-Type for a file type of the data file ("pdf", "png", "mp4", "apk"). */
    static String contentType(String type) {
        switch (type) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "mp4": return "video/mp4";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    /** Bytes of one file described in the data file. */
    static byte[] make(JsonObject f) throws IOException {
        String name = f.get("name").getAsString();
        String type = f.get("type").getAsString();
        switch (type) {
            case "pdf":
                return pdf(f.has("title") ? f.get("title").getAsString() : name);
            case "png":
                int color = Integer.parseInt(f.get("color").getAsString().replace("#", ""), 16);
                return png(f.get("width").getAsInt(), f.get("height").getAsInt(), color);
            default:
                return filler(name, type, f.has("size") ? f.get("size").getAsInt() : 4096);
        }
    }

    /** A minimal valid one-page PDF showing the title (ASCII only). */
    static byte[] pdf(String title) {
        String text = title.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 30 100 Td (" + text + ") Tj ET\n";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "endstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            sb.append(String.format("%010d 00000 n \n", off));
        }
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A small RGB PNG: a checker pattern of the given colour and white. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < width; x++) {
                    int c = ((x / 8 + y / 8) % 2 == 0) ? rgb : 0xFFFFFF;
                    z.write((c >> 16) & 0xFF);
                    z.write((c >> 8) & 0xFF);
                    z.write(c & 0xFF);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter, no interlace
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Deterministic bytes of the given size, with an MP4 "ftyp" box or a ZIP signature at the start. */
    static byte[] filler(String name, String type, int size) {
        byte[] b = new byte[size];
        new Random(name.hashCode()).nextBytes(b);
        byte[] head;
        if (type.equals("mp4")) {
            head = new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        } else if (type.equals("apk")) {
            head = new byte[] {'P', 'K', 3, 4};
        } else {
            head = new byte[0];
        }
        System.arraycopy(head, 0, b, 0, Math.min(head.length, size));
        return b;
    }
}

package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The 3D model resources of the furniture layout (3dmodel/download/, R.string.download_3dmodel_url):
 * a zip with an obj/ folder, one OBJ per piece of furniture, which ModelDownloadManager saves as
 * 3dmodel.zip and unzips beside it. Each piece is a box of its length, width and height (mm, as the
 * app's FurnitureModel has them), written in metres.
 */
final class Models implements StubServer.Area {
    private static final Object[][] PIECES = {
            {"shuangrenchuang", 2300, 1800, 600},
            {"danrenchuang", 2000, 1200, 600},
            {"sanrenshafa", 1770, 700, 700},
            {"chaji", 1200, 600, 380},
            {"yigui", 880, 600, 2200},
            {"canzhuozuhe", 1750, 1750, 850},
            {"bingxiang", 680, 700, 1700},
            {"matong", 750, 500, 900},
    };

    private byte[] zip;

    @Override
    public void register(StubServer server) {
        server.on("/measure/open/3dmodel/download/", call -> call.send(200, "application/zip", zip()));
    }

    private synchronized byte[] zip() throws IOException {
        if (zip == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                out.putNextEntry(new ZipEntry("obj/"));
                out.closeEntry();
                for (Object[] piece : PIECES) {
                    out.putNextEntry(new ZipEntry("obj/" + piece[0] + ".obj"));
                    out.write(box((String) piece[0], (Integer) piece[1], (Integer) piece[2], (Integer) piece[3]));
                    out.closeEntry();
                }
            }
            zip = bytes.toByteArray();
        }
        return zip;
    }

    /** A box with its base centred on the origin, y up. */
    private static byte[] box(String name, int length, int width, int height) {
        float x = length / 2000f, z = width / 2000f, y = height / 1000f;
        StringBuilder obj = new StringBuilder("o " + name + "\n");
        for (float vy : new float[]{0, y}) {
            obj.append(String.format(Locale.ROOT, "v %f %f %f\nv %f %f %f\nv %f %f %f\nv %f %f %f\n",
                    -x, vy, -z, x, vy, -z, x, vy, z, -x, vy, z));
        }
        obj.append("f 1 2 3 4\nf 5 8 7 6\nf 1 5 6 2\nf 2 6 7 3\nf 3 7 8 4\nf 4 8 5 1\n");
        return obj.toString().getBytes(StandardCharsets.UTF_8);
    }
}

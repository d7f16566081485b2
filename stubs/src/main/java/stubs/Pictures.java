// Stand-in pictures of the map servers, for tests and tries only (not real map data).
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the pictures of the map servers: tiles and map images coloured from the numbers
 * of their URL, label SVGs and the 1 x 1 image of the log and analytics servers. Not real map
 * data: see the README.
 */
final class Pictures {

  /** A whole or decimal number, with its sign. */
  private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?");

  /** The 1 x 1 GIF that the log and analytics stand-ins answer. */
  static final byte[] PIXEL_GIF =
      encode(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "gif");

  private Pictures() {
  }

  /**
   * The solid colour for a tile or map image URL. The numbers are taken from the path, or for a
   * map image ({@code .../Map?}) from its level and center; the query never counts otherwise.
   * Hue in degrees = (last number * 137 + the one before * 91 + each earlier one * 53) mod 360,
   * a decimal counting in millionths; saturation 0.55, brightness 0.85, opaque. Tiles one apart
   * in x or in y so differ by at least 91 degrees of hue.
   */
  static int colorFor(String url) {
    String rest = url.replaceFirst("^[A-Za-z]+://[^/]*", "");
    int q = rest.indexOf('?');
    String path = q < 0 ? rest : rest.substring(0, q);
    String source = path;
    if (path.endsWith("/Map") && q >= 0) {
      String query = rest.substring(q + 1);
      source = param(query, "level") + "/" + param(query, "center");
    }
    List<Long> numbers = new ArrayList<>();
    Matcher m = NUMBER.matcher(source);
    while (m.find()) {
      String t = m.group();
      numbers.add(t.contains(".") ? Math.round(Double.parseDouble(t) * 1e6) : Long.parseLong(t));
    }
    long hue = 0;
    for (int i = 0; i < numbers.size(); i++) {
      int fromEnd = numbers.size() - 1 - i;
      hue += numbers.get(i) * (fromEnd == 0 ? 137 : fromEnd == 1 ? 91 : 53);
    }
    return Color.HSBtoRGB(Math.floorMod(hue, 360) / 360f, 0.55f, 0.85f) | 0xFF000000;
  }

  /** The value of a query parameter, or "" (empty parts such as "&&" are skipped). */
  static String param(String query, String name) {
    for (String part : query.split("&")) {
      if (part.startsWith(name + "=")) {
        return part.substring(name.length() + 1);
      }
    }
    return "";
  }

  /** A w x h PNG in the given colour, with a 2 px edge of the same colour at 60 %. */
  static byte[] tile(int w, int h, int argb) {
    int edge = 0xFF000000 | darker(argb >> 16) << 16 | darker(argb >> 8) << 8 | darker(argb);
    int[] pixels = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        boolean border = x < 2 || y < 2 || x >= w - 2 || y >= h - 2;
        pixels[y * w + x] = border ? edge : argb;
      }
    }
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    image.setRGB(0, 0, w, h, pixels, 0, w);
    return encode(image, "png");
  }

  private static int darker(int channel) {
    return (channel & 0xFF) * 6 / 10;
  }

  /**
   * A 256 x 256 label SVG for tile n: four {@code <text x= y= font-size= fill=>} labels "An-1" to
   * "An-4"; the second sits 3 px right and 2 px down of the first, so those two overlap.
   */
  static byte[] svg(long n) {
    int x1 = 10 + (int) Math.floorMod(n, 50);
    int y1 = 30 + (int) Math.floorMod(n * 7, 50);
    String svg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"256\" height=\"256\">\n"
        + text(x1, y1, 16, "#203060", n, 1)
        + text(x1 + 3, y1 + 2, 16, "#602030", n, 2)
        + text(130, 120 + (int) Math.floorMod(n, 40), 14, "#206030", n, 3)
        + text(30 + (int) Math.floorMod(n * 3, 60), 220, 12, "#303030", n, 4)
        + "</svg>\n";
    return svg.getBytes(StandardCharsets.UTF_8);
  }

  private static String text(int x, int y, int size, String fill, long n, int i) {
    return "  <text x=\"" + x + "\" y=\"" + y + "\" font-size=\"" + size + "\" fill=\"" + fill
        + "\">A" + n + "-" + i + "</text>\n";
  }

  private static byte[] encode(BufferedImage image, String format) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(image, format, out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return out.toByteArray();
  }
}

// Stand-in for the map servers, for tests and tries only (not the real servers): see the README.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for every server that the two map libraries call over plain HTTP (tiles, map images,
 * label SVGs, button art, licence, log and analytics). Not the real servers: see the README.
 * Reached through the JVM settings http.proxyHost / http.proxyPort.
 */
public final class StandInServer {

  /** One request that the stand-in received. */
  public static final class Request {
    /** The full URL, host included (http://host/path?query). */
    public final String url;
    /** The User-Agent header, or null. */
    public final String userAgent;

    Request(String url, String userAgent) {
      this.url = url;
      this.userAgent = userAgent;
    }
  }

  /** The tile-set version that the stand-in's latest/json names. */
  static final String TILE_VERSION = "20261201";

  /**
   * The system property holding the running server and its request list. Robolectric loads this
   * class once per sandbox class loader, so a static field alone would not make it once per JVM;
   * the property holds JDK types only, which every loader shares.
   */
  private static final String SHARED = "stubs.StandInServer.shared";

  private static StandInServer instance;

  private final HttpServer server;
  /** {url, userAgent} of each request, oldest first. */
  private final List<String[]> log;

  private StandInServer(HttpServer server, List<String[]> log) {
    this.server = server;
    this.log = log;
  }

  /**
   * Starts the stand-in once for this JVM on a free loopback port (later calls return the same
   * one) and points http.proxyHost / http.proxyPort at it.
   */
  @SuppressWarnings("unchecked")
  public static synchronized StandInServer start() {
    Properties props = System.getProperties();
    synchronized (props) {
      Object[] shared = (Object[]) props.get(SHARED);
      if (shared == null) {
        StandInServer s = open(0);
        shared = new Object[] {s.server, s.log};
        props.put(SHARED, shared);
      }
      if (instance == null || instance.server != shared[0]) {
        instance = new StandInServer((HttpServer) shared[0], (List<String[]>) shared[1]);
      }
    }
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(instance.port()));
    System.setProperty("http.nonProxyHosts", "");
    return instance;
  }

  /** Opens and starts a server on 127.0.0.1 at the port (0: a free one). */
  private static StandInServer open(int port) {
    try {
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      StandInServer s = new StandInServer(server, new CopyOnWriteArrayList<>());
      server.createContext("/", s::handle);
      server.setExecutor(Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in server");
        t.setDaemon(true);
        return t;
      }));
      // The dispatcher thread inherits daemon status from the thread that starts the server, so
      // a daemon starts it: the stand-in never keeps a test JVM alive.
      Thread starter = new Thread(server::start);
      starter.setDaemon(true);
      starter.start();
      starter.join();
      return s;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException(e);
    }
  }

  /** The requests received so far, oldest first (a copy). */
  public List<Request> requests() {
    return requests("");
  }

  /** The requests received so far whose URL contains the given text. */
  public List<Request> requests(String urlPart) {
    List<Request> list = new ArrayList<>();
    for (String[] r : log) {
      if (r[0].contains(urlPart)) {
        list.add(new Request(r[0], r[1]));
      }
    }
    return list;
  }

  /** Forgets the requests received so far. */
  public void clearRequests() {
    log.clear();
  }

  /** The port it listens on. */
  public int port() {
    return server.getAddress().getPort();
  }

  /**
   * The solid colour (ARGB) that the stand-in paints inside the thin edge of the tile or map
   * image that this URL asks for, so that a test can tell tiles apart by a pixel.
   */
  public static int colorFor(String url) {
    return Pictures.colorFor(url);
  }

  /** Runs the stand-in alone on the port given as argument. */
  public static void main(String[] args) throws Exception {
    StandInServer s = open(Integer.parseInt(args[0]));
    System.out.println("stand-in server on 127.0.0.1:" + s.port() + " (use it as HTTP proxy)");
    Thread.currentThread().join();
  }

  /** Records the request and answers it; HEAD gets the headers of GET. */
  private void handle(HttpExchange ex) throws IOException {
    try {
      URI uri = ex.getRequestURI();
      String host = uri.getHost();
      String url = uri.toString();
      if (host == null) {
        host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        url = "http://" + host + url;
      }
      log.add(new String[] {url, ex.getRequestHeaders().getFirst("User-Agent")});
      String where = host.replaceFirst(":\\d+$", "").toLowerCase() + uri.getRawPath();
      String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
      Reply reply = answer(where, query, url);
      ex.getResponseHeaders().set("Content-Type", reply.type);
      if (ex.getRequestMethod().equals("HEAD")) {
        ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        ex.sendResponseHeaders(reply.status, -1);
      } else {
        ex.sendResponseHeaders(reply.status, reply.body.length);
        ex.getResponseBody().write(reply.body);
      }
    } finally {
      ex.close();
    }
  }

  /** An answer: status, content type and body. */
  private record Reply(int status, String type, byte[] body) {
    Reply(String type, String text) {
      this(200, type, text.getBytes(StandardCharsets.UTF_8));
    }
  }

  /** The answer for host + path (and, for a map image, its query). */
  private static Reply answer(String where, String query, String url) throws IOException {
    if (where.matches("labs\\.(tiles|tileprovider)\\.example/auth/auth")) {
      return new Reply("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
          + "<response><result>ng</result></response>");
    }
    if (where.equals("cm01.tileprovider.example/m2/latest/json")) {
      return new Reply("application/json",
          "{\"status\":\"ok\",\"result\":{\"tileVersion\":\"" + TILE_VERSION + "\"}}");
    }
    if (where.matches("cm0[12]\\.tileprovider\\.example/m2/tile/\\d{1,9}/\\d{1,9}/\\d{1,9}\\.png"
        + "|cm01\\.belralor\\.co\\.jp/m/[^/]+/Tile/-?\\d{1,9}/-?\\d{1,9}_-?\\d{1,9}"
        + "|labs\\.tiles\\.example/blog/member/svg/01/000/000/001/-?\\d{1,9}\\.png")) {
      return new Reply(200, "image/png", Pictures.tile(256, 256, colorFor(url)));
    }
    String size = Pictures.param(query, "size");
    if (where.matches("cm01\\.belralor\\.co\\.jp/m/[^/]+/Map")
        && size.matches("[1-9]\\d{0,2}x[1-9]\\d{0,2}")) {
      String[] wh = size.split("x");
      return new Reply(200, "image/png",
          Pictures.tile(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), colorFor(url)));
    }
    if (where.matches("labs\\.tiles\\.example/blog/member/svg/01/000/000/001/-?\\d{1,9}\\.svg")) {
      long n = Long.parseLong(where.replaceAll(".*/|\\.svg", ""));
      return new Reply(200, "image/svg+xml", Pictures.svg(n));
    }
    if (where.matches("labs\\.tiles\\.example/blog/member/"
            + "(btn_zoom_(up|down)(_pressed|_disabled)?|copyright1)\\.png")
        || where.equals("labs.maps.example/blog/author/copyright_3d.png")) {
      try (InputStream in = StandInServer.class.getResourceAsStream(
          where.substring(where.lastIndexOf('/') + 1))) {
        return new Reply(200, "image/png", in.readAllBytes());
      }
    }
    if (where.equals("labs.tiles.example/blog/member/scroll.gif")
        || where.equals("www.google-analytics.com/__utm.gif")) {
      return new Reply(200, "image/gif", Pictures.PIXEL_GIF);
    }
    byte[] text = "not served by the stand-in\n".getBytes(StandardCharsets.UTF_8);
    return new Reply(404, "text/plain", text);
  }
}


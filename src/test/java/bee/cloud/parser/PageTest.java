package bee.cloud.parser;

import static org.junit.Assert.*;

import bee.cloud.parser.dom.A;
import bee.cloud.parser.dom.Tag;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loading a page and following its links by URL, against a small HTTP server on 127.0.0.1.
 */
public class PageTest {

	static final Map<String, byte[]> PAGES = new HashMap<String, byte[]>();

	static HttpServer server;

	static String base;

	@BeforeClass
	public static void start() throws Exception {
		// The response header names no charset, so the check in loadsPageByUrl expects the Chinese
		// text to come back right when the parser is given no encoding.
		PAGES.put("/gb.html", "<html><body><div id=\"content\">你好</div></body></html>".getBytes("GB2312"));
		// The page sits two folders deep so that each href form resolves to a different target.
		// For example, ../up.html gives /a/up.html, ./c2.html gives /a/b/c2.html and an empty href
		// gives /a/b/c.html itself. The fifth link wraps an img.
		PAGES.put("/a/b/c.html", ("<html><body><div id=\"nav\"><a href=\"../up.html\">up</a>"
				+ "<a href=\"/a/up.html\" title=\"Up\">abs</a><a href=\"./c2.html\">dot</a><a href=\"\">self</a>"
				+ "<a href=\"/a/up.html\"><img src=\"i.png\"></a><a href=\"c3.html\">plain</a></div></body></html>").getBytes("UTF-8"));
		// Lets resolvesLinks check a base URL that has no path, where ./r.html must resolve to
		// /r.html.
		PAGES.put("/", "<html><body><a href=\"./r.html\">root</a></body></html>".getBytes("UTF-8"));
		PAGES.put("/a/up.html", ("<html><body><div id=\"content\">你好，<b>世界</b><img src=\"x.png\">"
				+ "<span>ad</span></div></body></html>").getBytes("UTF-8"));
		// Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = PAGES.get(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			// A length of -1 sends the 404 with no body, and a 200 gives the exact byte count.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		// Built from the port the server actually bound, since that port is only known after
		// create.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void loadsPageByUrl() {
		assertEquals("你好", new Parser(base + "/gb.html").getText("div[id=content]"));
		Parser parser = new Parser(base + "/a/up.html", "UTF-8");
		// Text from every descendant is joined in document order. The img adds nothing and the
		// span's "ad" is kept.
		assertEquals("你好，世界ad", parser.query("div[id=content]").toText());
		assertEquals("ad", parser.getHtml("div[id=content] > span"));
	}

	@Test
	public void resolvesLinks() {
		List<A> links = new Parser(base + "/a/b/c.html", "UTF-8").excute("div[id=nav] > a");
		assertEquals(base + "/a/up.html", links.get(0).getHref());
		assertEquals(base + "/a/up.html", links.get(1).getHref());
		assertEquals(base + "/a/b/c2.html", links.get(2).getHref());
		// An empty href resolves to the page that holds it.
		assertEquals(base + "/a/b/c.html", links.get(3).getHref());
		assertEquals(base + "/a/b/c3.html", links.get(5).getHref());
		assertEquals(base + "/r.html", new Parser(base, "UTF-8").<A>query("a").getHref());
		// This link has a title, and toText is expected to give "Up" rather than its text "abs".
		// The untitled link below gives its text.
		assertEquals("Up", links.get(1).toText());
		assertEquals("dot", links.get(2).toText());
	}

	@Test
	public void followsLink() {
		Parser parser = new Parser(base + "/a/b/c.html", "UTF-8");
		A up = parser.query("a");
		// Fetches /a/up.html, selects the content div and leaves out the span, so "ad" is missing
		// from the result.
		assertEquals("你好，世界", up.getContentText("div[id=content]", "span"));
		assertEquals("你好，<b>世界</b><img src=\"x.png\">", up.getContentHtml("div[id=content]", "span"));
		// Tag.query returns a list, and its first A is the same ../up.html link.
		A found = parser.<Tag>query("div[id=nav]").<A>query("a").get(0);
		assertEquals("你好，世界ad", found.getContentText("div[id=content]"));
	}

	@Test
	public void findsImagesOfLink() {
		// The index is zero-based, so a:4 is the fifth link, the one that wraps an img.
		A link = new Parser(base + "/a/b/c.html", "UTF-8").query("a:4");
		assertEquals(1, link.getImgs().size());
		// Called between the two image checks, so the second check shows the image list survives
		// toText.
		link.toText();
		assertEquals("i.png", link.getImgs().get(0).getAttribute("src"));
		// This link is built by hand, so it needs an encoding and an expression before getImgs can
		// fetch its target and pick images from the selected part.
		A made = new A().setHref(base + "/a/up.html");
		made.setEncoding("UTF-8");
		made.setExpression("div[id=content]");
		assertEquals("x.png", made.getImgs().get(0).getAttribute("src"));
	}
}

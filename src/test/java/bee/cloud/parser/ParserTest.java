/*
 * Tests selection on fixed HTML strings that are fed in through setHTML. query is expected to
 * return the first match, with its class chosen by tag name, or null when nothing matches. excute
 * returns every match as a list. The selectors cover attribute filters, the child ">" and
 * descendant-space steps, the zero-based ":n" index and comma unions. Further tests cover
 * Collect.collectTable, methods on a single tag and the Expr pattern helpers.
 */
package bee.cloud.parser;

import static org.junit.Assert.*;

import bee.cloud.parser.dom.A;
import bee.cloud.parser.dom.Div;
import bee.cloud.parser.dom.Img;
import bee.cloud.parser.dom.Input;
import bee.cloud.parser.dom.Li;
import bee.cloud.parser.dom.Other;
import bee.cloud.parser.dom.P;
import bee.cloud.parser.dom.Tag;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Selecting from an HTML string, and working with the tags that it gives.
 */
public class ParserTest {

	/**
	 * The div has two p children, one holding a b. The page also has three li, an a wrapping an
	 * img, and an input.
	 */
	static final String PAGE = "<html><body>"
			+ "<div id=\"m\" class=\"box\" title=\"main\"><p>one <b>bold</b></p><p>two</p></div>"
			+ "<ul><li>1</li><li>2</li><li>3</li></ul>"
			+ "<a href=\"/x.html\"><img src=\"pic.png\"></a><input name=\"q\" value=\"v\">"
			+ "</body></html>";

	static Parser parse(String html) {
		Parser parser = new Parser();
		parser.setHTML(html);
		return parser;
	}

	@Test
	public void selectsFromHtmlString() {
		Parser parser = parse(PAGE);
		Div div = parser.query("div[id=m]");
		assertEquals("m", div.getId());
		assertEquals("box", div.getClazz());
		assertEquals("main", div.getTitle());
		// Both forms give 2 because each p is a direct child of the div.
		assertEquals(2, parser.<P>excute("div p").size());
		assertEquals(2, parser.<P>excute("div > p").size());
		// Gives 0 because the p tags sit under the div, not directly under body.
		assertEquals(0, parser.excute("body > p").size());
		// li:1 is the second li, since the index starts at 0.
		assertEquals("2", parser.<Li>query("li:1").toText());
		// An index past the last match gives an empty list, not an error.
		assertTrue(parser.excute("li:5").isEmpty());
		// A comma joins the results: 3 li plus 1 a makes 4.
		assertEquals(4, parser.excute("ul > li, a").size());
		assertTrue(parser.query("a") instanceof A);
		assertTrue(parser.query("a img") instanceof Img);
		assertEquals("q", parser.<Input>query("input").getName());
		// b has no class of its own, so it comes back as Other.
		assertTrue(parser.query("b") instanceof Other);
		assertNull(parser.query("span"));
		assertTrue(parser.excute("").isEmpty());
	}

	@Test
	public void collectsTable() throws Exception {
		String html = "<html><body><table id=\"t\"><tr><td>a1</td><td>a2</td></tr>"
				+ "<tr><td>b1</td><td>b2</td></tr></table></body></html>";
		// Each row that matches the row selector becomes a map. Each column expression is a key,
		// and its value is the text of that expression's match within the row.
		List<Map<String, String>> rows = new Collect().collectTable(html, "table[id=t] > tr",
				new String[] {"td:0", "td:1"});
		assertEquals("[{td:0=a1, td:1=a2}, {td:0=b1, td:1=b2}]", rows.toString());
		// A row selector with no match gives an empty list.
		assertTrue(new Collect().collectTable(html, "table[id=x] > tr", new String[] {"td:0"}).isEmpty());
	}

	@Test
	public void worksWithOneTag() {
		Parser parser = parse(PAGE);
		Div div = parser.query("div[id=m]");
		String html = div.toHtml();
		// The expected HTML leaves out the div's own tag and writes each p as a div.
		assertEquals("<div>one <b>bold</b></div><div>two</div>", html);
		assertEquals("one boldtwo", div.toText());
		// A second call gives the same string, so toHtml does not change the tag.
		assertEquals(html, div.toHtml());
		// The argument names a part to drop. Without p:0 only the second paragraph is left.
		assertEquals("<div>two</div>", div.toHtml("p:0"));
		assertEquals("one bold", div.toText("p:1"));
		assertEquals(2, div.query("p").size());
		assertEquals("two", div.<P>query("p:1").get(0).toText());
		// The regex runs against the class value "box", and group 1 of b(o)x gives "o".
		assertEquals("o", div.attrValue("class", "b(o)x"));
		div.setAttribute("title", "new");
		assertEquals("new", div.attrValue("title"));
		Input input = parser.query("input");
		input.setValue("w");
		assertEquals("w", input.getValue());
	}

	@Test
	public void givesHtmlAndTextOfSelection() {
		Parser parser = parse(PAGE);
		assertEquals("<p>one <b>bold</b></p><p>two</p>", parser.getHtml("div[id=m]"));
		// The text of all three matches is joined into "123".
		assertEquals("123", parser.getText("ul > li"));
		// The input has no content, so its inner HTML is empty.
		assertEquals("", parser.getHtml("input"));
	}

	@Test
	public void selectsInsideTables() {
		// The second table has no id, so a wrong match on the id filter would show as an extra
		// row.
		Parser parser = parse("<html><body><table id=\"t\"><tr><th>h1</th><th>h2</th></tr>"
				+ "<tr><td>a1</td><td>a2</td></tr></table><table><tr><td>o</td></tr></table></body></html>");
		// The child step from table to tr matches even though the HTML has no tbody.
		List<Tag> rows = parser.excute("table[id=t] > tr");
		assertEquals(2, rows.size());
		assertEquals("h2", rows.get(0).query("th:1").get(0).toText());
		assertEquals("a1", rows.get(1).query("td:0").get(0).toText());
	}

	@Test
	public void matchesSelectorPatterns() {
		// match returns only the part of the selector that fits the named pattern, while leftMatch
		// also keeps the text to its left.
		assertEquals("#main", Expr.match("ID", "div#main .x"));
		assertEquals("[href=x]", Expr.match("ATTR", "a[href=x]"));
		assertEquals("div#main", Expr.leftMatch("ID", "div#main"));
		assertNull(Expr.match("CLASS", "div#main"));
	}
}

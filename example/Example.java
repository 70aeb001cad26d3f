import bee.cloud.parser.Parser;
import bee.cloud.parser.dom.A;
import bee.cloud.parser.dom.Tag;

/**
 * A short example: parses an HTML string and prints a selection, its text and a link's attribute.
 */
public class Example {

	public static void main(String[] args) {
		String html = "<html><body><div id=\"news\"><ul>"
				+ "<li><a href=\"/one.html\" title=\"First\">One</a></li>"
				+ "<li><a href=\"/two.html\">Two</a></li>"
				+ "</ul></div></body></html>";
		Parser parser = new Parser();
		parser.setHTML(html);

		System.out.println(parser.getHtml("div[id=news] > ul"));
		for (Tag li : parser.excute("div[id=news] li")) {
			System.out.println(li.toText());
		}
		A link = parser.query("li:1 a");
		System.out.println(link.attrValue("href"));
	}
}

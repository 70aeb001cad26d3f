/*
 * Tests the Util helpers that strip or rewrite HTML, and the saving of data as text or JSON. It
 * also checks how a selector is split into steps and how one step becomes an htmlparser
 * NodeFilter. A further test shows that a ":n" index counts over all matches of a selector, and
 * the last checks TableUtil's rewriting of table selectors. Each file test gets fresh files from
 * the temporary folder rule.
 */
package bee.cloud.parser.util;

import static org.junit.Assert.*;

import bee.cloud.parser.Parser;
import bee.cloud.parser.dom.Tag;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Cleaning and saving, and the selector rules that selection rests on.
 */
public class UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs Util's filter straight through htmlparser over the whole string and counts the nodes it
     * matches, without Parser.
     */
    static int count(String html, String expression) throws Exception {
        return org.htmlparser.Parser.createParser(html, "UTF-8")
                .extractAllNodesThatMatch(Util.toNodeFilter(expression)).size();
    }

    @Test
    public void cleansHtml() {
        // Tags are removed, and so is the trailing newline.
        assertEquals("ab", Util.clearHtml("<p>a<br/>b</p>\n"));
        assertEquals("ok", Util.clearIframe("<iframe src=\"x\"></iframe>ok"));
        // The href attribute is removed but its leading space stays, which leaves "<b >". The
        // iframe is removed too.
        assertEquals("<b >x</b>", Util.clearIframeA("<b href=\"\">x</b><iframe src=\"y\"></iframe>"));
        // Tab and newline go, the link markup goes but keeps its text, and the script goes with
        // its content.
        assertEquals("x", Util.clearEnter("\t<a href=\"u\">x</a><script>s</script>\n"));
        // Markup in the style of Word exports is reduced: P with its class becomes div, and SPAN
        // and o:p are dropped.
        assertEquals("<div>w</div>", Util.clearWord("<P class=MsoNormal><SPAN lang=EN>w</SPAN><o:p></o:p></P>"));
        assertEquals("<div>a</div>", Util.clear("<p style=\"x\">a</p>\n<iframe></iframe>"));
    }

    @Test
    public void savesData() throws Exception {
        assertEquals("{\"k\":\"v\"}", Util.objectToJson(Collections.singletonMap("k", "v")));
        File text = folder.newFile();
        // A String is written as it is, while the list below is written as JSON.
        Util.saveData("as is", text.getPath());
        assertEquals("as is", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
        File json = folder.newFile();
        Util.saveData(Arrays.asList(Collections.singletonMap("td:0", "a1")), json.getPath());
        assertEquals("[{\"td:0\":\"a1\"}]", new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void splitsSelector() {
        // Splits on spaces, and ">" becomes a token of its own. Brackets and the ":2" index stay
        // with their tag.
        assertEquals(Arrays.asList("div[class=a]", ">", "span:2"), Util.match("div[class=a] > span:2"));
        // The space inside the quoted value does not split the step.
        assertEquals(Arrays.asList("div[title='a b']", "p"), Util.match("div[title='a b'] p"));
        assertNull(Util.match(""));
    }

    @Test
    public void buildsNodeFilter() throws Exception {
        String html = "<div id=\"m\"></div><div></div><table id=\"t\"></table><table></table>";
        assertEquals(2, count(html, "div"));
        assertEquals(1, count(html, "div[id=m]"));
        assertEquals(2, count(html, "table"));
        assertEquals(1, count(html, "table[id=t]"));
        // A step with an attribute but no tag gives no filter.
        assertNull(Util.toNodeFilter("[id=m]"));
    }

    @Test
    public void countsPositionOverAllMatches() {
        Parser parser = new Parser();
        parser.setHTML("<html><body><ul><li>1</li><li>2</li></ul><ul><li>3</li></ul></body></html>");
        // The index counts over every li that "ul > li" matches across both lists, not within each
        // list, so li:2 is "3".
        assertEquals("3", parser.<Tag>query("ul > li:2").toText());
    }

    @Test
    public void rewritesTables() {
        // A td step is rewritten to span and keeps its attribute, while other tags pass through
        // unchanged.
        assertEquals("span[class=x]", TableUtil.toExpression("td[class=x]"));
        assertEquals("div", TableUtil.toExpression("div"));
        Parser parser = new Parser();
        parser.setHTML("<html><body><table id=\"t\"><thead><tr><th>h1</th><th>h2</th></tr></thead>"
                + "<tbody><tr><td>a1</td></tr></tbody></table></body></html>");
        assertEquals("h2", parser.<Tag>query("table[id=t] > thead > tr > th:1").toText());
        assertEquals("a1", parser.<Tag>query("table[id=t] > tbody > tr td").toText());
    }
}

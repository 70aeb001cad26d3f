/*
 * Cleans HTML text with regular expressions and runs selector-like queries over htmlparser node
 * lists. match splits a selector string into parts, and filter then walks those parts, narrowing a
 * NodeList step by step through queryChildren and toNodeFilter. A > part limits the next step to
 * direct children, and table parts are reparsed after their markup is renamed. toTag turns matched
 * nodes into the project's Tag objects, copying each attribute through a reflective setter, and
 * results can be serialized to JSON with Jackson or written to a file.
 */
package bee.cloud.parser.util;

import bee.cloud.parser.Expr;
import bee.cloud.parser.dom.A;
import bee.cloud.parser.dom.Div;
import bee.cloud.parser.dom.I;
import bee.cloud.parser.dom.Img;
import bee.cloud.parser.dom.Input;
import bee.cloud.parser.dom.Li;
import bee.cloud.parser.dom.Other;
import bee.cloud.parser.dom.P;
import bee.cloud.parser.dom.Span;
import bee.cloud.parser.dom.Tag;
import bee.cloud.parser.dom.Ul;
import bee.tool.file.FileOperate;
import bee.tool.log.Log;
import bee.tool.string.Format;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.lexer.PageAttribute;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.slf4j.Logger;

public class Util {

    private static final Logger logger = Log.getLogger(Util.class);

    /**
     * Only static helpers; never instantiated.
     */
    private Util() {
    }

    /**
     * 为标签设置属性
     * 
     * @param tag
     * @param name
     * @param value
     */
    public static void setAttr(Tag tag, String name, String value) {
        // A null or empty name is ignored; otherwise the name picks the setter, so href becomes
        // setHref, while data-id yields setData-id, which no method can have.
        if (Format.isEmpty(name))
            return;
        // The setter looked up for class is therefore setClazz rather than setClass.
        if ("class".equalsIgnoreCase(name)) {
            name = "clazz";
        }
        String method = new StringBuilder("set").append(name.substring(0, 1).toUpperCase())
                .append(name.substring(1)).toString();
        try {
            Class<?> cls = tag.getClass();
            // Only a public one-argument String setter, declared or inherited, is found; a missing
            // setter or any exception it throws is swallowed, leaving the attribute unset.
            Method setMethod = cls.getMethod(method, String.class);
            setMethod.invoke(tag, value);
        } catch (Exception e) {
        }
    }

    /**
     * 清除所有标签
     * 
     * @param html
     * @return
     */
    public static String clearHtml(String html) {
        if (Format.isEmpty(html))
            return html;
        // Drops every run from a < to the next >, brackets included, and then passes the text
        // through clearEnter; a < with no later > is left.
        Pattern p = Pattern.compile("(<[^>]*>)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        return clearEnter(m.replaceAll(""));
    }

    /**
     * 清除iframe
     * 
     * @param html
     * @return
     */
    public static String clearIframe(String html) {
        if (Format.isEmpty(html))
            return html;
        // Only the iframe tags themselves go; text between an opening and a closing tag stays.
        Pattern p = Pattern.compile("(<(iframe)[^>]*>)|(</iframe>)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        return clearEnter(m.replaceAll(""));
    }

    /**
     * 清除iframe和a标签中的href
     * 
     * @param html
     * @return
     */
    public static String clearIframeA(String html) {
        if (Format.isEmpty(html))
            return html;
        Pattern p = Pattern.compile("(href=['|\"]*['|\"]\\s?)|(<(iframe)[^>]*>)|(</iframe>)",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        return clearEnter(m.replaceAll(""));
    }

    /**
     * 清除坏标签
     * 
     * @param str
     * @return
     */
    public static String clearEnter(String str) {
        if (Format.isEmpty(str))
            return str;
        Pattern p = Pattern.compile(
                "\t|\r|\n|\f|(<(a)[^>]*>)|(</a>)|(<(iframe)[^>]*>)|(</iframe>)|"
                        + "(<(script)(.*)/>)|(<script(.*)>(.*)</script>)|(<!--(.*)-->)|(/\\*(.*)\\*/)|"
                        + "( on\\w+[\\s+]?=[\"'\\s+]\\(.*\\)[\"'\\s+])", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        // Trimming comes after removal, so whitespace exposed at either end by a removed tag also
        // goes.
        return m.replaceAll("").trim();
    }

    /**
     * metiral word html
     * 
     * @param content
     * @return
     */
    public static String clearWord(String content) {
        // Unlike the other cleaners there is no empty check, so content must be non-null. Span
        // tags are removed and their text kept.
        Pattern p = Pattern.compile("</?SPAN[^>]*>", Pattern.CASE_INSENSITIVE);
        Matcher match = p.matcher(content);
        content = match.replaceAll("");
        // Reluctant and without DOTALL, so only a paragraph whose opening and closing tags share a
        // line becomes a div; its attributes carry over through $2.
        p = Pattern.compile("(<P)([^>]*>.*?)(<\\/P>)", Pattern.CASE_INSENSITIVE);
        match = p.matcher(content);
        content = match.replaceAll("<div$2</div>");
        // class and lang values end at the first space, | or >, while the style value is the whole
        // double-quoted string; each pass removes at most one such attribute per tag.
        p = Pattern.compile("<(\\w[^>]*) class=([^ |>]*)([^>]*)", Pattern.CASE_INSENSITIVE);
        match = p.matcher(content);
        content = match.replaceAll("<$1$3");
        p = Pattern.compile("<(\\w[^>]*) style=\"([^\"]*)\"([^>]*)", Pattern.CASE_INSENSITIVE);
        match = p.matcher(content);
        content = match.replaceAll("<$1$3");
        p = Pattern.compile("<(\\w[^>]*) lang=([^ |>]*)([^>]*)", Pattern.CASE_INSENSITIVE);
        match = p.matcher(content);
        content = match.replaceAll("<$1$3");
        // Removes tags starting with <?xml, an optional backslash allowed before the ?.
        p = Pattern.compile("<\\\\?\\?xml[^>]*>", Pattern.CASE_INSENSITIVE);
        match = p.matcher(content);
        content = match.replaceAll("");
        // Removes any opening or closing tag whose name has a colon prefix, such as <o:p> and
        // </o:p>.
        p = Pattern.compile("<\\/?\\w+:[^>]*>", Pattern.CASE_INSENSITIVE);
        match = p.matcher(content);
        content = match.replaceAll("");
        p = Pattern.compile("/ /");
        match = p.matcher(content);
        content = match.replaceAll(" ");
        return content;
    }

    /**
     * 标签过滤
     * 
     * @param content
     * @return
     */
    public static String clear(String content) {
        // The iframe cleanup, including clearEnter, runs before clearWord's passes.
        content = clearIframeA(content);
        content = clearWord(content);
        return content;
    }

    /**
     * 表达式分段<br/>
     * 
     * @param expression
     * @return
     */
    public static ArrayList<String> match(String expression) {
        // Empty input yields null rather than an empty list.
        if (Format.isEmpty(expression))
            return null;
        ArrayList<String> parts = new ArrayList<>();
        // Each chunk is a run of parenthesised groups, bracketed attributes, escaped characters
        // and plain text, or a single >, + or ~ combinator; whitespace and commas between chunks
        // are dropped.
        String chunker = "((?:\\((?:\\([^()]+\\)|[^()]+)+\\)|"
                + "\\[(?:\\[[^\\[\\]]*\\]|['\"][^'\"]*['\"]|[^\\[\\]'\"]+)+\\]|"
                + "\\\\.|[^ >+~,(\\[\\\\]+)+|[>+~])(\\s*,\\s*)?((?:.|\\r|\\n)*)";
        Pattern pattern = Pattern.compile(chunker);
        String soFar = expression;
        Matcher matcher = pattern.matcher(soFar);
        // Each found chunk is cut off and the trimmed rest is searched again, so div[class=a] >
        // li:2 gives the parts div[class=a], > and li:2.
        while (matcher.find()) {
            String chunk = matcher.group(1);
            parts.add(chunk);
            String whole = matcher.group();
            soFar = whole.substring(chunk.length()).trim();
            matcher = pattern.matcher(soFar);
        }
        pattern = null;
        matcher = null;
        return parts;
    }

    /**
     * 表达式对象查询
     * 
     * @param parent
     * @param parts
     * @return
     */
    public static NodeList filter(NodeList parent, ArrayList<String> parts) {
        // Each part narrows the current list; a part other than > searches all descendants unless
        // it directly follows a >.
        NodeList list = parent;
        boolean recursive = true;
        for (String part : parts) {
            if (">".equals(part)) {
                // The list is replaced by the children of its nodes, and the next part tests only
                // those nodes, giving a direct-child step. The previous list is emptied, which for
                // a leading > is the caller's parent list.
                recursive = false;
                NodeList tmp = new NodeList();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Node node = list.elementAt(i);
                    NodeList children = node.getChildren();
                    if (children == null)
                        continue;
                    tmp.add(children);
                }
                Util.clear(list);
                list = tmp;
                continue;
            }
            // Non-table parts are rewritten by TableUtil, so a td part is searched as span,
            // matching markup already renamed by an earlier table step.
            part = part.startsWith("table") ? part : TableUtil.toExpression(part);
            list = Util.queryChildren(list, part, recursive);
            recursive = true;
            // A matched table is serialised, its table elements renamed, and the result reparsed
            // so later parts can use the rewritten names. thead is replaced before th because <th
            // is a prefix of <thead; the reparsed text is queried with the part rewritten to div.
            if (part.startsWith("table")) {
                String html = list.toHtml();
                html = html.replaceAll("<table", "<div ").replaceAll("/table>", "/div>");
                html = html.replaceAll("<thead", "<h1").replaceAll("/thead>", "/h1>");
                html = html.replaceAll("<th", "<span").replaceAll("/th>", "/span>");
                html = html.replaceAll("<tbody", "<div").replaceAll("/tbody>", "/div>");
                html = html.replaceAll("<tr", "<div").replaceAll("/tr>", "/div>");
                html = html.replaceAll("<td", "<span").replaceAll("/td>", "/span>");
                list = toNodeList(html, TableUtil.toExpression(part));
            }
        }
        return list;
    }

    /**
     * 把文本转换成NodeList
     * 
     * @param html
     * @param expression
     * @return
     */
    public static NodeList toNodeList(String html, String expression) {
        // Parsing uses the GBK encoding; a ParserException prints its trace and yields null.
        Parser parser = Parser.createParser(html, "GBK");
        try {
            NodeFilter filter = toNodeFilter(expression);
            return parser.extractAllNodesThatMatch(filter);
        } catch (ParserException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把nodelist放进nodelist，并能把<br/>
     * 节点里符合条件的tag过滤出来放入nodelist
     * 
     * @param list
     * @param expression
     * @param recursive
     * @return
     */
    public static NodeList queryChildren(NodeList list, String expression, boolean recursive) {
        NodeFilter filter = toNodeFilter(expression);
        // A trailing :N keeps the zero-based N-th match, so li:2 keeps the third li, and none when
        // there are fewer matches; without it every match is kept.
        int pos = expression.matches(".*:\\d+") ? Format.strToInt(expression
                .substring(expression.lastIndexOf(":") + 1)) : -1;
        NodeList nl = new NodeList();
        // With recursive false only the list's own nodes are tested; with true their descendants
        // are searched as well.
        NodeList matches = list.extractAllNodesThatMatch(filter, recursive);
        if (pos >= 0) {
            if (pos < matches.size())
                nl.add(matches.elementAt(pos));
        } else {
            nl.add(matches);
        }
        // nl holds its own references to the nodes, so emptying the extracted list leaves the
        // result intact.
        clear(matches);
        return nl;
    }

    /**
     * 根据表达式生成过滤器
     * 
     * @param expression
     * @return
     */
    public static NodeFilter toNodeFilter(String expression) {
        // The tag name and the bracketed attribute are read separately; attr[0] is used as the
        // attribute name and attr[1], when present, as its value, else the empty string.
        String tagName = getTagName(expression);
        String tagAttr = getTagAttr(expression);
        String[] attr = Format.strToStrArr(tagAttr, "=");
        // table parts match by node class rather than by tag name; other parts need a tag name and
        // get null without one.
        if ("table".equalsIgnoreCase(tagName)) {
            return !Format.isEmpty(tagAttr) ? new AndFilter(new NodeClassFilter(TableTag.class),
                    new HasAttributeFilter(attr[0], (attr.length > 1 ? attr[1] : ""))) : new NodeClassFilter(
                    TableTag.class);
        } else {
            return !Format.isEmpty(tagName) && !Format.isEmpty(tagAttr) ? new AndFilter(
                    new TagNameFilter(tagName), new HasAttributeFilter(attr[0],
                            (attr.length > 1 ? attr[1] : ""))) : !Format.isEmpty(tagName) ? new TagNameFilter(
                    tagName) : null;
        }
    }

    /**
     * 获取表达式尾部的tag名称
     * 
     * @param expression
     * @return
     */
    public static String getTagName(String expression) {
        // Returns the first text anywhere in the expression that the TAG pattern matches, or null.
        String exp = Expr.leftMatch("TAG");
        Pattern pattern = Pattern.compile(exp);
        Matcher matcher = pattern.matcher(expression);
        String tag = matcher.find() ? matcher.group(0) : null;
        matcher = null;
        pattern = null;
        return tag;
    }

    /**
     * 获取表达式尾部的属性信息
     * 
     * @param expression
     * @return
     */
    public static String getTagAttr(String expression) {
        String exp = Expr.leftMatch("ATTR");
        String attr = null;
        // The ATTR pattern must match the whole expression; the attribute is then the text between
        // the first [ and the first ], so div[class=a] gives class=a.
        if (expression.matches(exp))
            attr = expression.substring(expression.indexOf("[") + 1, expression.indexOf("]"));
        return attr;
    }

    /**
     * 把NodeList转换为List bee.cloud.parser.dom.Tag
     * 
     * @param list
     * @param encoding
     * @return
     */
    public static <T extends Tag> List<T> toTag(NodeList list, String encoding) {
        List<T> tags = new ArrayList<>();
        int size = list.size();
        // One Tag per node, in list order; every node must be a TagNode or the cast fails.
        for (int i = 0; i < size; i++) {
            T tag = Util.toTag(list.elementAt(i), encoding);
            tags.add(tag);
        }
        return tags;
    }

    /**
     * 把Node转换为bee.cloud.parser.dom.Tag
     * 
     * @param node
     * @param encoding
     * @return
     */
    @SuppressWarnings("unchecked")
    private static <T extends Tag> T toTag(Node node, String encoding) {
        TagNode tn = (TagNode) node;
        T tag = Util.toTag(node);
        tag.setEncoding(encoding);
        // The attribute vector also holds the tag name as its first entry, which toTag(Node)
        // reads, plus entries without names; both kinds are skipped and the rest are copied
        // through setAttr.
        Vector<PageAttribute> v = tn.getAttributesEx();
        for (PageAttribute p : v) {
            String name = p.getName();
            if (Format.isEmpty(name) || name.equalsIgnoreCase(tag.getTagName()))
                continue;
            Util.setAttr(tag, name, p.getValue());
        }
        return tag;
    }

    /**
     * 把Node转换成bee.cloud.parser.dom.Tag但没有属性信息
     * 
     * @param node
     * @return
     */
    @SuppressWarnings("unchecked")
    private static <T extends Tag> T toTag(Node node) {
        TagNode tn = (TagNode) node;
        Vector<PageAttribute> vector = tn.getAttributesEx();
        // The tag name is read from the first entry of the attribute vector, so the vector must be
        // non-empty.
        PageAttribute pa = vector.get(0);
        String tagName = pa.getName();
        // Names compare case-insensitively; any name not listed becomes Other, which still records
        // the tag name below.
        Tag tag = "A".equalsIgnoreCase(tagName) ? new A() : "DIV".equalsIgnoreCase(tagName) ? new Div()
                : "IMG".equalsIgnoreCase(tagName) ? new Img() : "UL".equalsIgnoreCase(tagName) ? new Ul()
                        : "LI".equalsIgnoreCase(tagName) ? new Li() : "SPAN".equalsIgnoreCase(tagName) ? new Span()
                                : "INPUT".equalsIgnoreCase(tagName) ? new Input() : "P"
                                        .equalsIgnoreCase(tagName) ? new P() : "I".equalsIgnoreCase(tagName) ? new I()
                                                : new Other();
        tag.setTagName(tagName);
        tag.setNode(node);
        return (T) tag;
    }

    /**
     * 清除NodeList集合
     * 
     * @param nodes
     */
    public static void clear(NodeList nodes) {
        // A null list is ignored; otherwise the caller's list is emptied in place.
        if (nodes == null)
            return;
        nodes.removeAll();
        nodes = null;
    }

    /**
     * 把对象转换为json格式文本
     * 
     * @param object
     * @return
     */
    public static String objectToJson(Object object) {
        try {
            // A new mapper is built on each call; any serialisation failure prints its trace and
            // returns null.
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 采集的数据转换成json保存到文件
     * 
     * @param data
     * @param filepath
     */
    public static void saveData(Object data, String filepath) {
        try {
            // Strings are written unchanged, not as quoted JSON, while other objects are
            // serialized first. Serialization and write errors are logged by message only and not
            // rethrown.
            if (data instanceof String) {
                FileOperate.write(filepath, data.toString());
            } else {
                ObjectMapper mapper = new ObjectMapper();
                String json = mapper.writeValueAsString(data);
                FileOperate.write(filepath, json);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

}

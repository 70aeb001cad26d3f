/*
 * Runs comma-separated selector expressions through an org.htmlparser parser over a page opened
 * from a URL or over an HTML string given with setHTML. Each query resets the parser, extracts the
 * body element, and filters it once per selector part through Util. The matched nodes are then
 * returned as Tag objects (excute, query), as inner HTML (getHtml) or as tag-stripped text
 * (getText).
 */
package bee.cloud.parser;

import bee.cloud.parser.dom.Tag;
import bee.cloud.parser.util.Util;
import bee.tool.string.Format;

import java.util.ArrayList;
import java.util.List;

import org.htmlparser.NodeFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.util.SimpleNodeIterator;

public class Parser{

	
	private String url;
	
	private String encoding;
	
	/**
	 * 是否使用缓存
	 */
	private boolean isCache = false;
	
	/**
	 * 解析对象
	 */
	private org.htmlparser.Parser parser;
	
	/**
	 * With no URL, input has to come from setHTML before any query.
	 */
	public Parser(){
		this(null);
	}
	
	/**
	 * 构造方法
	 * @param url
	 */
	public Parser(String url) {
		this(url,null);
	}
	
	
	public Parser(String url,String encoding){
		this.url = url;
		this.encoding = encoding;
		
		init();
	}
	
	public boolean isCache() {
		return isCache;
	}

	/**
	 * 是否开启缓存,默认是false
	 * @param isCache
	 */
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}
	
	/**
	 * 初始化配置
	 */
	private void init(){
		// If setURL throws, the exception is dropped and setEncoding is not reached.
		try {
			parser = new org.htmlparser.Parser();
			parser.setURL(url);
			
			// The default is written back to the field, so Tags built by excute also get GB2312.
			if(Format.isEmpty(encoding)){
				encoding="GB2312";
			}
			parser.setEncoding(encoding);
			
		} catch (ParserException e) {
			
		}
	}
	
	/**
	 * 使用HTML文件进行初始化 
	 * @param html
	 */
	public void setHTML(String html){
		try {
			//清除所有的注释
			html = html.replaceAll("(?s)<!--.*?-->", "");
			parser.setInputHTML(html);
		} catch (ParserException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first match or null, then empties the rest of the list, which is not kept.
	 */
	public <T extends Tag> T query(String expression){
		List<T> tags = excute(expression);
		if(tags != null && tags.size()>0){
			T tag = tags.remove(0);
			for (int i = tags.size() ; i> 0; i--) {
				tags.remove(0);
			}
			return tag;
		}
		return null;
	}
	/**
	 * 执行表达式查询
	 * @param expression 表达式 如 id,class或style,id;
	 */
	public <T extends Tag> List<T> excute(String expression){
		List<T> tmp = new ArrayList<T>();
		if(Format.isEmpty(expression)){
			return tmp;
		}
		NodeList nodes = parser(expression);
		List<T> tags = Util.toTag(nodes, encoding);
		Util.clear(nodes);
		return tags;
	}
	
	/**
	 * 获取表达式内容HTML
	 * @param expression
	 */
	public String getHtml(String expression){
		if(Format.isEmpty(expression)){
			return "";
		}
		NodeList nodes = parser(expression);
		if(nodes == null){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		SimpleNodeIterator it = nodes.elements();
		while(it.hasMoreNodes()){
			// Appends only each matched node's inner HTML, without its own start and end tags; a
			// match with no children adds nothing.
			NodeList children = it.nextNode().getChildren();
			if(children != null){
				sb.append(children.toHtml());
			}
		}
		Util.clear(nodes);
		return sb.toString();
	}

	/**
	 * 获取Text文本内容
	 * @param expression
	 */
	public String getText(String expression){
		if(Format.isEmpty(expression)){
			return "";
		}
		NodeList nodes = parser(expression);
		// Unlike getHtml, this keeps the matched nodes' own tags before stripping markup.
		String html = nodes.toHtml();
		html = Util.clearHtml(html);
		Util.clear(nodes);
		return html;
	}
	
	/**
	 * The split is on every comma, so a comma inside an attribute value also splits the selector.
	 * Parts that give no tokens are skipped. Matches from each part are appended in the order the
	 * parts appear. The body list is extracted once and shared by all parts.
	 */
	public NodeList parser(String expression){
		NodeList nodes = new NodeList();
		if(Format.isEmpty(expression)){
			return nodes;
		}
		
		NodeList body = queryBody();
		for (String exp : expression.split(",")) {
			ArrayList<String> parts = Util.match(exp);
			if(parts.size() == 0){
				continue;
			}
			NodeList list = Util.filter(body,parts);
			nodes.add(list);
			Util.clear(list);
		}
		Util.clear(body);
		return nodes;
	}
	
	/**
	 * collect body node filter
	 */
	private NodeList queryBody() {
		NodeFilter filter = Util.toNodeFilter("body");
		try {
			// extractAllNodesThatMatch reads the input through to its end, so without this reset a
			// second query on the same Parser would start past the end; on a ParserException the
			// method returns null.
			parser.reset();
			return parser.extractAllNodesThatMatch(filter);
		} catch (ParserException e) {
			
		}finally{
			filter = null;
		}
		return null;
	}
	
}

/*
 * Base for wrapped HTML elements. It holds an htmlparser Node plus plain fields such as tag name,
 * id, class, title and encoding that callers fill in. Attributes are read and written through the
 * node cast to TagNode. query runs selector parts scoped to the node, and toHtml and toText render
 * its content, keeping the last render in html and text. setNode derives a Referer from the node's
 * page URL, which subclasses such as A use to resolve relative links.
 */
package bee.cloud.parser.dom;

import bee.cloud.parser.util.Util;
import bee.tool.string.Format;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.NodeList;

/**
 * html标签的父类
 */
public abstract class Tag{
	
	private String tagName;
	
	private String id;
	
	private String name;
	
	private String title;
	
	private String clazz;
	
	private Node node;
	
	/**
	 * Last value produced by toHtml or toText; each call overwrites it.
	 */
	private String html = null;
	
	private String text = null;
	
	private String encoding;
	
	/**
	 * Null unless a node whose page has a URL was set.
	 */
	protected Referer referer = null;
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Node getNode() {
		return node;
	}

	/**
	 * If the new node's page has no URL, the referer from any earlier node is kept.
	 */
	public void setNode(Node node) {
		this.node = node;
		
		Referer referer = this.new Referer();
		if(referer.href != null){
			this.referer = referer;
		}
		
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}
	

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * 获取属性值
	 * @param name 属性名
	 * @return String
	 */
	public String getAttribute(String name){
		// The node must be a TagNode, otherwise the cast throws ClassCastException.
		TagNode tn = (TagNode) node;
		return tn.getAttribute(name);
	}
	
	
	/**
	 * 设置统一属性值
	 * @param name 属性名称
	 * @param value 属性值
	 */
	public void setAttribute(String name,String value){
		TagNode tn = (TagNode) node;
		tn.setAttribute(name, value);
	}
	
	//----------以下为一些特定属性方法---------------
	
	/**
	 * 更改 value 属性
	 */
	public void setValue(String value){
		setAttribute("value",value);
	}
	
	/**
	 * 获取value 属性 
	 */
	public String getValue(){
		return getAttribute("value");
	}
	

	/**
	 * 获取子结点
	 * @param <T>
	 * @param expression
	 * @return List<T>
	 */
	public <T extends Tag> List<T> query(String expression){
		// Returns null on an empty expression, where Parser.excute returns an empty list. Each
		// comma part is matched starting from a list holding only this node, and parts with no
		// matches are not added.
		if(Format.isEmpty(expression)){
			return null;
		}
		NodeList nodes = new NodeList();
		for (String exp : expression.split(",")) {
			ArrayList<String> parts = Util.match(exp);
			if(parts.size() == 0){
				continue;
			}
			NodeList list = Util.filter(new NodeList(node),parts);
			if(list.size() >0){
				nodes.add(list);
			}
			Util.clear(list);
		}
		 
		// The results inherit this tag's encoding.
		List<T> tags = Util.toTag(nodes,getEncoding());
		Util.clear(nodes);
		return tags;
	}
	

	/**
	 * 转化成Html字符串
	 * @return
	 */
	public String toHtml(){
		toHtml(null);
		return html;
	}
	
	/**
	 * 转化成Html字符串
	 * @param notExpression 不包含的内容表达式
	 * @return
	 */
	public String toHtml(String notExpression){
		NodeList children = node.getChildren();
		String tmpHtml = children != null ? children.toHtml() : node.toHtml();
		
		//清除不包含的内容表达式
		if(!Format.isEmpty(notExpression) && children != null){
			// All descendant matches are joined into one string and replaced as a single block, so
			// text is removed only where that joined HTML appears verbatim, as with one match or
			// adjacent matches.
			String noHtml = Util.queryChildren(children,notExpression,true).toHtml();
			tmpHtml = tmpHtml.replace(noHtml, "");
		}
		
		html = Util.clear(tmpHtml);
		return html;
	}
	
	/**
	 * 转化成Text字符串
	 * @return
	 */
	public String toText(){
		toText(null);
		return text;
	}
	
	
	/**
	 * 据属性获取属性值,如果expr<>null,通过正则表达式处理
	 * @param attrname 属性名词
	 * @param expr 正则表达式
	 * @return String
	 */
	public String attrValue(String attrname,String expr) {
		if(Format.isEmptys(new String[]{attrname})){
			return null;
		}
		String value = getAttribute(attrname);
		if(Format.isEmpty(value)){
			return null;
		}
		
		if(Format.noEmpty(expr)){
			Pattern pattern = Pattern.compile(expr);
			Matcher matcher = pattern.matcher(value);
			value = matcher.find() ? (matcher.groupCount()>0 ? matcher.group(1) : matcher.group(0)) : null;
			matcher = null;
			pattern = null;
		}
		return value;
	}
	
	
	/**
	 * 根据属性名称获取属性值
	 * @param attrname 属性名称
	 * @return String
	 */
	public String attrValue(String attrname) {
		return attrValue(attrname,null);
	}
	
	/**
	 * 转化成Text字符串
	 * @param notExpression 不包含的内容表达式
	 * @return
	 */
	public String toText(String notExpression){
		// Also refreshes html, since it renders through toHtml.
		text = Util.clearHtml(toHtml(notExpression));
		return text;
	}
	
	/**
	 * href跳转类
	 *
	 */
	protected class Referer{
		private String href = null;
		private String protocol = null;
		private String host = null;
		private String uri = null;
		private boolean isInit = false;
		
		public Referer() {
			init();
		}
		
		/**
		 * isInit is set only after a URL was found, and the constructor calls init once.
		 */
		private void init(){
			if(isInit){
				return ;
			}
			href = node.getPage().getUrl();
			if(href == null){
				return ;
			}
			// The URL must contain "://", otherwise tmp[1] does not exist.
			String[] tmp = href.split("://");
			protocol = tmp[0];
			host = tmp[1].indexOf("/")> 0 ? tmp[1].substring(0,tmp[1].indexOf("/")) : tmp[1];
			uri = tmp[1].substring(host.length());
			isInit = true;
		}
		
		public String getHref() {
			return href;
		}
		public String getHost() {
			return host;
		}
		public String getProtocol() {
			return protocol;
		}
		public String getUri() {
			return uri;
		}
		
		public String getBaseUrl(){
			return getProtocol()+"://"+getHost();
		}
		
		public String getPath(){
			// A page URL with no path is its own folder.
			return "".equals(uri) ? href : href.substring(0,href.lastIndexOf("/"));
		}
	}
}

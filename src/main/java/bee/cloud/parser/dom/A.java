/*
 * Models an a element whose href is resolved lazily against the URL of the page it was parsed
 * from. It can open the linked page and return the HTML or text of the first element there that
 * matches a selector, caching that HTML for the last selector used. It can also collect the img
 * tags inside the link or inside the linked page.
 */
package bee.cloud.parser.dom;

import bee.cloud.parser.Parser;
import bee.cloud.parser.util.Util;
import bee.tool.Tool;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.util.NodeList;

/**
 * a标签类
 */
public final class A extends Tag{

	private String href;
	
	private String target;
	
	/**
	 * Inner HTML fetched from the linked page for the current expression; reset when a different
	 * expression is given.
	 */
	private String content;
	
	/**
	 * 如果取HTML,TEXT之前,需要预先设置expression
	 */
	private String expression;
	
	/**
	 * Once set, checkHref does nothing, so a later setHref value is returned as given.
	 */
	private boolean isCheckHref = false;
	
	/**
	 * 对href进行重新处理
	 */
	private void checkHref(){
		if(isCheckHref){
			return ;
		}
		if(referer == null){
			isCheckHref = true;
			return;
		}
		
		// An empty href points back at the page itself.
		if(href ==null || "".equals(href)){
			href = referer.getHref();
		}else if(href.startsWith("/")){
			href = referer.getBaseUrl()+href;
		}else if(href.startsWith("../")){
			String uri = referer.getUri();
			uri = uri.substring(0,Math.max(0,uri.lastIndexOf("/")));
			// Each leading "../" drops one more path segment from uri, stopping at the root.
			while(href.startsWith("../")){
				href = href.substring(3);
				uri = uri.substring(0,Math.max(0,uri.lastIndexOf("/")));
			}
			
			href = referer.getBaseUrl()+uri+"/"+href;
		}else if(href.startsWith("./")){
			href = referer.getPath()+href.substring(1);
		}else if(!href.matches("([a-zA-Z][a-zA-Z0-9+.-]*:|#|\\?).*")){
			// A plain relative path, with no scheme, is in the page's own folder.
			href = referer.getPath()+"/"+href;
		}
		
		isCheckHref = true;
	}
	
	public String getHref() {
		checkHref();
		return href;
	}

	public A setHref(String href) {
		this.href = href;
		return this;
	}

	public String getTarget() {
		return target;
	}

	public A setTarget(String target) {
		this.target = target;
		return this;
	}

	public String getExpression() {
		return expression;
	}

	/**
	 * 设置表达式
	 * @param expression
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public String toText() {
		if(!Tool.Format.isEmpty(getTitle())){
			return getTitle();
		}
		return super.toText();
	}
	
	@Override
	public String attrValue(String attrname,String expr) {
		if(Tool.Format.isEmptys(new String[]{attrname})){
			return null;
		}
		String value = getAttribute(attrname);
		if(Tool.Format.isEmpty(value)){
			return null;
		}
		
		if(Tool.Format.noEmpty(expr)){
			Pattern pattern = Pattern.compile(expr);
			Matcher matcher = pattern.matcher(value);
			value = matcher.find() ? (matcher.groupCount()>0 ? matcher.group(1) : matcher.group(0)) : null;
			matcher = null;
			pattern = null;
		}
		return value;
	}
	
	@Override
	public String attrValue(String attrname) {
		return attrValue(attrname,null);
	}
	
	/**
	 * 获取网页内容Text
	 * @param expression CSS selector
	 * @return
	 */
	public String getContentText(String expression){
		return getContentText(expression,null);
	}
	
	public String getContentText(String expression,String notExpression){
		String html = getContentHtml(expression,notExpression);
		return Util.clearHtml(html);
	}
	
	/**
	 * 获取网页的内容Html
	 * @param expression
	 * @return
	 */
	public String getContentHtml(String expression){
		 return getContentHtml(expression, null);
	}
	
	
	/**
	 * 获取网页的内容Html
	 * @param expression 表达式
	 * @param notExpression 不包含内容的表达式
	 * @return
	 */
	public String getContentHtml(String expression,String notExpression){
		// Resolves href first, because the fetch below opens it.
		checkHref();
		// An empty expression keeps the previous one and returns whatever is cached, possibly
		// null.
		if(!Tool.Format.isEmpty(expression) && !expression.equals(this.expression)){
			this.expression = expression;
			content = null;
		}
		if(Tool.Format.isEmpty(expression)){
			return content;
		}
		// notExpression is not part of the cache key, so a second call with the same expression
		// returns the first result; an empty result is fetched again next time.
		if(Tool.Format.isEmpty(content)){
			Parser parser = new Parser(href,getEncoding());
			Tag tag = parser.query(expression);
			content = tag != null ? tag.toHtml(notExpression) : null;
		}
		return content;
	}
	
	/**
	 * 获取HTML内容中的IMG标签对象,如果node为空,
	 * 在设置好expression之后通过href获取
	 * @return List<Img>
	 */
	public List<Img> getImgs(){
		// With a node, searches its descendants. Otherwise opens href and applies the expression
		// set earlier. Returns null if there is nothing to search.
		NodeList children = null;
		
		Node node = getNode();
		
		if(node != null){
			children = node.getChildren();
		}else{
			Parser parser = new Parser(href,getEncoding());
			children = parser.parser(expression);
		}
		if(children == null){
			return null;
		}
		
		NodeList imgs = children.extractAllNodesThatMatch(Util.toNodeFilter("img"),true);
		return Util.toTag(imgs,getEncoding());
	}
	
}

/*
 * Supplies the regular expressions used to read CSS-style selectors: a chunker for splitting a
 * selector into pieces, two lists of selector kinds, and two maps from a kind name to a pattern.
 * Both maps are built on their first lookup and reused afterwards. match finds the first token of
 * a kind anywhere in an expression. leftMatch finds the same token together with everything before
 * it. Each lookup with an expression compiles the pattern again.
 */
package bee.cloud.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * css选择器的正则表达式
 *
 */
public final class Expr {

	/**
	 * Group 1 is one chunk: a bracketed or parenthesised group, an escaped character, a run of
	 * ordinary characters, or a single combinator among >, + and ~. Group 2 is an optional comma,
	 * and group 3 is the rest of the text.
	 */
	public static final String chunker = "((?:\\((?:\\([^()]+\\)|[^()]+)+\\)|\\[(?:\\[[^\\[\\]]*\\]|['\"][^'\"]*['\"]|[^\\[\\]'\"]+)+\\]|\\\\.|[^ >+~,(\\[\\\\]+)+|[>+~])" +
			"(\\s*,\\s*)?((?:.|\\r|\\n)*)";
	
	/**
	 * A subset of the eight kind names in filter; each name in either array is a key of both maps.
	 */
	public static final String[] order = {"ID","CLASS","ATTR","TAG"};
	
	public static final String[] filter = {"ID","CLASS","NAME","ATTR","TAG","CHILD","POS","PSEUDO"};
	
	//match
	private static Map<String,String> match = null;
	
	private static Map<String,String> leftMatch = null;
	
	public static String match(String key){
		initMatch();
		return match.get(key);
	}
	
	/**
	 * Returns the whole matched text, group 0, or null with no match; an unknown key yields a null
	 * pattern, which Pattern.compile rejects with NullPointerException.
	 */
	public static String match(String key,String expression){
		return matcher(match(key),expression);
	}
	
	public static String leftMatch(String key){
		initLeftMatch();
		return leftMatch.get(key);
	}
	
	public static String leftMatch(String key,String expression){
		return matcher(leftMatch(key),expression);
	}
	
	
	/**
	 * Example: the ID pattern on "div#main.box" stops at the dot and returns "#main".
	 */
	private static String matcher(String expr,String expression){
		Pattern pattern = Pattern.compile(expr);
		Matcher matcher = pattern.matcher(expression);
		String str = matcher.find() ? matcher.group(0) : null;
		matcher = null;
		pattern = null;
		return str;
	}
	
	/**
	 * Each pattern ends with two negative lookaheads, so a token followed by a closing ] or ) with
	 * no opening bracket in between is refused; "#x" inside "[href=#x]" is not an ID.
	 */
	private static void initMatch(){
		if(match != null){
			return ;
		}
		match = new HashMap<String, String>();
		//#id
		match.put("ID", "#((?:[\\w\\u00c0-\\uFFFF\\-]|\\\\.)+)(?![^\\[]*\\])(?![^\\(]*\\))");
		//.class
		match.put("CLASS", "\\.((?:[\\w\\u00c0-\\uFFFF\\-]|\\\\.)+)(?![^\\[]*\\])(?![^\\(]*\\))");
		//[name="value"]
		match.put("NAME", "\\[name=['\"]*((?:[\\w\\u00c0-\\uFFFF\\-]|\\\\.)+)['\"]*\\](?![^\\[]*\\])(?![^\\(]*\\))");
		//[attr="hehe"]
		match.put("ATTR", "\\[\\s*((?:[\\w\\u00c0-\\uFFFF\\-]|\\\\.)+)\\s*(?:(\\S?=)\\s*(['\"]*)(.*?)\\3|)\\s*\\]" +
				"(?![^\\[]*\\])(?![^\\(]*\\))");
		//div,span,li ...
		match.put("TAG", "((?:[\\w\\u00c0-\\uFFFF\\*\\-]|\\\\.)+)(?![^\\[]*\\])(?![^\\(]*\\))");
		//:only-child :nth-child :last-child :first-child
		match.put("CHILD", ":(only|nth|last|first)-child(?:\\((even|odd|[\\dn+\\-]*)\\))?(?![^\\[]*\\])(?![^\\(]*\\))");
		//:nth(n) :eq(n) :gt(n) :lt(n)...
		match.put("POS", ":(nth|eq|gt|lt|first|last|even|odd)(?:\\((\\d*)\\))?(?=[^\\-]|$)(?![^\\[]*\\])(?![^\\(]*\\))");
		//:pseudo
		match.put("PSEUDO", ":((?:[\\w\\u00c0-\\uFFFF\\-]|\\\\.)+)(?:\\((['\"]?)((?:\\([^\\)]+\\)|[^\\(\\)]*)+)\\2\\))?(?![^\\[]*\\])(?![^\\(]*\\))");
	}
	
	/**
	 * Each pattern gains a lazy leading group, so group 0 runs from the start of the text to the
	 * end of the token: CLASS on "div.a.b" gives "div.a". The extra group shifts the
	 * backreferences, \3 to \4 in ATTR and \2 to \3 in PSEUDO. In TAG the second ^ forces the
	 * prefix to be empty, so a tag name matches only at the start.
	 */
	private static void initLeftMatch(){
		if(leftMatch != null){
			return ;
		}
		leftMatch = new HashMap<String, String>();
		//#id
		leftMatch.put("ID", "(^(?:.|\\r|\\n)*?)#((?:[\\w\\u00c0-\\uFFFF\\-]|\\\\.)+)(?![^\\[]*\\])(?![^\\(]*\\))");
		//.class
		leftMatch.put("CLASS", "(^(?:.|\\r|\\n)*?)\\.((?:[\\w\\u00c0-\\uFFFF\\-]|\\\\.)+)(?![^\\[]*\\])(?![^\\(]*\\))");
		//[name="value"]
		leftMatch.put("NAME", "(^(?:.|\\r|\\n)*?)\\[name=['\"]*((?:[\\w\\u00c0-\\uFFFF\\-]|\\\\.)+)['\"]*\\]" +
				"(?![^\\[]*\\])(?![^\\(]*\\))");
		//[attr="hehe"]
		leftMatch.put("ATTR", "(^(?:.|\\r|\\n)*?)\\[\\s*((?:[\\w\\u00c0-\\uFFFF\\-]|\\\\.)+)\\s*(?:(\\S?=)\\s*" +
				"(['\"]*)(.*?)\\4|)\\s*\\](?![^\\[]*\\])(?![^\\(]*\\))");
		//div,span,li ...
		leftMatch.put("TAG", "(^(?:.|\\r|\\n)*?)^((?:[\\w\\u00c0-\\uFFFF\\*\\-]|\\\\.)+)(?![^\\[]*\\])(?![^\\(]*\\))");
		//:only-child :nth-child :last-child :first-child
		leftMatch.put("CHILD", "(^(?:.|\\r|\\n)*?):(only|nth|last|first)-child(?:\\((even|odd|[\\dn+\\-]*)\\))?" +
				"(?![^\\[]*\\])(?![^\\(]*\\))");
		//:nth(n) :eq(n) :gt(n) :lt(n)...
		leftMatch.put("POS", "(^(?:.|\\r|\\n)*?):(nth|eq|gt|lt|first|last|even|odd)(?:\\((\\d*)\\))?" +
				"(?=[^\\-]|$)(?![^\\[]*\\])(?![^\\(]*\\))");
		//:pseudo
		leftMatch.put("PSEUDO", "(^(?:.|\\r|\\n)*?):((?:[\\w\\u00c0-\\uFFFF\\-]|\\\\.)+)(?:\\((['\"]?)" +
				"((?:\\([^\\)]+\\)|[^\\(\\)]*)+)\\3\\))?(?![^\\[]*\\])(?![^\\(]*\\))");
	}
	
}

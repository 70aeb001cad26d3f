/*
 * Collects table-like data from an HTML string: each element matched by the row selector becomes
 * one map, in row order, from column selector to the text of its cells in that row.
 */
package bee.cloud.parser;

import bee.cloud.parser.dom.Tag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 内容收集
 * 
 */
public class Collect {
	
	
	/**
	 * 收集html表格中的内容
	 * @param html HTML内容
	 * @param rowRule 行selector
	 * @param colRule 列selector
	 * @return List<Map<String, String>>
	 * @throws Exception
	 */
	public List<Map<String, String>> collectTable(String html,String rowRule,String[] colRule) throws Exception{
		Parser parser = new Parser();
		parser.setHTML(html);
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		List<Tag> rows = parser.excute(rowRule);
		for (Tag row : rows) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			for (String col : colRule) {
				List<Tag> cells = row.query(col);
				// If a column selector matches several cells, the last cell's text wins; with no
				// match the column gets no key.
				for (Tag cell : cells) {
					map.put(col, cell.toText());
				}
			}
			list.add(map);
		}
		
		
		return list;
	}
	
	
	
}

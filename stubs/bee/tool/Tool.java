package bee.tool;

/**
 * Stand-in for the bee.tool library's Tool, which no registry serves: Tool.Format reaches the
 * same helpers as bee.tool.string.Format.
 */
public class Tool {

	public static class Format extends bee.tool.string.Format {
	}
}

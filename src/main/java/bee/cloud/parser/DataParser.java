/*
 * Holds one static flag that init sets and inited reads; the class cannot be instantiated.
 */
package bee.cloud.parser;

public final class DataParser{

	private static boolean inited = false;
	
	private DataParser() {
		
	}
	
	public static boolean inited() {
		return inited;
	}
	
	public static final void init() {
		
		
		inited = true;
	}
	
	public static final void start() {
		
		
		
		
	}
	
}

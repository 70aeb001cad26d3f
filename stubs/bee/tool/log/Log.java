package bee.tool.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the bee.tool library's Log, which no registry serves: hands on to slf4j.
 */
public class Log {

	public static Logger getLogger(Class<?> cls) {
		return LoggerFactory.getLogger(cls);
	}
}

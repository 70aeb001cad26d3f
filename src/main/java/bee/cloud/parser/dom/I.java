package bee.cloud.parser.dom;

/**
 * I标签类
 */
public class I  extends Tag{

}

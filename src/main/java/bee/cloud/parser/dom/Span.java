package bee.cloud.parser.dom;

/**
 * Span标签类
 */
public class Span extends Tag{

}

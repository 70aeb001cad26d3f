package bee.cloud.parser.dom;

/**
 * Img标签类
 */
public class Img extends Tag{

}

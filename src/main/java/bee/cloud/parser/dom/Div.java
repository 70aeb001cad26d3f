package bee.cloud.parser.dom;

/**
 * Div标签类
 */
public class Div extends Tag{

}

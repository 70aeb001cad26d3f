package bee.cloud.parser.dom;

/**
 * Li标签类
 */
public class Li extends Tag{

}

package bee.cloud.parser.dom;

/**
 * ul标签类
 */
public class Ul extends Tag{

}

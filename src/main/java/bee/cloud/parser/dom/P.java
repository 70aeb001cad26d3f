package bee.cloud.parser.dom;

/**
 * P标签类
 */
public class P extends Tag{

}

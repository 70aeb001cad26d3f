package bee.cloud.parser.dom;

/**
 * Input标签类
 */
public class Input extends Tag{

}

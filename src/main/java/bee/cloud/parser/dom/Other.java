package bee.cloud.parser.dom;

/**
 * 其他未定义对象类
 */
public class Other extends Tag{

}

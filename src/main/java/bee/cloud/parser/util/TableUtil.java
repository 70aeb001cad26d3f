/*
 * Maps a selector part whose element name is a table element to the div, h1 or span name used once
 * table markup has been renamed, so such parts still match. Each enum constant gives its
 * replacement name through toString, nameOf resolves a name case-insensitively, and toExpression
 * substitutes it.
 */
package bee.cloud.parser.util;

import bee.tool.string.Format;

public class TableUtil {

    enum Tag {

        TABLE {
            @Override
            public String toString() {
                return "div";
            }
        }, 
        THEAD {
            @Override
            public String toString() {
                return "h1";
            }
        }, 
        TH {
            @Override
            public String toString() {
                return "span";
            }
        }, 
        TBODY {
            @Override
            public String toString() {
                return "div";
            }
        }, 
        TR {
            @Override
            public String toString() {
                return "div";
            }
        }, 
        TD {
            @Override
            public String toString() {
                return "span";
            }
        };

        /**
         * Returns null for any other name; the name must be non-null, since toUpperCase is called
         * on it.
         */
        public static Tag nameOf(String name) {
            switch (name.toUpperCase()) {
            case "TABLE":
                return TABLE;
            case "THEAD":
                return THEAD;
            case "TH":
                return TH;
            case "TBODY":
                return TBODY;
            case "TR":
                return TR;
            case "TD":
                return TD;
            default:
                break;
            }
            return null;
        }
    }

    public static String toExpression(String expression) {
        String tagName = Util.getTagName(expression);
        if (Format.isEmpty(tagName))
            return expression;
        Tag tag = Tag.nameOf(tagName);
        if (tag == null)
            return expression;
        // Only the first occurrence is replaced, and the name is read as a regex, so with tag name
        // td, td[class=x] becomes span[class=x].
        return expression.replaceFirst(tagName, tag.toString());
    }

}

package cn.zalrabex.codegen.utils;

import org.apache.commons.lang3.StringUtils;
import org.atteo.evo.inflector.English;

/**
 * Case and plural forms of code names.
 */
public class StringAdvUtils {

    /**
     * "order_item" and "OrderItem" give "orderItem".
     */
    public static String camelcase(String name) {
        return StringUtils.uncapitalize(pascalcase(name));
    }

    /**
     * "order_item" and "orderItem" give "OrderItem": a name with underscores is lower-cased and
     * each of its parts capitalized, any other name only capitalized.
     */
    public static String pascalcase(String name) {
        if (name == null || !name.contains("_")) return StringUtils.capitalize(name);
        StringBuilder result = new StringBuilder();
        for (String part : name.toLowerCase().split("_")) {
            result.append(StringUtils.capitalize(part));
        }
        return result.toString();
    }

    public static String pluralize(String word) {
        return English.plural(word);
    }
}

package cn.zalrabex.codegen.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Base of the model views: the model object a view wraps (opt), its identity and its extension
 * parameters. Setters return this so calls can be chained.
 */
@Getter
@Setter
@Accessors(chain = true)
public class BaseModel implements IModel {
    protected Object opt;
    protected String id;
    protected String codeName;
    protected String name;
    protected ExtParams extParams = new ExtParams(null);

    /**
     * A model list that the spec leaves out reads as empty.
     */
    protected static <T> List<T> list(List<T> items) {
        return items == null ? Collections.<T>emptyList() : items;
    }

    /**
     * Extension parameters of a model object, read as strings.
     */
    public static class ExtParams extends LinkedHashMap<String, Object> {
        public ExtParams(Map<String, Object> params) {
            if (params != null) putAll(params);
        }

        public String getStringValue(String key, String defaultVal) {
            Object value = get(key);
            return value == null ? defaultVal : value.toString();
        }
    }
}

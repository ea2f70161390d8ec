package cn.zalrabex.codegen.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * A JSON-schema-like description of a pojo: its properties (each a PojoSchema), required names,
 * key names, the schemas of its relations (definitions, by relation name) and storage options.
 */
@Getter
@Setter
@Accessors(chain = true)
public class PojoSchema {
    private String codeName;
    private String title;
    private String type;
    private String format;
    private String defaultDataSoruce;
    private List<String> required;
    private Map<String, Object> keyMap;
    // Kept in declared order, which is the column order.
    private LinkedHashMap<String, PojoSchema> properties = new LinkedHashMap<>();
    private Map<String, PojoSchema> definitions = new LinkedHashMap<>();
    private Options options = new Options();

    public PojoSchema getRefSchema(String relationName) {
        return definitions.get(relationName);
    }

    /**
     * The JSON schema types that a property's type is compared with.
     */
    public enum Type {
        object, array, string, integer, number;

        public String getCode() {
            return name();
        }
    }

    @Getter
    @Setter
    @Accessors(chain = true)
    public static class Options {
        private String dataType;
        private Integer dataLength;
        private Integer dataPreci;
        private String defaultValue;
        private String predefined;
        private String fieldType;
        private String searchModes;
        private String relationName;
        private String refFieldName;
        private String refTableName;
        private String tableName;
        private String logicVal;
        private String logicDelVal;
        private String defaultQueryScript;
        private boolean physicalField = true;
        private boolean nullable = true;
        private boolean logicValidField;
    }
}

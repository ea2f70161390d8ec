/*
 * Mutable holder of a table schema, filled through chained setters and the add methods, which
 * append in call order and keep duplicates. A Column carries per-column settings, and its
 * Constraints are created lazily by getConstraints(true). Because of this, getConstraints(false)
 * and the plain getter may return null. isNumber is left out of JSON, so a serialized column
 * carries only its stored fields.
 */
package cn.zalrabex.codegen.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Table schema of an entity or a pojo schema: columns, transient (computed) columns, foreign keys
 * and query segments. The model object a schema or column was built from (node) is left out of
 * JSON.
 */
@Getter
@Setter
@Accessors(chain = true)
public class POSchema {
    private String name;
    private String dsType;
    private String defaultDataSource;
    private String remarks;
    private String logicVal;
    private String logicDelVal;
    private String defaultQueryScriptSQL;
    /**
     * The lists start empty, never null, so the add methods work on a fresh schema.
     */
    private List<Column> columns = new ArrayList<>();
    private List<Column> transients = new ArrayList<>();
    private List<ForeignKeyConstraint> foreignKeyConstraints = new ArrayList<>();
    private List<Segment> segments = new ArrayList<>();
    @JSONField(serialize = false)
    private Object node;

    public POSchema addColumn(Column column) {
        columns.add(column);
        return this;
    }

    public POSchema addTransient(Column column) {
        transients.add(column);
        return this;
    }

    public POSchema addForeignKeyConstraint(ForeignKeyConstraint foreignKeyConstraint) {
        foreignKeyConstraints.add(foreignKeyConstraint);
        return this;
    }

    public POSchema addSegment(Segment segment) {
        segments.add(segment);
        return this;
    }

    @Getter
    @Setter
    @Accessors(chain = true)
    public static class Column {
        private String name;
        private String alias;
        private String remarks;
        private String type;
        private Integer length;
        private Integer precision;
        private String defaultValue;
        private String predefined;
        private Set<String> searchModes;
        private boolean computed;
        private Constraints constraints;
        @JSONField(serialize = false)
        private Object node;

        @JSONField(serialize = false)
        public boolean isNumber() {
            // Case-insensitive whole match: "bigint", "INTEGER" and "Decimal" count as numbers,
            // while "DECIMAL(10,2)", "VARCHAR" and a null type do not.
            return type != null && type.toUpperCase().matches("(TINY|SMALL|BIG)?INT(EGER)?|DECIMAL|NUMBER|NUMERIC|FLOAT|DOUBLE|REAL|CURRENCY");
        }

        /**
         * Adds the modes of a comma separated list, such as "eq,like".
         */
        public Column putSearchModes(String modes) {
            // Created on the first call only, so a column given no modes keeps a null set; the
            // LinkedHashSet keeps first-seen order and drops repeats.
            if (searchModes == null) searchModes = new LinkedHashSet<>();
            // Items are not trimmed: "eq, like" adds "eq" and " like".
            searchModes.addAll(Arrays.asList(modes.split(",")));
            return this;
        }

        /**
         * The column's constraints, created first when create is true.
         */
        public Constraints getConstraints(boolean create) {
            // With create false nothing is created, and null is returned when no constraints were
            // set.
            if (constraints == null && create) constraints = new Constraints();
            return constraints;
        }
    }

    @Getter
    @Setter
    @Accessors(chain = true)
    public static class Constraints {
        /**
         * Boxed so an unset value stays null, distinct from false.
         */
        private Boolean nullable;
        private Boolean primaryKey;
        private String primaryKeyName;
        private String referencedTableName;
        private String referencedColumnNames;
        private String foreignKeyName;
    }

    @Getter
    @Setter
    @Accessors(chain = true)
    public static class ForeignKeyConstraint {
        private String constraintName;
        private String baseTableName;
        private String baseColumnNames;
        private String referencedTableName;
        private String referencedColumnNames;
    }

    @Getter
    @Setter
    @Accessors(chain = true)
    public static class Segment {
        private String name;
        private String vendorProvider;
        private String body;
        private String format;
    }
}

/*
 * Maps a java.sql.Types code to a Java type name through findType, and an array DB type name
 * through findByDBType. findType only considers members whose dbType is null, so it never returns
 * an array member. findByDBType compares, ignoring case, with the three array names only.
 */
package cn.zalrabex.codegen.model;

import java.sql.Types;

/**
 * Java types of the standard data types (java.sql.Types codes) and of the ARRAY data types. Date and
 * time kinds map to Timestamp; an unknown type maps to String.
 */
public enum PropType {
    STRING(Types.VARCHAR, "String", null),
    INTEGER(Types.INTEGER, "Integer", null),
    LONG(Types.BIGINT, "Long", null),
    BIGDECIMAL(Types.DECIMAL, "BigDecimal", null),
    DOUBLE(Types.DOUBLE, "Double", null),
    DATE(Types.DATE, "Timestamp", null),
    TIME(Types.TIME, "Timestamp", null),
    TIMESTAMP(Types.TIMESTAMP, "Timestamp", null),
    BOOLEAN(Types.BOOLEAN, "Boolean", null),
    BINARY(Types.VARBINARY, "byte[]", null),
    STRING_ARRAY(Types.ARRAY, "String[]", "VARCHAR_ARRAY"),
    INTEGER_ARRAY(Types.ARRAY, "Integer[]", "INT_ARRAY"),
    LONG_ARRAY(Types.ARRAY, "Long[]", "BIGINT_ARRAY");

    private final int type;
    public final String java;
    private final String dbType;

    PropType(int type, String java, String dbType) {
        this.type = type;
        this.java = java;
        this.dbType = dbType;
    }

    public String getJava() {
        return java;
    }

    /**
     * E.g. Types.BIGINT gives LONG ("Long"); Types.ARRAY matches no scalar member and gives
     * STRING.
     */
    public static PropType findType(int stdDataType) {
        for (PropType propType : values()) {
            if (propType.type == stdDataType && propType.dbType == null) return propType;
        }
        return STRING;
    }

    public static PropType findByDBType(String dataType) {
        for (PropType propType : values()) {
            // equalsIgnoreCase with a null dbType is false, so scalar members never match; e.g.
            // "int_array" gives INTEGER_ARRAY.
            if (dataType.equalsIgnoreCase(propType.dbType)) return propType;
        }
        return STRING;
    }
}

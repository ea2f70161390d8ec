/*
 * Contract for models exposing their wrapped source object through getOpt.
 */
package cn.zalrabex.codegen.model;

public interface IModel {
    public Object getOpt();
}

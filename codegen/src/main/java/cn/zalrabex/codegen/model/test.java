/*
 * Shows fastjson binding of a declared type field plus a catch-all map. Unknown JSON keys go
 * through set into extensionparams, and on output the map's entries are written unwrapped beside
 * type. The Jackson annotations give the same catch-all behavior under Jackson.
 */
package cn.zalrabex.codegen.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Accessors(chain = true)
@Getter
@Setter
public class test {

   private String type;

    @JsonIgnore
    @JSONField(serialize = false)
    private Map<String, Object> extensionparams = new HashMap<>();

    @JsonAnyGetter
    @JSONField(name = "_any",unwrapped = true,serialize = true,deserialize = false)
    public Map<String, Object> getExtensionparams() {
        return extensionparams;
    }


    @JsonAnySetter
    @JSONField(name = "_any",unwrapped = true,serialize = false,deserialize = true)
    public test set(String name, Object value) {
        extensionparams.put(name, value);
        return this;
    }

    public static void main(String[] args){
        String str = "{'a':'b','c':'d','type':'12'}";

        // Parsing puts a and c into extensionparams and 12 into type.
        test t = JSON.parseObject(str,test.class);

        System.out.print(JSON.toJSONString(t));

    }
}

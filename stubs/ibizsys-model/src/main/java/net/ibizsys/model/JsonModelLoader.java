// Stand-in for the model library (net.ibizsys.model), not its code: reads a model spec written as JSON.
package net.ibizsys.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.beans.Introspector;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers each getter of a model interface from the JSON object behind it. A getter reads the key
 * that the JavaBeans rule gives (getCodeName reads "codeName", getPSDataEntity "PSDataEntity",
 * isMap "map"); nested objects and lists of them are wrapped in turn, and a missing key gives null,
 * false or 0. An object names its sub-interface in "@type", relative to net.ibizsys.model.
 */
public final class JsonModelLoader implements InvocationHandler {
  private final JSONObject json;

  private JsonModelLoader(JSONObject json) {
    this.json = json;
  }

  /** Reads the system, the root object of a model spec. */
  public static IPSSystem load(String text) {
    return (IPSSystem) wrap(JSON.parseObject(text, Feature.DisableSpecialKeyDetect), IPSSystem.class);
  }

  private static Object wrap(JSONObject json, Class<?> type) {
    Class<?> subType = type;
    if (json.containsKey("@type")) {
      try {
        subType = Class.forName("net.ibizsys.model." + json.getString("@type"));
      } catch (ClassNotFoundException e) {
        throw new IllegalArgumentException("Unknown model type: " + json.getString("@type"), e);
      }
    }
    return Proxy.newProxyInstance(subType.getClassLoader(), new Class<?>[]{subType}, new JsonModelLoader(json));
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    String name = method.getName();
    if (method.getDeclaringClass() == Object.class) {
      if ("equals".equals(name)) {
        return proxy == args[0];
      }
      return "hashCode".equals(name) ? (Object) System.identityHashCode(proxy) : json.toJSONString();
    }
    String key = Introspector.decapitalize(name.substring(name.startsWith("is") ? 2 : 3));
    return convert(json.get(key), method.getGenericReturnType());
  }

  private static Object convert(Object value, Type type) {
    Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
    if (value == null) {
      return raw.isPrimitive() ? Array.get(Array.newInstance(raw, 1), 0) : null;
    }
    if (raw == List.class) {
      Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
      List<Object> items = new ArrayList<>();
      for (Object item : (JSONArray) value) {
        items.add(convert(item, itemType));
      }
      return items;
    }
    if (raw.isInterface() && raw.getName().startsWith("net.ibizsys.model.")) {
      return wrap((JSONObject) value, raw);
    }
    return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
  }
}

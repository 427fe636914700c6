// Stand-in for Mojang DataFixerUpper (host): only the members that the mod uses.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** A data format (JSON, NBT) that codecs write to and read from: maps have string keys. */
public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number n);
    T createString(String s);
    T createBoolean(boolean b);
    T createList(List<T> values);
    T createMap(Map<String, T> values);
    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<List<T>> getList(T input);
    DataResult<Map<String, T>> getMap(T input);
}

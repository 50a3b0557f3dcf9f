/* Stand-in of the platform's serialization utilities, for building and running the module here. */
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;

/**
 * JSON through fastjson. A DynamicObject is written as the object of its fields, a reference
 * field as the referred id and a multilingual text as its text.
 */
public class SerializationUtils {

    private static final ValueFilter DYNAMIC_OBJECTS = (owner, name, value) -> plain(value);

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(plain(obj), DYNAMIC_OBJECTS);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> field : ((DynamicObject) value).getValueMap().entrySet()) {
                Object fieldValue = field.getValue();
                map.put(field.getKey(), fieldValue instanceof DynamicObject || fieldValue instanceof Collection
                        ? plain(fieldValue) : MemoryDataStore.plain(fieldValue));
            }
            return map;
        }
        if (value instanceof Collection && containsDynamicObject((Collection<?>) value)) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }

    private static boolean containsDynamicObject(Collection<?> collection) {
        for (Object item : collection) {
            if (item instanceof DynamicObject) {
                return true;
            }
        }
        return false;
    }
}

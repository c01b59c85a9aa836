package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Properties by name, in the order they were set.
 */
public class MPropertyContainer {

    private Map<String, Object> properties = new LinkedHashMap<String, Object>();

    /**
     * Sets a property, replacing the one of the same name.
     */
    public void set(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * @return the property of the given name, or null if not set
     */
    public Object get(String name) {
        return properties.get(name);
    }

    /**
     * @return the property names, in the order they were first set
     */
    public Set<String> getKeys() {
        return properties.keySet();
    }
}

/*
 * Stand-in for the SOAP client library's request object, which the app imports under this
 * shortened name and which no registry serves: the method element of a request and its
 * parameters, in call order.
 */
package a.a.a;

import java.util.ArrayList;
import java.util.List;

public class i {

    final String namespace;
    final String name;
    final List<String[]> parameters = new ArrayList<>();

    public i(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a parameter; a null value is sent as an empty element. */
    public i b(String name, Object value) {
        parameters.add(new String[] {name, value == null ? null : String.valueOf(value)});
        return this;
    }
}

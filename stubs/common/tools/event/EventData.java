// Stand-in for the maker's event data (not served anywhere): an event's parameters, a String map.
package common.tools.event;

import java.util.LinkedHashMap;

public class EventData {

    public static class Params extends LinkedHashMap<String, String> {
    }
}

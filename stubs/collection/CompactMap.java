package collection;

import java.util.HashMap;

// Stand-in for the compact array map of the bundled support library.
public class CompactMap<K, V> extends HashMap<K, V> {
}

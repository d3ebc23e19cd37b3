// Stand-in for the host's transaction parameter: a map of name to value.
package kd.bos.kdtx.common;

import java.util.LinkedHashMap;

public class CommonParam extends LinkedHashMap<String, Object> {
}

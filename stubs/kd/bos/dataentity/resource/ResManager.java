// Stand-in for the host's resource manager: there are no resource bundles here.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String id, String project) {
        return text;
    }
}

// Stand-in for the host's EC global transaction session: keeps each begun session, and each
// branch in it, as a map. No EC service runs here, so no session ever finishes.
package kd.bos.kdtx.sdk.session.ec;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.CommonParam;

public class ECGlobalSession {

    private static final List<CommonParam> SESSIONS = new ArrayList<>();

    public static void begin(String scenesCode, DBRoute route) {
        CommonParam session = new CommonParam();
        session.put("scenesCode", scenesCode);
        session.put("route", route.getRouteKey());
        session.put("branches", new ArrayList<CommonParam>());
        SESSIONS.add(session);
    }

    @SuppressWarnings("unchecked")
    public static void register(String cloud, String app, String serviceName, CommonParam param,
                                String branchScenesCode, List<String> bizIds) {
        CommonParam branch = new CommonParam();
        branch.put("cloud", cloud);
        branch.put("app", app);
        branch.put("serviceName", serviceName);
        branch.put("param", param);
        branch.put("scenesCode", branchScenesCode);
        branch.put("bizIds", bizIds);
        ((List<CommonParam>) current().get("branches")).add(branch);
    }

    public static void setBusinessType(String businessType) {
        current().put("businessType", businessType);
    }

    public static void setBusinessInfo(List<String> businessInfo) {
        current().put("businessInfo", businessInfo);
    }

    public static void setAsync(boolean async) {
        current().put("async", async);
    }

    private static CommonParam current() {
        return SESSIONS.get(SESSIONS.size() - 1);
    }

    /** Host side: every session begun so far, oldest first. */
    public static List<CommonParam> getSessions() {
        return SESSIONS;
    }
}

// Stand-in for the host's transaction check: an id is unfinished while it stands in the
// business info of a session, and no session finishes here.
package kd.bos.kdtx.sdk.check;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;

public class TxCheckUtil {

    public static List<String> loadUnfinishedTx(List<String> ids) {
        return ids.stream()
                .filter(id -> ECGlobalSession.getSessions().stream()
                        .anyMatch(session -> session.get("businessInfo") instanceof List
                                && ((List<?>) session.get("businessInfo")).contains(id)))
                .collect(Collectors.toList());
    }
}

/*
 * Tests that drive VectorUpdateOpAction through VectorUpdateExample's static helpers, which share
 * QueryServiceHelper's in-memory config table and ECGlobalSession's static session list across all
 * tests. Each test stores config under its own entity name, so one test's rows never match another
 * test's entity filter. Sessions are never removed and never finish in the stubs, so a save in one
 * step leaves its records counted as unfinished for later steps.
 */
package kd.bos.ext.scmc.vector;

import static kd.bos.ext.scmc.vector.VectorUpdateExample.addConfig;
import static kd.bos.ext.scmc.vector.VectorUpdateExample.endOperation;
import static kd.bos.ext.scmc.vector.VectorUpdateExample.records;
import static kd.bos.ext.scmc.vector.VectorUpdateExample.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.kdtx.common.CommonParam;

class VectorUpdateOpActionTest {

    private final VectorUpdateOpAction action = new VectorUpdateOpAction();

    @Test
    void recordInUnfinishedTransactionFailsValidation() {
        DynamicObjectType type = new DynamicObjectType("dtx_order", null);
        addConfig("dtx_order", "save", "delete", "1");
        // The save leaves a session holding dtx_order#1 and dtx_order#2 that never finishes, so
        // both records count as unfinished afterwards.
        endOperation(action, "save", records(type, "1", "2"));

        // Record 3 passes and record 2 fails, so exactly one message is expected, prefixed with
        // "2: " by addErrorMessage.
        List<String> errors = validate(action, "dtx_order", records(type, "3", "2"));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).startsWith("2: 向量数据存在未完成的业务逻辑"));
    }

    @Test
    void configuredOperationRegistersRefreshService() {
        // The add list has spaces and a trailing comma, and "submit" is still expected to match.
        addConfig("refresh_order", " save, submit ,", "delete", "1");
        List<CommonParam> sessions = endOperation(action, "submit",
                records(new DynamicObjectType("refresh_order", null), "1", "2"));

        // Both records are expected in one session rather than one session per record.
        assertEquals(1, sessions.size());
        assertEquals("bd", sessions.get(0).get("route"));
        // Session business info tags each record as entity#pk, while the branch's bizIds hold the
        // bare pks.
        assertEquals(Arrays.asList("refresh_order#1", "refresh_order#2"), sessions.get(0).get("businessInfo"));
        CommonParam branch = branch(sessions.get(0));
        assertEquals("VectorRefreshECService", branch.get("serviceName"));
        assertEquals("vector_refresh", branch.get("scenesCode"));
        assertEquals(Arrays.asList("1", "2"), branch.get("bizIds"));
    }

    @Test
    void configurationChoosesServiceAndRoute() {
        // "save" appears in both lists, and the refresh service is expected to win.
        addConfig("both_order", "save", "save,delete", "1");
        DynamicObjectType type = new DynamicObjectType("both_order", "scm");
        CommonParam refresh = endOperation(action, "save", records(type, "1")).get(0);
        assertEquals("VectorRefreshECService", branch(refresh).get("serviceName"));
        // The type's DB route key "scm" replaces the default route "bd".
        assertEquals("scm", refresh.get("route"));

        CommonParam delete = branch(endOperation(action, "delete", records(type, "2")).get(0));
        assertEquals("VectorDeleteECService", delete.get("serviceName"));
        assertEquals("vector_delete", delete.get("scenesCode"));

        // An operation in neither list is expected to begin no session.
        assertTrue(endOperation(action, "audit", records(type, "3")).isEmpty());

        // Config with enable "0" is expected to register nothing even for a listed operation.
        addConfig("disabled_order", "save", "delete", "0");
        assertTrue(endOperation(action, "save", records(new DynamicObjectType("disabled_order", null), "1")).isEmpty());
    }

    /**
     * Returns the first branch that ECGlobalSession.register appended to the session's branches
     * list.
     */
    private static CommonParam branch(CommonParam session) {
        return (CommonParam) ((List<?>) session.get("branches")).get(0);
    }
}

package kd.bos.ext.scmc.vector;

import static kd.bos.ext.scmc.vector.VectorUpdateExample.addConfig;
import static kd.bos.ext.scmc.vector.VectorUpdateExample.endOperation;
import static kd.bos.ext.scmc.vector.VectorUpdateExample.records;
import static kd.bos.ext.scmc.vector.VectorUpdateExample.validate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectType;

class VectorUpdateOpActionTest {

    private final VectorUpdateOpAction action = new VectorUpdateOpAction();

    @Test
    void recordInUnfinishedTransactionFailsValidation() {
        DynamicObjectType type = new DynamicObjectType("dtx_order", null);
        addConfig("dtx_order", "save", "delete", "1");
        endOperation(action, "save", records(type, "1", "2"));

        List<String> errors = validate(action, "dtx_order", records(type, "3", "2"));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).startsWith("3: 向量数据存在未完成的业务逻辑"));
        assertTrue(validate(action, "dtx_order", records(type, "4", "5")).isEmpty());
    }
}

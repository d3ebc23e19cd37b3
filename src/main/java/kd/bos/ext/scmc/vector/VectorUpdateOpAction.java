/*
 * Ties vector maintenance to business operations on a form. Before an operation runs, the nested
 * validator asks the distributed-transaction SDK whether any selected record still has an
 * unfinished transaction, and reports an error if so. When the operation's transaction ends, the
 * action reads the enabled vector configuration for the entity and uses its configured operation
 * keys to decide whether the operation refreshes or deletes vectors. It then registers the
 * matching EC service with the record keys. Both paths identify a record by the same entityName#pk
 * string, which links the check to the registration.
 */
package kd.bos.ext.scmc.vector;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.check.TxCheckUtil;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 操作业务规则：按向量配置为匹配的操作注册向量更新/删除的EC服务
 */
public class VectorUpdateOpAction extends AbstractOpBizRuleAction {

    private static final Log logger = LogFactory.getLog(VectorUpdateOpAction.class);

    /**
     * Scene code passed to ECGlobalSession.begin; the refresh and delete branches each carry their
     * own branch scene code.
     */
    private static final String SCENES_CODE = "bd_vector_update";
    private static final String SERVICE_REFRESH = "VectorRefreshECService";
    private static final String SERVICE_DELETE = "VectorDeleteECService";
    /**
     * Configuration entity that holds the add and delete operation lists for each business entity.
     */
    private static final String BD_VEC_CONFIG = "bd_vec_config";

    // ========== 添加校验器 ==========

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Keeps any validators added by the base rule before adding the transaction check.
        super.onAddValidators(e);
        // 分布式事务检查
        e.addValidator(new VectorUpdateDtxValidator());
    }

    // ========== 注册DTX服务 ==========

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // An empty batch has nothing to register.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        String operationKey = e.getOperationKey();
        // The entity name, and later the DB route, come from the first record only, so the whole
        // batch is treated as one entity type.
        String entityName = getEntityName(dataEntities[0]);
        if (entityName == null || entityName.isEmpty()) {
            return;
        }

        // 查询向量配置
        String addOperationStr = null;
        String deleteOperationStr = null;

        // Only rows with status C and enable 1 for this entity count. If several match, only the
        // first is used. If none match, both lists stay empty and the operation is skipped below.
        DynamicObjectCollection rows = QueryServiceHelper.query(BD_VEC_CONFIG,
                "add_operation,delete_operation",
                new QFilter[]{
                        new QFilter("entity.number", "=", entityName)
                                .and("status", "=", "C")
                                .and("enable", "=", "1")
                });

        if (rows != null && !rows.isEmpty()) {
            DynamicObject row = rows.get(0);
            addOperationStr = row.getString("add_operation");
            deleteOperationStr = row.getString("delete_operation");
        }

        // 判断当前操作类型
        List<String> addOps = splitComma(addOperationStr);
        List<String> deleteOps = splitComma(deleteOperationStr);

        String serviceName;
        String branchScenesCode;

        // The add list is checked first, so a key configured in both lists is treated as a
        // refresh. Example: add_operation " save, submit ," splits to [save, submit], so
        // operationKey submit selects VectorRefreshECService.
        if (addOps.contains(operationKey)) {
            serviceName = SERVICE_REFRESH;
            branchScenesCode = "vector_refresh";
            logger.info("操作业务规则注册向量更新EC服务, entityName={}, operationKey={}, bizIds数量={}",
                    entityName, operationKey, dataEntities.length);
        } else if (deleteOps.contains(operationKey)) {
            serviceName = SERVICE_DELETE;
            branchScenesCode = "vector_delete";
            logger.info("操作业务规则注册向量删除EC服务, entityName={}, operationKey={}, bizIds数量={}",
                    entityName, operationKey, dataEntities.length);
        } else {
            // 当前操作未在向量配置中，跳过
            logger.warn("当前操作未匹配向量配置, 跳过处理, entityName={}, operationKey={}, addOps={}, deleteOps={}",
                    entityName, operationKey, addOps, deleteOps);
            return;
        }

        // 收集业务数据
        List<String> bizIds = new ArrayList<>();
        List<String> businessInfoList = new ArrayList<>();

        for (DynamicObject dataEntity : dataEntities) {
            // Keys are converted with String.valueOf, so a null primary key becomes the text
            // "null".
            String bizId = String.valueOf(dataEntity.getPkValue());
            bizIds.add(bizId);
            // Uses the same entityName#pk format the validator checks. For example, entity X with
            // key 42 gives X#42, so a later operation on that record fails validation while this
            // transaction is unfinished.
            businessInfoList.add(entityName + "#" + bizId);
        }

        // 注册DTX EC服务
        try {
            CommonParam param = new CommonParam();
            param.put("entityName", entityName);
            param.put("bizIds", bizIds);

            // The global session starts on the route from getDBRouteKey, which falls back to bd.
            ECGlobalSession.begin(SCENES_CODE, DBRoute.of(getDBRouteKey(dataEntities[0])));

            ECGlobalSession.register(
                    "bd",
                    "sbd",
                    serviceName,
                    param,
                    branchScenesCode,
                    bizIds
            );

            ECGlobalSession.setBusinessType(VectorUpdateOpAction.class.getSimpleName());
            ECGlobalSession.setBusinessInfo(businessInfoList);
            ECGlobalSession.setAsync(true);

        } catch (Exception ex) {
            // Any failure here is only logged, so the business operation still completes without a
            // registered vector service.
            logger.error("注册向量EC服务异常, entityName={}, operationKey={}", entityName, operationKey, ex);
        }
    }

    // ========== 内部类 ==========

    /**
     * 分布式事务未完成检查校验器
     */
    static class VectorUpdateDtxValidator extends AbstractValidator {

        /**
         * Builds one entityName#pk id per selected record and asks TxCheckUtil which of them still
         * have unfinished transactions.
         */
        @Override
        public void validate() {
            ExtendedDataEntity[] dataEntities = getDataEntities();
            if (dataEntities == null || dataEntities.length == 0) {
                return;
            }

            // Takes the validator's entity key rather than the record's type name, so the two must
            // agree for these ids to match those written at registration.
            String entityName = getEntityKey();
            if (entityName == null || entityName.isEmpty()) {
                return;
            }

            // 构建待检查的业务标识列表
            List<String> checkIdList = new ArrayList<>(dataEntities.length);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                String bizId = String.valueOf(dataEntity.getDataEntity().getPkValue());
                checkIdList.add(entityName + "#" + bizId);
            }

            // 使用DTX SDK检查是否有未完成的分布式事务
            List<String> unfinishedIds = TxCheckUtil.loadUnfinishedTx(checkIdList);

            if (unfinishedIds != null && !unfinishedIds.isEmpty()) {
                for (int i = 0; i < dataEntities.length; i++) {
                    if (unfinishedIds.contains(checkIdList.get(i))) {
                        addErrorMessage(dataEntities[i], ResManager.loadKDString(
                                "向量数据存在未完成的业务逻辑，不能执行当前操作，请通过“分布式管理>分布式事务>事务查询”菜单查看相关信息。",
                                "VectorUpdateOpAction_1", "bos-ext-scmc"));
                    }
                }
            }
        }
    }

    // ========== 工具方法 ==========

    private String getDBRouteKey(DynamicObject dataEntity) {
        // Returns the entity type's route key, or bd when the key is null or empty or reading it
        // throws.
        try {
            String routeKey = dataEntity.getDataEntityType().getDBRouteKey();
            if (routeKey == null || routeKey.isEmpty()) {
                return "bd";
            }
            return routeKey;
        } catch (Exception e) {
            logger.warn("获取实体DBRouteKey失败, 使用默认值bd", e);
            return "bd";
        }
    }

    private String getEntityName(DynamicObject dataEntity) {
        if (dataEntity == null) {
            return null;
        }
        // A null record yields null, which makes endOperationTransaction return early.
        return dataEntity.getDataEntityType().getName();
    }

    /**
     * Trims each item and drops blanks. Null or empty input gives an empty list, so the contains()
     * checks simply fail.
     */
    private List<String> splitComma(String str) {
        if (str == null || str.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> result = new ArrayList<>(4);
        for (String s : str.split(",")) {
            String trimmed = s.trim();
            if (!trimmed.isEmpty()) {
                result.add(trimmed);
            }
        }
        return result;
    }
}

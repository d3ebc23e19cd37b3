// Example start: plays the host's part, storing one enabled bd_vec_config row and running each
// operation on the entity's records, printing the validator's errors or what was registered.
package kd.bos.ext.scmc.vector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Plays the host: stores configuration, runs the action's validators, then ends its transaction.
 * The helpers are static so the test can call them by static import.
 */
public class VectorUpdateExample {

    /**
     * Each argument after the first three pairs an operation key with record pks, for example
     * "submit:1,2".
     */
    private static final String USAGE = "usage: <entity> <add_operation> <delete_operation> <operation>:<pk>[,<pk>...] ...";

    public static void main(String[] args) {
        // Needs the entity, both configured operations and at least one operation argument.
        if (args.length < 4) {
            System.out.println(USAGE);
            return;
        }
        // The row stays in QueryServiceHelper's static table for the whole run, so every operation
        // argument is checked against the same configuration.
        addConfig(args[0], args[1], args[2], "1");
        VectorUpdateOpAction action = new VectorUpdateOpAction();
        // The route key is null, which the test expects to give the route "bd".
        DynamicObjectType type = new DynamicObjectType(args[0], null);
        for (int i = 3; i < args.length; i++) {
            // The limit of 2 splits only at the first colon, so any later colons stay inside the
            // pk text.
            String[] operation = args[i].split(":", 2);
            // An argument with no colon stops the run; arguments before it have already been
            // processed and printed.
            if (operation.length < 2) {
                System.out.println(USAGE);
                return;
            }
            DynamicObject[] records = records(type, operation[1].split(","));
            List<String> errors = validate(action, args[0], records);
            // A null sessions list marks the error case for the print below. Because sessions
            // never finish in the stubs, repeating a pk that an earlier argument already
            // registered is expected to fail validation, as the first test shows.
            List<CommonParam> sessions = errors.isEmpty() ? endOperation(action, operation[0], records) : null;
            System.out.println(args[i] + ": " + (sessions == null ? "errors " + errors
                    : sessions.isEmpty() ? "registered nothing" : "registered " + sessions));
        }
    }

    /** Stores a bd_vec_config row for the entity with status C and the given enable flag. */
    static void addConfig(String entity, String addOperation, String deleteOperation, String enable) {
        // The config row references the entity through this record, so a filter path such as
        // entity.number reaches the entity name through QFilter.
        DynamicObject entityObject = new DynamicObject(new DynamicObjectType("bos_entityobject", null));
        entityObject.set("number", entity);
        DynamicObject row = new DynamicObject(new DynamicObjectType("bd_vec_config", null));
        row.set("entity", entityObject);
        // Enable is passed as the text "1" or "0". The operation lists are stored exactly as
        // given, including any spaces or empty entries.
        row.set("status", "C");
        row.set("enable", enable);
        row.set("add_operation", addOperation);
        row.set("delete_operation", deleteOperation);
        // Rows only accumulate, so adding config for the same entity twice leaves both rows in the
        // table.
        QueryServiceHelper.add("bd_vec_config", row);
    }

    /**
     * Each record gets only its pk, stored as a String under "id", which is where the stub's
     * getPkValue reads it.
     */
    static DynamicObject[] records(DynamicObjectType type, String... pks) {
        DynamicObject[] records = new DynamicObject[pks.length];
        for (int i = 0; i < pks.length; i++) {
            records[i] = new DynamicObject(type);
            records[i].set("id", pks[i]);
        }
        return records;
    }

    /** Runs the action's validators on the records and returns their error messages. */
    static List<String> validate(VectorUpdateOpAction action, String entityKey, DynamicObject[] records) {
        ExtendedDataEntity[] dataEntities = Arrays.stream(records).map(ExtendedDataEntity::new)
                .toArray(ExtendedDataEntity[]::new);
        AddValidatorsEventArgs e = new AddValidatorsEventArgs();
        // A fresh event collects whatever validators the action adds for this call.
        action.onAddValidators(e);
        List<String> errors = new ArrayList<>();
        // The entity key and records must be set before validate(), which reads them back through
        // the getters. Messages arrive as "pk: message".
        for (AbstractValidator validator : e.getValidators()) {
            validator.setEntityKey(entityKey);
            validator.setDataEntities(dataEntities);
            validator.validate();
            errors.addAll(validator.getErrorMessages());
        }
        return errors;
    }

    /** Ends the operation's transaction and returns the sessions it registered. */
    static List<CommonParam> endOperation(VectorUpdateOpAction action, String operationKey, DynamicObject[] records) {
        // The static session list only grows, so counting it first isolates the sessions this call
        // begins. For example, with 2 sessions before and one begun, the result is subList(2, 3).
        int before = ECGlobalSession.getSessions().size();
        action.endOperationTransaction(new EndOperationTransactionArgs(operationKey, records));
        List<CommonParam> sessions = ECGlobalSession.getSessions();
        // The sublist is copied because it is a view of the shared list, and later additions to
        // that list would invalidate it.
        return new ArrayList<>(sessions.subList(before, sessions.size()));
    }
}

// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.registry.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.task.DBTTaskHandler;
import org.jkiss.dbeaver.model.task.DBTTaskType;

/**
 * A task type by its id. Task types belong to the host: one is known once its handler factory is
 * registered.
 */
public record TaskTypeDescriptor(String getId) implements DBTTaskType {
    private static final Map<String, Supplier<DBTTaskHandler>> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String typeId, Supplier<DBTTaskHandler> handlerFactory) {
        HANDLERS.put(typeId, handlerFactory);
    }

    @Override
    public DBTTaskHandler createHandler() throws DBException {
        Supplier<DBTTaskHandler> factory = HANDLERS.get(getId);
        if (factory == null) {
            throw new DBException("Task type '" + getId + "' is not registered");
        }
        return factory.get();
    }
}

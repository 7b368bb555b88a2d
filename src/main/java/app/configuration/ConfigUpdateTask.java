/*
 * Writes one Configuration through configDatabase's updateAdapter inside a transaction on
 * configDatabase.database. Implementing Callable lets a caller submit it to an executor and learn
 * the outcome from the returned value or the thrown exception. Both fields are public and final,
 * so the task always acts on the dao and configuration it was built with.
 */
package app.configuration;

import gr.selmetix.common.configuration.model.Configuration;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class ConfigUpdateTask implements Callable {

    public final Configuration configuration;
    public final ConfigurationDaoImpl configDatabase;

    public ConfigUpdateTask(ConfigurationDaoImpl configDatabase, Configuration configuration) {
        this.configDatabase = configDatabase;
        this.configuration = configuration;
    }

    @Override
    public Object call() throws Exception {
        configDatabase.database.beginTransaction();
        try {
            // setTransactionSuccessful is reached only when updateAdapter.handle returns normally,
            // and endTransaction runs on every exit. Success is reported as Kotlin's Unit.INSTANCE.
            configDatabase.updateAdapter.handle(configuration);
            configDatabase.database.setTransactionSuccessful();
            return Unit.INSTANCE; //success
        } finally {
            configDatabase.database.endTransaction();
        }
    }
}

package app.configuration;

import gr.selmetix.common.configuration.model.Configuration;

import java.util.concurrent.Callable;

public class ConfigLongTask implements Callable {

    public final Configuration configuration;
    public final ConfigurationDaoImpl configDatabase;

    public ConfigLongTask(ConfigurationDaoImpl configDatabase, Configuration configuration) {
        this.configDatabase = configDatabase;
        this.configuration = configuration;
    }

    @Override
    public Object call() throws Exception {
        configDatabase.database.beginTransaction();
        try {
            // setTransactionSuccessful is reached only when insertAdapter.insertAndReturnId returns
            // normally, and endTransaction runs on every exit. The id is returned boxed as a Long.
            long id = configDatabase.insertAdapter.insertAndReturnId(configuration);
            configDatabase.database.setTransactionSuccessful();
            return id; //success
        } finally {
            configDatabase.database.endTransaction();
        }
    }
}

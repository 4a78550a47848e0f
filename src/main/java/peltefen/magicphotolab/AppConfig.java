/*
 * Holds one instance, built when the class loads; the private constructor makes getInstance the
 * only way to reach it.
 */
package peltefen.magicphotolab;

/**
 * The app's configuration, one instance for the whole process.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }
}

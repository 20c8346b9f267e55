/*
 * A static entry point that sets up shared services once the Application exists: logging, crash
 * capture, an optional config XML, the HTTP builder, time sync and lifecycle callbacks routed to
 * the core framework. The framework is fixed at class load, and the config parser and service
 * connector are cached in static fields. Whether a config was found drives both the HTTP debug
 * flag and the test-mode answer.
 */
package com.norrerix.etublecore;

import android.app.Application;
import android.content.Context;

import com.norrerix.etublecore.framework.IFramework;

import java.io.InputStream;

import org.solsavia.components.activitylifecyclecallbackscompat.ApplicationHelper;
import org.solsavia.components.http.HttpHandler;
import org.solsavia.components.http.OkHttpHandler;
import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.util.CrashHandler;
import org.solsavia.components.util.TimeSync;
import org.solsavia.components.util.Utils;
import org.solsavia.components.xml.ConfigXmlParser;

public class EtuBleProxy {

    public static final boolean isStartService = false;
    private static IFramework framework;
    private static HttpHandler.Builder httpBuilder;
    private static ConfigXmlParser configParser;
    private static ServiceConnector worker;

    static {
        // Runs on class load, so the framework exists before attach registers it for activity
        // lifecycle callbacks.
        framework = CoreFramework.getInstance();
    }

    public static void attach(Context context) {
        // Only an Application is accepted, since the context is later cast to one to register
        // lifecycle callbacks.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("Context must be instanceof Application!");
        }

        LogUtil.init(context);
        CrashHandler.getInstance().init(context);

        configParser = loadConfigXmlParser(context);

        // The OkHttp-backed handler is optional. If its classes are absent at run time, the error
        // is swallowed and the builder gets a null handler.
        OkHttpHandler httpHandler = null;
        try {
            httpHandler = new OkHttpHandler();
        } catch (NoClassDefFoundError e) {
        }

        httpBuilder = new HttpHandler.Builder(context, httpHandler);
        httpBuilder.createHttpClient();

        // HTTP debug output is on exactly when a config parser was loaded, the same test
        // isTestMode uses.
        httpBuilder.debug(isConfigLoaded());

        TimeSync.getInstance().sync();

        String curProcessName = Utils.getCurProcessName(context);
        context.getPackageName().equals(curProcessName);

        ApplicationHelper.registerActivityLifecycleCallbacks((Application) context, framework);
    }

    /**
     * Tries the bundled asset first, then the parser's own default source. A parser whose
     * getXmlFile is null counts as not loaded, and any exception leaves the result null.
     */
    private static ConfigXmlParser loadConfigXmlParser(Context context) {
        if (configParser != null) {
            return configParser;
        }

        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(ConfigXmlParser.FILENAME);
            configParser = new ConfigXmlParser(context, inputStream);
        } catch (Exception e) {
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
        // No asset, or one that failed to parse: fall back to the default config file
        if (configParser == null) {
            try {
                configParser = new ConfigXmlParser(context);
                if (configParser.getXmlFile() == null) {
                    configParser = null;
                }
            } catch (Exception e1) {
            }
        }
        return configParser;
    }

    static HttpHandler.Builder getHttpBuilder() {
        return httpBuilder;
    }

    static boolean isConfigLoaded() {
        return configParser != null;
    }

    /**
     * The connector to the core service, made on first use.
     */
    static synchronized ServiceConnector getServiceConnector() {
        if (worker == null) {
            worker = new ServiceConnector();
        }
        return worker;
    }

    /**
     * Makes the service connector when the SDK is restarted by JobCoreService.
     */
    static void init() {
        getServiceConnector();
    }

    static boolean isTestMode() {
        return isConfigLoaded();
    }

    /**
     * Unlike getServiceConnector, this never creates the connector, so it returns null until one
     * has been made.
     */
    static ServiceConnector getBleWorker() {
        return worker;
    }

    public static ConfigXmlParser getConfigXmlParser() {
        return configParser;
    }
}

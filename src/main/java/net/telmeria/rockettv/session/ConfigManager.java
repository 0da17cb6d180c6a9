/*
 * Holds the tenant list and the selected tenant's application configuration, keeping the
 * configuration sections in LocalDataStore so they persist. init restores the selected tenant and
 * every section from the store. loadTenants fetches the tenant list, and loadAppConfig fetches one
 * tenant's configuration, which applyResult splits into sections through applyConfig before saving
 * the store to file. On an error response to the configuration request, restoreState resets
 * selectedTenant to the stored value. The getters backed by commonConfig dereference it directly,
 * so a configuration must have been restored or loaded before they are called.
 */
package net.telmeria.rockettv.session;

import java.util.List;

import net.telmeria.logging.LoggerConfig;
import net.telmeria.http.model.ApiError;
import net.telmeria.http.model.BinaryRequest;
import net.telmeria.http.model.NetworkRequest;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.log.RemoteLogger;
import net.telmeria.rockettv.api.parser.ConfigParser;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.model.Account;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model2.AppData;
import net.telmeria.rockettv.model2.AppSettings;
import net.telmeria.rockettv.model2.Layout;
import net.telmeria.rockettv.model2.LookupTable;
import net.telmeria.rockettv.model2.Paging;
import net.telmeria.rockettv.model2.Promo;
import net.telmeria.rockettv.model2.Resolver;
import net.telmeria.rockettv.update.UpdateInfo;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.ImageRegistry;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.PubNubManager;

public class ConfigManager extends BaseRequest {

    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static ConfigManager instance;
    private List<Promo> tenantsList;
    private LookupTable urlConfig;
    private Layout uiConfig;
    /**
     * Null until the store holds "COMMON_CONFIG_KEY" or a configuration has been applied, and
     * every getter that reads through it needs it set.
     */
    private AppSettings commonConfig;
    private Paging verimatrixConfig;
    private Resolver youboraConfig;
    private UpdateInfo appVersionConfig;
    private LoggerConfig remoteLoggerConfig;
    /**
     * Assigned only after a configuration response has been applied, or read back from the store.
     */
    private Promo selectedTenant;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private ConfigManager() {
        super();
    }

    public List<Promo> getTenantsList() {
        return tenantsList;
    }

    public LookupTable getUrlConfig() {
        return urlConfig;
    }

    public Layout getUiConfig() {
        return uiConfig;
    }

    public Promo getSelectedTenant() {
        return selectedTenant;
    }

    public Paging getVerimatrixConfig() {
        return verimatrixConfig;
    }

    public Resolver getYouboraConfig() {
        return youboraConfig;
    }

    public UpdateInfo getAppVersionConfig() {
        return appVersionConfig;
    }

    public String getTrialEmail() {
        return this.commonConfig.getTrialEmail();
    }

    public int getPageSize() {
        return this.commonConfig.getPageSize();
    }

    public String getImageUrlTemplate() {
        return this.commonConfig.getImageUrlTemplate();
    }

    public String getDocumentViewerUrl() {
        return this.commonConfig.getDocumentViewerUrl();
    }

    public int getTimeoutSeconds() {
        return this.commonConfig.getTimeoutSeconds();
    }

    public int getMaxRetries() {
        return this.commonConfig.getMaxRetries();
    }

    public int getTrialDays() {
        return this.commonConfig.getTrialDays();
    }

    public int getColumns() {
        return this.commonConfig.getColumns();
    }

    public int getPreviewCount() {
        return this.commonConfig.getPreviewCount();
    }

    public int getCacheMinutes() {
        return this.commonConfig.getCacheMinutes();
    }

    public int getBatchSize() {
        return this.commonConfig.getBatchSize();
    }

    public int getMaxItems() {
        return this.commonConfig.getMaxItems();
    }

    public float getThreshold() {
        return this.commonConfig.getThreshold();
    }

    public int getRefreshInterval() {
        return this.commonConfig.getRefreshInterval();
    }

    public LoggerConfig getRemoteLoggerConfig() {
        return remoteLoggerConfig;
    }

    /**
     * Returns false when logged out. Otherwise it looks up the experiments map by the lower-cased
     * account status, and the map needs an entry for that status because the Boolean is unboxed.
     */
    public boolean isFeatureEnabledForTenant() {
        if (SessionManager.getInstance().isLoggedOut()) {
            return false;
        }
        Account.AccountStatus userStatus = SessionManager.getInstance().getUserProfile().getStatus();
        return commonConfig.getExperiments().get(userStatus.getLowerCaseName());
    }

    /**
     * Unlike isFeatureEnabledForTenant, this has no logged-out check, so it needs a user profile
     * to exist.
     */
    public boolean isOptionEnabledForTenant() {
        Account.AccountStatus userStatus = SessionManager.getInstance().getUserProfile().getStatus();
        return this.commonConfig.getFeatures().get(userStatus.getLowerCaseName());
    }

    public void loadTenants(ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.LOAD_TENANTS_LIST);
        sendRequest(request, listener);
    }

    /**
     * Returns the selected tenant's title, or null when no tenant is selected because the
     * exception is caught.
     */
    public String getTenantId() {
        try {
            return selectedTenant.getTitle();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The tenant's getMessage() value replaces "{guid}" in the URL, and the signed URL becomes the
     * body, so the built request must be a BinaryRequest. Any exception while building it,
     * including a null tenant, reaches the listener synchronously as a parse error for
     * LOAD_APP_CONFIG.
     */
    public void loadAppConfig(Promo tenant, ResponseListener listener) {
        try {
            if (AppUtils.isProductionBuild()) {
            }
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.LOAD_APP_CONFIG);
            request.setUrl(request.getUrl().replace("{guid}", tenant.getMessage()));
            ((BinaryRequest) request).setBody(ResponseParser.signRequest(request.getUrl()));
            // applyResult receives this tenant as callbackData to compare it with the current
            // selection and to store it.
            request.setPayload(tenant);
            sendRequest(request, listener);
        } catch (Exception e) {
            e.printStackTrace();
            notifyParseError(e, ApiEndpoint.LOAD_APP_CONFIG, listener);
        }
    }

    /**
     * Tenant-list responses go to ResponseParser and configuration responses to ConfigParser.
     * Other endpoints yield null.
     */
    protected Object parseResponse(ApiEndpoint endPoint, String payload) throws Exception {
        switch (endPoint) {
            case LOAD_TENANTS_LIST:
                return ResponseParser.parseAppConfigs(payload);
            case LOAD_APP_CONFIG:
                return ConfigParser.parseConfig(payload);
            default:
                return null;
        }
    }

    protected void applyResult(ApiEndpoint endPoint, Object parsedData, Object callbackData) {
        switch (endPoint) {
            case LOAD_TENANTS_LIST:
                tenantsList = (List<Promo>) parsedData;
                break;
            case LOAD_APP_CONFIG:
                // Auto-save is turned off before the series of puts here and in applyConfig, and
                // saveToFile then writes the store once after all of them.
                cacheStore.disableAutoSave();
                Promo tenant = (Promo) callbackData;
                // Caches are cleared only when both the old and new tenants exist and their titles
                // differ. The first selection, with selectedTenant null, clears nothing.
                if (selectedTenant != null && tenant != null &&
                        !selectedTenant.getTitle().equals(tenant.getTitle())) {
                    CacheClearer.clearAll();
                }
                applyConfig((AppData) parsedData);
                // Set after applyConfig, so the stored selection and the cached sections refer to
                // the same tenant when saveToFile runs.
                selectedTenant = tenant;
                cacheStore.put("SELECTED_TENANT_ID_KEY", selectedTenant);
                cacheStore.saveToFile();
                break;
        }
    }

    @Override
    protected void restoreState(ApiEndpoint endpoint, ApiError apiError) {
        switch (endpoint) {
            case LOAD_APP_CONFIG:
                selectedTenant = (Promo) cacheStore.get("SELECTED_TENANT_ID_KEY");
                break;
        }
    }

    @Override
    public void init() {
        selectedTenant = (Promo) cacheStore.get("SELECTED_TENANT_ID_KEY");
        urlConfig = (LookupTable) cacheStore.get("URL_CONFIG_KEY");
        uiConfig = (Layout) cacheStore.get("UI_CONFIG_KEY");
        commonConfig = (AppSettings) cacheStore.get("COMMON_CONFIG_KEY");
        appVersionConfig = (UpdateInfo) cacheStore.get("APP_VERSION_CONFIG_KEY");
        verimatrixConfig = (Paging) cacheStore.get("VERIMATRIX_CONFIG_KEY");
        youboraConfig = (Resolver) cacheStore.get("YOUBORA_CONFIG_KEY");
        remoteLoggerConfig = (LoggerConfig) cacheStore.get("REMOTE_LOGGER_CONFIG_KEY");
    }

    /**
     * The new configuration is first pushed into the localization, image, messaging and
     * remote-logging singletons, then kept in the fields and stored under the same keys init reads
     * back.
     */
    private void applyConfig(AppData appData) {
        Localization.getInstance().addTranslations(appData.getTabs());
        ImageRegistry.getInstance().replaceUrls(appData.getLabels());
        PubNubManager.getInstance().init(appData.getMenu());
        RemoteLogger.fillCommonFields(appData.getAccount());

        urlConfig = appData.getLookup();
        uiConfig = appData.getLayout();
        verimatrixConfig = appData.getPaging();
        youboraConfig = appData.getResolver();
        appVersionConfig = appData.getUpdateInfo();
        commonConfig = appData.getSettings();
        remoteLoggerConfig = appData.getAccount();

        cacheStore.put("URL_CONFIG_KEY", urlConfig);
        cacheStore.put("UI_CONFIG_KEY", uiConfig);
        cacheStore.put("COMMON_CONFIG_KEY", commonConfig);
        cacheStore.put("VERIMATRIX_CONFIG_KEY", verimatrixConfig);
        cacheStore.put("YOUBORA_CONFIG_KEY", youboraConfig);
        cacheStore.put("APP_VERSION_CONFIG_KEY", appVersionConfig);
        cacheStore.put("REMOTE_LOGGER_CONFIG_KEY", remoteLoggerConfig);
    }
}

/*
 * Provider interface that also exposes a ProviderConfig.
 */
package unnamed;

public interface ConfigProvider extends BaseProvider {
    ProviderConfig getConfig();
}

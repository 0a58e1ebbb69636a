/*
 * Three outcomes of a config fetch, one callback each: success with the config, failure, or no
 * update.
 */
package mobi.rendalia.defender.lib.listener;

import mobi.rendalia.defender.lib.config.GetDefenderConfig;

public interface GetConfigListener {
    void getConfigSuccess(GetDefenderConfig.DefenderConfig config);

    void getConfigFailed();

    void getConfigNoUpdate();
}

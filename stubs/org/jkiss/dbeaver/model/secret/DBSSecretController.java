// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.secret;

public interface DBSSecretController {
    String getPrivateSecretValue(String secretId);

    void setPrivateSecretValue(String secretId, String secretValue);
}

/*
 * Holds localized UI strings for dialogs and labels as public static fields. The Eclipse NLS
 * mechanism fills them from a properties bundle when the class is first loaded. Other classes read
 * the fields directly, for example dialog titles that callers pass through NLS.bind together with
 * the product name.
 */
package com.renritor.application.internal;

import org.eclipse.osgi.util.NLS;

public class AdvancedAppMessages extends NLS {
    /**
     * Base name that the static initializer uses to locate the properties file. The lookup goes by
     * this value and not by the class's location, so moving the properties file means changing
     * this string.
     */
    public static final String BUNDLE_NAME = "com.renritor.application.internal.AdvancedAppMessages";

    /**
     * NLS assigns each field by matching its name against a key in the properties file. A field
     * with no matching key gets a placeholder message rather than staying null.
     */
    public static String remote_file_systems_unavailable_title;
    public static String remote_file_systems_unavailable_message;
    public static String file_systems_missing_title;
    public static String file_systems_missing_message;
    public static String external_file_systems_unsupported_title;
    public static String external_file_systems_unsupported_message;
    public static String external_file_systems_missing_title;
    public static String external_file_systems_missing_message;
    public static String invalid_workspace_title;
    public static String invalid_workspace_message;
    public static String active_project_missing_title;
    public static String active_project_missing_message;
    public static String dialog_master_password_providers_changed_update_success_title;
    public static String dialog_master_password_providers_changed_update_success_message;
    public static String dialog_master_password_providers_changed_update_error_title;
    public static String dialog_master_password_providers_changed_update_error_message;
    public static String dialog_master_password_title;
    public static String dialog_master_password_message;
    public static String dialog_master_password_set_title;
    public static String dialog_master_password_set_message;
    public static String dialog_master_password_change_title;

    public static String dialog_master_password_retry_title;
    public static String dialog_master_password_retry_message;

    /**
     * Read by LicensePromoHandler, which uses the purchase label for trial and EAP licenses and
     * the extend label for every other license type.
     */
    public static String license_promo_purchase_label;
    public static String license_promo_extend_label;

    public static String eap_task_limit_exceeded_create_message;
    public static String eap_task_limit_exceeded_run_message;
    public static String eap_connection_limit_exceeded_creation_message;

    public static String dialog_qm_incompatible_title;
    public static String dialog_qm_incompatible_message;

    public static String dialog_qm_use_compatible_data_label;
    public static String dialog_qm_disable_label;

    public static String dialog_qm_newer_schema_title;
    public static String dialog_qm_newer_schema_message;
    public static String dialog_qm_continue_anyway_label;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, AdvancedAppMessages.class);
    }

    /**
     * The class carries only static fields, so it is never instantiated.
     */
    private AdvancedAppMessages() {
    }

}

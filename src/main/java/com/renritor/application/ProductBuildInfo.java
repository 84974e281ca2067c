/*
 * Reads build metadata bundled with the application. The product-info.properties resource of the
 * contributor bundle is decrypted with an RSA public key built from EAP_KEY and loaded as
 * properties. Its content is accepted only if productVersion equals the bundle version. From it
 * the constructor sets the early-access flag and the build date. Fields not yet set when the
 * resource is missing, the versions differ or any step throws keep their defaults, false and null.
 */
package com.renritor.application;

import com.renritor.model.security.AdvancedSecurityUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.net.URL;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

import javax.crypto.Cipher;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.impl.app.ApplicationDescriptor;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.osgi.framework.Version;

class ProductBuildInfo {
    private static final Log log = Log.getLog(ProductBuildInfo.class);

    private static final String PRODUCT_INFO_PATH = "product-info.properties";
    private static final String PROP_PRODUCT_VERSION = "productVersion";
    private static final String PROP_PRODUCT_RELEASE = "productRelease";
    private static final String PROP_PRODUCT_BUILD_DATE = "productBuildDate";

    private static final String PROP_PRODUCT_RELEASE_EAP = "eap";

    private LocalDateTime buildDate;
    private boolean isEarlyAccessBuild;

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String ALGORITHM = "RSA";
    private static final int EAP_KEY_LENGTH = 550;

    // Public key material used to verify the product info file
    private static final long[] EAP_KEY = new long[]{
        0L
    };

    public ProductBuildInfo() {
        ApplicationDescriptor application = ApplicationRegistry.getInstance().getApplication();
        final URL resource = application.getContributorBundle().getResource(PRODUCT_INFO_PATH);
        if (resource == null) {
            log.trace("Could not find " + PRODUCT_INFO_PATH);
            return;
        }
        Properties productInfo = new Properties();
        try (InputStream is = resource.openStream()) {

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The public key is used for decryption, so only content encrypted with the matching
            // private key decrypts under PKCS1 padding; any other content makes doFinal throw.
            cipher.init(Cipher.DECRYPT_MODE, AdvancedSecurityUtils.getPublicKey(ALGORITHM, EAP_KEY, EAP_KEY_LENGTH));

            // The whole file is decrypted in one doFinal call, so it must fit in a single RSA
            // block; larger input throws, and the exception is logged by the catch below.
            productInfo.load(new ByteArrayInputStream(cipher.doFinal(is.readAllBytes())));
            Version actualVersion = application.getContributorBundle().getVersion();
            Version expectedVersion = new Version(productInfo.getProperty(PROP_PRODUCT_VERSION));
            // A mismatch returns before either field is set, so both keep their defaults.
            if (!actualVersion.equals(expectedVersion)) {
                log.debug("Product version mismatch! Fishy business detected.");
                return;
            }

            // Early access requires productRelease to equal "eap" exactly; a missing value gives
            // false.
            isEarlyAccessBuild = PROP_PRODUCT_RELEASE_EAP.equals(productInfo.getProperty(PROP_PRODUCT_RELEASE));
            final String buildDateStr = productInfo.getProperty(PROP_PRODUCT_BUILD_DATE);
            // A missing productBuildDate makes parse throw, which leaves buildDate null even
            // though isEarlyAccessBuild may already be set.
            buildDate = LocalDateTime.parse(buildDateStr, DateTimeFormatter.ISO_DATE_TIME);
        } catch (Exception e) {
            log.debug("Error loading " + PRODUCT_INFO_PATH, e);
        }
    }

    public LocalDateTime getBuildDate() {
        return buildDate;
    }

    public boolean isEarlyAccessBuild() {
        return isEarlyAccessBuild;
    }

    /**
     * Packs each long into eight bytes in the platform's native byte order, so the result differs
     * between little- and big-endian machines; two longs give a 16-byte buffer.
     */
    private static byte[] shakeDownData(long[] input) {
        VarHandle handle = MethodHandles.byteArrayViewVarHandle(long[].class, ByteOrder.nativeOrder());
        byte[] buffer = new byte[input.length * Long.BYTES];
        for (int i = 0; i < input.length; i++) {
            handle.set(buffer, (int) (i * Long.BYTES), (long) input[i]);
        }
        return buffer;
    }
}

/*
 * Computes one integrity-report probe chosen by its number. Probe 4 reads the SELinux enforce file
 * and returns true when its first line is "1", or null when the file cannot be read. Every other
 * number instead counts the Android CA store aliases that start with "user:", which are the
 * certificates the user installed.
 */
package unnamed;

import java.io.File;
import java.security.KeyStore;
import java.util.Collections;

/**
 * Probes of the integrity report: 4 whether SELinux enforces, 5 how many CA certificates the user
 * installed.
 */
public final class ProbeSupplier implements ValueProvider {
    private final int probe;
    private final DeviceIntegrityChecker checker;

    public ProbeSupplier(int probe, DeviceIntegrityChecker checker) {
        this.probe = probe;
        this.checker = checker;
    }

    @Override
    public Object get() throws Exception {
        if (probe == 4) {
            File enforce = new File("/sys/fs/selinux/enforce");
            // Only the first line is used, after trimming, so the content "1\n" still counts as
            // enforcing.
            return enforce.canRead() ? "1".equals(FileLines.readAll(enforce).get(0).trim()) : null;
        }
        KeyStore caStore = KeyStore.getInstance("AndroidCAStore");
        // A KeyStore must be loaded before its aliases can be listed; this store needs no input
        // stream.
        caStore.load(null);
        int userCertificates = 0;
        for (String alias : Collections.list(caStore.aliases())) {
            if (alias.startsWith("user:")) {
                userCertificates++;
            }
        }
        return userCertificates;
    }
}

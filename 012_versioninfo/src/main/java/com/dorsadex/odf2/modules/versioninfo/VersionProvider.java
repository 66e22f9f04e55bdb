package com.dorsadex.odf2.modules.versioninfo;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;

/**
 * Provides version information and utility methods to work with resource names.
 * Resource names get the Odf version appended, so distinct resources can exist for each Odf version.
 * <p>
 * The version is taken from the implementation version of the package of the supplied {@link Class}.
 */
public class VersionProvider {

    private final Class<?> versionClass;

    public VersionProvider(Class<?> versionClass) {
        this.versionClass = versionClass;
    }

    /**
     * @return current version of this Odf, an empty string if no version info is available
     */
    public String currentVersion() {
        // This is null when the manifest has no Implementation-Version, for example when running
        // from unpacked classes; it is mapped to "" so names get no suffix.
        return Optional.ofNullable(versionClass.getPackage().getImplementationVersion())
                .orElse("");
    }

    /**
     * @return {@code resourceName} with the current Odf version appended, or unchanged if no version is available.
     * E.g. if current version is 4.2.0 then this method will produce "new_extraction_rules_v_4.2.0"
     */
    public String getResourceName(String resourceName) {
        Objects.requireNonNull(resourceName);
        String currentVersion = currentVersion();
        return resourceName + (currentVersion.isEmpty() ? currentVersion : "_v_" + currentVersion);
    }

    /**
     * Same as {@link #getResourceName(String)}, refined for datastore needs:
     * the result is lower case, with "." and "-" replaced by "_"
     */
    public String getDatastoreName(String datastoreName) {
        // Replacement runs after the suffix is added, so "Rules-X" at 4.2.0 becomes
        // "rules_x_v_4_2_0".
        return getResourceName(datastoreName).toLowerCase().replace(".", "_").replace("-", "_");
    }

    /**
     * @return {@code resourceFileName} with the current Odf version inserted before the extension,
     * as done by {@link #getResourceName(String)}.
     * <p>
     * E.g. if current version is 4.2.0 then this method will produce "new_extraction_rules_v_4.2.0.zip"
     */
    public String getResourceFileName(String resourceFileName) {
        Objects.requireNonNull(resourceFileName);

        // Any directory part is dropped and only the last extension is split off: "a/b.tar.gz" at
        // 4.2.0 gives "b.tar_v_4.2.0.gz".
        String baseName = FilenameUtils.getBaseName(resourceFileName);
        String extension = FilenameUtils.getExtension(resourceFileName);
        // A name without an extension gets no trailing dot.
        return getResourceName(baseName) + (extension.isEmpty() ? extension : '.' + extension);
    }
}

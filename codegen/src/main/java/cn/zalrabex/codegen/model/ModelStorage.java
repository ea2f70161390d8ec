package cn.zalrabex.codegen.model;

import cn.zalrabex.codegen.config.CodegenConfigurator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.ibizsys.model.JsonModelLoader;

import org.springframework.util.StreamUtils;
import org.springframework.util.StringUtils;

/**
 * Loads the model spec into a SystemModel, and answers the static settings that the views read:
 * the global properties of the last load.
 */
public class ModelStorage {
    private static Map<String, String> globalProperties = new HashMap<>();

    public static SystemModel load(CodegenConfigurator config) throws IOException {
        globalProperties = config.getGlobalProperties();
        return new SystemModel(JsonModelLoader.load(read(config.getInputSpec(), config.getAuth())), config.getPackageName(), config.getFilters());
    }

    /**
     * The spec is an http(s) URL, fetched with header Authorization set to auth when given, a folder
     * holding system.json, or that file itself.
     */
    private static String read(String inputSpec, String auth) throws IOException {
        if (inputSpec.matches("^http(s)?://.*")) {
            URLConnection connection = new URL(inputSpec).openConnection();
            if (!StringUtils.isEmpty(auth)) connection.setRequestProperty("Authorization", auth);
            try (InputStream in = connection.getInputStream()) {
                return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
            }
        }
        File file = new File(inputSpec);
        if (file.isDirectory()) file = new File(file, "system.json");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static String useDomainPrefix() {
        return globalProperties.get("domainPrefix");
    }

    public static String useDomainSuffix() {
        return globalProperties.get("domainSuffix");
    }

    /**
     * Names holding an underscore are turned into pascal case where they become type names.
     */
    public static boolean isNeedUnderScore2camelCase(String name) {
        return name != null && name.contains("_");
    }
}
